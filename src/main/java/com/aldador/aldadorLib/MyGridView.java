/*
 * GridView whose height measure is replaced so it grows to fit all its rows instead of scrolling
 * inside a fixed height; width is measured as given.
 */
package com.aldador.aldadorLib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {
	 @Override  
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)  
	    {  
	        // A MeasureSpec keeps its mode in the two high bits, so the size is shifted down to
	        // fit the remaining bits; with AT_MOST this huge bound lets the rows decide the
	        // height.
	        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,  
	                MeasureSpec.AT_MOST);  
	        super.onMeasure(widthMeasureSpec, expandSpec);
	    }  
	public MyGridView(Context context) {
		super(context);
	}
	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public MyGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
}
