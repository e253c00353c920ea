package com.aldador.aldadorLib;

/**
 * Timer2 whose listener receives the PeriodicTimer itself.
 */
public class PeriodicTimer extends Timer2 {
    public interface TimerListener {
        void onTick(PeriodicTimer timer);
    }

    public PeriodicTimer() {
    }

    public PeriodicTimer(TimerListener listener) {
        setListener(listener);
    }

    public void setListener(TimerListener listener) {
        super.setListener(listener == null ? null : t -> listener.onTick(this));
    }
}
