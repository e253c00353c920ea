/*
 * Linear layout holding a state number and border settings (valid flag, width, colour). setBorder
 * and setState store their values and then call refresh. Both constructors start from zeroed
 * values and call refresh once.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {
	private int state;
	private boolean isBorderValid;
	private int iBorderWidth, iBorderColor;

	public MyLinearLayout(Context context, AttributeSet attr) {
		super(context, attr);
		state = 0;
		isBorderValid = false;
		iBorderWidth = 0; iBorderColor = 0;
		refresh();
	}
	
	public MyLinearLayout(Context context) {
		super(context);
		state = 0;
		isBorderValid = false;
		iBorderWidth = 0; iBorderColor = 0;
		refresh();
	}
	
    int flags = 0;
    void refresh(){
    }
	public void setBorder(boolean bValid, int iWidth, int iColor)
    {
		isBorderValid = bValid;
    	iBorderWidth = iWidth; 
    	iBorderColor = iColor;
    	refresh();
    }
    
	/**
	 * Returns false and skips refresh when the new state equals the current one, so callers can
	 * tell whether anything changed; calling setState(2) twice from state 0 returns true, then
	 * false.
	 */
	public boolean  setState(int iState){
		if(state == iState) return false;
		state = iState;
		
		refresh();
		
    	return true;
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int wt, int ht) {
		if(this.isInEditMode()){
			
		}
		
		super.onSizeChanged(w, h, wt, ht);
	}
}
