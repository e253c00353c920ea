/*
 * Supplies a translated unknown-error text with the number filled into its %1 placeholder, and -2
 * for every code.
 */
package com.aldador.aldadorLib;

import com.aldador.aldadorMap.LabelSource;

public class ErrorTextProvider implements LabelSource {  //未知错误的文本

    @Override
    public String getText(int no) {
        String point = LangUtil.translate("未知错误 [%1]");
        String format = LangUtil.fillPlaceholders(point, no);
        return format;
    }

    @Override
    public int getValue(int code) {
        return -2;
    }
}
