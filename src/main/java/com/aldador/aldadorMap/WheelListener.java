package com.aldador.aldadorMap;

import com.aldador.wheelWidget.WheelView;

/**
 * Listener of a picker wheel's item changes; another name for WheelView.OnWheelChangedListener.
 */
public interface WheelListener extends WheelView.OnWheelChangedListener {
}
