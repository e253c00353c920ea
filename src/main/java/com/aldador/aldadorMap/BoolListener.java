/*
 * Callback interface that reports one boolean value through onChange.
 */
package com.aldador.aldadorMap;

// 布尔值回调接口
interface BoolListener {
    void onChange(boolean v);
}
