package com.aldador.aldadorLib;

/**
 * Timer2 whose listener receives the Timer itself.
 */
public class Timer extends Timer2 {
    public interface TimerListener {
        void onTick(Timer timer);
    }

    public Timer(TimerListener listener) {
        super.setListener(listener == null ? null : t -> listener.onTick(this));
    }
}
