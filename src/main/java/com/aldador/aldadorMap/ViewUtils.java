package com.aldador.aldadorMap;

/**
 * The view and activity-result helpers of UiHelper under another name some screens use.
 */
public abstract class ViewUtils extends UiHelper {
}
