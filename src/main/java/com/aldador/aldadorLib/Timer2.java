package com.aldador.aldadorLib;

import android.os.Handler;
import android.os.Looper;

/**
 * A repeating timer on the main thread: after start(delay, period) its listener's onTick runs
 * first after delay ms and then every period ms, until stop().
 */
public class Timer2 {
    public interface TimerListener {
        void onTick(Timer2 timer);
    }

    /**
     * Another name for TimerListener.
     */
    public interface Callback extends TimerListener {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    private TimerListener listener;
    private long period;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // The next tick is queued first, so a listener that calls stop() removes it again.
            handler.postDelayed(this, period);
            if (listener != null) {
                listener.onTick(Timer2.this);
            }
        }
    };

    public Timer2() {
    }

    public Timer2(TimerListener listener) {
        this.listener = listener;
    }

    public void setListener(TimerListener listener) {
        this.listener = listener;
    }

    public void setTimerListener(TimerListener listener) {
        setListener(listener);
    }

    /**
     * Restarts the timer when it runs already. A period below 1 ms counts as 1 ms.
     */
    public void start(long delay, long period) {
        stop();
        this.period = Math.max(1L, period);
        running = true;
        handler.postDelayed(tick, Math.max(0L, delay));
    }

    public void schedule(long delay, long period) {
        start(delay, period);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void cancel() {
        stop();
    }
}
