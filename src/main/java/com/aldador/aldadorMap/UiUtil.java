package com.aldador.aldadorMap;

/**
 * The view and activity-result helpers of UiHelper under the name some screens use.
 */
public abstract class UiUtil extends UiHelper {
}
