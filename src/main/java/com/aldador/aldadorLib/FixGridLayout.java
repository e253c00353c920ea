/*
 * Lays children out in fixed-size cells, left to right, wrapping when a row is full, with each
 * child centred in its cell. Cell sizes come from setmCellWidth and setmCellHeight, which request
 * a new layout. onMeasure measures every child at most one cell in size, and onLayout then places
 * them.
 */
package com.aldador.aldadorLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FixGridLayout extends ViewGroup {//固定大小的网格布局
	private int cellWidth, cellHeight; //每一个网格的宽度和高度

	public FixGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixGridLayout(Context context) {
		super(context);
	}

	public void setmCellWidth(int mCellWidth) { //设置每一个网格的宽度
		this.cellWidth = mCellWidth;
		requestLayout();
	}

	public void setmCellHeight(int mCellHeight) {
		this.cellHeight = mCellHeight;
		requestLayout();
	}

	//重定义Layout方法
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int mCellWidth = cellWidth; //单个网格宽度和高度，由setmCellWidth和setmCellHeight决定
		int mCellHeight = cellHeight;
		int width = r - l; // 布局可用总空间
		// Columns are the whole cells that fit: width 500 with 120 px cells gives 4. A width below
		// one cell gives 0 columns, and the wrap test below then puts each child on its own row.
		int columns = width / mCellWidth; // 计算出每行单元格的数量
		if (columns < 0) {
			columns = 1;
		}

		final int count = getChildCount();
		int curWidth = 0, curHeight = 0, cellXSpace = 0, cellYSpace = 0; //curWidth, curHeight为当前网格的左界和上界位置
		int index = 0;
		for (int i = 0; i < count; i++) {
			View childView = getChildAt(i);
			int childWidth = childView.getMeasuredWidth();  //子视图的长宽
			int childHeight = childView.getMeasuredHeight();

			// A child bigger than its cell gets a negative margin and overflows both sides
			// equally.
			cellXSpace = (mCellWidth - childWidth) / 2;
			cellYSpace = (mCellHeight - childHeight) / 2; //剩余空间

			int childLeft = curWidth + cellXSpace; //子视图在单元格中居中放置的位置
			int childTop = curHeight + cellYSpace;

			childView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);

			if (index >= columns - 1) { // 如果索引超过了列数，则需要换行
				curWidth = 0;
				index = 0;
				curHeight += mCellHeight;
			} else { // 递增curWidth坐标
				curWidth += mCellWidth;
				index++;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpecInt, int heightMeasureSpecInt) {
		int mCellWidth = cellWidth;
		int mCellHeight = cellHeight;
		int cellWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.AT_MOST);
		int cellHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.AT_MOST);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			view.measure(cellWidthSpec, cellHeightSpec);
		}
		// The wanted size assumes all children in one row for width and in one column for height;
		// resolveSize then fits each to the parent's constraint.
		int measureWidth = mCellWidth * count;
		int measureHeight = mCellHeight * count;

		int widthMeasureSpec = resolveSize(measureWidth, widthMeasureSpecInt);
		int heightMeasureSpec = resolveSize(measureHeight, heightMeasureSpecInt);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}
}
