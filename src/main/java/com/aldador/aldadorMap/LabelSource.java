/*
 * Supplies an int value and a text label for each index.
 */
package com.aldador.aldadorMap;

public interface LabelSource {
    /**
     * 获取值
     */ 
     int getValue(int index);

    /**
     * 获取文本
     */
     String getText(int index);
}
