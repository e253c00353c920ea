/*
 * On/off slide switch drawn from two bitmaps. onTouch, registered as the view's own touch
 * listener, records the press, treats a move of more than 5 pixels as a drag, and on release sets
 * checked from the drag position or by toggling on a tap. It then notifies the listener if the
 * state changed. onDraw turns checked and the drag offset into a thumb position and shows the on
 * bitmap past half the bitmap width, otherwise the off bitmap. Measuring sizes the view to the on
 * bitmap plus padding; in the layout editor nothing is loaded and fixed sizes are used.
 */
package com.aldador.aldadorLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.aldador.aldadorMap.ResourceIds2;

public class SlipButton extends View implements View.OnTouchListener {

	private boolean checked = false;
	private boolean touching = false;
	/**
	 * Set once a move passes the threshold; until then a release counts as a tap.
	 */
	private boolean dragging = false;

	private OnSlipChangedListener listener;
	private Bitmap bitmapOn;
	private Bitmap bitmapOff;

	/**
	 * Thumb start positions for the checked and unchecked states; only their left edges are read.
	 */
	private Rect onRect;
	private Rect offRect;

	/**
	 * Latest and press-down touch positions; their X difference is the drag offset used by onDraw.
	 */
	private float currentX;
	private float currentY;
	private float downX;
	private float downY;

	// 用于存放按钮状态信息
	public int status=0;
	public Object tag=null;

	Matrix matrix = new Matrix();
	Paint paint = new Paint();

	public SlipButton(Context context) {
		super(context);
		initBitmaps();
	}
	private void initBitmaps()
	{
		// Returning here leaves the bitmaps null and the touch listener unregistered, which is why
		// onDraw and measureSize check isInEditMode before using them.
		if(isInEditMode())return;
		
		bitmapOn = BitmapFactory.decodeResource(this.getResources(), ResourceIds2.slipButtonOn);
		bitmapOff = BitmapFactory.decodeResource(this.getResources(), ResourceIds2.slipButtonOff);

		// offRect starts at 0 and onRect at the bitmap width, so an unchecked thumb sits at x=0
		// and a checked one at the far right.
		offRect = new Rect(0, 0, bitmapOn.getWidth(), bitmapOn.getHeight());
		onRect = new Rect(bitmapOff.getWidth(), 0, bitmapOff.getWidth(),bitmapOff.getHeight());

		this.setOnTouchListener(this);
	}
	private int measureSize(int measureSpec,boolean horizontal)
	{
		if(isInEditMode())return horizontal?100:48;
		final int specMode = MeasureSpec.getMode(measureSpec);
		final int specSize = MeasureSpec.getSize(measureSpec);
		
		int padding = horizontal
				? getPaddingLeft() + getPaddingRight()
				: getPaddingTop() + getPaddingBottom();
		// EXACTLY takes the parent's size as given; otherwise the on bitmap plus padding is used,
		// capped under AT_MOST, e.g. width 120 plus padding 10 with a limit of 100 gives 100.
		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		} else {
			int result = (horizontal ?bitmapOn.getWidth() : bitmapOn.getHeight())
					+ padding;
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
			return result;
		}
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean getChecked() {
		return isChecked();
	}

	/**
	 * A state set this way does not call the listener; redraw chooses whether it is shown at once.
	 */
	public void setCheckAndRedraw(boolean beChecked,boolean redraw)
	{
		setCheck(beChecked);
		if(redraw)invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(isInEditMode())return;
		float x;
		x = 0;
		// While dragging, the thumb starts at the state's position and moves by the finger's X
		// distance since the press; e.g. unchecked with a 70-pixel drag gives x=70.
		if (dragging) {
			// 滑块位置随着拖动事件而变化
			if (checked) {
				x = onRect.left + (currentX - downX);
			} else {
				x = offRect.left + (currentX - downX);
			}
		} else {
			// 滑块位置
			if (checked) {
				x = onRect.left;
			} else {
				x = offRect.left;
			}
		}
		// 限制滑块的活动范围
		if (x < 0) {
			x = 0;
		} else if (x > bitmapOn.getWidth()) {
			x = bitmapOn.getWidth();
		}

		// 画上背景
		// 假如大于 bitmapOn.getWidth() * (1/2)
		if (x > bitmapOn.getWidth() / 2f) {
			canvas.drawBitmap(bitmapOn, matrix, paint);
		} else {
			canvas.drawBitmap(bitmapOff, matrix, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = measureSize(widthMeasureSpec, true);
		int heightSize = measureSize(heightMeasureSpec, false);
		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			currentX = event.getX();

			if (!dragging) {
				currentY = event.getY();
				float deltaX = (downX - currentX);
				float deltaY = (downY - currentY);
				// 决定是否现实滑块的阀值
				if (Math.abs(deltaX) > 5.0f || Math.abs(deltaY) > 5.0f) {
					dragging = true;
				}
			}
			// Redrawn on every move, so the thumb follows the finger once dragging is set.
			invalidate();
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Presses outside the on bitmap's area return false without recording a press.
			if (event.getX() > bitmapOn.getWidth()
					|| event.getY() > bitmapOn.getHeight()) {
				return false;
			}
			touching = true;
			downX = event.getX();
			downY = event.getY();
			currentX = downX;
			currentY = downY;
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			touching = false;
			boolean lastChecked=checked;

			if (dragging) { // 手指拖动,无论滑块出现在什么区域，让滑块自动滑动滑块的大半区域决定ON或OFF
				// After a drag, the release position alone decides the state; the half is integer
				// division, so a 101-pixel bitmap switches at 50.
				if (currentX >= (bitmapOn.getWidth() / 2)) {
					currentX = bitmapOn.getWidth();// 如果在上面直接滑到最右边的ON上
					checked = true;
				} else {
					currentX = currentX;
					checked = false;
				}
			} else {
				// 点击时切换状态
				checked = !checked;
			}
			dragging = false;
			// Fires only on an actual change, so a drag that ends on the starting side is silent.
			if(listener!=null&&lastChecked!=checked)listener.onSlipChanged(this, checked);
		}
		invalidate();
		return true;
	}

	public void setCheck(boolean check) {
		if(checked != check)
			checked = check;
	}

	public void setOnSlipChangedListener(OnSlipChangedListener l) {
		listener = l;
	}
	
	/**
	 * 
	 * setSliptEnable:设置Enable.
	 */
	public void setSliptEnable(boolean enabled)
	{
		setEnabled(enabled);
		// Only the on image is replaced; the off image stays. A disabled view does not have its
		// OnTouchListener called, so this also blocks switching by touch.
		bitmapOn = BitmapFactory.decodeResource(this.getResources(), enabled?ResourceIds2.slipButtonOn:ResourceIds2.slipButtonOnDisabled);
		invalidate();
	}
	
	/**
	 * Called from onTouch after the new state is stored, only when a touch changed it.
	 */
	public interface OnSlipChangedListener {
		/**
		 * 当滑动了checkBox时触发的方法
		 * 
		 * @param checked
		 *            是否选中true or false
		 */
		public void onSlipChanged(View v, boolean checked);
	}


	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBitmaps();
	}
	public SlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBitmaps();
	}
}
