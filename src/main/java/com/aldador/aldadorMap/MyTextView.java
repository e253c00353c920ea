/*
 * Draws the view's text itself, wrapping it character by character to the view's width and
 * painting each piece on its own line. onDraw measures with the view's own Paint, asks splitText
 * for the lines, and moves the baseline down one font height plus leading per drawn line.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Arrays;

public class MyTextView  extends androidx.appcompat.widget.AppCompatTextView 
{
	public MyTextView(Context context, AttributeSet attr) 
    {
        super(context, attr);
    }
	
	/**
	 * Text that fits the width comes back as one line. Otherwise the array has one slot per
	 * character plus one. Unused slots stay null, and onDraw skips them.
	 */
	private String[] splitText(String text, Paint paint, float width) {
		int start = 0, end = 1, i = 0;
		int size = text.length();
		float text_width = paint.measureText(text);
		if (text_width <= width) {
		return new String[] { text };
		}
		int lineCount = size + 1;
		String[] lines = new String[lineCount];
		while (start < size) {
		if (paint.measureText(text, start, end) > width) {
		// If the single character at start is already wider than width, cut is end so the loop
		// still advances. With room for three characters, "abcde" first overflows at end 4, giving
		// "abc", then "de" once end reaches 5.
		int cut = end - 1 > start ? end - 1 : end;
		lines[i++] = (String) text.subSequence(start, cut);
		start = cut;
		}
		if (end == size) {
		lines[i] = (String) text.subSequence(start, end);
		break;
		}
		end += 1;
		}
		return lines;
	} 
	
	/**
	 * super.onDraw is never called, so only these lines appear, all at x 0 and in the current text
	 * color.
	 */
	@Override 
	protected void onDraw(Canvas canvas) {
		Paint paint = getPaint();// 获取Paint
		paint.setColor(getCurrentTextColor());// 设置Paint画笔的颜色
		float height; // 行高
		float text_start_height = 0; // 绘制时的起始y坐标
		Paint.FontMetrics fm = paint.getFontMetrics();
		height = fm.descent - fm.ascent;
		text_start_height += height - 6 * AppSettings.counterK;// 字体上移
		String text = getText().toString(); // 获取要绘制的内容
		// Lines wrap 10 pixels short of the view's width.
		String[] lineTxt = splitText(text, paint, getWidth() - 10); // 截取后的文本字符串数组
		System.out.printf("line indexs: %s\n",  Arrays.toString(lineTxt));
		for (String st : lineTxt) {
			if (st != null) {
				canvas.drawText(st, 0, text_start_height, paint); // 绘制文本
				text_start_height += height + fm.leading;
			}
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
}
