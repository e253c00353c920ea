/*
 * Renders a 2D raster tile map as an Android view and turns touch input into panning, pinch zoom
 * and rotation, double-tap zoom, drag-zoom and flings. The visible position is centerX/centerY, in
 * world pixels at MapState.level, combined with the fractional MapState.scale. A fixed pool of
 * Tile objects is filled once in the constructor. drawTiles retargets pool entries to the tiles it
 * needs. A 10 ms load timer decodes one chosen tile per tick off the UI thread, and a second 10 ms
 * timer steps slide, zoom and rotation animations. Because the UI thread and both timer threads
 * share the centre, scale and pool, tile reassignment and bitmap publication lock on the tile.
 * setActivity must be called before the first size change or touch, since both use mapActivity
 * without a null check.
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
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MapView extends View {
	// =====================================================================
	// 成员变量
	// =====================================================================

	// 抬起时记录的内核滑动模式
	public static int lastSlideMode;

	/**
	 * World-pixel position of the view centre at the current level. Every level change doubles or
	 * halves it (zoomStep, setZoomLevel), and clampCenter keeps it inside the world.
	 */
	double centerX = 107906, centerY = 49664; // 屏幕中心在世界坐标系的位置
	/**
	 * Set to true only while the long-press callback runs. While it is true, ACTION_MOVE returns
	 * before any pan or zoom, and ACTION_UP clears it.
	 */
	boolean ignoreDrag = false;
	boolean flagK = false;
	Context context;
	/**
	 * The tile pool. It is sized once in the two-argument constructor and never grows; drawTiles
	 * reuses its entries by evicting the least recently used one.
	 */
	ArrayList tiles = new ArrayList<Tile>();
	GestureDetector gestureDetector = null;
	aldadorMapActivity mapActivity = null;
	/**
	 * Decoded once from the native blank image. drawTiles paints it over any cell that has neither
	 * its own bitmap nor a loaded parent or grandparent.
	 */
	public Bitmap blankBitmap = null;
	int viewWidth = 0, viewHeight = 0;
	Timer loadTimer = null; // 加载地图定时器
	Timer animTimer = null; // 动画定时器

	/**
	 * Limits for MapState.scale during drag-zoom and pinch. updateScaleLimits narrows them near
	 * the lowest and highest zoom levels.
	 */
	double minScale = 0.25;
	double maxScale = 4;

	final int modeZero = 0;
	final int modeOne = 1;
	final int modeAltZero = 0;
	final int modeAltOne = 1;
	final int modeTwo = 2;
	boolean flagX = false;
	boolean flagY = false;

	public final int slotZero = 0;
	public final int slotOne = 1;
	public final int slotTwo = 2;
	public final int slotThree = 3;

	// 平移动画相关常量
	public int slideTick = 0;          // 平移模式下的降频计数
	public final int animNone   = 0;   // 无
	public final int animSlide  = 1;   // 平移模式
	public final int animSlideJni = 2; // 触屏平移经过内核在 timer 中继续
	public final int animThree = 3;    // 按固定步长平移
	public final int animZoom   = 4;   // 缩放模式

	// 默认动画步数
	public final int defaultSteps = 10;
	/**
	 * stepSlide never decrements animSteps while it holds this value. A fling animation therefore
	 * runs until stepSlide sees the native slide mode return to 0, or until stopMotion is called.
	 */
	public final int unlimitedSteps  = 999999; // 永不停止

	// 当前动画状态
	int animMode = 0;                 // 当前平移/缩放动画模式
	/**
	 * Remaining animation steps. The step methods reset animMode to animNone once this reaches 0.
	 */
	int animSteps = 0;
	double slideDx = 0, slideDy = 0;  // 每步位移
	double zoomPerStep = 0;           // 缩放模式下每步缩放因子

	int baseStep = 1;

	long frameTime = 0;

	// 触屏模式
	final int stateNone = 0;
	final int stateDown = 1;        // 单指移动平移
	final int stateTwo = 2;         // 双指按下
	final int stateZoom = 3;        // pinch 缩放/旋转（二指）
	final int stateScale = 4;       // 滑动缩放（双击拖动）
	final int stateDoubleTap = 5;   // 双击触发（等待拖动判定）
	final int stateMultiDown = 6;   // 多指触屏

	// 双击拖动缩放开始时的比例
	double zoomStartScale;
	/**
	 * Time of the second tap of a double tap; 0 means no double tap is pending. ACTION_UP compares
	 * against it to apply the 500 ms double-tap window.
	 */
	long touchDownTime;
	/**
	 * Screen point of the second tap. It is the anchor for the drag-zoom movement test and for the
	 * vertical distance that sets the drag-zoom scale.
	 */
	PointF touchDownPoint;
	/**
	 * Last single-pointer screen position. Each pan step moves the map by the difference between
	 * this and the new event position, then overwrites it.
	 */
	float lastTouchX;
	float lastTouchY;

	// 触摸状态
	int touchState = 0;

	// Pinch zoom 状态
	public float pinchStartDist = 0;
	/**
	 * During a pinch, pinchStartDist is stored already divided by the scale at pinch start, so
	 * pinchCurDist / pinchStartDist gives an absolute scale rather than a ratio to the previous
	 * frame.
	 */
	public float pinchCurDist = 0;
	public float pinchScale = 0;
	/**
	 * pinchFocus is fixed at pinch start and used by onDraw. pinchOrigin is moved to the current
	 * midpoint after each pinch update, so the next update is computed relative to it.
	 */
	public PointF pinchFocus = new PointF(0, 0);
	public PointF pinchOrigin = new PointF(0, 0);
	public PointF pinchCurrent = new PointF(0, 0);

	/**
	 * Screen point of ACTION_DOWN. Once a pan has carried the finger more than dragThreshold (20
	 * px) away from it, follow mode is stopped.
	 */
	public float pressX = 0;
	public float pressY = 0;
	public float dragThreshold = 20;
	/**
	 * Set by a real single-finger move. onFling ignores flings when it is false, so a tap or pinch
	 * release cannot start a slide.
	 */
	boolean dragged = false;
	/**
	 * multiTouch is true only when a second pointer goes down with exactly two pointers on screen.
	 * secondTouch holds that pointer's position for the small-movement test.
	 */
	boolean multiTouch = false;
	PointF secondTouch = null;
	// 上一次旋转的角度
	public float lastRotateAngle;
	// 上次双指连线角度
	double lastAngle = 0;
	/**
	 * Cleared once the single finger moves more than 1.5 px. onLongPress only reports a long press
	 * while it is still true.
	 */
	boolean tapCandidate = true;
	// 上次两个触摸点
	PointF lastTouch0 = null;
	PointF lastTouch1 = null;

	/**
	 * Minimum combined movement, in screen pixels, of both pointers before a two-finger touch is
	 * treated as a pinch.
	 */
	private final double scaleTolerance = 20;
	long lastDrawTime = 0;
	long lastUpdateTime = 0;

	GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
		@Override
		public boolean onDoubleTap(MotionEvent event) {
			// Long press is turned back on by onTouchEvent after each event, so this only
			// suppresses it for the current gesture.
			gestureDetector.setIsLongpressEnabled(false); // 在双击状态释放时防止触发长按。
			float x = event.getX();
			float y = event.getY();
			// In cruise mode with the centre locked, the double tap animates the scale to exactly
			// 2 around the centre. The factor is the tenth root of 2/scale, applied ten times; for
			// example scale 0.5 gives newScale 4 and a factor of about 1.149 per step.
			if (MapState.cruiseZoomEnabled && ActivityHolder.mainActivity != null && aldadorMapActivity.cruiseActive && aldadorMapActivity.centerLocked) {
				double newScale = 2.0f / MapState.scale;
				double factor = Math.pow((float) newScale, 1.0 / defaultSteps);
				startZoomAnimation(0, 0, factor, defaultSteps);
				return true;
			}
			// Otherwise the double tap is held as pending. ACTION_MOVE past 9 px turns it into
			// drag-zoom, and ACTION_UP within 500 ms zooms in at the tap point through
			// handleSingleTap.
			touchDownTime = System.currentTimeMillis();
			touchDownPoint = new PointF(x, y);
			touchState = stateDoubleTap;
			return true;
		}
		@Override
		public boolean onDoubleTapEvent(MotionEvent event) {
			DebugLog.logInfo(this, "onDoubleTapEvent");
			return false;
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			DebugLog.logInfo(this, "onSingleTapConfirmed");
			// lastSlideMode is the native slide mode captured at ACTION_DOWN. A tap that halts a
			// running slide therefore does not toggle the button.
			if (oFun.isTapToggleAllowed() && MapState.tapToggleEnabled && lastSlideMode == 0 && !MapState.animLayerShown && !MapState.tapToggleBlocked)
				ActivityHolder.mainActivity.toggleButton.performClick();
			if (MapState.animLayerShown)
				oFun.setOverlayToolsVisible(true);
			return false;
		}
	};

	GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2, float vX, float vY) {
			// Only flings that follow an actual drag start a slide.
			if (dragged == false) return true;
			if (ActivityHolder.mainActivity.touchMode != ErrorCodes.MODE_DRAW && ActivityHolder.mainActivity.touchMode != ErrorCodes.MODE_EDIT && !aldadorMapActivity.centerLocked) {
				double totalScale = getTotalScale();
				VcPoint lSlideDownSpeed = new VcPoint();
				// Converts fling velocity in screen px/s into a native slide speed of
				// v×150/(totalScale×500), which is v×0.3/totalScale. For example, 1000 px/s at
				// total scale 1 gives 300, and at total scale 2 gives 150. The result is truncated
				// to int.
				double divisor = totalScale * 500.0;
				lSlideDownSpeed.x = (int) (vX * 150.0f / divisor);
				lSlideDownSpeed.y = (int) (vY * 150.0f / divisor);
				// The native side owns the deceleration. The animSlideJni animation polls
				// CalcSlideValue every tick and stops once GetSlideMode returns 0.
				JNIOCommon.SetSlideMode(1, lSlideDownSpeed);
				startSlide(0, 0, animSlideJni, unlimitedSteps);
			}
			return true;
		}
		@Override
		public void onLongPress(MotionEvent event) {
			// Clearing the pending double tap first keeps a long press from later being taken as a
			// double-tap release in ACTION_UP.
			resetTouchState();
			// A long press that began by stopping a slide is ignored.
			if (lastSlideMode == 1) return;
			DebugLog.logInfo(this, "onLongPress x:" + event.getX() + " y:" + event.getY() + " event:" + touchState);

			// Only reported while a single finger is down and has not moved more than 1.5 px.
			if (touchState == stateDown && tapCandidate) {
				float x = event.getX(), y = event.getY();
				// When the map is rotated, the touch point is unrotated around the rotation anchor
				// (the centerYRatio row in rotation mode, mid-screen otherwise). The y value is
				// negated before and after the native call to match the frame that call uses.
				if (MapState.rotateState != 0 || (MapState.rotateDisabled == false && MapState.rotateAngle != 0)) {
					// 3D或2D旋转涉及相对中心所在的高度，若不是屏幕中心点，则需要转换坐标
					float adjust_y = MapState.rotateState != 0 ? MapState.centerYRatio : 0.5f;
					PointF pt = new PointF(viewWidth / 2.0f, viewHeight * adjust_y);
					VcPoint lCenterOffset = new VcPoint();
					lCenterOffset.x = (int) pt.x; lCenterOffset.y = (int) -pt.y;
					int[] x1 = new int[1];
					int[] y1 = new int[1];
					JNIOMapSrvFunc.GetMapXyOffsetIn2D(event.getX(), -event.getY(), 1.0, MapState.rotateAngle, lCenterOffset, x1, y1);
					y1[0] = -y1[0];
					x = viewWidth / 2.0f + x1[0];
					y = viewHeight * adjust_y + y1[0];
				}
				// Screen offset from the view centre divided by the total scale gives world
				// pixels. For example, a 1080-wide view, x = 1080 and s = 2 give dx = -540, so the
				// x value is centerX + 270. Despite their names, lng and lat here are world pixels
				// at the current level.
				double dx = viewWidth / 2.0f - x;
				double dy = viewHeight / 2.0f - y;
				double s = getTotalScale();
				long lng = (long) (centerX - dx / s);
				long lat = (long) (centerY - dy / s);
				// Blocks pan handling in ACTION_MOVE while the activity handles the long press.
				ignoreDrag = true;
				if (mapActivity != null)
					mapActivity.onMapLongPress(lng, lat, MapState.level, MapState.mapType, (int) x, (int) y);
				ignoreDrag = false;
			}
		}
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			float x = event.getX(), y = event.getY();
			if (MapState.rotateState != 0 || (MapState.rotateDisabled == false && MapState.rotateAngle != 0)) {
				// 3D或2D旋转涉及相对中心所在的高度，若不是屏幕中心点，则需要转换坐标
				float adjust_y = MapState.rotateState != 0 ? MapState.centerYRatio : 0.5f;
				PointF pt = new PointF(viewWidth / 2.0f, viewHeight * adjust_y);
				VcPoint lCenterOffset = new VcPoint();
				lCenterOffset.x = (int) pt.x; lCenterOffset.y = (int) -pt.y;
				int[] x1 = new int[1];
				int[] y1 = new int[1];
				JNIOMapSrvFunc.GetMapXyOffsetIn2D(event.getX(), -event.getY(), 1.0, MapState.rotateAngle, lCenterOffset, x1, y1);
				y1[0] = -y1[0];
				x = viewWidth / 2.0f + x1[0];
				y = viewHeight * adjust_y + y1[0];
			}
			double dx = viewWidth / 2.0f - x;
			double dy = viewHeight / 2.0f - y;
			double s = getTotalScale();
			long lng = (long) (centerX - dx / s);
			long lat = (long) (centerY - dy / s);
			if (mapActivity != null) {
				// In follow mode with heading rotation, a tap ends following unless the follow
				// panel is visible and followPanelFlag is nonzero.
				if (MapState.followMode && MapState.followHeading) {
					if (!ViewUtils.isVisible(ActivityHolder.mainActivity.followPanel) || MapState.followPanelFlag == 0) {
						MapState.rotateState = 0;
						ActivityHolder.mainActivity.stopFollow();
					}
				}
				// The last two flags are false here. The draw/edit-mode move path calls onMapTap
				// with the stroke-start flag and true instead.
				mapActivity.onMapTap(lng, lat, MapState.level, MapState.mapType, (int) x, (int) y, false, false);
			}
			return true;
		}
		@Override
		public boolean onDown(MotionEvent event) {
			// Returning true on down lets onTouchEvent report the gesture as handled, so the view
			// keeps receiving its later events.
			return true;
		}
		@Override
		public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
			// Scrolls are consumed without moving anything; panning is done in handleTouch from
			// raw move events.
			return true;
		}
		@Override
		public void onShowPress(MotionEvent arg0) {}
	};
	boolean pending = false;
	private long pendingTime = 0;

	// =====================================================================
	// 内部类
	// =====================================================================
	class TileKey {
		/**
		 * The index is 0 for lookups. drawTiles sets it to the pool position for tiles it does not
		 * classify, so entries that would otherwise share a key all get separate map slots.
		 */
		int x, y, z, type, index;
		public TileKey(int x, int y, int z, int type, int index) {
			this.x = x; this.y = y; this.z = z; this.type = type; this.index = index;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) return false;
			if (this == obj) return true;
			if (obj instanceof TileKey) {
				TileKey key = (TileKey) obj;
				return x == key.x && y == key.y && z == key.z && type == key.type && index == key.index;
			}
			return false;
		}

		@Override
		public int hashCode() {
			// Base-37 polynomial over the same five fields equals compares, so equal keys always
			// hash equally. int overflow simply wraps.
			return ((((x + 37) * 37 + y) * 37 + z) * 37 + type) * 37 + index;
		}
	}
	/**
	 * A pool slot. loaded is 1 once a bitmap has been published. requestState 2 makes needsLoad
	 * report true. loadBitmap sets requestState 1 after asking the native side to check the tile,
	 * and needsLoad re-polls such tiles.
	 */
	class Tile {
		/**
		 * Used for least-recently-used eviction and for the 10-second retry in needsLoad.
		 */
		long lastUsed;
		Bitmap bitmap = null;
		int tileX = 0, tileY = 0, tileZoom = 0, tileType = 0;
		int tileTime = 0, tileTimeExt = 0, tileServerId = 0;
		int loaded = 0, requestState = 0;

		// 图块与屏幕区域的重叠面积
		public double overlapArea(long centerX, long centerY, int viewWidth, int viewHeight) {
			// Intersects the tile's 256-px square in world pixels with the view rectangle centred
			// on the given point, and returns 0 when they do not meet. Example: tile x 1 spans
			// 256..512; centre 300 with width 200 spans 200..400, so the overlap is 144 wide.
			long x1 = tileX * 256L, y1 = tileY * 256L;
			long x2 = x1 + 256, y2 = 256 + y1;
			long sx = centerX - viewWidth / 2, sy = centerY - viewHeight / 2;
			long ex = viewWidth + sx, ey = viewHeight + sy;
			if (x1 < sx) x1 = sx;
			else if (x1 > ex) return 0;
			if (y1 < sy) y1 = sy;
			else if (y1 > ey) return 0;
			if (x2 > ex) x2 = ex;
			else if (x2 < sx) return 0;
			if (y2 > ey) y2 = ey;
			else if (y2 < sy) return 0;
			return (x2 - x1) * 1.0 * (y2 - y1);
		}

		/**
		 * Zoom 0 marks a slot that was never assigned, so it never loads. Any nonzero state idle
		 * for more than 10 s is forced to 2. A state-1 tile, or a loaded tile, becomes 2 once
		 * checkNewMap reports newer data.
		 */
		public boolean needsLoad(int x, int y, int z, int type) {
			if (z == 0) return false;
			if (requestState != 0 && System.currentTimeMillis() - lastUsed > 10000) {
				requestState = 2;
			} else if (requestState == 1 || (loaded == 1 && requestState != 2)) {
				if (JNIOMapLib.checkNewMap(x, y, z)) requestState = 2;
			}
			return requestState == 2;
		}

		/**
		 * Runs on the load timer thread. Reading and decoding happen outside the lock, and only
		 * the finished bitmap is published under it. A return of -1000 or a failed decode leaves
		 * the tile unchanged, and an OutOfMemoryError is caught and reported as false.
		 */
		public boolean loadBitmap(int x, int y, int z, int type) {
			if (!needsLoad(x, y, z, type)) {
				DebugLog.logInfo(this, LangUtil.format("haveNew Error. x:%d y:%d z:%d type:%d", x, y, z, type));
				return false;
			}
			int[] time1 = new int[1], time2 = new int[1], server_id = new int[1];
			int ret;
			Bitmap decoded;
			try {
				byte[] bytes = new byte[196662];
				ret = JNIOMapLib.GetMap2(x, y, z, type, bytes, true, time1, time2, server_id);
				tileTime = time1[0]; tileTimeExt = time2[0]; tileServerId = server_id[0];
				if (ret == -1000) { DebugLog.logInfo(this, LangUtil.format("bmp thread load ret:%d", ret)); return false; }
				BitmapFactory.Options options = new BitmapFactory.Options(); options.inPreferredConfig = Bitmap.Config.RGB_565;
				decoded = BitmapFactory.decodeByteArray(bytes, 0, 196662, options);
				if (decoded == null) { Log.e(getClass().getSimpleName(), "load . BitmapFactory.decodeByteArray . error"); return false; }
			} catch (OutOfMemoryError e) {
				Log.e(getClass().getSimpleName(), LangUtil.format("bmp thread load x:%d y:%d z:%d exception", x, y, z) + e);
				return false;
			}
			// drawTiles retargets tiles while holding this same lock. If the coordinates changed
			// during the decode, the bitmap belongs to a different cell and is dropped.
			synchronized (this) {
				if (tileX != x || tileY != y || tileZoom != z || tileType != type) return false;
				bitmap = decoded;
				this.tileX = x; this.tileY = y; this.tileZoom = z; this.tileType = type; this.loaded = 1;
				lastUsed = System.currentTimeMillis();
				// Only ret == 0 leaves the tile at requestState 0. Every other accepted result
				// asks the native side to check the tile and sets state 1, so the tile keeps being
				// re-polled through needsLoad.
				if (ret >= 0) {
					this.requestState = 0;
					if (ret == 1) {JNIOMapSrv.CheckRequestMap(x, y, z, type, false); this.requestState = 1;}
					else if (ret > 1) {JNIOMapSrv.CheckRequestMap(x, y, z, type, false); this.requestState = 1;}
					return true;
				} else if (ret == -1) {JNIOMapSrv.CheckRequestMap(x, y, z, type, false); this.requestState = 1;}
				else {JNIOMapSrv.CheckRequestMap(x, y, z, type, false); this.requestState = 1;}
				return true;
			}
		}
	}

	// =====================================================================
	// 构造函数和初始化
	// =====================================================================

	public MapView(Context context)	{
		// Leaves the pool empty and the timers and gesture detector unset; only the two-argument
		// constructor prepares the view.
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout editor gets a bare view, without native calls or timers.
		if (isInEditMode()) return;
		DebugLog.logInfo(this, "MapView (c, a)");
		this.context = context;
		// When the runtime reports no heap limit, the memory class is used on SDK 5 and later, and
		// 8 MiB otherwise.
		long maxMemory = Runtime.getRuntime().maxMemory();
		if (maxMemory == Long.MAX_VALUE) {
			if (ActivityHolder.getSdkVersion() >= 5)
				maxMemory = new DeviceInfoHelper().getMemoryClassBytes(context);
			else
				maxMemory = 1024 * 1024 * 8;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		// The context must be an Activity, since the window manager is taken from it.
		Activity activity = (Activity) context;
		WindowManager mgr = activity.getWindowManager();
		if (mgr != null) {
			mgr.getDefaultDisplay().getMetrics(metrics);
			// The pool holds at least enough 256-px tiles to cover twice the screen in each
			// direction, or more if half the heap divided by 256×256×3 bytes is larger. Example:
			// 1080×1920 needs 9×15 = 135 tiles, while a 256 MiB heap gives 682, so 682 tiles are
			// created. No tiles are created if the window manager is null.
			int tileNum = ((int)((metrics.widthPixels*2.0 + 255)/256)) * ((int)((metrics.heightPixels*2.0 + 255)/256));
			int capacity = (int)(maxMemory / 2) / (256 * 256 * 3);
			if (tileNum < capacity) tileNum = capacity;
			for (int i = 0; i < tileNum; i++) {
				Tile tile = new Tile();
				tiles.add(tile);
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options(); options.inPreferredConfig = Bitmap.Config.RGB_565;
		byte[] bytes = new byte[196662];
		JNIOMapLib.GetBlankImg(bytes);
		blankBitmap = BitmapFactory.decodeByteArray(bytes, 0, 196662, options);
		// Both timers start here and keep running until cancelTimers.
		startTimers();
		initGestureDetector();
	}

	public void jumpTo(double lng, double lat, int level, boolean bNavi1GoTo2, boolean bSetSign) {
		// The native side performs the jump. update2dAnimation later copies its view state into
		// centerX/centerY and MapState.
		JNIOMapSrv.JumpTo2dLocation(lng, lat, bNavi1GoTo2, level, -1);
		// Placing a marker also marks every tile for reload, so tiles are redrawn with the
		// marker's layer.
		if (bSetSign) {
			JNIOMapSrv.SetTmpMapSignAndShowLL(lat, lng, bNavi1GoTo2, 0, -1, -1, true);
			invalidateAllTiles();
		}
	}

	public synchronized void moveToLngLat(double lng, double lat, int level, boolean bNavi1GoTo2) {
		// An out-of-range level becomes 0, which later means keep the current level.
		if (level < 0 || level > JNIODef.MAX_LEVEL) level = 0;
		if (lng == 0 && lat == 0 && level == 0)
			DebugLog.logWarn(getClass().getSimpleName(), "MoToLnglat lng, lat, z == 0");
		// Jumps while tracking or in beeline navigation set MapState.jumping. update2dAnimation
		// then only takes the native scale when resetScaleOnJump is set.
		if (JNIOMapSrv.IsBeelineNaviMode() || ActivityHolder.isTracking()) {
			MapState.jumping = true;
			if (MapState.autoLocate) ActivityHolder.mainActivity.stopFollow();
		}
		// When the map is anchored off-centre (follow mode, beeline navigation or 2D rotation) and
		// centerYRatio is not 0.5, the native call rewrites the target. The target then lands on
		// the anchor row instead of mid-screen.
		if (MapState.followMode || JNIOMapSrv.IsBeelineNaviMode() && !MapState.beelineFree
				|| !MapState.rotateDisabled && MapState.rotateAngle != 0) {
			float ratio = MapState.centerYRatio;
			// 中心不在屏幕中点时，将目标经纬度换算为屏幕中心对应的经纬度
			if (ratio != 0.5) {
				double[] lats = {lat};
				double[] lngs = {lng};
				float adjust_y = MapState.rotateAtCenter || !MapState.rotateDisabled && MapState.rotateAngle != 0
						&& !MapState.followMode && !JNIOMapSrv.IsBeelineNaviMode() ? 0.5f : ratio;
				PointF pt = new PointF(viewWidth / 2.0f, viewHeight * adjust_y);
				VcPoint lCenter = new VcPoint();
				lCenter.x = (int) pt.x;
				lCenter.y = (int) pt.y;
				JNIOm3d.ChangeLatlngByScreenSta(lats, lngs, bNavi1GoTo2, 0.0, lCenter, getTotalScale(), viewWidth, viewHeight);
				lng = lngs[0];
				lat = lats[0];
			}
		}
		// Clamps the level to the native maximum before jumping.
		int maxLevel = JNIOMapSrv.GetMaxZoomLevel();
		if (level > maxLevel) level = maxLevel;
		jumpTo(lng, lat, level == 0 ? MapState.level : level, bNavi1GoTo2, false);
	}

	public void initGestureDetector() {
		// Must run after the two listener fields are initialised. They are field initialisers, so
		// they are ready by the time the constructor calls this.
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setOnDoubleTapListener(doubleTapListener);
	}

	/**
	 * Both tasks first run after 10 ms and then every 10 ms on their own Timer threads. They touch
	 * the same fields as the UI thread; the Tile lock and the synchronized animation methods are
	 * what coordinate them.
	 */
	public void startTimers() {
		loadTimer = new Timer();
		loadTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Loading is skipped in 3D mode and when tile loading is switched off.
				if (!MapState.tileLoading || JNIOMapSrv.Is3DMode()) return;
				long cx = getMapX();
				long cy = getMapY();
				// Keeps the native screen centre in step with the view before choosing a tile.
				JNIOMapSrv.SetScreenCenter(cx, cy);
				int w = getMapWidth();
				int h = getMapHeight();
				// A rotated map shows more world area than the unrotated rectangle, so the search
				// uses the rotated bounding box when one exists.
				if (MapState.rotateState != 0) {
					int[] bound = getRotationBound();
					if (bound != null) {
						w = bound[0];
						h = bound[1];
					}
				}
				else if (MapState.rotateDisabled == false) {
					int[] bound = getRotationBound();
					if (bound != null) {
						w = bound[0];
						h = bound[1];
					}
				}
				// Finds the tile under the top-left world corner. A negative remainder steps one
				// tile back, so the index is a floor; for example startX = -100 gives tile -1 with
				// offset 156.
				long startX = getMapX() - w / 2;
				long startY = getMapY() - h / 2;
				int x1 = (int) (startX / 256);
				int y1 = (int) (startY / 256);
				int px = (int) (startX % 256);
				int py = (int) (startY % 256);
				if(px < 0) { x1 -= 1; px += 256;}
				if(py < 0) { y1 -= 1; py += 256;}
				// Number of tiles across and down that touch the view, counting the partial first
				// tile.
				int ww = (Math.abs(px) + w + 255) / 256;
				int hh = (h + Math.abs(py) + 255) / 256;
				// Adds a margin of roughly a quarter of that span on each side. For example, ww =
				// 5 gives (2+1)/2 = 1 extra tile per side.
				int wmax = (ww / 2 + 1) / 2;
				int hmax = (hh / 2 + 1) / 2;
				int minx = x1 - wmax, miny = y1 - hmax;
				int maxx = wmax + (x1 + ww), maxy = hmax + (y1 + hh);
				double maxOverlap = 0;
				Tile nearstTile = null;
				for (int i = 0; i < tiles.size(); i++) {
					// The UI thread may pan during the scan. When the centre changes, the search
					// restarts from the first tile with fresh values, so the chosen tile matches
					// the current view.
					if (cx != getMapX() || cy != getMapY()) {
						// 中心已移动，从头重新查找
						cx = getMapX();
						cy = getMapY();
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						i = -1;
						maxOverlap = 0;
						nearstTile = null;
						continue;
					}
					// Tile under the centre, used only to break ties between equal overlaps.
					int tx = (int) (cx / 256);
					int ty = (int) (cy / 256);
					Tile tileSink = (Tile) tiles.get(i);
					// Candidates must lie in the margin-extended range, match the current level
					// and map type, and need loading.
					if (tileSink.tileX < minx || tileSink.tileX >= maxx || tileSink.tileY < miny || tileSink.tileY >= maxy) continue;
					if (tileSink.tileZoom != MapState.level) continue;
					if (tileSink.tileType != MapState.mapType || !tileSink.needsLoad(tileSink.tileX, tileSink.tileY, tileSink.tileZoom, tileSink.tileType)) continue;
					// The first candidate is taken with its overlap. Later ones replace it when
					// their overlap is larger, or when it is equal and they are strictly closer to
					// the centre tile.
					if (nearstTile == null) {
						maxOverlap = tileSink.overlapArea(cx, cy, w, h);
					} else {
						double d = tileSink.overlapArea(cx, cy, w, h);
						if (d > maxOverlap) {
							nearstTile = tileSink;
							maxOverlap = d;
							continue;
						}
						if (maxOverlap != d) continue;
						double nearDist1 = Math.pow(nearstTile.tileX - tx, 2) + Math.pow(nearstTile.tileY - ty, 2);
						double nearDist2 = Math.pow(tileSink.tileX - tx, 2) + Math.pow(tileSink.tileY - ty, 2);
						if (!(nearDist1 > nearDist2)) continue;
					}
					nearstTile = tileSink;
				}
				// At most one tile is decoded per tick. A successful load schedules a redraw from
				// this thread.
				if (nearstTile != null && nearstTile.loadBitmap(nearstTile.tileX, nearstTile.tileY, nearstTile.tileZoom, nearstTile.tileType))
					postInvalidateMap();
			}
		}, 10, 10);

		animTimer = new Timer();
		animTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Both step methods return at once unless animMode matches them, so only one of
				// them does work per tick.
				if (animMode != animNone) {stepSlide(); stepZoomAnimation();}
				// Rotation steps run only in rotation mode. With rotation disabled, any leftover
				// angle is reset to 0 on the next tick.
				if (MapState.rotateState != 0) animateRotation();
				else if (MapState.rotateAngle != 0 && MapState.rotateDisabled == true) MapState.rotateAngle = 0;
				// Keeps redrawing while the native side reports a 2D animation in progress; onDraw
				// then pulls its state through update2dAnimation.
				if (JNIOMapSrv.HasMapAnimation()) postInvalidateMap();
			}
		}, 10, 10);
	}

	// =====================================================================
	// 坐标计算
	// =====================================================================

	double getTotalScale() { if (MapState.densityScale > 0 && MapState.scale > 0) return MapState.densityScale * MapState.scale; else return 1.0; }
	/**
	 * World pixels visible across and down. For example, a 1080-px view at density 3 and scale 0.5
	 * (total scale 1.5) shows 720 world pixels. When density or scale is not positive, the total
	 * scale falls back to 1.
	 */
	int getMapWidth() { return (int)(viewWidth / getTotalScale()); }
	int getMapHeight() { return (int)(viewHeight / getTotalScale()); }
	long getMapX() { return (long)centerX; }
	long getMapY() { return (long)centerY; }
	int getMapType() { return MapState.mapType; }
	int getLevel() { return MapState.level; }

	public long getMinDrawMs() { return 5; }

	/**
	 * Returns null when there is neither rotation mode nor an angle. Otherwise it returns width,
	 * height and top-left offset of the box that covers the visible world rectangle at any point
	 * of the rotation.
	 */
	public int[] getRotationBound() {
		if (MapState.rotateState == 0 && MapState.rotateAngle == 0) return null;
		// A boundFactor of 1 or less is used as 1; any larger value passes through unchanged and
		// enlarges the box.
		int scale = MapState.boundFactor;
		if (scale <= 1) scale = 1;
		else if (scale == 2) scale = 2;
		double w = getMapWidth();
		double h = getMapHeight();
		double diagonal = Math.sqrt(w * w + h * h) * scale;
		// 两条对角线与边的夹角
		double theta = Math.atan2(h, w);
		// Rotating the two diagonals gives the extreme corners, so the larger projection on each
		// axis is the box size. Example: 720×1280 at 0° returns 720×1280, and at 90° returns
		// 1280×720.
		double theta2 = Math.atan2(w, h);
		double rotatedAngle1 = theta + Math.toRadians(MapState.rotateAngle);
		double rotatedAngle2 = theta2 + Math.toRadians(MapState.rotateAngle);
		// 计算覆盖所有区域的输出尺寸
		double widthProj1 = Math.abs(Math.sin(rotatedAngle2) * diagonal);
		double widthProj2 = Math.abs(Math.cos(rotatedAngle1) * diagonal);
		double heightProj1 = Math.abs(Math.sin(rotatedAngle1) * diagonal);
		double heightProj2 = Math.abs(diagonal * Math.cos(rotatedAngle2));
		double output_width = widthProj1 < widthProj2 ? widthProj2 : widthProj1;
		double output_height = heightProj1 < heightProj2 ? heightProj2 : heightProj1;

		int[] bound = new int[4];
		bound[0] = JNIOCommon.d2i(output_width); bound[1] = JNIOCommon.d2i(output_height);
		// Odd sizes are raised to even so that halving for the offsets is exact.
		if (bound[0] % 2 != 0) bound[0] += 1;
		if (bound[1] % 2 != 0) bound[1] += 1;
		// Offsets that centre the box on the view in the scaled canvas; they are negative when the
		// box is larger than the view.
		bound[2] = (viewWidth - bound[0]) / 2;
		bound[3] = (viewHeight - bound[1]) / 2;
		return bound;
	}

	// =====================================================================
	// 事件处理
	// =====================================================================

	@Override protected void onSizeChanged(int new_width, int new_height, int old_width, int old_height) {
		// The native side is told the world-pixel size, and the info panel is repositioned. This
		// path needs mapActivity to be set already.
		viewWidth = new_width;
		viewHeight = new_height;
		if (isInEditMode() == false) {
			updateScreenSize();
			mapActivity.mapController.updatePosition(0, 0, true);
		}
		super.onSizeChanged(new_width, new_height, old_width, old_height);
	}

	/**
	 * The view's own handler runs before the gesture detector, so touchState and the pan are up to
	 * date when tap and fling callbacks fire.
	 */
	@Override public boolean onTouchEvent(MotionEvent event) {
		handleTouch(event);
		boolean handled = gestureDetector.onTouchEvent(event);
		// Re-enables long press after every event, undoing the one-event disable in onDoubleTap.
		gestureDetector.setIsLongpressEnabled(true);
		return handled;
	}

	void handleTouch(MotionEvent event) {
		// Masking the low byte removes the pointer index, so secondary pointer down and up arrive
		// as their base actions.
		int action = event.getAction() & 0xff;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			NoticeDisplay.dismiss();
			MapState.touchUp = false;
			dragged = false;
			// Touching the map in heading-follow mode ends following, unless the follow panel is
			// visible with followPanelFlag set.
			if (MapState.followMode && MapState.rotateState == 1) {
				if(!ViewUtils.isVisible(ActivityHolder.mainActivity.followPanel) || MapState.followPanelFlag == 0) {
					MapState.followHeading = false;
					ActivityHolder.mainActivity.stopFollow();
				}
			}
			// The native slide mode is captured before it is reset, so tap and long-press
			// callbacks can tell that this touch stopped a running slide.
			lastSlideMode = JNIOCommon.GetSlideMode();
			JNIOCommon.ResetSlideMode();
			JNIOCommon.ResetMouseMoveSlideValue();
			// Any running slide or zoom animation stops as soon as the finger goes down.
			stopMotion();
			multiTouch = false;
			if (mapActivity != null && MapState.levelOverlayEnabled)
				mapActivity.syncLevelOverlay();
			touchState = stateDown;
			lastTouchX = event.getX();
			lastTouchY = event.getY();
			pressX = lastTouchX;
			pressY = lastTouchY;
			DebugLog.logInfo(this, "one down");
			break;
		case MotionEvent.ACTION_UP:
			MapState.touchUp = true;
			if (MapState.locateOnTouchUp) {
				aldadorMapActivity act = ActivityHolder.mainActivity;
				if (act != null) act.updateTouchLocation(act.touchLocX, act.touchLocY, true);
			}
			// Releasing within 500 ms of the second tap counts as a double tap, even after
			// drag-zoom. In that case the drag-zoom scale is first put back so that zoomAt starts
			// from the pre-drag scale.
			if (touchState == stateDoubleTap || touchState == stateScale) {
				// 双击后 500ms 内抬起视为双击
				boolean tapped;
				long elapsed;
				if (touchDownTime != 0 && (elapsed = System.currentTimeMillis() - touchDownTime) >= 0 && elapsed <= 500) {
					if (touchState == stateScale) MapState.scale = zoomStartScale;
					handleSingleTap(event);
					tapped = true;
				} else {
					tapped = false;
				}
				// A drag-zoom held longer than 500 ms keeps its scale and is folded into levels by
				// snapScale.
				if (touchState == stateScale && !tapped) snapScale();
			}
			resetTouchState();
			touchState = stateNone;
			tapCandidate = true;
			if (ignoreDrag) ignoreDrag = false;
			if (!MapState.firstDrawMove) MapState.firstDrawMove = true;
			DebugLog.logInfo(this, "one up");
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchState == stateDown) {
				float x = event.getX(), y = event.getY();
				// Moves under 1.5 px keep the touch a tap candidate. The first larger move also
				// clears the selected object when the info panel is hidden.
				if (Math.abs(x - lastTouchX) > 1.5 || Math.abs(y - lastTouchY) > 1.5) {
					tapCandidate = false;
					if (ViewUtils.isGone(mapActivity.mapController.rootView)) {
						ObjectInfoPanel panel = mapActivity.mapController;
						if (panel.objId != 0) panel.objId = 0;
					}
				}
				if (lastTouchX != x || lastTouchY != y) {
					// In draw and edit modes, moves are reported as taps with drawing flags
					// instead of panning. firstDrawMove marks the first move of each stroke and is
					// set again on ACTION_UP.
					if (ActivityHolder.mainActivity.touchMode == ErrorCodes.MODE_DRAW
							|| ActivityHolder.mainActivity.touchMode == ErrorCodes.MODE_EDIT) {
						if (MapState.rotateState != 0 || (MapState.rotateDisabled == false && MapState.rotateAngle != 0)) {
							// 3D或2D旋转涉及相对中心所在的高度，若不是屏幕中心点，则需要转换坐标
							float adjust_y = MapState.rotateState != 0 ? MapState.centerYRatio : 0.5f;
							PointF pt = new PointF(viewWidth / 2.0f, viewHeight * adjust_y);
							VcPoint lCenterOffset = new VcPoint();
							lCenterOffset.x = (int) pt.x; lCenterOffset.y = (int) -pt.y;
							int[] x1 = new int[1];
							int[] y1 = new int[1];
							JNIOMapSrvFunc.GetMapXyOffsetIn2D(event.getX(), -event.getY(), 1.0, MapState.rotateAngle, lCenterOffset, x1, y1);
							y1[0] = -y1[0];
							x = viewWidth / 2.0f + x1[0];
							y = viewHeight * adjust_y + y1[0];
						}
						double dx = viewWidth / 2.0f - x;
						double dy = viewHeight / 2.0f - y;
						double s = getTotalScale();
						long lng = (long) (centerX - dx / s);
						long lat = (long) (centerY - dy / s);
						mapActivity.onMapTap(lng, lat, MapState.level, MapState.mapType, (int) event.getX(), (int) event.getY(), !MapState.firstDrawMove, true);
						MapState.firstDrawMove = false;
						return;
					}
					// Only real movement counts as a drag for onFling.
					dragged = true;
					mapActivity.updateZoomButtons();
				}
			}
			if (touchState == stateMultiDown) {
				PointF p0 = CompatHelper.getPointerPositionCompat(event, 0);
				PointF p1 = CompatHelper.getPointerPositionCompat(event, 1);
				if (p0 == null || p1 == null) return;
				dragged = false;
				// Pointer deltas since the last accepted position. Together they must exceed
				// scaleTolerance before a pinch starts, which filters out jitter.
				float dx0 = p0.x - lastTouch0.x;
				float dy0 = p0.y - lastTouch0.y;
				float dx1 = p1.x - lastTouch1.x;
				float dy1 = p1.y - lastTouch1.y;

				// 防止抖动
				if (Math.sqrt(dx0*dx0 + dy0*dy0) + Math.sqrt(dx1*dx1 + dy1*dy1) < scaleTolerance)  return;
				// A deliberate two-finger move ends following unless the follow panel holds it.
				aldadorMapActivity act = ActivityHolder.mainActivity;
				if (act != null && (!ViewUtils.isVisible(act.followPanel) || MapState.followPanelFlag == 0))
					ActivityHolder.mainActivity.stopFollow();
				float sumX = Math.abs(dx0 + dx1);
				float sumY = Math.abs(dy0 + dy1);
				LangUtil.checkDelta(sumX, sumY);
				boolean flagP1x = AppUtil.absSumExceedsDiff(dx0, dx1), flagP1y = AppUtil.absSumExceedsDiff(dy0, dy1);
				if (MapState.rotateDisabled == false && !JNIOMapSrv.IsBeelineNaviMode() && !flagP1x && !flagP1y && MapState.followMode == false)
					lastAngle = Math.atan2(lastTouch1.y - lastTouch0.y, lastTouch1.x - lastTouch0.x);
				// The pinch starts only when the two pointers are more than 10 px apart. Example:
				// 300 px at scale 1.5 stores 200, so a later spacing of 400 yields pinchScale 2.
				pinchStartDist = getEventSpacing(event);
				if (pinchStartDist > 10f) {
					touchState = stateZoom;
					pinchStartDist /= MapState.scale;
					pinchScale = (float) MapState.scale;
					fillPointFromEvent(pinchCurrent, event);
					fillPointFromEvent(pinchFocus, event);
					fillPointFromEvent(pinchOrigin, event);
				}
				// secondTouch is only set on SDK 5 and later while multiTouch holds. Otherwise the
				// small-movement test below is skipped.
				secondTouch = null;
				if (multiTouch && ActivityHolder.isSdkAtLeast(5)) {
					secondTouch = new DeviceInfoHelper().getPointerPosition(event, 1);
				}
				lastTouch0 = p0;
				lastTouch1 = p1;
			}
			// Combined movement of 9 px or less is ignored and keeps multiTouch set. That is what
			// ACTION_POINTER_UP later checks to detect a two-finger tap.
			if (multiTouch && secondTouch != null) {
				if (isMultiTouchMoved(lastTouchX, lastTouchY, secondTouch, event) == false) return;
				multiTouch = false;
				secondTouch = null;
			}
			if (ignoreDrag) return;
			if (mapActivity.keyStepDelay != 0) mapActivity.keyStepDelay = 50;
			if (mapActivity.keyRepeatDelay != 0) mapActivity.keyRepeatDelay = MapState.defaultKeyDelay;
			// A pending double tap becomes drag-zoom once the finger moves more than 9 px from the
			// tap point. The scale at that moment is kept as the baseline.
			if (touchState == stateDoubleTap) {
				if (touchDownTime != 0 && touchDownPoint != null) {
					if (isMoved(event.getX(), event.getY(), touchDownPoint)) {
						touchState = stateScale;
						mapActivity.mapController.hide();
						zoomStartScale = MapState.scale;
					}
				}
			}
			if (touchState == stateScale) {
				final float factor = 8.0f;
				double viewSize = Math.max(viewWidth, viewHeight);
				PointF lCurFingerDownSta = new PointF(event.getX(), event.getY());
				// Vertical drag, measured against the longer view side, times 8. Up zooms in and
				// down zooms out, and zoom-out uses -(1 - 1/(1 - s)) so it approaches -1. Example
				// with a 1920 side: 240 px up adds +1 and 240 px down adds -0.5.
				double scale = -(double) (lCurFingerDownSta.y - touchDownPoint.y)/viewSize*factor;
				// 缩小方向按 1-1/(1-s) 渐近
				if (scale < 0) scale = -(1-(1/(1-scale)));
				scale += zoomStartScale;
				// The result is clamped to the current gesture limits. The level itself changes
				// only later, in snapScale.
				if (scale < minScale) scale = minScale;
				if (scale > maxScale) scale = maxScale;
				MapState.scale = scale;
				updateScreenSize();
				mapActivity.updateScaleBar();
				mapActivity.updateZoomButtons();
				refreshView();
				return;
			}
			if (touchState == stateDown) {
				// Previous minus current position, so the centre moves against the finger.
				// Example: a 30 px swipe left at total scale 1.5 adds 20 world pixels to centerX.
				float dx = lastTouchX - event.getX();
				float dy = lastTouchY - event.getY();
				double s = getTotalScale();
				// With rotation, the native helper turns the screen delta into a world delta,
				// undoing both angle and scale; otherwise dividing by the total scale is enough.
				if (MapState.rotateState != 0 || (MapState.rotateDisabled == false && MapState.rotateAngle != 0)) { // 旋转后平移地图时坐标换算
					double[] dx1 = new double[1];
					double[] dy1 = new double[1];
					JNIOCommon.CsysTransformRestoration2f(dx, dy, s, MapState.rotateAngle, dx1, dy1);
					dx = (float) dx1[0];
					dy = (float) dy1[0];
				} else {
					dx /= s;
					dy /= s;
				}
				// With the centre locked the map does not pan, but lastTouchX/Y still advance so
				// no jump builds up.
				if (!aldadorMapActivity.centerLocked) {
					centerX += dx; centerY += dy;
					if (ViewUtils.isVisible(ActivityHolder.mapEyeView)) {
						ActivityHolder.mapEyeView.panX += dx;
						ActivityHolder.mapEyeView.panY += dy;
					}
				}
				lastTouchX = event.getX();
				lastTouchY = event.getY();
				if (ActivityHolder.mainActivity != null) {
					double distX = pressX - lastTouchX;
					double distY = pressY - lastTouchY;
					// Following stops only once the finger is more than dragThreshold from the
					// down point, measured in a straight line.
					if (Math.sqrt(distX * distX + distY * distY) > dragThreshold
							&& (!ViewUtils.isVisible(ActivityHolder.mainActivity.followPanel) || MapState.followPanelFlag == 0))
						ActivityHolder.mainActivity.stopFollow();
				}
				// The centre is clamped to the world before the redraw.
				clampAllCenters();
				refreshView();
				MapAccess.sendCommand336();
				return;
			}
			// Zoom-lock freezes scale and centre. Rotation below can still apply.
			if (touchState == stateZoom) {
				if (!MapState.zoomLocked) {
					pinchCurDist = getEventSpacing(event);
					if (pinchCurDist > 10.0f) {
						// The absolute pinch scale is clamped to the gesture limits.
						pinchScale = pinchCurDist / pinchStartDist;
						if (pinchScale > maxScale) pinchScale = (float)maxScale;
						if (pinchScale < minScale) pinchScale = (float)minScale;
						fillPointFromEvent(pinchCurrent, event);
						// scale is the change since the previous update, because MapState.scale is
						// overwritten at the end of each update.
						float scale = (float)(pinchScale / MapState.scale);
						float width = viewWidth;
						float height = viewHeight;
						// Scaling the view about pinchOrigin, then moving with the midpoint, puts
						// the view centre at centerPoint. Its offset from the real centre, in
						// pre-scale pixels, is how far the centre must shift so the map stays
						// under the fingers. Example: origin at the view centre with no midpoint
						// movement gives offset 0.
						float offsetX = pinchCurrent.x - pinchOrigin.x * scale;
						float offsetY = pinchCurrent.y - pinchOrigin.y * scale;
						PointF centerPoint = new PointF(offsetX + width * scale / 2.0f, offsetY + height * scale / 2.0f);
						float centerDX = (centerPoint.x - width / 2) / scale;
						float centerDY = (centerPoint.y - height / 2) / scale;

						float dx1, dy1;
						double s = getTotalScale();
						if (MapState.rotateDisabled == false && MapState.rotateAngle != 0 && !MapState.followMode) { // 旋转后平移地图时坐标换算
							double[] dx2 = new double[1];
							double[] dy2 = new double[1];
							JNIOCommon.CsysTransformRestoration2f(centerDX, centerDY, s, MapState.rotateAngle, dx2, dy2);
							dx1 = (float) dx2[0];
							dy1 = (float) dy2[0];
						} else {
							dx1 = (float) (centerDX / s);
							dy1 = (float) (centerDY / s);
						}
						if (!aldadorMapActivity.centerLocked) {
							centerX -= dx1;
							centerY -= dy1;
							if (ViewUtils.isVisible(ActivityHolder.mapEyeView)) {
								ActivityHolder.mapEyeView.panX -= dx1;
								ActivityHolder.mapEyeView.panY -= dy1;
							}
							clampAllCenters();
						}
						// Commits the new scale and re-bases pinchOrigin, so the next move is
						// computed incrementally.
						MapState.scale = pinchScale;
						MapAccess.sendCommand336();
						fillPointFromEvent(pinchOrigin, event);
					}
					mapActivity.updateScaleBar();
					mapActivity.updateZoomButtons();
				}
				// Two-finger rotation is allowed only when rotation is enabled and neither follow
				// mode nor beeline navigation is active.
				if (!MapState.rotateDisabled && !MapState.followMode && !JNIOMapSrv.IsBeelineNaviMode()) {
					PointF p0 = CompatHelper.getPointerPositionCompat(event, 0);
					PointF p1 = CompatHelper.getPointerPositionCompat(event, 1);
					if (p0 == null || p1 == null) return;
					float dx0 = p0.x - lastTouch0.x;
					float dy0 = p0.y - lastTouch0.y;
					float dx1 = p1.x - lastTouch1.x;
					float dy1 = p1.y - lastTouch1.y;

					// Rotation needs at least 8 px of combined pointer movement.
					if (Math.sqrt(dx0*dx0 + dy0*dy0) + Math.sqrt(dx1*dx1 + dy1*dy1) < 8.0)  return;
					float angle = oFun.getTouchAngle(event);
					// Adds the change in touch angle since the last update. Angles beyond ±360 are
					// folded back once.
					float rotate_angle = MapState.rotateAngle + angle - lastRotateAngle;
					MapState.rotateAngle = rotate_angle;
					if (MapState.rotateAngle > 360) { MapState.rotateAngle = rotate_angle - 360; }
					if (MapState.rotateAngle < -360) { MapState.rotateAngle = rotate_angle + 360; }
					lastRotateAngle = angle;
					ActivityHolder.mainActivity.updateCompass();
				}
				refreshView();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Extra fingers are ignored while a double tap or drag-zoom is in progress.
			if (touchState == stateScale || touchState == stateDoubleTap)
				return;
			// The starting touch angle becomes the baseline for pinch rotation.
			lastRotateAngle = oFun.getTouchAngle(event); // 当前角度
			dragged = false;
			JNIOCommon.ResetSlideMode();
			JNIOCommon.ResetMouseMoveSlideValue();

			// A second finger stops any animation and native slide, clears the pending double tap
			// and hides the info panel.
			stopMotion();
			resetTouchState();
			mapActivity.mapController.hide();
			// multiTouch and the baseline pointer positions are set only when exactly two pointers
			// are down.
			multiTouch = CompatHelper.getPointerCountCompat(event) == 2;
			touchState = stateTwo;
			if (multiTouch) {
				lastTouch0 = CompatHelper.getPointerPositionCompat(event, 0);
				lastTouch1 = CompatHelper.getPointerPositionCompat(event, 1);
			}
			touchState = stateMultiDown;
			DebugLog.logInfo(this, "multi screen, down");
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// If the two-pointer gesture ends while multiTouch is still set, the fingers never
			// moved far. It is treated as a two-finger tap, which stops the jump and zooms out.
			if (multiTouch && CompatHelper.getPointerCountCompat(event) == 2) {
				touchState = stateNone;
				cancelJump();
				multiTouch = false;
				return;
			}
			// A pinch release folds the resulting scale into whole levels.
			if (touchState == stateZoom && !MapState.zoomLocked) {
				touchState = stateNone;
				snapScale();
			}
			DebugLog.logInfo(this, "multi screen, up");
			break;
		}
	}
	/** 停止跳转并以屏幕中心缩小 */
	public void cancelJump() {
		// zoomAt receives 0,0, so it skips the offset computation and the centre stays put while
		// the zoom-out animates.
		resetTouchState();
		JNIOMapSrv.StopJump();
		zoomAt(0, 0, false);
	}

	// =====================================================================
	// 绘制
	// =====================================================================

	@Override protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// In 3D mode this view draws nothing.
		if (isInEditMode() || JNIOMapSrv.Is3DMode()) return;

		// Keeps the visible info panel anchored to the current centre on every frame.
		if (mapActivity != null) {
			ObjectInfoPanel panel = mapActivity.mapController;
			if (panel != null && ViewUtils.isVisible(panel.rootView)) mapActivity.mapController.setAnchor(getMapX(), getMapY());
		}
		// During a pinch, the canvas first gets the total scale, then the pinch factor about the
		// focus. The focus is converted into coordinates of the first scaling, and (viewWidth -
		// mapWidth)/2 is the inverse of scaling about the centre.
		if (touchState == stateZoom) {
			float s = (float)getTotalScale();
			float scale_factor = (float)(pinchScale/MapState.scale);
			PointF _focus = pinchFocus;
			float tx = _focus.x;
			float ty = _focus.y;
			// 将焦点转换到缩放后的坐标系
			float focusX = tx / s + (viewWidth - getMapWidth()) / 2.0f;
			float focusY = ty / s + (viewHeight - getMapHeight()) / 2.0f;

			canvas.save();
			// In rotation mode with an off-centre anchor, the total scale pivots on the anchor row
			// instead of mid-screen.
			if (MapState.rotateState == 0 || MapState.rotateAtCenter) {
				canvas.scale(s, s, viewWidth / 2.0f, viewHeight / 2.0f);
			} else {
				canvas.scale(s, s, viewWidth / 2.0f, viewHeight * MapState.centerYRatio);
			}
			canvas.scale(scale_factor, scale_factor, focusX, focusY);
			drawMap(canvas);
			canvas.restore();
		}
		else {
			// Outside a pinch, the whole map is scaled about the view centre.
			float s = (float)getTotalScale();
			canvas.save();
			canvas.scale(s, s, viewWidth / 2.0f, viewHeight / 2.0f);
			drawMap(canvas);
			canvas.restore();
		}

		// The animation layer is a world rectangle around the centre, filled by the native side
		// with RGBA pixels at 4 bytes per pixel, to match ARGB_8888.
		if ((MapState.animLayerShown || MapState.animLayerForced) && !JNIOMapSrv.Is3DMode()) {
			double s = getTotalScale();
			double w = viewWidth;
			double h = viewHeight;
			if (MapState.animLayerSize == 0) { oFun.initAnimLayerSize(); }
			// With rotation enabled, a square of animLayerSize is used so the layer still covers
			// the view when rotated.
			if (MapState.rotateDisabled == false) {
				if (MapState.animLayerSize > 0)
					w = h = MapState.animLayerSize;
			}
			// Converted to world pixels; when scaled, the size is rounded down to even so the
			// rectangle is centred exactly.
			int _w = (int) (w / s), _h = (int) (h / s);
			if (s != 1.0) {
				if (_w % 2 != 0) _w--;
				if (_h % 2 != 0) _h--;
			}
			long x = getMapX() - _w / 2;
			long y = getMapY() - _h / 2;

			int bytes = _w * _h * 4;
			byte[] imageData = new byte[bytes];
			if (JNIOMapSrv.Get2dAnimationRgbaData(x, y, x + _w, y + _h, imageData, bytes) == false) {
				// On failure the image is cleared only once; flagY prevents clearing again on
				// every frame.
				if (flagY == false) { ActivityHolder.mainActivity.animImageView.setImageDrawable(null); flagY = true; }
				update2dAnimation();
				return;
			}
			flagY = false;
			Bitmap bitmap = Bitmap.createBitmap(_w, _h, Bitmap.Config.ARGB_8888);
			bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(imageData));
			ActivityHolder.mainActivity.animImageView.setImageBitmap(bitmap);
		} else { ActivityHolder.mainActivity.animImageView.setImageDrawable(null); flagY = true; }
		// Pulls any native 2D animation state into the view after each draw.
		update2dAnimation();
	}

	// =====================================================================
	// 地图绘制
	// =====================================================================
	public void drawMap(Canvas canvas) {
		// The map layer is tile bitmaps only.
		drawTiles(canvas);
	}

	// =====================================================================
	// 贴图瓦片
	// =====================================================================
	public void drawTiles(Canvas canvas) {
		canvas.save();

		// World-pixel size of the view and its top-left position in the canvas as scaled about the
		// centre.
		int w = getMapWidth();
		int h = getMapHeight();
		int x0 = (viewWidth - w) / 2;
		int y0 = (viewHeight - h) / 2;
		// In rotation mode, the canvas rotates about the view centre, or about the anchor row when
		// boundFactor exceeds 1 and rotateAtCenter is off.
		if (MapState.rotateState != 0) {
			float adjust_y = (float) getTotalScale();
			if (MapState.boundFactor > 1 && MapState.rotateAtCenter == false) {
				// 旋转中心不在屏幕中点时，按缩放换算偏移
				double offset = (double) (viewHeight * MapState.centerYRatio - viewHeight / 2.0f) / adjust_y;
				// The anchor shift is divided by the total scale because the canvas is already
				// scaled. Example: height 1920, ratio 0.7 and scale 2 give (1344 - 960)/2 = 192.
				canvas.rotate(MapState.rotateAngle, viewWidth / 2.0f, viewHeight / 2.0f + (int) offset);
			} else
				canvas.rotate(MapState.rotateAngle, viewWidth / 2.0f, viewHeight / 2.0f);
			// State 3 is set by animateRotation at the end of the exit animation; this draw
			// completes the exit to 0.
			if (MapState.rotateState == 3) MapState.rotateState = 0;
			ActivityHolder.mainActivity.rotateCompassIcon(MapState.rotateAngle);
			// The rotated bounding box replaces the plain view rectangle, so the rotated view
			// corners are filled.
			int[] bound = getRotationBound();
			if (bound != null) { w = bound[0]; h = bound[1]; x0 = bound[2]; y0 = bound[3]; }
			if (MapState.animLayerShown || MapState.animLayerForced) ActivityHolder.mainActivity.animImageView.setRotation(MapState.rotateAngle);
		}
		else {
			if (MapState.rotateDisabled == false) {
				canvas.rotate(MapState.rotateAngle, viewWidth / 2.0f, viewHeight / 2.0f);
				ActivityHolder.mainActivity.rotateCompassIcon(MapState.rotateAngle);
				int[] bound = getRotationBound();
				if (bound != null) { w = bound[0]; h = bound[1]; x0 = bound[2]; y0 = bound[3]; }
			}
			if (MapState.animLayerShown || MapState.animLayerForced) ActivityHolder.mainActivity.animImageView.setRotation(MapState.rotateAngle);
		}
		// Clips to the area with a pixel of slack. Nothing is clipped during a pinch, because the
		// extra pinch scale can show beyond it.
		if (touchState != stateZoom) canvas.clipRect(x0-1, y0-1, x0 + w + 2, y0 + h + 2);
		double halfW = w / 2.0;
		double halfH = h / 2.0;
		// Floor tile and pixel offset of the top-left corner, with the same negative-remainder
		// step as the loader.
		int dx = (int)((getMapX() - halfW) / 256.0);
		int dy = (int)((getMapY() - halfH) / 256.0);
		int px = (int) ((getMapX() - halfW) % 256.0);
		int py = (int) ((getMapY() - halfH) % 256.0);
		if(px < 0) { dx -= 1; px += 256;}
		if(py < 0) { dy -= 1; py += 256;}
		int ww = (w + Math.abs(px) + 255) / 256;
		int hh = (h + Math.abs(py) + 255) / 256;
		int maxx = dx + ww, maxy = dy + hh;
		// During drag-zoom and pinch the margin collapses to 0. Otherwise (ww+1)/2 tiles are added
		// on each side; for example, 5 across gives 3 per side.
		if (touchState == stateScale || touchState == stateZoom) {
			ww = hh = 0;
		}
		// 四周各扩展约半屏的图块
		ww++;
		int wmax = ww / 2;
		int minx = dx - wmax;
		hh++;
		int hmax = hh / 2;
		int miny = dy - hmax;
		maxx += wmax;
		maxy += hmax;

		// Without a custom coordinate origin, the range is clipped to the 2^level tiles of the
		// world, and to half that height when halfHeightWorld is set.
		if (JNIOMapSrv.IsUseCustomCoordOrg() == false){
			int size = 1 << MapState.level;
			if (minx < 0) minx = 0;
			if (miny < 0) miny = 0;
			if (maxx < 0) maxx = 1;
			if (maxy < 0) maxy = 1;
			if (maxx > size) maxx = size;
			if (MapState.halfHeightWorld && maxy > size / 2) maxy = size / 2; else if (maxy > size) maxy = size;
			if (minx > size) minx = size - 1;
			if (miny > size) miny = size - 1;
		}

		// All four maps are sized for the whole pool, so they never rehash during a draw.
		int capacity = tiles.size() + 1;
		HashMap<TileKey, Tile> tileMap = new HashMap<>(capacity);
		HashMap<TileKey, Tile> needTrans2Map = new HashMap<>(capacity);
		HashMap<TileKey, Tile> validMap = new HashMap<>(capacity);
		HashMap<TileKey, Tile> needTrans1Map = new HashMap<>(capacity);

		// 按与当前可见区域的关系给已有图块分类
		for (int i = 0; i < tiles.size(); i ++) {
			// Tiles of the current type are sorted by classifyTile. Code 1 means current level and
			// in range, drawn directly. Code 0 means a neighbouring level in range, used as parent
			// or child fallback. Other codes mark the tile as reusable.
			Tile tile = (Tile) tiles.get(i);
			TileKey key2 = makeTileKey(tile.tileX, tile.tileY, tile.tileZoom, tile.tileType, 0);
			if (tile.tileType == MapState.mapType && tile.tileZoom != 0) {
				int ret = classifyTile(tile.tileX, tile.tileY, tile.tileZoom, minx, maxx, miny, maxy, MapState.level);
				if (ret == 0) validMap.put(key2, tile);
				else if (ret == 1) needTrans1Map.put(key2, tile);
				else needTrans2Map.put(key2, tile);
				continue;
			}
			// Other-type and unassigned tiles get their pool index in the key so they do not
			// collapse into one entry. They are the first choice for eviction.
			key2.index = i;
			tileMap.put(key2, tile);
			Tile poll = tileMap.get(key2);
		}

		for (int x = minx; x < maxx; x++) {
		    for (int y = miny; y < maxy; y++) {
				int color = MapState.bgColor;
				// Canvas rectangle of this cell, 256 units square.
				int cx = x0 - px + (x - dx) * 256;
				int cy = y0 - py + (y - dy) * 256;
		        Rect rect = new Rect(cx, cy, cx + 256, cy + 256);
		        Bitmap drawBitmap;
				// A current-level tile for this cell already exists.
				Tile tile = needTrans1Map.get(makeTileKey(x, y, MapState.level, MapState.mapType, 0));
				if (tile != null) { // 按当前层级判断
					if (tile.loaded == 1 && (drawBitmap = tile.bitmap) != null) {
						// lastUsed is refreshed only for settled tiles. A tile waiting for an
						// update keeps aging until needsLoad's 10-second rule forces it to reload.
						if (tile.requestState == 0) tile.lastUsed = System.currentTimeMillis();
						canvas.drawBitmap(drawBitmap, null, rect, null);
					} else {
						drawBitmap = null;
					}
					// A hit without a bitmap is marked for loading so the load timer picks it up.
					if (drawBitmap == null && tile.requestState == 0) tile.requestState = 2;
				}
				else {
					// On a miss, the least recently used tile is taken, trying other-type and
					// unassigned tiles first, then out-of-range tiles, then fallback tiles. It is
					// retargeted under its lock, so any decode in flight for its old cell is
					// dropped.
					tile = evictOldestTile(tileMap, needTrans2Map, validMap);
					if (tile != null) synchronized (tile) {
						tile.tileX = x; tile.tileY = y; tile.tileZoom = MapState.level; tile.tileType = MapState.mapType;
						tile.bitmap = null; tile.loaded = 0; tile.requestState = 2; }// 新图块只需标识
					drawBitmap = null;
				}

				if (drawBitmap == null) {
					// 用上一层级图块的四分之一代替
					tile = validMap.get(makeTileKey(x, y, MapState.level, MapState.mapType, -1));
					// Uses one quarter of the parent: odd x takes the right half and odd y the
					// lower half. Example: x=5, y=2 reads parent (2,1) from (128,0) to (256,128).
					if (tile != null && tile.loaded == 1 && tile.bitmap != null) {
						if (tile.requestState == 0) tile.lastUsed = System.currentTimeMillis();
						drawBitmap = tile.bitmap; int _x = 0, _y = 0;
						if (x%2 != 0) _x = 128;
						if (y%2 != 0) _y = 128;
						canvas.drawBitmap(drawBitmap, new Rect(_x, _y, _x + 128, _y + 128), rect, null);
					}
					if (drawBitmap == null) {
						tile = validMap.get(makeTileKey(x, y, MapState.level, MapState.mapType, -2));
						if (tile != null && tile.loaded == 1 && tile.bitmap != null) {
							if (tile.requestState == 0) tile.lastUsed = System.currentTimeMillis();
							drawBitmap = tile.bitmap;
							// Uses one sixteenth of the grandparent; for example, x=6 starts 128
							// px in.
							int _x = (x%4) * 64, _y = (y%4) * 64;
							canvas.drawBitmap(drawBitmap, new Rect(_x, _y, _x + 64, _y + 64), rect, null);
						}
					}
					// Without any ancestor, the blank image fills the cell.
					if (drawBitmap == null && blankBitmap != null) {
						canvas.drawBitmap(blankBitmap, null, rect, null);
					}
					// 再叠加下一层级的四个子图块
					for (int i = 0; i < 4; i++) {
						// Loaded children are then painted over whatever is there, each in its own
						// 128-unit quadrant. Index order is top-left, top-right, bottom-left,
						// bottom-right, as in makeTileKey.
						tile = validMap.get(makeTileKey(x, y, MapState.level, MapState.mapType, i + 1));
						if (!(tile != null && tile.loaded == 1 && tile.bitmap != null)) continue;
						if (tile.requestState == 0) tile.lastUsed = System.currentTimeMillis();
						drawBitmap = tile.bitmap;
						int _x = (i%2 == 0) ? 0 : 128;
						int _y = ((i/2)%2 == 0) ? 0 : 128;
						canvas.drawBitmap(drawBitmap, null, new Rect(cx+_x, cy+_y, cx+_x + 128, cy+_y + 128), null);
					}
				}
           }
        }
		canvas.restore();
	}

	// =====================================================================
	// 2D 动画
	// =====================================================================

	public void update2dAnimation() {
		if (JNIOMapSrv.Is3DMode())
			return;
		VcViewSta2d animation = new VcViewSta2d();
		// Only acts when the native side reports a 2D view state.
		if (JNIOMapSrv.GetAnimation2dViewSta(animation)) {
			int prevZoom = MapState.level;
			// During a jump, the native scale is taken only once, when resetScaleOnJump is set;
			// otherwise it is copied every time.
			if (MapState.jumping) {
				if (ActivityHolder.mainActivity.resetScaleOnJump) {
					MapState.scale = animation.dScaleLevel;
					ActivityHolder.mainActivity.resetScaleOnJump = false;
				}
			} else {
				MapState.scale = animation.dScaleLevel;
			}
			VcPoint64 pt;
			// A non-positive iLevel keeps the current level. A positive one becomes the new level
			// and is used for the coordinate conversion.
			if (animation.iLevel <= 0) {
				pt = JNIOMapSrv.LngLatToMapPixel(animation.lng, animation.lat, MapState.level, MapState.mapType, animation.bRealLl != 0);
			} else {
				pt = JNIOMapSrv.LngLatToMapPixel(animation.lng, animation.lat, animation.iLevel, MapState.mapType, animation.bRealLl != 0);
				if (MapState.level != animation.iLevel)
					MapState.level = animation.iLevel;
			}
			// Native and local centre are both set from the converted world pixel, so the load
			// timer and onDraw see the same position.
			JNIOMapSrv.SetMapTypeAndLevel(MapState.mapType, MapState.level);
			JNIOMapSrv.SetScreenCenter(pt.x, pt.y);
			setCenter(pt.x, pt.y);
			// The eye view converts the same position with its own map type.
			if (ViewUtils.isVisible(ActivityHolder.mapEyeView)) {
				VcPoint64 eyePt;
				if (animation.iLevel <= 0) {
					eyePt = JNIOMapSrv.LngLatToMapPixel(animation.lng, animation.lat, MapState.level, MapState.eyeMapType, animation.bRealLl != 0);
				} else {
					eyePt = JNIOMapSrv.LngLatToMapPixel(animation.lng, animation.lat, animation.iLevel, MapState.eyeMapType, animation.bRealLl != 0);
				}
				ActivityHolder.mapEyeView.setOrigin(eyePt.x, eyePt.y);
			}
			mapActivity.updateScaleBar();
			mapActivity.refreshOverlays();
			// After a level change the info panel is hidden and the zoom controls refreshed.
			if (prevZoom != MapState.level) {
				mapActivity.mapController.hide();
				mapActivity.updateZoomButtons();
				if (MapState.levelOverlayEnabled) mapActivity.syncLevelOverlay();
			}
		}
	}

	void updateScreenSize() {
		// The native side receives the visible size in world pixels, so it must be resent whenever
		// the scale or view size changes.
		JNIOMapLib.SetScreenSize(getMapWidth(), getMapHeight());
	}

	// 请求当前屏幕范围内的图块
	public void requestVisibleTiles() {
		int w = getMapWidth();
		int h = getMapHeight();
		long halfW = w / 2;
		long halfH = h / 2;
		// Floor tile of the top-left world corner, with a negative remainder stepping back one
		// tile as in drawTiles. No margin is added here.
		int minx = (int) ((getMapX() - halfW) / 256);
		int miny = (int) ((getMapY() - halfH) / 256);
		int px = (int) ((getMapX() - halfW) % 256);
		int py = (int) ((getMapY() - halfH) % 256);
		if (px < 0) { minx -= 1; px += 256; }
		if (py < 0) { miny -= 1; py += 256; }
		int ww = (w + Math.abs(px) + 255) / 256;
		int hh = (h + Math.abs(py) + 255) / 256;
		int size = 1 << MapState.level;
		int maxx = ww + minx;
		int maxy = hh + miny;
		if (minx < 0) minx = 0;
		if (miny < 0) miny = 0;
		if (maxx >= size) maxx = size;
		if (maxy < size) size = maxy;
		for (; minx < maxx; minx++) {
			for (int y = miny; y < size; y++) {
				JNIOMapLib.RequestMap(minx, y, MapState.level, MapState.mapType, false);
			}
		}
	}

	// =====================================================================
	// 手势事件处理
	// =====================================================================

	// 取两指中点
	private void fillPointFromEvent(PointF target, MotionEvent event) {
		if (ActivityHolder.getSdkVersion() >= 5) {
			new DeviceInfoHelper().setMidPoint(target, event);
		} else {
			target.set(event.getX() / 2.0f, event.getY() / 2.0f);
		}
	}

	private float getEventSpacing(MotionEvent event) {
		if (ActivityHolder.getSdkVersion() >= 5) {
			// Before SDK 5 the spacing is always 0, so the 10 px test never starts a pinch.
			return new DeviceInfoHelper().getSpacing(event);
		} else {
			return (float) Math.sqrt(0f);
		}
	}

	/**
	 * The first pointer is compared with the last single-finger position and the second with
	 * secondTouch. Their distances are summed, and the result is true when the sum exceeds 9 px or
	 * when positions are unavailable.
	 */
	private boolean isMultiTouchMoved(float lastTouchX, float lastTouchY, PointF secondTouch, MotionEvent event) {
		if (!ActivityHolder.isSdkAtLeast(5)) {
			return true;
		}
		DeviceInfoHelper helper = new DeviceInfoHelper();
		PointF p0 = helper.getPointerPosition(event, 0);
		PointF p1 = helper.getPointerPosition(event, 1);
		if (p0 != null && p1 != null) {
			float dx0 = p0.x - lastTouchX;
			float dy0 = p0.y - lastTouchY;
			float dx1 = p1.x - secondTouch.x;
			float dy1 = p1.y - secondTouch.y;
			double len0 = Math.sqrt(dx0*dx0 + dy0*dy0);
			double len1 = Math.sqrt(dx1*dx1 + dy1*dy1);
			return (len0 + len1) > 3*3;
		}
		return true; // 无法获取位置时处理触摸
	}

	/** 判断触点相对起点是否已移动 */
	private boolean isMoved(float x, float y, PointF ptStart) {
		// The threshold is a straight-line distance over 9 px.
		float dx = ptStart.x - x;
		float dy = ptStart.y - y;
		return Math.sqrt(dx * dx + dy * dy) > 3*3;
	}

	// =====================================================================
	// 坐标转换
	// =====================================================================
	void clampAllCenters() {
		// The main centre and any visible eye-view origin are clamped together, since every pan
		// moves both.
		clampCenter();
		if (ViewUtils.isVisible(ActivityHolder.mapEyeView)) {
			ActivityHolder.mapEyeView.clampOrigin();
		}
	}
	void clampCenter() {
		if (JNIOMapSrv.IsUseCustomCoordOrg()) return;
		// The world spans 256·2^level pixels, for example 2048 at level 3. With halfHeightWorld
		// the y limit is halved, to 1024 in that example. Nothing is clamped with a custom
		// coordinate origin.
		long tiles = 1L << MapState.level;
		long size = 256L * tiles;
		long size_y = MapState.halfHeightWorld ? tiles * 128L : size;
		if (centerX < 0) centerX = 0;
		if (centerY < 0) centerY = 0;
		if (centerX > size) centerX = size;
		if (centerY > size_y) centerY = size_y;
	}

	// =====================================================================
	// 自定义功能
	// =====================================================================

	void resetScale() {
		double oldScale = MapState.scale;
		MapState.scale = 1.0;
		// The screen size is resent only when the scale actually changed.
		if(Math.abs(oldScale - 1.0) > 1e-6) updateScreenSize();
	}

	// 根据当前层级限制手势缩放范围
	void updateScaleLimits() {
		// The full range is 0.25 to 4. The lowest allowed level cannot zoom out within the level,
		// and the one above it can only reach 0.5. The top level stops short of 2, and the one
		// below it short of 4, so snapScale cannot step past the maximum. Example with minimum 3:
		// level 3 gives minScale 1 and level 4 gives 0.5.
		int max_zoom = JNIOMapSrv.GetMaxZoomLevel();
		int min_zoom = oFun.getMinZoomLevel(mapActivity, MapState.mapType);
		minScale = 0.25;
		maxScale = 4.0;
		int level = MapState.level;
		// The checks return early, so a level that is both near the minimum and near the maximum
		// only gets the minimum rule.
		if (level <= min_zoom) {
			minScale = 1.0;
			return;
		}
		if (level == ++min_zoom) {
			minScale = 0.5;
			return;
		}
		if (level >= max_zoom) {
			maxScale = 1.99;
			return;
		}
		if (level == --max_zoom) {
			maxScale = 3.99;
		}
	}

	void setLevel(int new_level) { MapState.level = new_level; }
	void setMapType(int new_type) { MapState.mapType = new_type; }

	/**
	 * Called from ACTION_UP when a double tap is released.
	 */
	public void handleSingleTap(MotionEvent event) {
		resetTouchState();
		int tmp = MapState.bgColor;
		float x = event.getX(), y = event.getY();
		if (MapState.rotateState != 0 || (MapState.rotateDisabled == false && MapState.rotateAngle != 0)) {
			// 3D或2D旋转涉及相对中心所在的高度，若不是屏幕中心点，则需要转换坐标
			float adjust_y = MapState.rotateState != 0 ? MapState.centerYRatio : 0.5f;
			PointF pt = new PointF(viewWidth / 2.0f, viewHeight * adjust_y);
			VcPoint lCenterOffset = new VcPoint();
			lCenterOffset.x = (int) pt.x; lCenterOffset.y = (int) -pt.y;
			int[] x1 = new int[1];
			int[] y1 = new int[1];
			JNIOMapSrvFunc.GetMapXyOffsetIn2D(event.getX(), -event.getY(), 1.0, MapState.rotateAngle, lCenterOffset, x1, y1);
			y1[0] = -y1[0];
			x = viewWidth / 2.0f + x1[0];
			y = viewHeight * adjust_y + y1[0];
		}
		double dx = viewWidth / 2.0f - x;
		double dy = viewHeight / 2.0f - y;
		double s = getTotalScale();
		long lng = (long) (centerX - dx / s);
		long lat = (long) (centerY - dy / s);
		if (mapActivity != null) {
			if (MapState.followMode && MapState.followHeading) {
				if(!ViewUtils.isVisible(ActivityHolder.mainActivity.followPanel) || MapState.followPanelFlag == 0) {
					MapState.rotateState = 0;
					ActivityHolder.mainActivity.stopFollow();
				}
			}
			// The activity can take the double tap by returning true; otherwise the map zooms in
			// at the finger.
			if (mapActivity.onMapDoubleTap(lng, lat, MapState.level, MapState.mapType, (int)x, (int)y))
				return;
		}
		// Zooms only below the maximum level. The native jump is stopped either way, unless the
		// activity took the tap.
		if (MapState.level < JNIOMapSrv.GetMaxZoomLevel())
			zoomAt(event.getX(), event.getY(), true);
		JNIOMapSrv.StopJump();
	}

	/**
	 * Clearing both fields ends any pending double tap, so ACTION_UP and ACTION_MOVE ignore it.
	 */
	public void resetTouchState() {
		if (touchDownTime != 0) touchDownTime = 0;
		if (touchDownPoint != null) touchDownPoint = null;
	}

	// 清除定时器
	public void cancelTimers() { if (loadTimer != null) loadTimer.cancel(); if (animTimer != null) animTimer.cancel(); }

	// =====================================================================
	// 旋转/重置
	// =====================================================================
	public void enterRotationMode() {
		if (MapState.rotateState == 1) return;
		// From state 0 the angle and step counters restart at 0. From the exit states 2 or 3 the
		// mode is switched back to 1 and the current angle is kept.
		if (MapState.rotateState == 0) {
			mapActivity.mapController.hide();
			MapState.rotateState = 1;
			MapState.rotateSteps = 0;
			MapState.rotateStep = 0.0f;
			MapState.rotateAngle = 0.0f;
			aldadorMapActivity act = ActivityHolder.mainActivity;
			if (act != null) act.updateCompass();
		} else MapState.rotateState = 1;
	}

	public void exitRotationMode() {
		// setRotationTarget only acts in state 1, so it must run before the state changes to 2.
		if (MapState.rotateState != 0) {
			setRotationTarget(0.0f);
			MapState.rotateState = 2;
			MapState.rotateAngle = 0.0f;
			aldadorMapActivity act = ActivityHolder.mainActivity;
			if (act != null) act.updateCompass();
		}
	}

	public void resetRotation() {
		MapState.rotateAngle = 0.0f;
		refreshView();
	}

	/**
	 * The difference is normalised to ±180 so the rotation takes the short way. Example: from 10
	 * to 350 the target becomes -10, a difference of -20 done in 10 steps of -2. Differences over
	 * 40° always take 20 steps, so 100° means 20 steps of 5.
	 */
	public void setRotationTarget(float newValue) {
		if (MapState.rotateState != 1) return;
		float current = MapState.rotateAngle;
		if(newValue - current > 180) newValue = newValue - 360;// 旋转角度差归一到 ±180
		if(newValue - current < -180) newValue = 360 + newValue;
		float angle = newValue - current;
		// A near-zero difference returns early unless the target is itself 0.
		if (Math.abs(angle) < 1e-6 && Math.abs(newValue) > 1e-6) return;
		if (Math.abs(angle) > 40) {
			MapState.rotateSteps = 20;
			MapState.rotateStep = angle / 20;
		} else {
			MapState.rotateSteps = (int) Math.abs(angle / 2);
			if (MapState.rotateSteps == 0) MapState.rotateSteps = 1;
			MapState.rotateStep = angle / MapState.rotateSteps;
		}
	}

	public void animateRotation() {
		// Runs on the animation timer. The angle moves only in heading-follow mode, while the step
		// count still runs down. The final step of an exit sets state 3, which drawTiles
		// completes.
		if (MapState.rotateSteps <= 0 || MapState.rotateState == 0) return;
		if (MapState.followHeading) MapState.rotateAngle += MapState.rotateStep;
		MapState.rotateSteps--;
		if (MapState.rotateSteps == 0 && MapState.rotateState == 2)
			MapState.rotateState = 3;
		postInvalidateMap();
	}

	// =====================================================================
	// View刷新
	// =====================================================================
	void setCenter(long x, long y) { centerX = x; centerY = y; }
	/**
	 * invalidate must run on the UI thread. postInvalidateMap is the variant used by the timer
	 * threads.
	 */
	void refreshView() { invalidate(); if (ViewUtils.isVisible(ActivityHolder.mapEyeView)) ActivityHolder.mapEyeView.invalidate(); }
	void postInvalidateMap() { postInvalidate(); if (ViewUtils.isVisible(ActivityHolder.mapEyeView)) ActivityHolder.mapEyeView.postInvalidate(); }

	/**
	 * A whole level changes only when the scale is already at least 1 (zooming in) or at most 1
	 * (zooming out). Otherwise the fractional scale is just reset to 1 at the same level. The
	 * world-pixel centre is doubled or halved so the same spot stays centred; for example, 1000
	 * becomes 2000 one level deeper.
	 */
	public void zoomStep(boolean zoom_in) {
		boolean flagNoNew = false;
		int max_zoom = JNIOMapSrv.GetMaxZoomLevel();
		int min_zoom = oFun.getMinZoomLevel(mapActivity, MapState.mapType);
		if (zoom_in) { // 放大
			if (!(MapState.scale < 1)) {	if (MapState.level >= max_zoom) return; centerY *= 2;	centerX *= 2;
				if (ViewUtils.isVisible(ActivityHolder.mapEyeView)) {	ActivityHolder.mapEyeView.panX *= 2; ActivityHolder.mapEyeView.panY *= 2;	}
				MapState.level += 1; flagNoNew = true;
			}
		} else { // 缩小
			if (!(MapState.scale > 1)) 	{	if (MapState.level <= min_zoom) return; centerY /= 2;	centerX /= 2;
				if (ViewUtils.isVisible(ActivityHolder.mapEyeView)) {	ActivityHolder.mapEyeView.panX /= 2; ActivityHolder.mapEyeView.panY /= 2;	}
				MapState.level -= 1; flagNoNew = true;
			}
		}
		resetScale(); mapActivity.updateScaleBar();
		clampAllCenters();
		// If the level did not change, redrawing at scale 1 is enough.
		if (flagNoNew == false) {refreshView();	return; }	// 缩放层级未变化
		// The native side gets the new level and centre before tiles are reset.
		JNIOMapSrv.SetMapTypeAndLevel(MapState.mapType, MapState.level);
		JNIOMapSrv.SetScreenCenter(getMapX(), getMapY());
		if (JNIOMapLib.SetTrafficFlag( -1) != 0) JNIOMapLib.CleanTmpLayerMap();
		// A negative z clears only tiles of another map type. Current-type tiles stay and are
		// sorted by level in the next drawTiles.
		resetTiles(-1, true);
		mapActivity.mapController.hide();
		mapActivity.updateZoomButtons();
		if (MapState.levelOverlayEnabled) mapActivity.syncLevelOverlay();
	}

	public synchronized void zoomAt(double x, double y, boolean zoomIn) {
		// Finds the world offset from the centre to the touch point. Only positive x and y count
		// as a point; otherwise the offset is 0 and the zoom keeps the centre.
		double _dScreenMapPx = 0, _dScreenMapPy;
		double dFactor = 2.0;
		if (x > 0 && y > 0) {
			// Without rotation, the native helper turns the screen offset into world pixels. With
			// rotation, the point is first unrotated around the anchor and then divided by the
			// total scale.
			if (MapState.rotateState == 0 && (MapState.rotateDisabled || MapState.rotateAngle == 0)) {
				double dx = viewWidth / 2.0 - x;
				double dy = viewHeight / 2.0 - y;
				double s = getTotalScale();
				double[] dx1 = new double[1];
				double[] dy1 = new double[1];
				JNIOCommon.CsysTransformRestoration2f(dx, dy, s, MapState.rotateAngle, dx1, dy1);
				_dScreenMapPx = dx1[0];
				_dScreenMapPy = dy1[0];
			} else {
				// 3D或2D旋转涉及相对中心所在的高度，若不是屏幕中心点，则需要转换坐标
				float adjust_y = MapState.rotateState != 0 ? MapState.centerYRatio : 0.5f;
				PointF pt = new PointF(viewWidth / 2.0f, viewHeight * adjust_y);
				VcPoint lCenterOffset = new VcPoint();
				lCenterOffset.x = (int) pt.x; lCenterOffset.y = (int) -pt.y;
				int[] x1 = new int[1];
				int[] y1 = new int[1];
				JNIOMapSrvFunc.GetMapXyOffsetIn2D(x, -y, 1.0, MapState.rotateAngle, lCenterOffset, x1, y1);
				y1[0] = -y1[0];
				double cx = viewWidth / 2.0 + x1[0];
				double s = getTotalScale();
				_dScreenMapPx = (viewWidth / 2.0 - cx) / s;
				_dScreenMapPy = (viewHeight / 2.0 - (viewHeight * adjust_y + y1[0])) / s;
			}
		} else {
			_dScreenMapPy = 0;
		}
		int max_zoom = JNIOMapSrv.GetMaxZoomLevel();
		int min_zoom = oFun.getMinZoomLevel(mapActivity, MapState.mapType);
		// Zooming in targets scale 2, or only back to 1 when the scale is 0.9 or lower. Zooming
		// out targets 0.5, or back to 1 when the scale is 1.1 or higher. The zoom is refused at
		// the level limits only when it would step past a whole level.
		if (zoomIn) { // 放大
			if (MapState.scale > 0.9)	{		if (MapState.level >= max_zoom) return;		}
			else dFactor = 1.0;
		} else if (MapState.scale < 1.1) { // 缩小
			if (MapState.level <= min_zoom) return;
			dFactor = 0.5;
		} else dFactor = 1.0;
		double steps = 10;
		// 每步平移量为总位移除以步数，缩放因子按步数开方
		double dx = _dScreenMapPx / steps;
		// Ten steps each shift the centre by a tenth of the offset and multiply the scale by the
		// tenth root of target/scale. Example from scale 1: zooming in gives 2^0.1 ≈ 1.072 per
		// step, and the touched point arrives at the centre.
		double dy = _dScreenMapPy / steps;
		startZoomAnimation(dx, dy, Math.pow(dFactor / MapState.scale, 1.0 / steps), 10);
	}

	// 重置图块：z 为负时清除所有图块，否则只清除与当前层级相差不小于 z 的图块
	public void resetTiles(int z, boolean flush) {
		// Tiles of another map type are always cleared. With z ≥ 0, tiles of the current type that
		// are z or more levels away in either direction are cleared as well; for example, z = 2 at
		// level 10 clears levels 8 and 12 and beyond.
		int size = tiles.size();
		for (int i = 0; i < size; i ++) {
			Tile tile = (Tile) tiles.get(i);
			int _z = (tile.tileZoom - MapState.level);
			if (tile.tileType != MapState.mapType || z >= 0 && (_z >= z || _z <= -z)) {
				tile.loaded = tile.requestState = 0;
				tile.bitmap = null;
			}
		}
		if (flush) refreshView();
	}

	// 将位于指定上层图块内的图块标记为需要重新加载
	public void refreshTilesUnder(int x, int y, int z) {
		// Shifting a tile index right by the level difference gives its ancestor at level z. For
		// example, tile (13,6) at zoom 5 maps to (3,1) at zoom 3.
		if (z > 0 && x >= 0 && y >= 0) {
			for (int i = 0; i < tiles.size(); i++) {
				Tile tile = (Tile) tiles.get(i);
				int zoom = tile.tileZoom;
				if (zoom >= z) {
					int parentX = tile.tileX >> zoom - z;
					int parentY = tile.tileY >> zoom - z;
					if (parentX == x && parentY == y) tile.requestState = 2;
				}
			}
		}
	}

	public void invalidateAllTiles() {
		for (int i = 0; i < tiles.size(); i++) {
			((Tile) tiles.get(i)).requestState = 2;
		}
		refreshView();
	}

	/**
	 * Bitmaps are dropped but coordinates kept. drawTiles marks current-level hits with no bitmap
	 * for loading on the next draw.
	 */
	public void clearTiles() {
		int size = tiles.size();
		for (int i = 0; i < size; i ++) {
			Tile tile = (Tile) tiles.get(i);
			tile.loaded = tile.requestState = 0;
			tile.bitmap = null;
		}
	}

	public void reloadTiles() {
		clearTiles();
		refreshView();
	}

	// offset：0 为本身，-1/-2 为上一/二层级的父图块，1..4 为下一层级的子图块
	public TileKey makeTileKey(int x, int y, int z, int type, int offset) {
		// Example: x=5, y=3 with offset 3 picks the third child and gives (10,7) one level deeper.
		// Offsets outside -2..4 return null.
		if (offset == 0) return new TileKey(x, y, z, type, 0);
		else if (offset == -1) return new TileKey(x/2, y/2, z - 1, type, 0);
		else if (offset == -2) return new TileKey(x/4, y/4, z - 2, type, 0);
		else if (offset >= 1 && offset <= 4) {
			int[] xc = {0, 1, 0, 1}, yc = {0, 0, 1, 1};
			offset--;
			return new TileKey(x*2+xc[offset], y*2+yc[offset], z + 1, type, 0);
		}
		return null;
	}

	// =====================================================================
	// 获取图块定位时间
	// =====================================================================
	public int getTileTime(int[] timeExtOut) {
		int tileType = getMapType();
		// Returns 0 unless the current map type is one of those that carry tile times.
		boolean siweiMap = (tileType == 48);
		if (!JNIOMapSrv.IsGeMap(tileType) && !JNIOMapSrv.IsHistoryMap(tileType) && !siweiMap) return 0;

		int curZoom = getLevel();
		long centerX = getMapX(), centerY = getMapY();
		// The tile under the centre is the world pixel shifted right by 8, which is a division by
		// 256.
		int tileX = (int)(centerX >> 8), tileY = (int)(centerY >> 8);

		int[] times = new int[9];
		int[] timeExts = new int[9];
		// Search order is the centre, then left, right, up, down, and the four diagonals. Phase
		// two returns the first nonzero time in this order.
		int[][] offsets = {{0,0},{-1,0},{1,0},{0,-1},{0,1},{-1,-1},{1,-1},{-1,1},{1,1}};

		// 第一阶段：遍历中心周围的图块，收集时间信息
		for (int i = 0; i < tiles.size(); i++) {
			Tile tile = (Tile) tiles.get(i);
			if (tile.loaded != 1 || tile.tileZoom != curZoom || tile.tileType != tileType) continue;
			int dx = tile.tileX - tileX, dy = tile.tileY - tileY;
			if (dx < -1 || dx > 1 || dy < -1 || dy > 1) continue;

			int index = -1;
			for (int j = 0; j < offsets.length; j++) {
				if (offsets[j][0] == dx && offsets[j][1] == dy) { index = j; break; }
			}
			if (index < 0) continue;

			// For type 48 the time comes from a native lookup with the tile's server id. For other
			// types it is the value loadBitmap stored.
			if (siweiMap) {
				int[] timeExt = new int[1];
				times[index] = JNIOMapSrv.GetSiWeiTileTime(tile.tileX, tile.tileY, curZoom, tile.tileServerId, timeExt);
				timeExts[index] = timeExt[0];
			} else {
				times[index] = tile.tileTime;
				timeExts[index] = tile.tileTimeExt;
			}

			// 中心图块已命中时直接返回
			if (index == 0 && times[index] != 0) {
				// timeExtOut is optional; it is filled only when it is non-null and not empty.
				if (timeExtOut != null && timeExtOut.length > 0) timeExtOut[0] = timeExts[index];
				return times[index];
			}
		}

		// 第二阶段：返回第一个找到的时间值
		for (int i = 0; i < times.length; i++) {
			// Returns the first nonzero time in offset order, or 0 when no nearby tile has one.
			if (times[i] != 0) {
				if (timeExtOut != null && timeExtOut.length > 0) timeExtOut[0] = timeExts[i];
				return times[i];
			}
		}
		return 0;
	}

	// 返回 1 为当前层级的可见图块，0 为相邻层级的可见图块，-2 为不可见，-1 为层级相差过大
	public int classifyTile(int tX, int tY, int zoom, int minx, int maxx, int miny, int maxy, int curLevel) {
		int t = curLevel - zoom;
		// t is how many levels the tile sits above the current level. Only tiles up to two levels
		// coarser or one level finer are considered.
		if (t > 2 || t < -1) return -1;
		double minX = tX, minY = tY;
		// The tile covers [x, x+0.9999] in its own level's units. t×2 equals 2^t for both accepted
		// positive t, so coarser tiles are scaled up. A finer tile is halved.
		double maxX = minX + 0.9999, maxY = 0.9999 + minY;
		if (t > 0) {
			double factor = t * 2;
			minX *= factor; minY *= factor; maxX *= factor; maxY *= factor;
		} else if (t < 0) {
			minX /= 2; minY /= 2; maxX /= 2; maxY /= 2;
		}
		// The tile counts as visible when its span overlaps the tile range on both axes. Example
		// at level 5: tile (3,2) at zoom 4 spans 6..7.9998 across.
		minX = Math.max(minX, minx); minY = Math.max(minY, miny);
		maxX = Math.min(maxX, maxx); maxY = Math.min(maxY, maxy);
		if (!(minX >= maxX) && !(minY >= maxY)) {
			if (t == 0) return 1;
			return 0;
		}
		return -2;
	}

	// 依次在各容器中取出最久未使用的图块
	public Tile evictOldestTile(Object... maps) {
		// Maps are tried in the given order. The first one that has any entry gives up its oldest
		// tile, with ties keeping the first seen.
		Tile oldestTile = null; HashMap<TileKey, Tile> oldestTileMap = null; TileKey oldestKey = null;
		for (Object obj : maps) {
			HashMap<TileKey, Tile> tileMap = (HashMap<TileKey, Tile>) obj;
			for (Map.Entry<TileKey, Tile> entry : tileMap.entrySet()) {
				TileKey tempKey = entry.getKey(); Tile tempTile = entry.getValue();
				if (tempTile == null || oldestTile != null && oldestTile.lastUsed <= tempTile.lastUsed) continue;
				oldestTileMap = tileMap; oldestTile = tempTile; oldestKey = tempKey;
	        }
			// The tile is removed from its map, so one draw never hands out the same tile twice.
			// The result is null only when every map is empty.
			if (oldestTile != null) {
				oldestTileMap.remove(oldestKey);
				return oldestTile;
			}
		}
	    return null;
	}

	/**
	 * 启动缩放动画
	 *
	 * @param dx      每步平移X
	 * @param dy      每步平移Y
	 * @param dFactor 每步缩放因子
	 * @param steps   总步数，不大于 0 时使用 defaultSteps
	 */
	public synchronized void startZoomAnimation(double dx, double dy, double dFactor, int steps) {
		// Both arguments are per-step values; stepZoomAnimation applies them once per timer tick.
		slideDx = dx; slideDy = dy; zoomPerStep = dFactor; animSteps = steps > 0 ? steps : defaultSteps; animMode = animZoom;
	}

	/**
	 * 启动平移动画
	 *
	 * @param dx    平移X
	 * @param dy    平移Y
	 * @param mode  动画模式
	 * @param steps 总步数，不大于 0 时使用 defaultSteps
	 */
	public synchronized void startSlide(double dx, double dy, int mode, int steps) {
		// For animSlideJni, dx and dy are unused because the native side supplies each step.
		slideDx = dx; slideDy = dy; animSteps = (steps > 0) ? steps : defaultSteps; animMode = mode;
	}

	/** 立即停止所有动画 */
	public synchronized void stopMotion() { if (animMode == animZoom) {mapActivity.updateScaleBar(); mapActivity.updateZoomButtons();} animMode = animNone; animSteps = 0; }

	/** 执行一步平移动画，由动画定时器调用 */
	public synchronized void stepSlide() {
		int mode = animMode;
		// Only the slide modes move here.
		if (mode != animSlide && mode != animSlideJni && mode != animThree) return;
		int steps = animSteps;
		if (steps <= 0) return;
		double moveX, moveY;
		if (mode == animSlide) {
			// 隔一次执行，步长随剩余步数递减
			if (++slideTick % 2 == 0) { slideTick = 0; return; }
			moveX = slideDx / 50.0 * steps / 10.0;
			moveY = slideDy / 50.0 * steps / 10.0;
		}
		else if (mode == animSlideJni) {
			VcPoint curAniSlideVal = JNIOCommon.CalcSlideValue();
			// The native side ends the slide: once its slide mode is 0, this step is the last.
			if (JNIOCommon.GetSlideMode() == 0) animSteps = 0;
			moveX = curAniSlideVal.x;
			moveY = curAniSlideVal.y;
		} else {
			moveX = slideDx;
			moveY = slideDy;
		}

		double s = getTotalScale();
		// Only the two slide modes unrotate their step. animThree steps are applied as they are.
		if (MapState.rotateState != 0 || (MapState.rotateDisabled == false && MapState.rotateAngle != 0)) {
			if (animMode == animSlide || animMode == animSlideJni) { // 旋转后平移地图时坐标换算
				double[] dx1 = new double[1];
				double[] dy1 = new double[1];
				JNIOCommon.CsysTransformRestoration2f(moveX, moveY, s, MapState.rotateAngle, dx1, dy1);
				moveX = (float) dx1[0];
				moveY = (float) dy1[0];
			}
		}
		centerX -= moveX;
		centerY -= moveY;
		if (ViewUtils.isVisible(ActivityHolder.mapEyeView)) {
			ActivityHolder.mapEyeView.panX -= moveX;
			ActivityHolder.mapEyeView.panY -= moveY;
		}
		// unlimitedSteps is never decremented, so only the native check or stopMotion can end that
		// slide.
		if (animSteps != unlimitedSteps)
			animSteps -= 1;
		if (animSteps <= 0) animMode = animNone;

		clampAllCenters();
		postInvalidateMap();
		MapAccess.sendCommand336();
	}

	/** 执行一步缩放动画，由动画定时器调用 */
	public synchronized void stepZoomAnimation() {
		if (animMode != animZoom) return;
		if (animSteps <= 0) return;
		// The scale is multiplied and the centre shifted by the per-step amounts set in
		// startZoomAnimation.
		MapState.scale *= zoomPerStep;
		centerX -= slideDx;
		centerY -= slideDy;
		if (ViewUtils.isVisible(ActivityHolder.mapEyeView)) {
			ActivityHolder.mapEyeView.panX -= slideDx;
			ActivityHolder.mapEyeView.panY -= slideDy;
		}
		clampAllCenters();
		MapAccess.sendCommand336();
		int steps_result = 1;
		animSteps -= 1;
		if (animSteps <= 0) {
			animMode = animNone;
			double scale = MapState.scale;
			// At the end, a scale of at least 1.95 reports 1 and at most 0.55 reports -1. These
			// bounds leave room for rounding in the ten multiplications that should reach 2 or
			// 0.5. Anything between is reset to scale 1 and reports 0. The result goes to the
			// activity as message 334.
			if (!(scale >= 1.95)) {
				if (scale <= 0.55) steps_result = -1;
				else {
					resetScale();
					steps_result = 0;
				}
			}
			mapActivity.postMessageWithArg(334, null, steps_result);
			return;
		}
		postInvalidateMap();
	}

	public void snapScale() {
	    // 将缩放比例折算为层级变化
	    double scaleFactor = MapState.scale;
	    int zoomIncrement = 0;
	    // Whole factors of 2 move into the level and the remainder stays as scale. For example,
	    // 2.6 becomes scale 1.3 and one level up, and 0.2 becomes 0.8 and two levels down. A scale
	    // between 0.5 and 2 is left as it is.
	    if (scaleFactor > 1) {
			while (scaleFactor >= 2) {
				zoomIncrement++;
				scaleFactor /= 2;
			}
		} else if (scaleFactor < 1) {
	        while (scaleFactor <= 0.5) {
	            zoomIncrement--;
				scaleFactor *= 2;
	        }
	    }
	    MapState.scale = scaleFactor;
		// setZoomLevel clamps the level and rescales the centre, so the result can differ from
		// level + zoomIncrement at the limits.
		setZoomLevel(MapState.level + zoomIncrement, false);
	    updateScreenSize();
		mapActivity.updateZoomButtons();
	}

	public void setZoomLevel(int newLevel, boolean reset) {
		// With reset set, the fractional scale is cleared first.
		if (reset && newLevel != 0) resetScale();
		// A level of 0, or the current level, only refreshes the scale bar; no tiles or centre
		// change.
		if (newLevel == 0 || MapState.level == newLevel) {
			mapActivity.updateScaleBar();
			return;
		}
		int maxLevel = JNIOMapSrv.GetMaxZoomLevel();
		if (newLevel > maxLevel) newLevel = maxLevel;
		if (newLevel < 1) newLevel = 1;
		// Each level up doubles the centre and each level down halves it. For example, going from
		// level 10 to 12 multiplies it by 4, keeping the same spot centred.
		for (int i = MapState.level; i < newLevel; i++) {
			centerX *= 2;
			centerY *= 2;
			if (ViewUtils.isVisible(ActivityHolder.mapEyeView)) {
				ActivityHolder.mapEyeView.panX *= 2;
				ActivityHolder.mapEyeView.panY *= 2;
			}
		}
		for (int i = MapState.level; i > newLevel; i--) {
			centerX /= 2;
			centerY /= 2;
			if (ViewUtils.isVisible(ActivityHolder.mapEyeView)) {
				ActivityHolder.mapEyeView.panX /= 2;
				ActivityHolder.mapEyeView.panY /= 2;
			}
		}
		MapState.level = newLevel;
		JNIOMapSrv.SetMapTypeAndLevel(MapState.mapType, MapState.level);
		JNIOMapSrv.SetScreenCenter(getMapX(), getMapY());
		mapActivity.updateScaleBar();
		mapActivity.refreshOverlays();
		if (JNIOMapLib.SetTrafficFlag( -1) != 0) JNIOMapLib.CleanTmpLayerMap();

		clampAllCenters();
		// Tiles of other map types are cleared, and the new level's tiles are loaded on the next
		// draw.
		resetTiles(-1, true);
		mapActivity.mapController.hide();
		mapActivity.updateZoomButtons();
		if (MapState.levelOverlayEnabled) mapActivity.syncLevelOverlay();
	}

	/**
	 * Must be called before the view is laid out or touched. onSizeChanged, handleTouch and the
	 * zoom methods use mapActivity without a null check.
	 */
	void setActivity(aldadorMapActivity activity) {
		mapActivity = activity;
	}
}
