/*
 * Shows a CAD map that native code renders as encoded image bytes, and turns touch input into pan,
 * pinch-zoom, double-tap zoom and long-press actions. handleTouchAction tracks a gesture mode and
 * calls the JNIOCommon pan and zoom functions. It then calls updateView, which fetches a new frame
 * from JNIOMapSrv.DrawCadWndByCache and invalidates the view. onDraw decodes that frame into
 * hideBitmap. The touch fields (mode, dwSnap, sX/sY, start1/start2, pinchSpan) are shared state
 * that each MotionEvent updates in order. ACTION_DOWN must take the centre snapshot before any
 * pan, and ACTION_POINTER_DOWN must record the start points before any pinch math.
 */
package com.aldador.aldadorMap;

import app.device.compat.CompatHelper;
import app.device.compat.DeviceInfoHelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;

public class CadToolView extends View{
	GestureDetector gestureDetector = null;								//手势检测
	Activity activity;
	/**
	 * A one-element array, so DrawCadWndByCache receives a reference to the flag on every redraw
	 * rather than a copied boolean.
	 */
	boolean []bSaveFlag=new boolean[1];
	/**
	 * Latest encoded frame from native rendering; when it is null, onDraw repaints the previously
	 * decoded hideBitmap instead.
	 */
	byte[] pData = null;
	boolean bReset=false;												//是否复位
	
	Bitmap hideBitmap=null;
	
	public void setContext(Activity c) {
		activity=c;
	}
	// when ACTION_DOWN start reference
	float x_down = 0;
	float y_down = 0;

	/**
	 * modeNone and modeReset share the value 0, so a test against one also matches the other.
	 */
	public final int modeNone = 0;
	final int modeReset = 0;
	final int modeOneFinger = 1;
	final int modeMove = 2;

	final int modeScale = 3;

	final int modeHold = 4;

	final int modeDoubleTap = 5;
	
	final int modeMultiTouch =6;

	/**
	 * Gesture state: ACTION_DOWN sets modeOneFinger and ACTION_POINTER_DOWN sets modeMultiTouch.
	 * Enough two-finger movement moves it to modeScale. ACTION_POINTER_UP while still in
	 * modeMultiTouch drops it to modeNone.
	 */
	int mode = modeNone;
	
	public int doMode=modeNone;

	public final int typeNone = 0;
	public final int typeOne = 1;
	public final int typeTwo = 2;
	public final int typeThree = 3;
	public final int typeFour = 4;
	public final int maxPointers = 10;
	public final int noLimit = 999999;

	int offsetX = 0;
	int offsetY = 0;

	double scaleX = 0;
	double scaleY = 0;
	double rotation = 0;
	boolean bMoreFinger = false;

	public float scaleLevel = 0;
	public float scaleStepUnit = 0;
	public float scaleBaseValue = 0;
	public PointF pointMap = new PointF(0, 0);
	public PointF pointScreen = new PointF(0, 0);
	public PointF pointCenter = new PointF(0, 0);
	public float sX =0; //ACTION_DOWN时存放起始x坐标
	public float sY =0; //ACTION_DOWN时存放起始y坐标
	
	float touchSlop = 20.0f;

	PointF start1 = null, start2 = null;// 按下时记录的坐标
	PointF lastPoint = null;

	double dblScaleStart = 1.0;

	double dblDiv = 0.0;

	long dblTapTime = 0;// 双击动作执行时间

	PointF ptDown = null;

	int canvasWidth = 0;
	int canvasHeight = 0;

	long dblDown = 0;
	/**
	 * Map centre captured at ACTION_DOWN; each pan step applies the total finger offset to this
	 * fixed base instead of accumulating per-event deltas.
	 */
	VcPoint64 dwSnap=null;//按下时的地图中心点坐标

	/**
	 * Finger distance at the previous scale step; each step zooms by the ratio of the new distance
	 * to this one.
	 */
	double pinchSpan = 0;

	GestureDetector.OnDoubleTapListener DoubleTapListener = new GestureDetector.OnDoubleTapListener() {
		// The method onSingleTapConfirmed(MotionEvent e) is called when the user
		// tapped the touch screen and it has been confirmed that this is not
		// the first tap of a doubleTap
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			AppLog.logInfo(this, "onSingleTapConfirmed");
			return false;
		}

		// The onDoubleTap(MotionEvent e) callback is invoked as soon
		// as the
		// second tap of a double tap is detected.
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Turning long press off stops the second tap from also firing onLongPress;
			// onTouchEvent turns it back on after every event.
			gestureDetector.setIsLongpressEnabled(false);
			dblTapTime = System.currentTimeMillis();

			ptDown = new PointF(e.getX(), e.getY());
			mode = modeDoubleTap;
			VcPoint pt= new VcPoint();
			pt.x=(int)ptDown.x;
			pt.y=(int)ptDown.y;
			// Zooms about the tapped screen point; the flag is true here and false in the
			// two-finger-release zoom about the canvas centre.
			JNIOCommon.ZoomCadMap(pt, true);
			updateView();

			return true;
		}

		// onDoubleTapEvent(MotionEvent e): Notified when an event within a double-tap gesture occurs, including the down, move, and up events.
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			AppLog.logInfo(this, "onDoubleTapEvent");
				return false;			
		}
	};
	
	GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

		// Notified when a tap occurs with the down MotionEvent
		// that triggered it.
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		// 长按时记录CAD坐标并进入关联项目设置
		@Override
		public void onLongPress(MotionEvent e) {
			// Acts only while relatePrjOnMap is set. It converts the press to CAD coordinates and
			// appends them to cadCoordAdjList. It then queues RelateProjSetActivity on the main
			// activity with this activity's extras and finishes this screen. Finally it shows a
			// 50000 ms tip and hides the bottom bar.
			if (CadToolActivity.relatePrjOnMap) {
				VcPoint64 ptCadAbs = JNIOMapLib.GetCadCoordByScreenXy((int)e.getX(), (int)e.getY());
				VcCadCoordAdj ptAdj = new VcCadCoordAdj();
				ptAdj.dxCad = ptCadAbs.x;
				ptAdj.dyCad = ptCadAbs.y;				
				AppSettings.cadCoordAdjList.add(ptAdj);
				Bundle bundle =  activity.getIntent().getExtras();
				ActivityHolder.mainActivity.setPendingTarget(RelateProjSetActivity.class, bundle, null);
				UiHelper.finishWithOkExtras(activity, null);

				final String strTip = LangUtil.translate("请在项目所在区域附近长按选点");
				ActivityHolder.showTip(strTip, ActivityHolder.mainActivity, 50000);
				ActivityHolder.mainActivity.bottomBarLayout.setState(0);
				UiHelper.setVisibilityIfChanged(ActivityHolder.mainActivity.bottomBarLayout,View.GONE);
				AppSettings.relateProjStarted = true;
			}
		}

		@Override//
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velX, float velY) {

			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			float x = e.getX(); // 获得x轴坐标
			float y = e.getY(); // 获得y轴坐标

			return true;
		}

	};

	void updateView() {
		
        pData=JNIOMapSrv.DrawCadWndByCache(bSaveFlag);
		// Resets cacheState to 0 on every redraw request, even when no frame is returned.
		CadToolActivity.cacheState = 0;
		if (pData != null) {
			// A null frame skips invalidation, so the last drawn bitmap stays on screen.
			invalidate();
		}
		
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	// The stored size later supplies the zoom centre for a two-finger release. The native side
    	// is resized before the redraw so the new frame matches the view.
    	canvasWidth = w;
    	canvasHeight = h;
    	JNIOCommon.ResetCadToolSize(w, h, getLeft(),getRight(),getTop(), getBottom());
        updateView();		
    	
    	super.onSizeChanged(w, h, oldw, oldh);
    }
	
	public synchronized void resetScrollOffset() {
		offsetX = 0;
		offsetY = 0;
	}
    
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		if (pData != null) {
			Rect rect = null;

			// RGB_565 decoding; the bitmap is drawn at its own pixel size from the top-left
			// corner, not stretched to the view.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			hideBitmap = BitmapFactory.decodeByteArray(pData, 0, pData.length, options);		
			
	        rect = new Rect(0, 0, hideBitmap.getWidth(), hideBitmap.getHeight());
			
			canvas.drawBitmap(hideBitmap, null, rect, null);
		} else {
			if (hideBitmap != null) {
				Rect rect = new Rect(0, 0, hideBitmap.getWidth(), hideBitmap.getHeight());
				canvas.drawBitmap(hideBitmap, null, rect, null);
			}
		}
	}	
	
	public CadToolView(Context context) {
		super(context);
	}
	public CadToolView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setOnDoubleTapListener(DoubleTapListener);

	}

	public CadToolView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean onTouchEvent(MotionEvent e) {
		// The view's own state machine sees each event before the GestureDetector does.
		handleTouchAction(e);
		boolean ret= gestureDetector.onTouchEvent(e);
		gestureDetector.setIsLongpressEnabled(true);
		
		return ret;
	}
	
    /**
     * 
     * 触摸事件处理
     */
	void handleTouchAction(MotionEvent event) {
		// ACTION_MASK strips the pointer index, so secondary-finger down/up events match
		// ACTION_POINTER_DOWN/UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Snapshots the centre and clears native slide state and scroll offsets before a new
			// single-finger pan starts.
			dwSnap=JNIOCommon.GetCCiXmapYmap();
			JNIOCommon.ResetSlideMode();
			JNIOCommon.ResetMouseMoveSlideValue();
			resetScrollOffset();
			bMoreFinger = false;
			mode=modeOneFinger;			
			x_down = event.getX();
			y_down = event.getY();
			sX=x_down;
			sY=y_down;
			
			AppLog.logInfo(this, "one down");
			break;
		case MotionEvent.ACTION_UP:
			AppLog.logInfo(this, "one up");
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only exactly two pointers count as a pinch; the start positions are recorded only in
			// that case.
			if (CompatHelper.getPointerCountCompat(event) == 2) {
				bMoreFinger = true;
			} else {
				bMoreFinger = false;
			}
			mode = modeMove;
			if (bMoreFinger) {
				start1 = CompatHelper.getPointerPositionCompat(event, 0);
				start2 = CompatHelper.getPointerPositionCompat(event, 1);
			}
			mode = modeMultiTouch;
			dblDown=System.currentTimeMillis();
			break;
			
		case MotionEvent.ACTION_POINTER_UP:
			// Reached only if the fingers never moved far enough to enter modeScale. A two-finger
			// tap therefore zooms about the canvas centre, e.g. a 1080x1920 view zooms about (540,
			// 960).
			if(mode==modeMultiTouch){
			
				mode=modeNone;

				VcPoint pt= new VcPoint();
				pt.x=this.canvasWidth/2;
				pt.y=this.canvasHeight/2;
				JNIOCommon.ZoomCadMap(pt, false);
				updateView();	
			}			
			AppLog.logInfo(this, "multi screen, up");
			break;
		case MotionEvent.ACTION_MOVE:
			if(mode==modeOneFinger){
				// Offset from the down point, truncated to whole pixels: down at (100, 200) and
				// now at (130.7, 180) gives (30, -20), applied to dwSnap.
				long dwDisX = (long)(event.getX() - sX);
				long dwDisY = (long)(event.getY() - sY);
				JNIOCommon.SetCCiXmapYmap(dwSnap, dwDisX, dwDisY);
				updateView();
			}
			if (modeMultiTouch==mode) {
					
                    PointF pts1,pts2;
                    pts1= CompatHelper.getPointerPositionCompat(event, 0);
                    pts2= CompatHelper.getPointerPositionCompat(event, 1);
                    
                    if(pts1!=null && pts2!=null){
                        // Each finger's distance from its start point; the gesture becomes a scale
                        // only when the two distances sum to 40 px or more. Two fingers moving 15
                        // px each (sum 30) stay in modeMultiTouch; moving 25 px each (sum 50)
                        // switches to modeScale.
                        double lDis1 = Math.sqrt((pts1.x - start1.x )*(pts1.x - start1.x)+(pts1.y - start1.y)*(pts1.y - start1.y));
                        double lDis2 = Math.sqrt((pts2.x - start2.x )*(pts2.x - start2.x)+(pts2.y - start2.y)*(pts2.y - start2.y));
                    	if(!(lDis1 + lDis2 <40)) {
                    		ActivityHolder.mainActivity.cancelTips();
                    		
                    		float xDis=Math.abs((pts1.x - start1.x ) + (pts2.x - start2.x));
                    		float yDis=Math.abs((pts1.y - start1.y ) + (pts2.y - start2.y));
                    		LangUtil.maxOf(xDis, yDis);
                    		AppUtil.absSumExceedsDiff(pts1.x - start1.x, pts2.x - start2.x);
                    		AppUtil.absSumExceedsDiff(pts1.y - start1.y, pts2.y - start2.y);
                    		Math.abs(AppUtil.pointsDistance(pts1, pts2) - AppUtil.pointsDistance(start1, start2));
                    		double xDif=Math.abs((pts1.x - start1.x ) - (pts2.x - start2.x));
                    		double yDif=Math.abs((pts1.y - start1.y ) - (pts2.y - start2.y));
                    		LangUtil.maxOf(xDif, yDif);
                    		mode= modeScale; 
                    		// Seeds pinchSpan from the recorded start points, so the first scale
                    		// step's ratio is measured against the initial finger distance.
                    		updatePinchSpan();
                    		return;
                    	}
                    	
                    }
            	                		
			}
			else {
				if (bMoreFinger && lastPoint != null) {
					if (!isPinchMoved(x_down, y_down, lastPoint, event)) {
						return;
					}
					bMoreFinger = false;
					lastPoint = null;
				}
				if(modeScale==mode)
	            {
					
					PointF pt1,pt2;
					pt1= CompatHelper.getPointerPositionCompat(event, 0);
					pt2= CompatHelper.getPointerPositionCompat(event, 1);
	                /*Handle scale*/
	                if(pt1!=null && pt2!=null){
	                	// Zoom ratio is current span over previous span: from 200 to 220 px gives
	                	// 1.1. pinchSpan then becomes 220, so the next step is relative to that.
	                	float disX = pt2.x - pt1.x;
	                    float disY = pt2.y - pt1.y;
	                    double distance = Math.sqrt(disX * disX + disY * disY);
	                    double lastSpan = pinchSpan;
	                    // Guards the division below against a zero or unset span.
	                    if (lastSpan <= 0 || distance <= 0) {
	                        return;
	                    }                           
	                	VcPoint pt= new VcPoint();
	                	// The cast applies to the sum before integer division, e.g. 100 + 301
	                	// gives 401 / 2 = 200. The zoom centre stays fixed at the midpoint of the
	                	// start points for the whole pinch.
	                	pt.x = (int) (start1.x + start2.x) / 2;
	                    pt.y = (int) (start1.y + start2.y) / 2;
	                	JNIOCommon.ZoomCadMap2(pt, distance/lastSpan);
	                	updateView();

	                    pinchSpan = distance;
	                    return;                               	
	                }
	            }
			}
			break;
		}

	}	

	/**
	 * Returns true without measuring on SDKs older than Eclair or when either pointer position is
	 * unavailable. Otherwise it compares the first pointer against the down point and the second
	 * against lastSpan, and reports movement when the two distances sum to more than 9 px.
	 */
	private boolean isPinchMoved(float downX, float downY, PointF lastSpan, MotionEvent event) {
        if (!ActivityHolder.isSdkAtLeast(Build.VERSION_CODES.ECLAIR)) {
            return true;
        }

        DeviceInfoHelper helper = new DeviceInfoHelper();
        PointF first = helper.getPointerPosition(event, 0);
        PointF second = helper.getPointerPosition(event, 1);
        if (first == null || second == null) {
            return true;
        }

        float dx1 = first.x - downX;
        float dy1 = first.y - downY;
        float dx2 = second.x - lastSpan.x;
        float dy2 = second.y - lastSpan.y;
        double downDiff1 = Math.sqrt(dx1 * dx1 + dy1 * dy1);
        double downDiff2 = Math.sqrt(dx2 * dx2 + dy2 * dy2);
        return (downDiff1 + downDiff2 > 9.0);
    }
	
	
	void updatePinchSpan() {
        // Euclidean distance between the two recorded start points, e.g. (100, 100) and (400, 500)
        // give a span of 500.
        float x = start2.x - start1.x;
        float y = start2.y - start1.y;
        pinchSpan = Math.sqrt(x * x + y * y);
    }	    
	
}
