package com.aldador.aldadorMap;

import app.device.compat.CompatHelper;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class oGlSurfaceView extends GLSurfaceView {
	/**
	 * Refresh thread that requestRedraw forwards to; started in the constructor, stopped and set
	 * to null by releaseRenderer, after which redraw requests do nothing.
	 */
	MapRefreshThread renderThread = null;										/**< OpenGL渲染线程 */
	/**
	 * A starting value of 1 keeps the tilt and eye-view divisions by viewWidth and viewHeight
	 * finite until onSizeChanged stores the real size.
	 */
	public int viewWidth = 1, viewHeight = 1;				/**< 控件宽高 */

	private final int zeroOffset = 0;
	/**
	 * Gesture state codes: 0 ignores moves, 11 one finger down below the drag threshold, 12
	 * one-finger drag, 21 two fingers down and not yet classified, 22 zoom, 23 tilt, 24 rotate.
	 */
	private int touchState = 0;	//拖动事件当前的状态

	/**
	 * Reference finger positions. They are replaced after each handled move, so every move works
	 * on the change since the previous event.
	 */
	PointF firstTouchPoint	= null;		//首次事件触发位置
	PointF secondTouchPoint	= null;	//第二次事件出发位置
	
	/**
	 * Finger-vector angle in radians from atan2. It is the baseline for the next rotation step.
	 */
	double rotateAngle = 0;		//整体旋转角度
	/**
	 * Finger spacing at the previous zoom step; the next step scales by the new spacing divided by
	 * this one.
	 */
	double pinchDistance = 0;				//前后两次缩放事件的距离
	/**
	 * Screen pixel that zoom, rotation and tilt pivot around. It is set at touch down, by
	 * updateGestureState and by beginZoomAt.
	 */
	PointF pivotPoint = null;		//整体旋转的支点
	/**
	 * Map anchor under the pivot. iLevel 0 marks "no valid anchor": it is set to 0 before each
	 * lookup and filled in only when the screen point maps, and dragMap and the zoom paths refuse
	 * to act while it is 0 or less.
	 */
	VcMapPoint mapPoint	= new VcMapPoint();  //地图坐标
	
	/**
	 * Becomes true once a one-finger drag passes the movement threshold; onFling requires it and
	 * clears it, so each drag gives at most one fling.
	 */
	boolean panning = false;								//是否处于移动状态
	/**
	 * Set when the second finger of a zoom or rotate lifts, so the leftover one-finger movement
	 * cannot start a fling; cleared at the next ACTION_DOWN.
	 */
	boolean secondaryUp				= false;
	/**
	 * Read only in the two-finger states: in zoom (22) it gates the extra rotation step, and in
	 * rotate (24) it gates the extra zoom step.
	 */
	boolean rotateAllowed			= true;
	/**
	 * Remaining rotation in degrees for animMode 6; each timer tick applies it and then shrinks it
	 * by 1%.
	 */
	public double pendingRotation	= 0;
    /**
     * Slide mode read at ACTION_DOWN before the reset, so a value of 1 means this touch
     * interrupted a sliding map. Long press and the confirmed single tap both ignore such touches.
     */
    public static int lastSlideMode;
	Context context;
	/**
	 * Screen density, raised to at least 2 in the constructor; the drag, two-finger and tilt
	 * thresholds are multiples of it.
	 */
	private double density;
	GestureDetector gestureDetector;
	/**
	 * Handles flings, long presses and single taps that the GestureDetector reports after
	 * onTouchEvent has already run its own state machine on the same event.
	 */
	GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		/* 用户按下触摸屏、快速移动后松开即触发这个事件 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A fling needs a real one-finger pan that no lifted second finger has followed, and
			// the map must not be locked against moving.
			if (!panning || secondaryUp || aldadorMapActivity.mapMoveLocked) return false;
			// Cleared before the mode checks, so even a fling that those checks reject uses up the
			// pan.
			panning = false;
			if (AppSettings.gestureLockMode)
			{
				return false;
			}
			if (AppSettings.eyeViewMode)
			{
				return false;
			}
			VcPoint vSpeed = new VcPoint();
			// Velocity is cut to a third before it becomes the slide speed. For example, 1500 px/s
			// becomes 500 and -900 becomes -300.
			vSpeed.x = (int)(velocityX/3.0f);
			vSpeed.y = (int)(velocityY/3.0f);
			JNIOCommon.SetSlideMode(1, vSpeed);
			// While the navigation panel is shown during navigation, a fling marks the map as
			// moved by the user.
			if (AppSettings.naviState != 0 && UiHelper.isVisible(AppUtils.mainActivity.naviPanel)) {
				aldadorMapActivity.allowNaviMove	= true;					// 允许导航中移动地图
			}
			return false;
		}

		/* 用户长久地按着屏幕不放，即触发 */
		@Override
		public void onLongPress(MotionEvent event) {
			MapAccess.refreshMapView();
			// Skipped when the press stopped a sliding map or eye-view mode is on. In gesture-lock
			// mode it only reports an interaction, if an activity exists.
			if (lastSlideMode == 1 || AppSettings.eyeViewMode){
				return;
			}
			if (AppSettings.gestureLockMode)
			{
				if (AppUtils.mainActivity != null)
				{
					AppUtils.mainActivity.onMapInteraction();
					return;
				}
			}
			float x = event.getX(); //得到x坐标
			float y = event.getY(); //得到y坐标
			// Null when the renderer is gone or the point does not map; the long press is then
			// dropped.
			LatLng coord = screenToMapPixel(x,y);
			if(coord==null)return;

			if (null != AppUtils.mainActivity)
			{
				AppUtils.mainActivity.onMapLongPress((long)coord.lat, (long)coord.lng, renderer.level[0], renderer.mapType, (int)x, (int)y);
			}
		}

		/* 用户按下触摸屏，并没有马上触发长按，触发此事件 */
		@Override
		public boolean onDown(MotionEvent event) {

			return false;
		}

		/* 用户按下触摸屏并拖动时触发，此处不处理 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}
		/* 按下后尚未移动或松开时触发 */
		@Override
		public void onShowPress(MotionEvent event) {

		}
		/* 用户轻触屏幕，由 DOWN 触发，能感觉到  */
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			MapAccess.refreshMapView();
			float x = event.getX(); //得到x坐标
			float y = event.getY(); //得到y坐标
			// The follow-mode notice comes before the gesture-lock check, so even locked taps
			// report an interaction. Locked taps never reach onMapTap.
			LatLng coord = screenToMapPixel(x,y);
			if(null!=AppUtils.mainActivity && coord != null){
                if (AppSettings.followMode)
                    AppUtils.mainActivity.onMapInteraction();
				if (AppSettings.gestureLockMode) return false;
				AppUtils.mainActivity.onMapTap((long)coord.lat, (long)coord.lng, renderer.level[0], renderer.mapType, (int)x, (int)y, false, false);
			}
			return false;	
		}
	};
	
	
	
	/**
	 * Handles double taps by zooming in a 10-frame animation; single-tap confirmation drives the
	 * tap action button and the tap menu.
	 */
	GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {

		@Override
		public boolean onDoubleTap(MotionEvent event) {
            MapAccess.refreshMapView();
			// In gesture-lock mode a double tap only raises lockTapCount and is consumed;
			// ACTION_POINTER_UP from state 21 lowers the same counter.
			if (AppSettings.gestureLockMode)
			{
				AppSettings.lockTapCount++;
			    return true;
			}
			double x = event.getX(); //得到x坐标
			double y = event.getY(); //得到y坐标
			
			LatLng coord = screenToMapPixel((float)x,(float)y);					//计算双击处的地图坐标及地图等级
			if(null!=AppUtils.mainActivity && coord != null)
			{
                if (AppSettings.followMode)
                    AppUtils.mainActivity.onMapInteraction();
				// The activity gets the first chance to handle the double tap, for example on a
				// marker. A true result skips the zoom.
				if (AppUtils.mainActivity.onMapDoubleTap((long)coord.lat, (long)coord.lng, renderer.level[0], renderer.mapType, (int)x, (int)y))	//如果标记被双击
				{
					return true;
				}
			}
			
			double scaleSpeed = JNIOm3d.GetScaleVelocity(true, 10);
			// The zoom centres on the screen middle (type 1) only when centre zoom is enabled and
			// the map is locked against moving; otherwise it zooms at the tap (type 2). In full 3D
			// mode, type 2 also changes the end-frame arguments the timer passes to ZoomMap3DExt.
			if (AppSettings.centerZoomMode && null!=AppUtils.mainActivity && aldadorMapActivity.centerZoomEnabled && aldadorMapActivity.mapMoveLocked)
			{
				beginZoomAt(1, scaleSpeed, viewWidth / 2.0, viewHeight / 2.0);
			}
			else
			{
				beginZoomAt(2, scaleSpeed, x, y);
			}
			if( !JNIOMapSrv.Is3DFullMode() ){
				return true;
			}	
			// Stores the 3D object position at the pivot that beginZoomAt just set.
			JNIOMapSrv.Save3dObjPosition((int)pivotPoint.x, (int)pivotPoint.y, false);				//永久记录地图位置点
			return true;
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent arg0) {
			// Runs only when the confirmed tap did not interrupt a slide. It clicks the tap action
			// button unless tap-hide or eye-view mode is on; tap-hide mode hides the menu instead.
			if (oFun.isTapActionAllowed() && AppSettings.tapButtonEnabled && lastSlideMode == 0)
			{
				if (!AppSettings.tapHideMode && !AppSettings.eyeViewMode)
				{
					AppUtils.mainActivity.tapActionButton.performClick();
				}
			}
			if (AppSettings.tapHideMode)
			{
				oFun.hideTapMenu(true);
			}
			
			return false;	
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent event) {
			return false;
		}
	};

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}

	public oGlSurfaceView(Context context) {
		super(context);
		this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
        // Clamping to 2 keeps the thresholds from shrinking on low-density screens: density 1.5
        // still gives a drag threshold of 8 px.
        if(density<2) density = 2;

		setClickable(true);
		// Clears any leftover slide state before this view starts handling touches.
		JNIOCommon.ResetSlideMode();				//重置地图滑动
		JNIOCommon.ResetMouseMoveSlideValue();	//重置地图滑动
		JNIOm3d.Set3dQuality(1.5);				//设置渲染精度

		// GLSurfaceView needs the client version and the config chooser set before setRenderer.
		setEGLContextClientVersion(2);

		renderThread = new MapRefreshThread(this);
		renderThread.start();

		// Asks for 8 bits each of red, green, blue and alpha, 8 stencil bits, and a 24-bit depth
		// buffer on Android 11 and later or 16 bits below.
		setEGLConfigChooser(8, 8, 8, 8, android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R ? 24:16, 8);
		
		// The renderer starts from the centre and level of AppUtils.mapView and the map type of
		// the main activity, so both must exist when this view is built.
		renderer = new Map3dRenderer();
		renderer.centerX[0] = AppUtils.mapView.getMapX();
		renderer.centerY[0] = AppUtils.mapView.getMapY();
		renderer.level[0]	= AppUtils.mapView.getLevel();
		renderer.mapType	= AppUtils.mainActivity.getMapType();

		setRenderer(renderer);
		// Frames are drawn only on request; every change below ends with requestRedraw.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setOnDoubleTapListener(doubleTapListener);

		// The timer starts last because its ticks read the renderer created above.
		startFrameTimer();
	}

	
	/**
	 * Sets up an animated zoom around a screen point; the frame timer then applies zoomScale once
	 * per tick for 10 ticks.
	 */
	void beginZoomAt(int zoomType, double scaleSpeed, double screenX, double screenY)
	{
		// Clearing the animation first means that if the point does not map, the method returns
		// with no animation running.
		animFrames = 0;		//停止正在进行的动画
		animMode =0;
		
		// Anchor is invalid until the point maps, so the early return leaves the timer's zoom
		// paths refusing to use it.
		mapPoint.iLevel = 0;
		LatLng coord = screenToMapPixel((float)screenX,(float)screenY);
		if(coord==null) return;
		pivotPoint = new PointF((float)screenX,(float)screenY);
		mapPoint.mapx = (long)coord.lat;
		mapPoint.mapy	= (long)coord.lng;
		mapPoint.iLevel	= renderer.level[0];
		mapPoint.iMapType	= renderer.mapType;
		
		targetX		= screenX;
		targetY		= screenY; 
		zoomScale	= scaleSpeed;
		animMode	= zoomType;
		// 10 frames at 25 ms per tick make the zoom last about 250 ms.
		animFrames	= 10;
		// Makes the timer's idle branch lift the model draw limit once the animation ends.
		redrawPending = true;
	}
	
	/**
	 * Scale factor given to the zoom call on every tick of a type 1 or type 2 animation.
	 */
	double zoomScale = 0;
	/**
	 * Runs on the Timer's own thread, first after 25 ms and then every 25 ms, reading and writing
	 * fields that onTouchEvent also changes.
	 */
	void startFrameTimer()
	{
		frameTimer = new Timer();
		frameTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				
				// Both counters drop on every tick while either is positive, so one can go below
				// zero. The idle branch runs only once both are zero or less.
				if (animFrames > 0 || secondaryFrames > 0)
				{
					animFrames--;
					secondaryFrames--;
					// Modes 3 and 4 drag the map from the screen centre by panDeltaX/Y. Mode 4
					// fades the step with the remaining frames: a delta of 500 with 5 frames left
					// moves 500/50*5/10 = 5 px.
					if (animMode == 3 || animMode == 4)
					{
						int centerX = viewWidth/2;
						int centerY	= viewHeight/2;
						double moveX = panDeltaX;
						double moveY = panDeltaY;
						if (animMode == 4)
						{
							moveX = moveX/50*animFrames/10;
							moveY = moveY/50*animFrames/10;
						}
						PointF pStart	= new PointF(centerX, centerY);
						PointF pEnd		= new PointF((float)moveX + centerX, (float)moveY + centerY);
						JNIOm3d.Lock3d(true);
						mapPoint.mapx = renderer.centerX[0];
						mapPoint.mapy = renderer.centerY[0];
						mapPoint.iLevel = renderer.level[0];
						mapPoint.iMapType = renderer.mapType;
						// In 3D mode the drag starts from where the current centre projects on
						// screen, if the projection succeeds.
						if( JNIOMapSrv.Is3DMode() )
						{
							int[] retX = new int[1], retY = new int[1];
							if( JNIOm3d.GetScreenXyFromCoord(mapPoint.mapx, mapPoint.mapy, mapPoint.iLevel, mapPoint.iMapType, retX, retY) )
							{
								pStart.x = retX[0];
								pStart.y = retY[0];
							}
						}
						// In full 3D mode the anchor is replaced by the map point under the screen
						// centre, and the drag runs only if that point maps.
						if (JNIOMapSrv.Is3DFullMode())
						{
							LatLng coord = renderer.screenToMapPoint(centerX, centerY);
							if(null!=coord)
							{
								mapPoint.mapx = (long)coord.lat;
								mapPoint.mapy	= (long)coord.lng;
								pStart.x = centerX;
								pStart.y = centerY;
								pEnd.x = (float)moveX + centerX;
								pEnd.y = (float)moveY + centerY;
								dragMap(pStart, pEnd, false);
							}
						}
						else
						{
							dragMap(pStart, pEnd, false);
						}
						JNIOm3d.UnLock3d(true);
					}
					else if( animMode==1 || animMode==2)
					{
						boolean debug	= (animMode==2);
						if( JNIOMapSrv.Is3DFullMode() )
						{
							JNIOm3d.Lock3d(true);
							// With a valid anchor, the zoom keeps the anchored map point under the
							// pivot pixel; without one it zooms at targetX/targetY with the
							// extended call.
							if (mapPoint.iLevel > 0) 
							{
								VcPoint vMoveToPixel = new VcPoint();
								vMoveToPixel.x = (int)pivotPoint.x;
								vMoveToPixel.y = (int)pivotPoint.y;
								JNIOm3d.ZoomMap3DNew(zoomScale, vMoveToPixel, mapPoint, renderer.centerX, renderer.centerY, renderer.level, renderer.mapType);	
							}
							else
							{
							    // For double-tap zooms (type 2): 10 closing frames, and the extra
							    // move grows as frames run out. After the first tick animFrames is
							    // 9, giving 1; on the last tick it is 0, giving 10.
							    int nPastCount	= debug ? 10:0;		//即将结束用的帧数量
							    int nExtraMove	= debug?nPastCount-animFrames:0;	//附加移动的帧数量

								JNIOm3d.ZoomMap3DExt(zoomScale, (int)(targetX), (int)(targetY), nPastCount, nExtraMove, renderer.centerX, renderer.centerY, renderer.level, renderer.mapType);	
							}
							double angleZ = JNIOm3d.GetRotateAngleZ();
							// When zooming out at level 7 or below, the Z angle eases to 0 by at
							// most 2 degrees per tick: 5 becomes 3, then 1, then 0.
							if (zoomScale < 1 && renderer.level[0] <= 7 && angleZ > 0)		//缩小地图且层级不大于7时，逐步将Z轴角度归零
							{
								double changeAngle = Math.min(2, angleZ);
								// Falls back to the screen centre when no pivot was ever set.
								if (pivotPoint == null)
								{
									pivotPoint	= new PointF(viewWidth/2.0f, viewHeight/2.0f);
								}
								VcPoint vMoveToPixelTemp = new VcPoint();
								vMoveToPixelTemp.x = (int)pivotPoint.x;
								vMoveToPixelTemp.y = (int)pivotPoint.y;
								VcMapPoint tempMapPoint	= mapPoint;
								JNIOMapSrv.Save3dObjPosition((int)pivotPoint.x, (int)pivotPoint.y, true);
								JNIOm3d.ChangeAngleZXNew2(0, -changeAngle, vMoveToPixelTemp, tempMapPoint, renderer.centerX, renderer.centerY, renderer.level, renderer.mapType);	
							}
							MapAccess.sendCommand337();
							MapAccess.sendCommand338(true);
							JNIOm3d.UnLock3d(true);
						}
						else
						{
							// 2D zoom needs a valid anchor. Returning here ends only this tick,
							// and the counters already dropped, so the animation still runs out.
							if (mapPoint.iLevel <= 0)
							{
								return;
							}
							
							JNIOm3d.Lock3d(true);
							// Moves the anchor's pixel coordinate from the level it was recorded
							// at to the current level, so its offset from the centre is measured
							// at one scale.
							long centerX_temp	=(JNIODef.LL_ADJ_SRC_DST(mapPoint.mapx, mapPoint.iLevel, renderer.level[0]));	//地图中心点经度
							long centerY_temp	=(JNIODef.LL_ADJ_SRC_DST(mapPoint.mapy, mapPoint.iLevel, renderer.level[0]));
												
							JNIOm3d.ZoomMap2DExt(zoomScale, (int)(centerX_temp - renderer.centerX[0]), (int)(centerY_temp - renderer.centerY[0]), debug, renderer.centerX, renderer.centerY, renderer.level, renderer.mapType);	
							JNIOm3d.UnLock3d(true);
							MapAccess.sendCommand338(true);
							MapAccess.sendCommand333();
						}

						requestRedraw();
						JNIOMapSrv.SetScreenCenter(renderer.centerX[0], renderer.centerY[0]);
						MapAccess.sendCommand336();
					}
					else if (animMode == 5)					// 渐进的调整地图自身角度
					{
						JNIOm3d.Lock3d(true);
						changeAngleZX(animDeltaX, animDeltaY, null, null, true, true);
						JNIOm3d.UnLock3d(true);
					}
					else if (animMode == 6 && pendingRotation != 0 && !UiHelper.isVisible(AppUtils.mainActivity.naviPanel))					// 渐进的双指旋转角度
					{
						VcPoint vTemp = new VcPoint();
						vTemp.x = (int)pivotPoint.x;
						vTemp.y = (int)pivotPoint.y;
						JNIOm3d.Lock3d(true);
						changeAngleZX(-pendingRotation, 0, vTemp, mapPoint, true, true);
						JNIOm3d.UnLock3d(true);
						requestRedraw();
						pendingRotation *= 0.99;
					}
				}
				else 
				{
					// Idle branch, reached once both counters are zero or less.
					if (AppSettings.naviState != 0 && UiHelper.isVisible(AppUtils.mainActivity.naviPanel))
					{
						// naviFrames is set to 7 by a move during navigation, together with 30
						// secondary frames, about 750 ms. When those frames run out, the
						// navigation view is flagged for restore once, and resetting naviFrames
						// stops it from firing again.
						if (naviFrames == 7)
						{
							aldadorMapActivity.allowNaviMove = false;
							aldadorMapActivity.naviViewChanged	= true;
							aldadorMapActivity.naviViewRestore	= true;
							naviFrames = 0;
						}
					}
					// Lifts the model draw limit once after an animation that set redrawPending.
					if(redrawPending){
						JNIOMapSrv.SetModelDrawLimit(false);
						redrawPending = false;
					}
				}
			}
		}, 25, 25);
	}
	
	
	/**
	 * 停止地图上一切动画
	 */
	void resetAnimation(){
		// Clears redrawPending without lifting the model draw limit. ACTION_UP and the idle timer
		// branch take care of that.
		animFrames = 0;
		animMode = 0;
		redrawPending = false;
	}
	
	/*
	 * 地图放大缩小,当前与旧坐标相差百分比
	 */ 
	void zoomWithGesture(PointF first, PointF second, boolean realZoom){
		// Nothing happens when MapFunctions.isTapNearPoint is true for the two fingers and the
		// last spacing.
		if (!MapFunctions.isTapNearPoint(first, second, pinchDistance)){
			MapAccess.refreshMapView();
			if (mapPoint.iLevel <= 0)
			{
				return;
			}
			float centerX	= (second.x - first.x);
			float centerY	= (second.y - first.y);
			double distance	= Math.sqrt(centerX*centerX + centerY*centerY);		//计算前后两次手指之间的距离

			// A zero or negative spacing would give a zero or infinite scale, so the step is
			// skipped.
			if (pinchDistance <= 0 || distance <= 0)
			{
				return ;
			}
			JNIOm3d.Lock3d(realZoom);
			// Ratio of the new spacing to the last one: 200 px growing to 220 px gives 1.1.
			double Scale	= distance/pinchDistance;
			if (JNIOMapSrv.Is3DFullMode())
			{
				VcPoint vMoveToPixel = new VcPoint();
				vMoveToPixel.x	= (int)pivotPoint.x;
				vMoveToPixel.y	= (int)pivotPoint.y;
				JNIOm3d.ZoomMap3DNew(Scale, vMoveToPixel, mapPoint, renderer.centerX, renderer.centerY, renderer.level, renderer.mapType);	
			}
			else
			{
				// In 2D mode the zoom centre is passed as the pivot map point's offset from the
				// current centre.
				LatLng coord = renderer.screenPointToMapPoint(pivotPoint);
				if(coord==null)return;				

				JNIOm3d.ZoomMap2DExt(Scale, (int)(coord.lat - renderer.centerX[0]), (int)(coord.lng - renderer.centerY[0]), false, renderer.centerX, renderer.centerY, renderer.level, renderer.mapType);	
				MapAccess.updateMapState();

			}
			MapAccess.sendCommand336();
			// Storing the new spacing makes each step apply only the change since the last move.
			pinchDistance = distance;

			JNIOm3d.UnLock3d(realZoom);
			MapAccess.sendCommand338(true);
			
			MapAccess.notifyMapChanged();
			requestRedraw();
		}
	}

	/**
	 * 旋转地图
	 * (第一手指坐标,第二手指坐标,是否有动画)
	 */
	void rotateWithGesture(PointF first, PointF second, boolean realRotate){
		MapAccess.refreshMapView();
		// Angle of the vector from finger one to finger two, compared with the last stored angle;
		// for example 0.3 rad after 0.2 rad gives a 0.1 rad step, converted by JNIOCommon.ToDeg.
		double tempAngle 	= Math.atan2(second.y - first.y, second.x - first.x);		//计算本次手指距离与之前的角度变化
		double diffAngle 	= JNIOCommon.ToDeg(tempAngle - rotateAngle);
		// Only a real rotation in full 3D mode also starts the mode 6 follow-on animation, for 20
		// frames.
		if (diffAngle != 0 && JNIOMapSrv.Is3DFullMode()&&realRotate)
		{
			animMode		= 6;
			pendingRotation	= diffAngle;
			animFrames	= 20;
			redrawPending = true;
		}
		rotateAngle 	= tempAngle;
		VcPoint vTemp = new VcPoint();
		vTemp.x = (int)pivotPoint.x;
		vTemp.y = (int)pivotPoint.y;
		// The map turns by the negated difference, around the pivot and its anchored map point.
		changeAngleZX(-diffAngle, 0, vTemp, mapPoint, false, false);					//旋转地图
		MapAccess.sendCommand338(true);
	}

	/**
	 * 获取缩放等级
	 * */
	public int getLevel()
	{
		// The getters here return 0 once releaseRenderer has set the renderer to null.
		if (renderer == null)
		{
			return 0;
		}
		return renderer.level[0];
	}
	
	/**
	 * 获取地图类型
	 * */
	public int getMapType()
	{
		if (renderer == null)
		{
			return 0;
		}
		return renderer.mapType;
	}
	
	/**
	 * 获取地图中心点的坐标
	 * */
	public long getMapX()
	{
		if (renderer == null)
		{
			return 0;
		}
		return renderer.centerX[0];
	}
	
	/**
	 * 获取地图中心点的坐标
	 **/
	public long getMapY()
	{
		if (renderer == null)
		{
			return 0;
		}
		return renderer.centerY[0];
	}
	
	/**
	 * 视图大小改变时记录宽高
	 * @param w     视图宽
	 * @param h     视图高
	 * @param oldw  变化前视图宽
	 * @param oldh  变化前视图高
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		MapAccess.refreshMapView();
		// Stored before the superclass call; the tilt, eye-view and centre calculations divide by
		// these sizes.
		viewWidth = w;
		viewHeight = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/***
	 * 以屏幕中心为支点启动缩放动画，实际缩放由定时器逐帧执行
	 * @param includeExtraAnim 传给缩放速度计算；为false且已到缩放极限时不缩放
	 */
	public void zoomToCenter(boolean includeExtraAnim){
		// With includeExtraAnim false, a zoom already at its limit does nothing.
		if (!includeExtraAnim && MapFunctions.isAtZoomLimit()){
			return;
		}
		MapAccess.refreshMapView();
        // A manual zoom clears the stored level for automatic restore.
        JNIOMapSrv.Set3dBakLevel(0);				//手动放大时，清除自动恢复
		double screenX = viewWidth/2.0;
		double screenY = viewHeight/2.0;
		double scaleSpeed = JNIOm3d.GetScaleVelocity(includeExtraAnim, 10);
		beginZoomAt(1, scaleSpeed, screenX, screenY);
		if (pivotPoint != null)
		{
			JNIOMapSrv.Save3dObjPosition((int)pivotPoint.x, (int)pivotPoint.y, false);				//永久记录地图位置点
		}
        // Stops any slide or jump so it does not fight the new zoom animation.
        stopSlideAndJump();
	}

    public void stopSlideAndJump() {
		// Slide values are reset only when sliding is active (mode 1); a jump is stopped in every
		// case.
		if (JNIOCommon.GetSlideMode() == 1)
		{
			JNIOCommon.ResetMouseMoveSlideValue();
			JNIOCommon.SetSlideMode(0, null);
		}
		JNIOMapSrv.StopJump();
    }

    /*
	 * 地图拖动
	 */
	public boolean dragMap(PointF first, PointF second, boolean b){
		// Returns false without moving when the map is locked or the anchor is invalid; the caller
		// then keeps the old touch point, so the next move measures from there.
		if (aldadorMapActivity.mapMoveLocked)
		{
			return false;
		}
		if (mapPoint.iLevel <= 0)
		{
			return false;
		}
		VcPoint vTemp = new VcPoint();
		vTemp.x = (int)second.x;
		vTemp.y = (int)second.y;
		// Each drag point is also recorded for the slide handling.
		JNIOCommon.AddMouseMoveSlidePoint(vTemp);
		// b picks whether this drag takes the 3D lock; the timer pan passes false because it
		// already holds the lock.
		JNIOm3d.Lock3d(b);
		int retDeltaX[] = new int[1];
	    int retDeltaY[] = new int[1];
	    // Brings the anchor to the current level before working out how far the centre must shift
	    // to keep it under the finger.
	    long targetX = JNIODef.LL_ADJ_SRC_DST(mapPoint.mapx, mapPoint.iLevel, renderer.level[0]);
	    long targetY = JNIODef.LL_ADJ_SRC_DST(mapPoint.mapy, mapPoint.iLevel, renderer.level[0]);
		
	    JNIOm3d.GetMoveOffset2(targetX, targetY, 0, (int)first.x, (int)first.y, (int)second.x, (int)second.y, renderer.centerX[0], renderer.centerY[0], renderer.level[0], renderer.mapType,retDeltaX,retDeltaY);
		// The returned offsets are subtracted from the centre, so the map moves with the finger.
		renderer.centerX[0] -= retDeltaX[0];
		renderer.centerY[0] -= retDeltaY[0];
		if (JNIOMapSrv.Is3DFullMode())
		{
			MapAccess.sendCommand337();
		}
        JNIOMapSrv.SetScreenCenter(renderer.centerX[0], renderer.centerY[0]);
		MapAccess.sendCommand338(true);
		MapAccess.sendCommand336();
		requestRedraw();
		
		JNIOm3d.UnLock3d(b);

		return true;	
	}
	
	/*
	 * 根据触摸的屏幕坐标,返回地图上对应的坐标
	 */
	public LatLng screenToMapPixel(float x, float y){
		// Returns null when there is no renderer; every caller checks for null before using the
		// result.
		if (renderer == null)
		{
			return null;
		}
		PointF p = new PointF(x,y);
		return renderer.screenPointToMapPoint(p);
	}	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer index, so every down or up of a second finger arrives as
		// ACTION_POINTER_DOWN or ACTION_POINTER_UP.
		int action = ((event.getAction()) & MotionEvent.ACTION_MASK);
		switch(action){
		case MotionEvent.ACTION_DOWN: 		//单点触摸按下动作
			NoticeDisplay.dismiss();
            AppSettings.touchReleased = false;
			stopSlideAndJump();
			// Read before the reset below; otherwise every touch would look as if no slide had
			// been running.
			lastSlideMode = JNIOCommon.GetSlideMode();
			JNIOCommon.ResetSlideMode();				//重置地图滑动标志
			JNIOCommon.ResetMouseMoveSlideValue();	//重置地图滑动标志
			clearZoomRotateTarget();					//缩放旋转目标重归为零
			resetAnimation();	//停止地图上一切动画
			pendingRotation			= 0;
            // In centre-zoom mode the reference point is the screen centre, so later zoom and
            // rotate steps pivot there instead of under the finger.
            if (AppSettings.centerZoomMode && aldadorMapActivity.centerZoomEnabled && (aldadorMapActivity.zoomCenterType == 0 || aldadorMapActivity.mapMoveLocked))
            {
                if (null!=AppUtils.mainActivity)
                {
                    float centerX	= AppUtils.mainActivity.getMapWidth()/2.0f;
                    float centerY	= AppUtils.mainActivity.getMapHeight()/2.0f;
                    firstTouchPoint			= new PointF(centerX, centerY);
                }
            }
            else
            {
                firstTouchPoint			= new PointF(event.getX(), event.getY());
            }
            touchState = 11;				//单指按下，等待拖动
   			if (AppSettings.notifyOnTouchDown)
   			{
   				if (null!=AppUtils.mainActivity)
   				{
   					AppUtils.mainActivity.onMapInteraction();
   				}
   			}
            
			LatLng coord = screenToMapPixel(firstTouchPoint.x, firstTouchPoint.y);								//计算拖动处地图坐标
			pivotPoint	 	= new PointF(firstTouchPoint.x, firstTouchPoint.y);
			// Anchor is invalid unless the touch point maps to the map.
			mapPoint.iLevel = 0;
			if(coord != null){
				mapPoint.mapx 	= (long)coord.lat;
				mapPoint.mapy 		= (long)coord.lng;
				mapPoint.iLevel 	= renderer.level[0];
				mapPoint.iMapType= renderer.mapType;

			}

			panning = false; 								//重设已滑动标识
			secondaryUp = false;		
		    break;
		    
		case MotionEvent.ACTION_POINTER_DOWN: 	//双（多）点触摸按下动作
            // In centre-zoom mode a running drag (12) falls back to 11 so that a second finger can
            // still start a two-finger gesture.
            if( touchState == 12 && AppSettings.centerZoomMode && aldadorMapActivity.centerZoomEnabled && (aldadorMapActivity.zoomCenterType == 0 || aldadorMapActivity.mapMoveLocked))
            {
				touchState = 11;
			}
            // Only a single-finger-down state moves on to 21, so a third finger does nothing.
            if (touchState == 11){
				firstTouchPoint		= CompatHelper.getPointerPositionCompat(event, 0);
				secondTouchPoint	= CompatHelper.getPointerPositionCompat(event, 1);
				touchState = 21;					//双指按下，等待判断手势类型
				if (AppSettings.followMode)
				{
					if (null!=AppUtils.mainActivity)
					{
						AppUtils.mainActivity.onMapInteraction();
						AppUtils.mainActivity.lastPinchTime = (new Date()).getTime();
					}
				}
			}
            break;
			
			
		case MotionEvent.ACTION_MOVE: 			//触点移动动作
			// State 0, set after a tilt or unclassified two-finger lift, ignores moves until the
			// next ACTION_DOWN.
			if (touchState == 0 || AppSettings.gestureLockMode)
			{
				break;
			}
			// Moving during navigation keeps the timer busy for 30 frames and arms the navigation
			// view restore that runs after them.
			if (AppSettings.naviState != 0 && UiHelper.isVisible(AppUtils.mainActivity.naviPanel))
			{
				aldadorMapActivity.allowNaviMove	= true;					// 允许导航中移动地图
				naviFrames	= 7;
				secondaryFrames	= 30;
			}
			if (!aldadorMapActivity.mapMoveLocked)
			{
				if (touchState == 12)			//单指拖动地图
				{
					// Read as (no anchor and not eye view) or gesture lock: eye view turns the
					// camera and does not need an anchor.
					if (mapPoint.iLevel <= 0 && !AppSettings.eyeViewMode || AppSettings.gestureLockMode)
					{
						break;
					}
					MapAccess.refreshMapView();
					PointF newTouchPoint = new PointF(event.getX(), event.getY());
					// Eye view turns the camera by screen fractions: a 108 px move right on a 1080
					// px wide view gives 108/1080*180 = 18 degrees; a full-height drag gives 90
					// degrees.
					if (AppSettings.eyeViewMode)
					{
						float centerX = firstTouchPoint.x;
						float centerY	= firstTouchPoint.y;
						double XDiff = (centerY-newTouchPoint.y)*1.0/viewHeight*90;
						double YDiff = (newTouchPoint.x-centerX)*1.0/viewWidth*180;
						if (YDiff != 0 || XDiff != 0)
						{
							JNIOm3d.ChangeAngleZXByEye(YDiff, XDiff, renderer.centerX, renderer.centerY, renderer.level, renderer.mapType);
						}
						requestRedraw();
						firstTouchPoint = newTouchPoint;
						break;
					}
					// firstTouchPoint advances only when the drag was applied.
					if (dragMap(firstTouchPoint, newTouchPoint, true)) {		//拖动地图，实时更新第一个触点
						firstTouchPoint = newTouchPoint;
					}
					break;
				}
				if (touchState == 11)
				{
					PointF newTouchPoint = new PointF(event.getX(), event.getY());
					float diffX = newTouchPoint.x - firstTouchPoint.x;
					float diffY = newTouchPoint.y - firstTouchPoint.y;
					// Drag threshold of 4 density units: with density 3, moves under 12 px stay a
					// tap.
					if (Math.sqrt(diffX * diffX + diffY * diffY) < density * 4)
					{
						break;
					}
					AppUtils.mainActivity.onMapInteraction();
					// Outside pick and draw modes the move starts a pan. In those modes the
					// movement is sent to the activity as a dragged tap instead.
					if (AppUtils.mainActivity.editMode != IntConstants.PICK_MODE && AppUtils.mainActivity.editMode != IntConstants.DRAW_MODE) {
						panning = true;
						touchState = 12;
						JNIOMapSrv.Save3dObjPosition((int) newTouchPoint.x, (int) newTouchPoint.y, true);
						break;
					}
					if (AppSettings.gestureLockMode)
					{
						break;
					}
					LatLng coord2 = screenToMapPixel(newTouchPoint.x, newTouchPoint.y);
					if (coord2 != null) {
						// The first dragged tap of a touch is marked by passing !dragTapFirst;
						// ACTION_UP sets dragTapFirst back to true.
						AppUtils.mainActivity.onMapTap((long)coord2.lat, (long)coord2.lng, renderer.level[0], renderer.mapType, (int)newTouchPoint.x, (int)newTouchPoint.y, !AppSettings.dragTapFirst, true);
						AppSettings.dragTapFirst = false;
					}
					break;
				}
			}

			// Both pointer positions must be readable; one-finger events that get this far stop
			// here.
			PointF firstNewTouchPoint = CompatHelper.getPointerPositionCompat(event, 0);					//获取第一只手指触点
			PointF secondNewTouchPoint = CompatHelper.getPointerPositionCompat(event, 1);				//获取第二只手指触点
			if(firstNewTouchPoint == null || secondNewTouchPoint == null){
				break;
			}
			// Two-finger classification compares each finger's movement since the fingers went
			// down.
			if (touchState == 21)			//双指按下后判断手势类型
			{
				float firstXDistance = firstNewTouchPoint.x - firstTouchPoint.x;
				float firstYDistance = firstNewTouchPoint.y - firstTouchPoint.y;
				float secondXDistance = secondNewTouchPoint.x - secondTouchPoint.x;
				float secondYDistance = secondNewTouchPoint.y - secondTouchPoint.y;
                double firstDistance		= Math.sqrt(firstXDistance * firstXDistance + firstYDistance * firstYDistance);
                double secondDistance	= Math.sqrt(secondXDistance * secondXDistance + secondYDistance * secondYDistance);
				// Combined movement under 20 density units is ignored: with density 2, the fingers
				// must travel 40 px together.
				if (firstDistance+secondDistance < density * 20)								//如果本次双指触摸的距离很小,不进行任何操作
				{
					break;
				}
                if (null!=AppUtils.mainActivity)
                {
                    AppUtils.mainActivity.onMapInteraction();
                }
				float xSum	= firstXDistance+secondXDistance;
				float ySum	= firstYDistance+secondYDistance;
				xSum		= Math.abs(xSum);
				ySum		= Math.abs(ySum);
				LangUtil.trace(xSum, ySum);
				boolean xSame	= AppUtil.absSumExceedsDiff(firstXDistance, secondXDistance);
				boolean ySame	= AppUtil.absSumExceedsDiff(firstYDistance, secondYDistance);
				// Change in finger spacing, used to tell twisting and tilting (spacing nearly
				// constant) from pinching.
				double startDistance = Math.abs(AppUtil.pointsDistance(firstNewTouchPoint, secondNewTouchPoint) - AppUtil.pointsDistance(firstTouchPoint, secondTouchPoint));
								
				// Spacing changes less than 8 density units and AppUtil.absSumExceedsDiff is false
				// on both axes: treated as rotation.
				if ((startDistance < density*8) && !xSame && !ySame)	// 两指间距变化小且反向移动：旋转
				{
					if(!AppSettings.gestureLockMode)
					{
						// updateGestureState uses the positions from when the fingers went down,
						// so the rotation and zoom baselines start there.
						updateGestureState();
			
						LatLng coord2 = screenToMapPixel(pivotPoint.x, pivotPoint.y);
						mapPoint.iLevel 	= 0;
						if(coord2 != null){
							mapPoint.mapx 	= (long)coord2.lat;
							mapPoint.mapy 		= (long)coord2.lng;
							mapPoint.iLevel 	= renderer.level[0];
							mapPoint.iMapType= renderer.mapType;

							JNIOMapSrv.Save3dObjPosition((int)pivotPoint.x, (int)pivotPoint.y, true);
							zoomRotateTargetActive	= true;
							JNIOm3d.SetZoomRotateTarget((long)pivotPoint.x, (long)pivotPoint.y, -1, 0);
						}
					}
					touchState			= 24;
				}
                else
				{
					double tempX 	= Math.abs(firstXDistance-secondXDistance);
					double tempY 	= Math.abs(firstYDistance-secondYDistance);
					LangUtil.trace(tempX, tempY);
					// Small spacing change, x movements within 4 density units of each other, and
					// y movements passing absSumExceedsDiff: treated as tilt.
					if (startDistance<8*density && tempX<4*density && ySame)		// 两指同向上下移动：倾斜
					{
						if(!AppSettings.gestureLockMode)
						{
							updateGestureState();
							LatLng coord2 = screenToMapPixel(pivotPoint.x, pivotPoint.y);
							mapPoint.iLevel 	= 0;
							if(coord2 != null){
								mapPoint.mapx 	= (long)coord2.lat;
								mapPoint.mapy 		= (long)coord2.lng;
								mapPoint.iLevel 	= renderer.level[0];
								mapPoint.iMapType	= renderer.mapType;
								
								JNIOMapSrv.Save3dObjPosition((int)pivotPoint.x, (int)pivotPoint.y, true);
								zoomRotateTargetActive	= true;
								JNIOm3d.SetZoomRotateTarget((long)pivotPoint.x, (long)pivotPoint.y, -1, 0);
							}
						}
						// In pick or draw mode the tilt falls back to a one-finger drag, unless
						// gestures are locked, which leaves state 21.
						if( AppUtils.mainActivity.editMode != IntConstants.PICK_MODE && AppUtils.mainActivity.editMode != IntConstants.DRAW_MODE )
						{
							touchState = 23;
						}
						else if (!AppSettings.gestureLockMode)
						{
							touchState = 12;
						}
					}
					else										// 其余情况：缩放
					{
						// Any other two-finger motion is a zoom, and this state is set even when
						// gestures are locked.
						touchState = 22;
						
						updateGestureState();

						LatLng coord2 = screenToMapPixel(pivotPoint.x, pivotPoint.y);
						mapPoint.iLevel 	= 0;
						if(coord2 != null){
							mapPoint.mapx 	= (long)coord2.lat;
							mapPoint.mapy 		= (long)coord2.lng;
							mapPoint.iLevel 	= renderer.level[0];
							mapPoint.iMapType= renderer.mapType;

							JNIOMapSrv.Save3dObjPosition((int)pivotPoint.x, (int)pivotPoint.y, true);
							zoomRotateTargetActive	= true;
							JNIOm3d.SetZoomRotateTarget((long)pivotPoint.x, (long)pivotPoint.y, -1, 0);
						}
					}

				}
				break;
			}
			if (touchState == 23)			//倾斜
			{
				MapAccess.refreshMapView();
				// Tilt follows the vertical shift of the finger midpoint: on a 1000 px tall view,
				// moving down 100 px gives 100*-60/1000 = -6 degrees.
				float firstY		= (firstTouchPoint.y + secondTouchPoint.y)/2;
				float secondY		= (firstNewTouchPoint.y + secondNewTouchPoint.y)/2;
				double diffAngle		= (secondY - firstY)*-60.0/viewHeight;
				VcPoint vTempPoint = new VcPoint();
				vTempPoint.x = (int)pivotPoint.x;
				vTempPoint.y = (int)pivotPoint.y;
				JNIOm3d.Lock3d(true);
				changeAngleZX(0, diffAngle, vTempPoint, mapPoint, false, false);
				JNIOm3d.UnLock3d(true);
			}
			else if (touchState == 22)		//缩放
			{
				JNIOm3d.Lock3d(true);
				// Zoom and rotate happen together: a zoom also turns when rotateAllowed is set.
				if (rotateAllowed)
				{
					rotateWithGesture(firstNewTouchPoint, secondNewTouchPoint, false);
				}
				zoomWithGesture(firstNewTouchPoint, secondNewTouchPoint, false);
				JNIOm3d.UnLock3d(true);
				MapAccess.sendCommand338(true);
			}
			else if (touchState == 24)		//旋转
			{
				JNIOm3d.Lock3d(true);
				rotateWithGesture(firstNewTouchPoint, secondNewTouchPoint, false);
				if (rotateAllowed)
				{
					zoomWithGesture(firstNewTouchPoint, secondNewTouchPoint, false);
				}
				JNIOm3d.UnLock3d(true);
			}

			// Stored after every two-finger move, including the one that only classified the
			// gesture.
			firstTouchPoint = firstNewTouchPoint;
			secondTouchPoint = secondNewTouchPoint;
			break;
			
			
		case MotionEvent.ACTION_POINTER_UP: 		//非主要点松手动作
			// State first drops to 0; only zoom, rotate and one-finger drag go back to 11, so the
			// remaining finger can keep dragging after the 4-unit threshold.
			int prevState = touchState;
			touchState = 0;
			if (prevState == 22 || prevState == 24)
			{
				clearZoomRotateTarget();
				MapAccess.sendCommand338(true);
				touchState = 11;
				secondaryUp = true;
			}
			else if (prevState == 21)
			{
				if( AppSettings.gestureLockMode )
				{
					AppSettings.lockTapCount--;
				}
				else
				{
					zoomToCenter(false);
					MapAccess.sendCommand338(true);
				}
			}
			else if (prevState == 23)
			{
				clearZoomRotateTarget();
			}
			else if (prevState == 12)
			{
				if (AppSettings.eyeViewMode)
				{
					clearZoomRotateTarget();
				}
				touchState = 11;
			}
			break;
		case MotionEvent.ACTION_UP:  			//单点松手动作
			// ACTION_UP leaves touchState as it is; the next ACTION_DOWN sets it again.
			AppSettings.touchReleased = true;
			
			if (AppSettings.restoreViewOnUp && null!=AppUtils.mainActivity)
			{
				AppUtils.mainActivity.restoreView(AppUtils.mainActivity.restoreViewMode, AppUtils.mainActivity.restoreViewLevel, true);
			}
			
			// If no animation frames remain, the model draw limit is lifted here instead of by the
			// timer.
			if( animFrames <= 0	&& secondaryFrames<=0)
			{
				JNIOMapSrv.SetModelDrawLimit(false);
			}
			if (AppSettings.eyeViewMode)
			{
				clearZoomRotateTarget();
			}
			
			if (!AppSettings.dragTapFirst)
			{
				AppSettings.dragTapFirst = true;
			}
		    break;
		}
		// 处理双击等手势
		gestureDetector.onTouchEvent(event);

		// Always consumes the event, so this view receives the full gesture.
		return true;

	}
	
	
    public final int stateIdle	 = 0;
	public final int stateTap		 = 1;
	public final int statePan		 = 2;
	public final int stateFling		 = 3;
	public final int stateZoom		 = 4;
	public final int stateScale		 = 5;
	public final int stateRotate	 = 6;
	public final int stateTilt		 = 7;
	public final int stateMax		 = 10;


	/**
	 * Holds the map centre and level in one-element arrays that are passed to the JNIOm3d calls;
	 * it becomes null after releaseRenderer.
	 */
	Map3dRenderer renderer;

	/**
	 * Offsets used by animation modes 3 and 4; the timer adds them to the screen centre to get the
	 * drag end point.
	 */
	double panDeltaX	= 0;				//拖动时的 X坐标差值
	double panDeltaY	= 0;				//拖动时的 Y坐标差值
	double targetX	= 0;				//缩放目标的屏幕 X坐标
	double targetY	= 0;				//缩放目标的屏幕 Y坐标

	/**
	 * Set by startRotateAnimation to one fifth of each requested angle.
	 */
	double animDeltaX = 0;					//角度动画每帧的第一个角度增量
	double animDeltaY = 0;					//角度动画每帧的第二个角度增量
	int animFrames = 0;					//动画所剩帧数。
	/**
	 * Second countdown kept running with animFrames; a navigation move sets it to 30 so the idle
	 * branch waits about 750 ms.
	 */
	int secondaryFrames	= 0;			//次动画帧数
	int animMode = 0;					//动画模式
	/**
	 * Set to 7 by a move during navigation; the idle branch acts on 7 once and sets it back to 0.
	 */
	int naviFrames = 0;					// 导航中移动地图的状态
	Timer frameTimer = null;			//定时器
	boolean redrawPending = true;		//动画结束后需恢复模型绘制

	boolean zoomRotateTargetActive = false;		/**< 设置缩放中心状态标志，主要用于缩放过程检测和重置恢复 */
	
	/**
	 * Goes through the refresh thread rather than GLSurfaceView directly, and does nothing once
	 * releaseRenderer has cleared it.
	 */
	public void requestRedraw()
	{
		if( renderThread == null )
		{
			return;
		}
		renderThread.requestRender();
	}
	
	/**
	 * 取消动画状态机的timer
	 */
	void cancelFrameTimer(){
		// Safe to call again after cancelling, since it returns once the timer is null.
		if (frameTimer == null)return;
		frameTimer.cancel();
		frameTimer = null;
	}
	
	/**
	 * Sends the reset only when a target was set, so repeated calls cost nothing.
	 */
	void clearZoomRotateTarget()
	{
		if (!zoomRotateTargetActive)
		{
			return;
		}
		zoomRotateTargetActive = false;
		JNIOm3d.SetZoomRotateTarget(0, 0, 0, 0);
		requestRedraw();
	}

	/**
	 * Splits the angles into 5 equal timer steps of 25 ms: 30 degrees becomes 6 per tick over
	 * about 125 ms.
	 */
	public void startRotateAnimation(double x, double y)
	{
		animDeltaX	= x/5;
		animDeltaY	= y/5;
        animFrames		= 5;
        animMode 		= 5;
		redrawPending = true;
	}
	
/**
 * 绕Z轴旋转地图
 * */
	public void rotateMapZ(double value, boolean b) {
		// Setting the flag first forces clearZoomRotateTarget to send its reset even when no
		// target was active.
		zoomRotateTargetActive 	= true;
		clearZoomRotateTarget();					//缩放旋转目标重归为零
		if( JNIOMapSrv.Is3DFullMode() ){
			if (b)
			{
				startRotateAnimation(value, 0);
			}
			else
			{
		        // Without animation the change is applied at once around the screen centre.
		        JNIOMapSrv.Save3dObjPosition((int)mapPoint.mapx, (int)mapPoint.mapy, true);
		        changeAngleZX(value, 0, null, null, false, false);
			}
			return;
		}
		MapAccess.refreshMapView();
		if (renderer == null)
		{
			return;
		}
		JNIOm3d.Lock3d(true);
		// Outside full 3D mode the value goes straight to the renderer's setAngleX under the 3D
		// lock.
		renderer.setAngleX(value);
		JNIOm3d.UnLock3d(true);
		MapAccess.notifyMapChanged();
		requestRedraw();
	}

	public void rotateMapX(double value, boolean b) {
		if( JNIOMapSrv.Is3DFullMode() ){
			if (b)
			{
				startRotateAnimation(0, value);
			}
			else
			{
		        JNIOMapSrv.Save3dObjPosition((int)mapPoint.mapx, (int)mapPoint.mapy, true);
		        changeAngleZX(0, value, null, null, false, false);
			}
			return;
		}
		MapAccess.refreshMapView();
		if (renderer == null)
		{
			return;
		}
		JNIOm3d.Lock3d(true);
		renderer.setAngleZ(value);
		JNIOm3d.UnLock3d(true);
		MapAccess.notifyMapChanged();
		requestRedraw();
	}
	
	/**
	 * Offsets of GetRotateAngleX are passed through the first angle argument and offsets of
	 * GetRotateAngleZ through the second, matching the callers below. oclr true skips the map-view
	 * refresh.
	 */
	public void changeAngleZX(double diffAngleZ, double diffAngleX, VcPoint pTemp, VcMapPoint mapPointTemp, boolean animate, boolean oclr)
	{
		if (!oclr)
		{
			MapAccess.refreshMapView();
		}
		if (renderer == null)
		{
			return;
		}
		
		double diffAngleXUse = diffAngleX;
		// In 3D-to-2D mode the second angle is dropped, so only the first one turns.
		if( JNIOMapSrv.Is3DTo2DMode() )
		{
			diffAngleXUse = 0.0;
		}
		
		VcPoint pTemp2;
		VcMapPoint mapPointTemp1;
		// The caller's pivot is used only when both the pixel and the map point are given;
		// otherwise the screen centre is used.
		if (pTemp != null && mapPointTemp != null)
		{
			pTemp2	= pTemp;
			mapPointTemp1	= mapPointTemp;
		}
		else 
		{
			PointF pTemp1	= new PointF(viewWidth/2.0f, viewHeight/2.0f);
			pTemp2 = new VcPoint();
			// The centre pixel is stored in pTemp2 inside the call's argument list, so the saved
			// position and the pivot match.
			JNIOMapSrv.Save3dObjPosition(pTemp2.x = (int)(pTemp1.x), pTemp2.y = (int)(pTemp1.y), true);
			LatLng coord = screenToMapPixel(pTemp1.x,pTemp1.y);
			mapPointTemp1 = new VcMapPoint();
			mapPointTemp1.iLevel	= 0;
			if(coord != null){
				mapPointTemp1.mapx	= (long)coord.lat;
				mapPointTemp1.mapy	= (long)coord.lng;
				mapPointTemp1.iLevel	= renderer.level[0];
				mapPointTemp1.iMapType	= renderer.mapType;
			}
			else
			{
				// If the centre does not map, the shared touch anchor is used instead.
				mapPointTemp1 = mapPoint;
			}
		}

		JNIOm3d.ChangeAngleZXNew2(diffAngleZ, diffAngleXUse, pTemp2, mapPointTemp1, renderer.centerX, renderer.centerY, renderer.level, renderer.mapType);
				
		// Animation ticks send the 338 and 337 commands; direct changes switch to 3D view mode and
		// notify listeners instead.
		if (animate)
		{
			MapAccess.sendCommand338(true);
			MapAccess.sendCommand337();
		}
		else
		{
			MapAccess.set3DViewMode(true);
			MapAccess.notifyMapChanged();
		}
		requestRedraw();
	}

	/**
	 * 将X轴旋转角调整到指定值
	 */
	public void rotateToAngleX(double angleX)
	{
		JNIOCommon.ResetSlideMode();
		// Works out the change from the current angle: target 0 with current 30 gives -30, applied
		// at once.
		double diffAngle = angleX - JNIOm3d.GetRotateAngleX();
		PointF centerPoint;
		if (AppSettings.followMode)
		{
			centerPoint	= new PointF(viewWidth/2.0f, viewHeight*AppSettings.centerYRatio);
		}
		else
		{
			centerPoint	= new PointF(viewWidth/2.0f, viewHeight/2.0f);
		}
		VcPoint vTemp = new VcPoint();
		vTemp.x = (int)centerPoint.x;
		vTemp.y = (int)centerPoint.y;
		LatLng coord = screenToMapPixel(centerPoint.x, centerPoint.y);
		VcMapPoint mapPointTemp = new VcMapPoint();
		mapPointTemp.iLevel = 0;
		if (coord != null)
		{
			mapPointTemp.mapx	= (long)coord.lat;
			mapPointTemp.mapy	= (long)coord.lng;
			mapPointTemp.iLevel	= renderer.level[0];
			mapPointTemp.iMapType	= renderer.mapType;
			JNIOMapSrv.Save3dObjPosition((int)mapPointTemp.mapx, (int)mapPointTemp.mapy, true);
			zoomRotateTargetActive	= true;
			JNIOm3d.SetZoomRotateTarget(mapPointTemp.mapx, mapPointTemp.mapy, -1, 0);
		}
		changeAngleZX(diffAngle, 0, vTemp, mapPointTemp, false, false);
		MapAccess.sendCommand338(true);
	}

	public void dragRotate(PointF first, PointF second) 
	{
		// Called with a second point, it only records that point as the new reference; called with
		// a null second point, it turns the eye-view camera by the move from that reference to
		// first.
		if (second != null)
		{
			firstTouchPoint	= second;
			return;
		}
		
		MapAccess.refreshMapView();
		PointF second1 = new PointF(first.x, first.y);
		float centerX = firstTouchPoint.x;
		float centerY	= firstTouchPoint.y;
            
		// Same screen-fraction scale as eye-view dragging: a full-height move gives 90 degrees, a
		// full-width move 180.
		double XDiff = (centerY-second1.y)*1.0/viewHeight*90;
        
		double YDiff = (second1.x-centerX)*1.0/viewWidth*180;
        
        if (YDiff != 0 || XDiff != 0)
        {
        	JNIOm3d.ChangeAngleZXByEye(YDiff, XDiff, renderer.centerX, renderer.centerY, renderer.level, renderer.mapType);
        }
		
        requestRedraw();
		
		firstTouchPoint = second1;
	}

	/**
	 * 手势缩放或旋转时重置手势	 
	 */
	void updateGestureState()
	{
		// In centre-zoom mode the pivot is the screen centre, or stays as it is if no activity
		// exists; otherwise it is the midpoint of the two fingers.
		if (AppSettings.centerZoomMode && aldadorMapActivity.centerZoomEnabled && (aldadorMapActivity.zoomCenterType == 0 || aldadorMapActivity.mapMoveLocked))		//以屏幕中心缩放或旋转
		{
			if (null!=AppUtils.mainActivity)
			{
				float centerX	= AppUtils.mainActivity.getMapWidth()/2.0f;
				float centerY	= AppUtils.mainActivity.getMapHeight()/2.0f;
				pivotPoint	= new PointF(centerX, centerY);
			}
		}
		else
		{
			pivotPoint	= new PointF((firstTouchPoint.x+secondTouchPoint.x)/2.0f, (firstTouchPoint.y+secondTouchPoint.y)/2.0f);
		}
		float diffX = secondTouchPoint.x - firstTouchPoint.x;
		float diffY = secondTouchPoint.y - firstTouchPoint.y;
		// Sets the baselines for the first rotate and zoom step from the current reference
		// fingers.
		rotateAngle = Math.atan2(diffY, diffX);
		pinchDistance = Math.sqrt(diffX * diffX + diffY * diffY);
	}

	/**
	 * 恢复地图角度：resetZ为true时恢复Z轴初始角度，否则将X轴角度归零
	 */
	public void resetAngle(boolean resetZ)
	{
		// resetZ only acts in full 3D mode, moving the second angle back to the level's initial
		// value; otherwise the first angle goes to 0.
		if (JNIOMapSrv.Is3DFullMode())
		{
			savePivotPosition();
		}
		if (resetZ)
		{
			if (JNIOMapSrv.Is3DFullMode())
			{
				double initAngleZ = JNIOm3d.GetInitRotateZ(renderer.level[0]);
				changeAngleZX(0, -(JNIOm3d.GetRotateAngleZ() - initAngleZ), null, null, false, false);
			}
			return;
		}
		changeAngleZX(-JNIOm3d.GetRotateAngleX(), 0, null, null, false, false);
	}

	public void restoreAngles(boolean resetZ, boolean resetX, boolean animate)
	{
		MapAccess.refreshMapView();
		// Without animation only resetZ matters and resetX is ignored.
		if (!animate)
		{
			resetAngle(resetZ);
			requestRedraw();
			return;
		}
		double angleX = JNIOm3d.GetRotateAngleX();
		double angleZ = JNIOm3d.GetRotateAngleZ();
		double diffAngleZ = 0;
		// Both offsets are negated so the animation lands on the target: an X angle of 20 gives
		// -20.
		double diffAngleX = resetX ? -angleX : 0;
		if (resetZ && !JNIOMapSrv.Is3DTo2DMode())
		{
			double offsetZ = angleZ - JNIOm3d.GetInitRotateZ(renderer.level[0]);
			// Z offsets of 1e-6 or less count as already reset.
			if (Math.abs(offsetZ) > 1e-06)
			{
				diffAngleZ = -offsetZ;
			}
		}
		// The X change goes in as the first argument, the same order that changeAngleZX uses for
		// GetRotateAngleX offsets.
		startRotateAnimation(diffAngleX, diffAngleZ);
	}

	public void savePivotPosition()
	{
		// Uses the screen centre when no pivot has been set yet.
		if (pivotPoint == null)
		{
			pivotPoint	= new PointF(viewWidth/2.0f, viewHeight/2.0f);
		}
		JNIOMapSrv.Save3dObjPosition((int)pivotPoint.x, (int)pivotPoint.y, true);
	}
	
	void releaseRenderer(){
		// The timer stops first so no tick touches the renderer while it is paused or after it is
		// set to null.
		cancelFrameTimer();
		if( renderer != null ){
			// The pause is queued to the GL thread, and this thread spins until the renderer
			// reports paused, so it blocks until that event runs.
			queueEvent(new Runnable() {
	            @Override
	            public void run() {
	            	renderer.pause();
	            }
	        });
			while(!renderer.paused){
				JNIOCommon.USLEEP(1);
			}
		}
		if( renderThread != null ){
			renderThread.stopThread();
			renderThread = null;
		}
		// After this the getters return 0 and requestRedraw does nothing.
		renderer = null;
	}
	
	public int getCachedMapImageTime(int[] a_rsTime)
	{
		// Reads the current centre, level and map type to look up the cached map image time, which
		// is written into a_rsTime.
		return JNIOMapSrv.GetMapImageTimeFromCache(renderer.centerX[0], renderer.centerY[0], renderer.level[0], renderer.mapType, true, false, a_rsTime);
	}
	
	public void	moveToLngLat(double x, double	y, int level, boolean isLocal, boolean	block)
	{
    	MapAccess.refreshMapView();
		
		int	mapType 	= getMapType();
		int	iLevel1=level;
		// Level 0 means "keep the current level".
		if (level == 0)
		{
			iLevel1	= getLevel();
		}
		
		// In straight-line navigation or when AppUtils.areBothFlagsSet is true, the move is marked
		// as pending for navigation.
		if (JNIOMapSrv.IsBeelineNaviMode() || AppUtils.areBothFlagsSet())
		{
			if( AppSettings.gestureLockMode )
			{
				if (null!=AppUtils.mainActivity)
				{
					AppUtils.mainActivity.onMapInteraction();
				}
			}
			AppSettings.naviMovePending = true;
		}
		
		// In follow mode the target is shifted so the point lands at the follow height (middle of
		// the screen if centreFollow is on) instead of the centre. The y array is passed before
		// the x array.
		if (AppSettings.followMode || (JNIOMapSrv.IsBeelineNaviMode() && !AppSettings.beelineFreeMove))
		{
			double angle = JNIOm3d.GetRotateAngleX();
			double []retx1 = new double[1];
			double []rety1 = new double[1];

			float ratioY	= AppSettings.centerYRatio;
			if (AppSettings.centerFollow)
			{
				ratioY	= 0.5f;
			}
			PointF centerPoint	= new PointF(viewWidth/2.f, viewHeight*ratioY);
			
			VcPoint tempPoint = new VcPoint();
			tempPoint.x = (int)centerPoint.x;
			tempPoint.y = (int)centerPoint.y;

			retx1[0] = x;
			rety1[0] = y;	
			JNIOm3d.ChangeLatlngByScreenSta(rety1, retx1, isLocal, angle, tempPoint, JNIOm3d.Get2DScale()*JNIOMapSrv.Get3dShowScale(true), viewWidth, viewHeight);
			
			x	= retx1[0];
			y	= rety1[0];
			
		}
		
		// The conversion runs before the renderer check, so it happens even when the view has been
		// released.
		VcPoint64 pixelXY = JNIOMapSrv.LngLatToMapPixel(x, y, iLevel1, mapType, isLocal);
		if (AppSettings.followMode)
		{
			MapAccess.sendCommand336();
		}
		
		if (null==renderer)
		{
			return;
		}
		JNIOCommon.ResetSlideMode();				//重置地图滑动
		JNIOCommon.ResetMouseMoveSlideValue();	//重置地图滑动
		clearZoomRotateTarget();
		JNIOm3d.Lock3d(true);
		renderer.centerX[0]	= pixelXY.x;
		renderer.centerY[0]	= pixelXY.y;
		renderer.level[0]	= iLevel1;
		JNIOm3d.UnLock3d(true);
		
		// block also places a temporary marker at the target.
		if( block )
		{
			JNIOMapSrv.SetTmpMapSignAndShowLL(y, x, isLocal, 0, -1, -1, true);
		}

		MapAccess.set3DViewMode(true);
		MapAccess.updateMapState();
		requestRedraw();
	}

	/**
	 * Jumps directly when not in full 3D mode; in full 3D mode it starts a timed slide, so the
	 * centre changes later through the slide rather than here.
	 */
	public void	moveToLngLatWithView(double x, double y, int level, boolean isLocal, boolean block, VcMapObj3DView view3D, int slideTimeMis)
	{
		MapAccess.refreshMapView();
		
		int	mapType = getMapType();
		int	iLevel = level;
		if (level == 0)
		{
			iLevel = getLevel();
		}

		VcPoint64 pixelXY = JNIOMapSrv.LngLatToMapPixel(x, y, iLevel, mapType, isLocal);
		
		if (null==renderer)
		{
			return;
		}
		if( block )
		{
			JNIOMapSrv.SetTmpMapSignAndShowLL(y, x, isLocal, 0, -1, -1, true);
		}
		JNIOCommon.ResetSlideMode();				//重置地图滑动
		JNIOCommon.ResetMouseMoveSlideValue();	//重置地图滑动
		clearZoomRotateTarget();
		
		if( !JNIOMapSrv.Is3DFullMode() )
		{
			JNIOm3d.Lock3d(true);
			renderer.centerX[0]	= pixelXY.x;
			renderer.centerY[0]	= pixelXY.y;
			renderer.level[0]	= iLevel;
			JNIOm3d.UnLock3d(true);
			MapAccess.set3DViewMode(true);
			MapAccess.updateMapState();
			requestRedraw();
			return;
		}
		
		// In centre-follow mode, a new position marks the navigation view as changed and is
		// remembered.
		if(AppSettings.centerFollow && (AppUtils.mainActivity.lastFollowPos[0] != x || AppUtils.mainActivity.lastFollowPos[1] != y))
		{
			aldadorMapActivity.naviViewChanged = true;
			AppUtils.mainActivity.lastFollowPos[0] = x; AppUtils.mainActivity.lastFollowPos[1] = y;
		}
		if (JNIOMapSrv.IsBeelineNaviMode() || AppUtils.areBothFlagsSet())
		{
			if( AppSettings.gestureLockMode )
			{
				if (null!=AppUtils.mainActivity)
				{
					AppUtils.mainActivity.onMapInteraction();
				}
			}
			AppSettings.naviMovePending = true;
		}
		
		// A pending navigation move builds its own view from the position and heading and slides
		// in 0.2 s. Without follow mode it uses the given view over 1 s.
		if( AppSettings.naviMovePending )
		{
			if (AppSettings.followMode && null!=AppUtils.mainActivity)
			{
				double mAngle = -AppUtils.mainActivity.headingAngle;
				// The navigation angle replaces the heading when the compass is hidden.
				if (AppUtils.mainActivity.naviInfoPanel.compassHidden)
				{
					mAngle = -JNIOMapLib.GetNaviAngle();
				}
				view3D = JNIOm3d.GetMap3dViewByLatLng1(y, x, isLocal);
				view3D.fRotateX	= (float)(-mAngle);
				float startY_temp 	= viewHeight;
				float ratioY	= AppSettings.centerYRatio;
				if (AppSettings.centerFollow)
				{
					ratioY	= 0.5f;
				}
				PointF centerPoint	= new PointF(viewWidth/2.f, startY_temp*ratioY);
				
				VcPoint tempPoint = new VcPoint();
				tempPoint.x = (int)centerPoint.x;
				tempPoint.y = (int)centerPoint.y;
				JNIOm3d.Set3DMoveSlideTime(0, 0, 0, mapType, JNIOm3d.ChangeMap3dViewPosition(view3D, mapType, tempPoint), false, 0.2f);
			}
			else
			{
				JNIOm3d.Set3DMoveSlideTime(0, 0, 0, mapType, view3D, false, 1.0f);
			}
		}
		else if( slideTimeMis != 0 )
		{
			// slideTimeMis is in milliseconds: 500 gives a 0.5 s slide.
			JNIOm3d.Set3DMoveSlideTime(0, 0, 0, mapType, view3D, false, slideTimeMis/1000.0f);
		}
		else{
			if (null!=AppUtils.mainActivity)
			{
				// With no time given, the slide starts from the activity's current map position
				// and uses the default duration.
				JNIOm3d.Set3DMoveSlide(AppUtils.mainActivity.getMapX(), AppUtils.mainActivity.getMapY(), iLevel, mapType, view3D, false);
				if( AppSettings.gestureLockMode )
				{
					AppUtils.mainActivity.onMapInteraction();
				}
			}
		}
	}
 
	public void setZoomLevel(int level)
	{
		MapAccess.refreshMapView();
		if (null==renderer)
		{
			return;
		}
		JNIOm3d.Lock3d(true);
		long centerX = renderer.centerX[0];
		long centerY = renderer.centerY[0];
		int centerZoom = renderer.level[0];
		int mapType = renderer.mapType;
		// Returns early, releasing the lock first, when the level is unchanged or 0.
		if (centerZoom == level || level == 0)
		{
			JNIOm3d.UnLock3d(true);
			return;
		}
		int maxzoom	= JNIOMapSrv.GetMaxZoomLevel();
		int minLevel	= JNIOMapSrv.GetMinLevel(getMapType());	// 按该地图类型最小层级算
		// The maximum clamp runs first and the minimum clamp second, so the minimum wins if the
		// two conflict.
		if (level > maxzoom)
		{
			level	= maxzoom;
		}
		if (level < minLevel)
		{
			level	= minLevel;
		}
		// Pixel coordinates double per level: going from level 10 to 12 turns centreX 1000 into
		// 4000; going down halves them with integer division.
		for (int i = centerZoom; i < level; i++)
		{
			centerX *= 2;
			centerY	*= 2;
		}
		for (int i = centerZoom; i > level; i--)
		{
			centerX /= 2;
			centerY	/= 2;
		}
		renderer.centerX[0] = centerX;
		renderer.centerY[0] = centerY;
		renderer.level[0] = level;
		JNIOm3d.UnLock3d(true);

		VcLatLngExt resultLatLng = JNIOMapSrv.MapPixelToCoordTypeLngLat(centerX, centerY, level, 
				renderer.mapType);
		// The view is requested two levels above the target, and the slide takes 0.1 s.
		VcMapObj3DView view = JNIOm3d.GetMap3dViewByLatLng(resultLatLng.lat, resultLatLng.lng, level + 2, 
				renderer.mapType, resultLatLng.bRealLl!=0);

		JNIOm3d.Set3DMoveSlideTime(0, 0, 0, renderer.mapType, view, false, 0.1f);
		requestRedraw();
	}

	/**
	 * Places the centre directly in map pixels at the given level, without checking the range,
	 * after stopping slides and clearing the zoom/rotate target.
	 */
	public void setMapPixelCenter(long x, long y, int level)
	{
		if( renderer == null )
		{
			return;
		}
		JNIOCommon.ResetSlideMode();				//重置地图滑动
		JNIOCommon.ResetMouseMoveSlideValue();	//重置地图滑动
		clearZoomRotateTarget();
		JNIOm3d.Lock3d(true);
		renderer.centerX[0]	= x;
		renderer.centerY[0]	= y;
		renderer.level[0]	= level;
		JNIOm3d.UnLock3d(true);
		MapAccess.set3DViewMode(true);
		MapAccess.updateMapState();
		requestRedraw();
	}

	public void slideMoveAccurate(VcMapObj3DViewDouble view, int uType, boolean isUser)
	{
		// Starts a precise slide from the activity's current map position, using this view's level
		// and map type.
		JNIOm3d.Set3DMoveSlideAccurate(AppUtils.mainActivity.getMapX(), AppUtils.mainActivity.getMapY(), getLevel(), getMapType(), uType, view, isUser);
	}
}
