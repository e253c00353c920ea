package com.aldador.aldadorMap;

/**
 * Callback that receives a string value.
 */
interface StringCallback {

    /**
     * Delivers one string result.
     */
    void onResult(String result);

}
