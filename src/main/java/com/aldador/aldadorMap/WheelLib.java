package com.aldador.aldadorMap;

/**
 * The picker wheel's adapter and listener under the names the level screen uses.
 */
public class WheelLib {
    public interface WheelListener extends com.aldador.aldadorMap.WheelListener {
    }

    public static class WheelAdapter extends wheel.WheelAdapter {
        public WheelAdapter(Object[] items) {
            super(items);
        }
    }
}
