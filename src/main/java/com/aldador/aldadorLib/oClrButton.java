/*
 * An ImageButton whose background shows a stored colour; clicking it opens ColorPickerDialog and
 * applies the picked colour. The color field holds the value with the red and blue bytes swapped
 * relative to Android ARGB and no alpha. toArgb swaps them back when drawing or seeding the
 * dialog.
 */
package com.aldador.aldadorLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class oClrButton extends ImageButton implements View.OnClickListener {
	Context context = null;
	public int color;

    public oClrButton(Context context) {
        super(context);
		this.context = context;
		
        setOnClickListener(this);
    }
	public oClrButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
	    setOnClickListener(this);
	}

	/**
	 * The picked colour is stored in swapped form; for example, 0xFF112233 becomes 0x332211.
	 */
	ColorPickerDialog.OnColorPickListener colorListener = (color1, row, col) -> setColor(toArgb(color1,false));

	/**
	 * Swaps the lowest and third bytes, keeps the middle byte and drops the top byte, then sets
	 * alpha to 0xFF only when asked. Applying it twice restores the low 24 bits, so 0x332211 with
	 * alpha gives 0xFF112233.
	 */
	public static int toArgb(int color,boolean alpha) {
		return (alpha?(0xff<<24):0) | color>>16&0xff | 0xff<<8&color | color<<16&0xff0000;
	}
	public void setColor(int c) {
		color = c;
		setBackgroundColor(toArgb(c,true));
	}
	@Override
	public void onClick(View v) {
		// With no context there is nothing to build the dialog from, so the click is ignored.
		if (context==null) {return;}
		int defaultColor = toArgb(color,true);
		ColorPickerDialog dialog = new ColorPickerDialog(context, colorListener, defaultColor);
		dialog.show();
	}
}
