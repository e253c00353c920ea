package com.aldador.aldadorMap;

/**
 * The view and activity-result helpers of UiHelper under a third name some screens use.
 */
public abstract class ViewUtil extends UiHelper {
}
