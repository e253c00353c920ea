/*
 * Draws a square joystick wheel: a background bitmap with a knob bitmap centred on the touch
 * point, and reports the knob's angle and scale to a listener while a finger is held.
 * setOnMyWheelMoveListener makes the view its own touch listener. onTouch copies pointer
 * coordinates into touchX/touchY, and on ACTION_DOWN it starts a worker thread that posts
 * updateFromTouch to the UI thread one update at a time. updateFromTouch clamps the knob to the
 * ring, derives the scale, notifies the listener and redraws. Releases recentre the knob through
 * notifyWheelChanged. Move events also forward pointer positions to the GL surface view's
 * dragRotate. All geometry comes from onMeasure.
 */
package com.aldador.aldadorLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.device.compat.CompatHelper;

import com.aldador.aldadorMap.AppUtils;
import com.aldador.aldadorMap.JNIOm3d;
import com.aldador.aldadorMap.ResourceIds2;
import com.aldador.aldadorMap.aldadorMapActivity;

public class Wheel extends View implements View.OnTouchListener
{	
	//圆轮中心
	int centerX = 0;
	int centerY = 0;
	//圆轮当前位置
	int touchX = 0;
	int touchY = 0;
	/**
	 * 单点按下，多点按下，滑动到某一点时的锚定位置
	 */
	int anchorX = 0;
	int anchorY = 0;
	
	/**
	 * Half of the width left after setting aside 100 px; secondRadius is derived from it.
	 */
	int margin = 0;	
	// 圆盘半径
	int secondRadius = 0;
	// 滑轮移动的半径区间
	int radius = 0;
	// 叠加到当前中要的角度
	double angle = 0;
	// 缩放比例
	double scale = 0;
	
	/**
	 * A null listener means updates only move and redraw the knob.
	 */
	OnWheelMoveListener moveListener = null;
	
	private volatile boolean tracking;      // thread loop running flag
    private volatile boolean pointerDown;   // touch state flag
    private volatile boolean updatePosted;  // an update is waiting on the UI thread
    
    private static final int POINTER_1_INDEX = 0;
    private static final int POINTER_2_INDEX = 1;

    boolean firstDown = true;

    /**
     * DISABLED and SECOND_POINTER_ACTION equal POINTER_1_INDEX and POINTER_2_INDEX, so on
     * ACTION_MOVE pointerAction also serves as a pointer index.
     */
    private static final int DISABLED = 0;
    private static final int SECOND_POINTER_ACTION = 1;
    private static final int FIRST_POINTER_ACTION = 2;
    
    
    int pointerAction = FIRST_POINTER_ACTION;
    PointF secondPointer;
    boolean multiTouch;
    boolean moving = false;

	
	public interface OnWheelMoveListener
	{
		public void onWheelMove(int x, int y, double angle, double scale);
	}

	
	public Wheel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public Wheel(Context context)
	{
		super(context);
	}
	
	public Wheel(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		moving = false;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int defaultWidth = 100;
		int defaultHeight = 100;
		
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		
		int width;
		int height;
		
		if(widthSpecMode == MeasureSpec.UNSPECIFIED)
			width = defaultWidth;
		else
			width = widthSpecSize;
		
		if(heightSpecMode == MeasureSpec.UNSPECIFIED)
			height = defaultHeight;
		else
			height = heightSpecSize;
		
		// Clamping to the smaller side keeps the view square.
		if(width > height)
			width = height;
		
		// Integer maths, e.g. width 400: margin 150, secondRadius 150/6*2 = 50, centre 200, radius
		// 150; so radius + secondRadius = centreX and the knob stays inside the view.
		margin = (width - 100) / 2;
		secondRadius = margin / 6 * 2;
		
		setMeasuredDimension(width, width);
		
		centerX = width / 2;
		centerY = width / 2;
		touchX = centerX;
		touchY = centerY;
		anchorX = centerX;
		anchorY = centerY;
		radius = centerX - secondRadius;
		
	}
	
	protected void onDraw(Canvas canvas)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		Paint paint1 = new Paint();
		paint1.setColor(Color.parseColor("#d81e06"));
		paint1.setStyle(Paint.Style.FILL);
		Bitmap blurBitmap = ((BitmapDrawable) (getResources().getDrawable(ResourceIds2.wheelBackground))).getBitmap();
		Rect srcRect = new Rect(0, 0, blurBitmap.getWidth(), blurBitmap.getHeight());
		// The background is inset by secondRadius on every side, and the knob is a 2*secondRadius
		// square centred on the touch point.
		Rect dstRect = new Rect(secondRadius, secondRadius, getWidth() - secondRadius, getHeight() - secondRadius);
		canvas.drawBitmap(blurBitmap, srcRect, dstRect, paint);
				
		blurBitmap = ((BitmapDrawable) (getResources().getDrawable(ResourceIds2.wheelKnob))).getBitmap();
		int left = touchX - secondRadius;
		int top = touchY - secondRadius;
		int right = touchX + secondRadius;
		int bottom = touchY + secondRadius;
		
		System.out.println(StringRes.format("xPosition = %d, yPosition = %d, secondRadius = %d, left = %d, top = %d, right = %d, bottom = %d", 
				touchX, touchY, secondRadius, left, top, right, bottom));
		dstRect = new Rect(left, top, right, bottom);
		canvas.drawBitmap(blurBitmap, null, dstRect, null);
	}

	/**
	 * Once the knob is back at the centre, getAngle yields NaN, which the guard filters before the
	 * listener is called.
	 */
	private void notifyWheelChanged()
	{
		moving = false;
		touchY = centerY;
		touchX = centerX;
		angle = getAngle();
		if(moveListener != null && !Double.isNaN(angle)){
			moveListener.onWheelMove(touchX, touchY, angle, scale);
		}
		JNIOm3d.SetModelShowModeSpeed(aldadorMapActivity.modelShowSpeed);
		invalidate();
	}
	
	private void updateFromTouch(MotionEvent event)
	{
		moving = true;
		// With radius 150 and secondRadius 50: distance 100 gives 100/250+0.5 = 0.9, distance 200
		// gives 200/150 ≈ 1.33, and distance 400 gives 2.67, capped to 2.
		double templength = Math.sqrt((touchX - centerX) * (touchX - centerX) + (touchY - centerY) * (touchY - centerY));
		if(templength > radius)
			scale = (templength) / radius;
		else
			scale = (templength) / (radius + secondRadius * 2) + 0.5;
		scale = scale > 2 ? 2 : scale;
		
		// A point beyond the ring is pulled back onto it along the same direction, e.g. 200 px
		// right becomes centreX+150.
		if(templength > radius)
		{
			touchX = (int)(radius * (touchX - centerX) / templength) + centerX;
			touchY = (int)(radius * (touchY - centerY) / templength) + centerY;
		}
		// The assignment in the condition updates the angle field, and the listener's scale is
		// multiplied by the activity's model speed.
		if(moveListener != null && !Double.isNaN(angle = getAngle())){
			moveListener.onWheelMove(touchX, touchY, angle, scale * aldadorMapActivity.modelShowSpeed);
		}
		
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:				
		{
			anchorX = touchX;
			anchorY = touchY;
			break;
		}
		case MotionEvent.ACTION_MOVE:				
		{
			break;
		}
		case MotionEvent.ACTION_UP:				
		{
			break;
		}
		case MotionEvent.ACTION_CANCEL:				
		{
			break;
		}
		default:
			break;
		}
		
		// The anchor follows the clamped knob whatever the event's action.
		anchorX = touchX;
		anchorY = touchY;
		invalidate();
	}
	
	/**
	 * Clockwise degrees from straight up, found by acos of the dot product with (0,-radius): up 0,
	 * right 90, down 180, left 270. At the centre, or with radius 0, the result is NaN.
	 */
	public double getAngle()
	{
		double s = Math.sqrt((0) * (0) + (-radius) * (-radius));
		double v = Math.sqrt((touchX - centerX) * (touchX - centerX) + (touchY - centerY) * (touchY - centerY));
		double angle = Math.toDegrees(Math.acos((0 * (touchX - centerX) + (-radius) * (touchY - centerY)) / (s * v)));
		if(touchX - centerX < 0)
		{
			angle = 360 - angle;
		}
		
		return angle;
	}
	
	public int getCenterX()
	{
		return centerX;
	}
	
	public int getCenterY()
	{
		return centerY;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		touchX = (int)event.getX();
		touchY = (int)event.getY();
		// Reads pointer index 1, which can be null and is checked before use.
		PointF firstDownPos = CompatHelper.getPointerPositionCompat(event, POINTER_2_INDEX);
		if(multiTouch && firstDownPos != null)
		{
			touchX = (int)firstDownPos.x;
			touchY = (int)firstDownPos.y;
		}
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
		{
			tracking = true;
			// Until ACTION_UP or ACTION_CANCEL clears `tracking`, this thread keeps posting
			// `updateFromTouch` to the UI thread, one at a time, where it reads the `touchX`/`touchY`
			// fields that later events overwrite. The posted update gets a copy of the down event,
			// since the system recycles `event` once this call returns.
			MotionEvent down = MotionEvent.obtain(event);
			new Thread(() -> {
				{
					// keep updating the wheel while it is being touched
					pointerDown = true;
					while(tracking)
					{
						// updatePosted is set here and cleared by the posted runnable, so at most
						// one updateFromTouch waits on the UI thread.
						if(pointerDown && !updatePosted)
						{
							updatePosted = true;
							post(() -> { updatePosted = false; updateFromTouch(down); });
						}
					}
				}
			}
			).start();
			break;
		}
		// getAction() keeps the pointer-index bits, so this case matches only a pointer going down
		// at index 0; index 1 arrives as ACTION_POINTER_2_DOWN.
		case MotionEvent.ACTION_POINTER_DOWN:
			pointerAction = SECOND_POINTER_ACTION;
			// A second finger during tracking sets multiTouch, disables pointerAction and re-arms
			// firstDown so the next move captures a second pointer.
			multiTouch = pointerDown;
			if(pointerDown)
			{
				pointerAction = DISABLED;
				firstDown = true;
			}
			pointerDown = true;
			if(firstDownPos != null)
			{
				touchX = (int)firstDownPos.x;
				touchY = (int)firstDownPos.y;
			}
			break;
		// With no multiTouch this branch can recentre twice.
		case MotionEvent.ACTION_POINTER_UP:
			pointerAction = DISABLED;
			if(pointerDown)
				pointerAction = SECOND_POINTER_ACTION;
			else
				notifyWheelChanged();
			if(!multiTouch)
			{
				pointerDown = false;
				notifyWheelChanged();
			}
			multiTouch = false;
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN:
			pointerDown = true;
			firstDown = true;
			break;
		// The wheel recentres only when pointerAction is DISABLED.
		case MotionEvent.ACTION_POINTER_2_UP:
			if(pointerAction == DISABLED)
			{
				pointerDown = false;
				notifyWheelChanged();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			pointerAction = FIRST_POINTER_ACTION;
			multiTouch = false;
			tracking = false;  // terminate the update loop
			pointerDown = false;  // the wheel is no longer being touched,
			notifyWheelChanged(); // so reset it to the center
			break;
		// Picks the pointer that drives dragRotate: index 1 under FIRST_POINTER_ACTION, index
		// pointerAction while pointerDown, otherwise index 0; multiTouch forces index 0.
		case MotionEvent.ACTION_MOVE:
			PointF currentPos;
			if(pointerAction == FIRST_POINTER_ACTION)
			{
				currentPos = CompatHelper.getPointerPositionCompat(event, POINTER_2_INDEX);
			}
			else if(pointerDown)
			{
				currentPos = CompatHelper.getPointerPositionCompat(event, pointerAction);
			}
			else
			{
				currentPos = CompatHelper.getPointerPositionCompat(event, POINTER_1_INDEX);
			}
			if(multiTouch)
			{
				currentPos = CompatHelper.getPointerPositionCompat(event, POINTER_1_INDEX);
			}
			if(currentPos != null)
			{
				// Only the first move after a down passes a second pointer, and later moves pass
				// null.
				if(firstDown)
				{
					secondPointer = CompatHelper.getPointerPositionCompat(event, pointerAction == FIRST_POINTER_ACTION ? POINTER_2_INDEX : pointerAction);
					if(multiTouch)
					{
						secondPointer = CompatHelper.getPointerPositionCompat(event, POINTER_1_INDEX);
					}
					firstDown = false;
				}
				else
				{
					secondPointer = null;
				}
				AppUtils.mainActivity.glSurfaceView.dragRotate(currentPos, secondPointer);
			}
			break;
		}
		// Consuming every event keeps the whole gesture coming to this listener.
		return true;
	}
	
	public boolean onTouchEvent(MotionEvent event)
	{
		
		return super.onTouchEvent(event);
	}
	
	/**
	 * 注册回调函数
	 * @param listener
	 */
	public void setOnMyWheelMoveListener(OnWheelMoveListener listener)
	{
		// onTouch runs only after this call, because it also installs the view as its own touch
		// listener.
		moveListener = listener;
		setOnTouchListener(this);
	}
	
}
