/*
 * Draws a map as a grid of 256-pixel bitmap tiles fetched from a native map library, and pans,
 * zooms and rotates it by touch and by timed animations. The view origin (panX, panY) is in world
 * pixels at the current AppSettings.mapLevel, and every move is mirrored onto
 * ActivityHolder.mapView's center so the two views stay aligned. On each frame drawTiles turns the
 * visible rectangle into tile indices, hands pooled Tile slots to uncovered cells, and draws
 * ancestor crops or the blank tile until exact tiles arrive. A refresh timer decodes one ready
 * tile per tick and an update timer steps slide, zoom and rotation animations. setActivity must
 * run before the view is sized or touched, and show() starts the timers that hide() cancels.
 */
package com.aldador.aldadorMap;

import app.device.compat.CompatHelper;
import app.device.compat.DeviceInfoHelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MapEyeView extends View 
{
	/**
	 * Set on every ACTION_DOWN from the native slide mode, read before it is reset, so onLongPress
	 * and onSingleTapConfirmed can tell whether that touch stopped a running fling.
	 */
	public static int slideMode;
	/**
	 * refreshTimer decodes tiles and updateTimer advances animations; startTimers creates both and
	 * cancelTimers stops both.
	 */
	Timer refreshTimer = null;
	Timer updateTimer = null;
	GestureDetector gestureDetector = null;
	aldadorMapActivity activity = null;
	/**
	 * World-pixel coordinates of the view center at the current zoom level; setZoomLevel doubles
	 * or halves them per level so the same spot stays centered, and getMapX/getMapY truncate them
	 * to long.
	 */
	double panX = 107906;
	double panY = 49664;
	boolean ignoreDrag = false;
	
	boolean animating = false;		
	/**
	 * Fixed pool of Tile slots filled only by the constructor; drawTiles retargets existing slots
	 * to new cells instead of allocating, so memory use is bounded by the pool size.
	 */
	ArrayList tiles = new ArrayList();	
	public Bitmap blankTile = null;
	String titleText = null;
	String subtitleText = null;
	
	Paint strokePaint = new Paint();
	Paint fillPaint = new Paint();
	int viewWidth = 0;
	int viewHeight = 0;		
	/**
	 * Bounds applied to AppSettings.mapScale by the double-tap scale drag and by pinch zoom.
	 */
	double minScale = 0.25;
	double maxScale = 4;
	/**
	 * animMode holds modeIdle (0) for no animation, kindOne to kindThree for the slide variants
	 * run by stepSlide, or modeZoomAnim (4) for stepZoom.
	 */
	final int modeIdle = 0;
	final int modeSingle = 1;
	final int modeSecondary = 0;
	final int modeTertiary = 1;
	final int modeDouble = 2;
	boolean snapEnabled = false;
	boolean animEnabled = false;
	/**
	 * Compared with AppSettings.rotationFactor: a factor at or below rotateOn means no enlargement
	 * of the rotated bounds and an unshifted rotation pivot.
	 */
	public final int rotateOff = 0;
	public final int rotateOn = 1;
	public final int zoomFlagTwo = 2;
	public final int zoomFlagThree = 3;
	/**
	 * Lets a kindOne slide act on every second timer call only, halving its rate.
	 */
	public int frameCounter = 0;		
	public final int kindZero = 0;
	public final int kindOne = 1;
	public final int kindTwo = 2;
	public final int kindThree = 3;
	public final int modeZoomAnim=4;
	/**
	 * defaultSteps replaces a non-positive step count; unlimitedSteps makes stepSlide skip its
	 * countdown, so a fling runs until the native slide mode reports 0.
	 */
	public final int defaultSteps=10;
	public final int unlimitedSteps=999999;
	/**
	 * Animation state shared by the touch thread and the update timer thread; it is written and
	 * stepped only in synchronized methods.
	 */
	int animMode = 0;
	int animSteps = 0;
	double slideDx=0;
	double slideDy=0;
	double zoomPerStep=0;
	int idleCount = 1;
	long lastFrameTime = 0;
	
	/**
	 * touchState goes None to Down on the first finger, to Rotate on a second finger, to Zoom once
	 * the pinch spacing passes 10 px, to DoubleTap after a double tap, and to Scale when that
	 * second tap drags past the slop; stateMultiDown is set and then at once replaced by
	 * stateRotate.
	 */
	final int stateNone = 0;
	final int stateDown = 1;
	final int stateMultiDown = 2;
	final int stateZoom = 3;
	final int stateScale = 4;
	final int stateDoubleTap = 5;
	final int stateRotate = 6;
	int touchState = stateNone;	
	
	/**
	 * zoomStartDist is the finger spacing divided by the scale at pinch start, so spacing /
	 * zoomStartDist gives the target scale directly; pinchOrigin is re-read after each move for
	 * incremental panning, while pinchFocus keeps the starting midpoint used by onDraw.
	 */
	public float zoomStartDist = 0;
	public float zoomCurDist = 0;
	public float zoomStartScale = 0;
	public PointF pinchFocus = new PointF(0.0f, 0.0f);
	public PointF pinchOrigin = new PointF(0.0f, 0.0f);
	public PointF pinchCurrent = new PointF(0.0f, 0.0f);
	public float pressX = 0;
	public float pressY = 0;
	/**
	 * Total travel in screen pixels from the press point beyond which a drag resets the main
	 * activity's selected object.
	 */
	public float dragThreshold = 20;
	boolean moved = false;
	boolean multiTouch = false;
	/**
	 * Second pointer position while a two-finger touch has not yet moved enough to be treated as a
	 * gesture.
	 */
	PointF secondTouch = null;
	double rotationAngle = 0;
	boolean tapCandidate = false;	
	float downX;
	float downY;
	public float lastAngle;
	
	/**
	 * Previous positions of the two pointers, used to measure finger travel and rotation between
	 * move events.
	 */
	PointF lastTouch0 = null; 
    PointF lastTouch1 = null;
    
	private final double scaleTolerance = 20;
	long lastCheckTime = 0;
	long lastDrawTime = 0;
	
	/**
	 * Does only the View setup; the tile pool, blank tile and gesture detector are created by the
	 * two-argument constructor.
	 */
	public MapEyeView(Context c) {
		super(c);
	}
	
	/**
	 * Layout-inflation constructor; in the layout editor it returns before any native or device
	 * call.
	 */
	public MapEyeView(Context c, AttributeSet a) {
		super(c, a);
		if(isInEditMode()) {
			return;
		}
		AppLog.logInfo(this,"MapEyeView (c, a)");
		// context must be assigned before initGestures, which passes it to the GestureDetector.
		context = c;
        // Long.MAX_VALUE means the runtime reports no heap limit; the device memory class is used
        // instead on SDK 5 and later, otherwise 8 MiB.
        long memLimit = Runtime.getRuntime().maxMemory();
        if (memLimit == Long.MAX_VALUE) {
            if (ActivityHolder.getSdkVersion() >= 5) {
                memLimit = new DeviceInfoHelper().getMemoryClassBytes(c);
            } else {
                memLimit = 8388608L;
            }
        }
        DisplayMetrics dm = new DisplayMetrics();
        // The context must be an Activity, since its WindowManager supplies the display size;
        // without a WindowManager no tile slots are created.
        WindowManager windowManager = ((Activity) c).getWindowManager();  
        if(windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(dm);
            // Slots needed to cover twice the screen in each direction, each dimension divided by
            // 256 after adding 255; for 1080x1920 that is 2415/256 = 9 columns times 4095/256 = 15
            // rows, 135 slots.
            int neededTiles = (int)((dm.widthPixels * 2.0 + 255.0)/256.0) * 
                             (int)((dm.heightPixels * 2.0 + 255.0)/256.0);
            
            // Half the memory limit divided by 196608 bytes per slot; with 64 MiB that is 33554432
            // / 196608 = 170, and the pool takes the larger of this and the screen count, so 170
            // slots in the example.
            int maxTilesFromMemory = (int)(memLimit / 2L) / 196608;
            if (neededTiles < maxTilesFromMemory) {
                neededTiles = maxTilesFromMemory;
            }
            for (int i = 0; i < neededTiles; i++) {
            	Tile t = new Tile();
                tiles.add(t);
            }
        }
        // The blank tile is decoded as RGB_565 from a fixed-size buffer filled by the native
        // library and is drawn wherever neither a tile nor an ancestor crop is available.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
    	final int tileBmpLen = 196662;
        byte[] blankWhImg = new byte[tileBmpLen];
        JNIOMapLib.GetBlankImg(blankWhImg);
        blankTile = BitmapFactory.decodeByteArray(blankWhImg, 0, tileBmpLen, options);
        initGestures();
	}
	/**
	 * One pooled slot naming a grid cell (tileX, tileY, zoomLevel, mapType) and holding its
	 * decoded bitmap. loadState 1 means a bitmap was decoded; requestState 2 marks the slot ready
	 * to decode, 1 means a native request is pending, and 0 means settled. zoomLevel 0 marks a
	 * slot never assigned.
	 */
	class Tile
	{
		Bitmap bitmap = null;
		int tileX = 0, tileY = 0, zoomLevel = 0, mapType = 0;
		int dataWidth = 0, dataHeight = 0, dataFlags = 0;
		long loadTime;
		int loadState = 0;
		int requestState = 0;	
		/**
		 * Intersection area, in world pixels, between this tile's 256x256 square and a width x
		 * height rectangle centered on (viewX, viewY), or 0 when they are disjoint. Tile (2,3)
		 * spans x 512..768, y 768..1024; a 200x100 view centered at (600,900) spans x 500..700, y
		 * 850..950, giving 188 * 100 = 18800.
		 */
		public double overlapArea(long viewX, long viewY, int width, int height) {
			long l0 = tileX * 256L;
			long t0 = tileY * 256L;
			long r0 = l0 + 256L;
			long b0 = t0 + 256L;

			long l1 = viewX - width/2;
			long t1 = viewY - height/2;
			long r1 = l1+width;
			long b1 = t1+height;

			if (l0 < l1) { l0 = l1; }
			else if (l0 > r1) { return 0; }
			if (t0 < t1) { t0 = t1; }
			else if (t0 > b1) { return 0; }
			if (r0 > r1) { r0 = r1; }
			else if (r0 < l1) { return 0; }
			if (b0 > b1) { b0 = b1; }
			else if (b0 < t1) { return 0; }
			return (r0-l0)*1.0 * (b0-t0);
		}		
		/**
		 * Promotes the slot to requestState 2 when a request has been outstanding over 10 seconds,
		 * or when the native library reports new data for a pending or loaded slot; the refresh
		 * timer decodes only slots for which this returns true.
		 */
		public boolean isReady(int x, int y, int level, int type) {
			if(level==0)
				return false;
			
			if(requestState!=0 && (System.currentTimeMillis() - loadTime) > 10000L) {
				requestState = 2;
			} else if ((requestState==1 || (loadState==1 && requestState!=2)) && JNIOMapLib.checkNewMap(x,y,level)) {
				requestState = 2;
			}
			
			return requestState==2;
		}	
		/**
		 * Runs on the refresh timer thread: fetches the tile into a fixed-size buffer with GetMap2
		 * and decodes it as RGB_565 outside the lock, then publishes under the slot's lock. A
		 * memory-error code, a failed decode or an OutOfMemoryError returns false without changing
		 * the slot.
		 */
		public boolean loadBitmap(int x, int y, int level, int type) {
		if(!isReady(x,y,level,type)) {
			AppLog.logInfo(this,LangUtil.format("haveNew Error. x:%d y:%d z:%d type:%d", x, y, level, type));
			return false;
		}
		// Native return value treated as a memory failure; the slot is left as it was and stays
		// ready, so a later tick tries again.
		final int mapRetMemError = -1000;
		int mapRet;
		int[] pW = new int[1], pH = new int[1], pBufLen = new int[1];
		Bitmap bmp;
		try {
			final int tileBmpLen = 196662;
			byte[] tmpBuf = new byte[tileBmpLen];
			mapRet = JNIOMapLib.GetMap2(x,y,level,type,tmpBuf,false,pW,pH,pBufLen);
			if(mapRet == mapRetMemError){
				AppLog.logInfo(this,LangUtil.format("bmp thread load ret:%d", mapRet));
				return false;
			}
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inPreferredConfig = Bitmap.Config.RGB_565;
	        bmp = BitmapFactory.decodeByteArray(tmpBuf, 0, tileBmpLen, options);
	        if(bmp == null) {
	        	Log.e(getClass().getSimpleName(), "load . BitmapFactory.decodeByteArray . error");
	        	return false;
	        }
		} catch (OutOfMemoryError e2) {
			String errMsg = LangUtil.format("bmp thread load x:%d y:%d z:%d exception", Integer.valueOf(x), Integer.valueOf(y),
					Integer.valueOf(level));
			Log.e(getClass().getSimpleName(), errMsg + e2);
			return false;
		}
		// The bitmap and state are written only after a successful decode. On an early return the
		// tile keeps its previous bitmap and loadState. A tile drawTiles retargeted during the
		// decode keeps its new position and is loaded again.
		synchronized(this) {
		if(x != tileX || y != tileY || level != zoomLevel || type != mapType) return false;
		bitmap = bmp;
		dataWidth = pW[0];
		dataHeight = pH[0];
		dataFlags = pBufLen[0];
		loadState = 1;
		loadTime = System.currentTimeMillis();
		// A native result of 0 leaves the slot settled with requestState 0; any other result,
		// positive or negative, calls CheckRequestMap and sets requestState 1, so isReady re-arms
		// the slot once new data is reported or 10 seconds pass.
		if (mapRet >= 0) {
			requestState = 0;
			if(mapRet == 1) {
				JNIOMapSrv.CheckRequestMap(x, y, level, type, true);
				requestState = 1;
			} else if (mapRet > 1) {
				JNIOMapSrv.CheckRequestMap(x, y, level, type, true);
				requestState = 1;
			}
		} else
		{
			if (mapRet == -1) {
				JNIOMapSrv.CheckRequestMap(x, y, level, type, true);
				requestState = 1;
			} else {
				JNIOMapSrv.CheckRequestMap(x, y, level, type, true);
				requestState = 1;
			}			
		}
		}
		return true;
	}
	}
    /**
     * Builds the key of a tile related to (tx, ty, zoom): subIdx 0 is the tile itself, -1 its
     * parent, -2 its grandparent, and 1 to 4 its children in the order top-left, top-right,
     * bottom-left, bottom-right. For (5,7) at zoom 10, subIdx -1 gives (2,3) at zoom 9 and subIdx
     * 3 gives (10,15) at zoom 11; other values return null.
     */
    public TileKey makeTileKey(int tx, int ty, int zoom, int type, int subIdx) {
        if(subIdx == 0) {
            return new TileKey(tx, ty, zoom, type, 0);
        } else if(subIdx == -1) {
            return new TileKey(tx/2, ty/2, zoom-1, type, 0);
        } else if(subIdx == -2) {
            return new TileKey(tx/4, ty/4, zoom-2, type, 0);
        } else if(subIdx >= 1 && subIdx <= 4) {
            int i2 = subIdx - 1;
            return new TileKey(tx*2 + (i2 % 2), ty*2 + (i2 / 2), zoom+1, type, 0);
        }
        return null;
    }
    /**
     * Value key for the HashMaps built in drawTiles. keySlot is 0 for placed tiles; free slots get
     * their pool index there, so unassigned slots sharing coordinates do not overwrite each other
     * in freeTiles.
     */
    class TileKey {
        int keyTileX, keyTileY, keyZoomLevel, keyMapType, keySlot;

        public TileKey(int tx, int ty, int zoom, int type, int slot) {
            this.keyTileX = tx;
            this.keyTileY = ty;
            this.keyZoomLevel = zoom;
            this.keyMapType = type;
            this.keySlot = slot;
        }

        @Override
        public boolean equals(Object obj) {
            if(obj == null) return false;
            if(this == obj) return true;
            if(obj instanceof TileKey) {
                TileKey key = (TileKey)obj;
                if (this.keyTileX == key.keyTileX
                    && this.keyTileY == key.keyTileY
                    && this.keyZoomLevel == key.keyZoomLevel
                    && this.keyMapType == key.keyMapType
                    && this.keySlot == key.keySlot) {
                    return true;
                }
            }
            return false;
        }
        @Override
        public int hashCode() {
            // Folds all five fields with multiplier 37, the same fields equals compares, so equal
            // keys hash alike.
            int hash = keyTileX + 37;
            hash = hash*37 + keyTileY;
            hash = hash*37 + keyZoomLevel;
            hash = hash*37 + keyMapType;
            hash = hash*37 + keySlot;
            return hash;
        }
    }
    /**
     * Marks every slot ready, so the refresh timer re-decodes them one per tick while the current
     * bitmaps stay on screen.
     */
    public void resetTileStates() {
        for(int i=0; i<tiles.size(); ++i) {
        	Tile tile = (Tile)tiles.get(i);
            tile.requestState = 2;
        }
        refreshView();
    }
    /**
     * Asks the native library to fetch every tile cell the view rectangle touches at the current
     * level and map type.
     */
    public void requestVisibleTiles() {
        int mapW = getMapWidth();
        int mapH = getMapHeight();
        long halfW = mapW / 2;
        long halfH = mapH / 2;
        int startX = (int)((getMapX() - halfW) / 256L);
        int startY = (int)((getMapY() - halfH) / 256L);
        // Java division and remainder truncate toward zero, so a negative left edge moves the
        // start back one tile and wraps the offset into 0..255: left -100 gives start -1 and
        // offset 156.
        int offsetX = (int)((getMapX() - halfW) % 256L);
        int offsetY = (int)((getMapY() - halfH) % 256L);
        if (offsetX < 0) {
            startX--;
            offsetX += 256;
        }
        if (offsetY < 0) {
            startY--;
            offsetY += 256;
        }
        // Cells needed to span the width plus the offset into the first cell, rounded up: width
        // 1000 with offset 156 gives 1411/256 = 5 columns, tiles -1 through 3.
        int visTilesW = (mapW + Math.abs(offsetX) + 255) / 256;
        int visTilesH = (mapH + Math.abs(offsetY) + 255) / 256;
        // The grid has 2^mapLevel cells per axis; the range is clipped to it before requests are
        // sent.
        int gridMax = 1 << AppSettings.mapLevel;
        int endX = visTilesW + startX;
        int endY = visTilesH + startY;
        if (startX < 0) startX = 0;
        if (startY < 0) startY = 0;
        if (endX >= gridMax) endX = gridMax;
        if (endY > gridMax) endY = gridMax;
        for (int tx = startX; tx < endX; tx++) {
            for (int ty = startY; ty < endY; ty++) {
                JNIOMapLib.RequestMap(tx, ty, AppSettings.mapLevel, AppSettings.mapType, true);
            }
        }
    }
    /**
     * Draws onto a canvas onDraw has already scaled. Works out the map rectangle (enlarged when
     * rotated), sorts the pool into exact, fallback, reusable and free slots, then per cell draws
     * the exact tile, or a parent or grandparent crop, or the blank tile, with any loaded children
     * on top.
     */
    public void drawTiles(Canvas c) {
        c.save();
        int mapW = getMapWidth();
        int mapH = getMapHeight();
        // Top-left of the map rectangle on the canvas; onDraw scales about the view center, so a
        // rectangle of view size / scale centered here fills the screen.
        int tl = (viewWidth-mapW)/2;
        int tt = (viewHeight-mapH)/2;
        // With rotation active the canvas turns about the view center, or, when rotationFactor
        // exceeds rotateOn and a rotation center is used, about a point moved toward
        // rotationCenterRatio and divided by the scale; the map rectangle is then replaced by the
        // rotated bounds so the corners stay covered.
        if (AppSettings.rotationState!=0) {
            float scale = (float)getTotalScale();
            if(AppSettings.rotationFactor > rotateOn && !AppSettings.noRotationCenter){
                double heightRatio=(double)(viewHeight*AppSettings.rotationCenterRatio-viewHeight/2.0f)/scale;
                c.rotate(AppSettings.mapRotation, viewWidth/2.0f, viewHeight/2.0f+(int)heightRatio);
            }else{
                 c.rotate(AppSettings.mapRotation, viewWidth/2.0f, viewHeight/2.0f);
            }
           
            // tickAnimation sets rotationState 3 when a rotation animation in state 2 finishes;
            // one frame drawn in that state returns it to 0.
            if (AppSettings.rotationState==kindThree) { 
            	AppSettings.rotationState=kindZero;
            }
            ActivityHolder.mainActivity.setMapRotationDegree(AppSettings.mapRotation);
            int[] bnd = getRotationBound();
            if(bnd!=null) {
            	mapW = bnd[0];
            	mapH = bnd[1];
            	tl = bnd[2];
            	tt = bnd[3];
            }
            if(AppSettings.selectMode ||AppSettings.rotateButtonVisible) {
                ActivityHolder.mainActivity.compassView.setRotation(AppSettings.mapRotation);
            }
        } else {
            // In the unrotated state the map still turns by mapRotation unless 2D rotation is
            // locked.
            if (!AppSettings.twoDRotateLock) {
                c.rotate(AppSettings.mapRotation, viewWidth/2.0f, viewHeight/2.0f);
                ActivityHolder.mainActivity.setMapRotationDegree(AppSettings.mapRotation);
                int[] bnd = getRotationBound();
                if(bnd!=null) {
                	mapW = bnd[0];
                	mapH = bnd[1];
                	tl = bnd[2];
                	tt = bnd[3];
                }
            }
            if(AppSettings.selectMode ||AppSettings.rotateButtonVisible) {
                ActivityHolder.mainActivity.compassView.setRotation(AppSettings.mapRotation);
            }
        }
        // Clipped to the map rectangle plus a pixel or two; the clip is skipped during pinch zoom
        // because onDraw adds an extra scale that can show content beyond it.
        if(touchState != stateZoom) {
            c.clipRect(tl-1, tt-1, tl+mapW+2, tt+mapH+2);
        }
        double mapHalfW = mapW / 2.0;
        double mapHalfH = mapH / 2.0;
        // Same floor-division step as requestVisibleTiles, using doubles; the double remainder
        // also keeps the sign of the left edge.
        int startTileX = (int)((getMapX() - mapHalfW) / 256.0);
        int startTileY = (int)((getMapY() - mapHalfH) / 256.0);
        int offsetX = (int)((getMapX() - mapHalfW) % 256.0);
        int offsetY = (int)((getMapY() - mapHalfH) % 256.0);
        if (offsetX < 0) { 
            startTileX--;
            offsetX += 256;
        }
        if (offsetY < 0) { 
            startTileY--;
            offsetY += 256;
        }
        int visTilesW = (mapW + Math.abs(offsetX) + 255)/256;
        int visTilesH = (mapH + Math.abs(offsetY) + 255)/256;
        int endTileX = startTileX + visTilesW;
        int endTileY = startTileY + visTilesH;
        // During a scale drag or pinch, the counts are zeroed so the margin below is (0+1)/2 = 0
        // and only visible cells are handled; otherwise a 5-cell span gets (5+1)/2 = 3 extra cells
        // on each side.
        if (touchState == stateScale || touchState==stateZoom) {
        	visTilesW = 0;
        	visTilesH = 0;      
        }
        // extra margin of tiles around the visible area
        int marginX = (visTilesW + 1) / 2;
        int startX = startTileX - marginX;
        int marginY = (visTilesH + 1) / 2;
        int startY = startTileY - marginY;
        int endX = marginX + endTileX;
        int endY = marginY + endTileY;
        // With the default origin, the range is clipped to the grid; with wrapY only the top half
        // of the rows is used, so level 3 gives 8 columns and 4 rows.
        if(!JNIOMapSrv.IsUseCustomCoordOrg()) {
            int gridMax = 1 << AppSettings.mapLevel;
            if(startX < 0) startX = 0;
            if(startY < 0) startY = 0;
            if(endX < 0) endX = 1;
            if(endY < 0) endY = 1;
            if(endX > gridMax) endX = gridMax;
            int rowMax = AppSettings.wrapY ? gridMax/2 : gridMax;
            if(endY > rowMax) {endY = rowMax;}
            if(startX > gridMax) startX = gridMax-1;
            if(startY > gridMax) startY = gridMax-1;
        }
        // Slots of the current map type and a real level are classified: 1 (same level, in range)
        // goes to drawnTiles, 0 (another level overlapping the range) to fallbackTiles, and
        // negatives to reloadTiles; all others go to freeTiles keyed by pool index.
        int nTiles = tiles.size();
        HashMap freeTiles = new HashMap(nTiles+1);   
        HashMap reloadTiles = new HashMap(nTiles+1); 
        HashMap fallbackTiles = new HashMap(nTiles+1);
        HashMap drawnTiles = new HashMap(nTiles+1);  
        for(int i=0; i<tiles.size(); ++i) {
        	Tile t = (Tile)tiles.get(i);
            TileKey key = makeTileKey(t.tileX, t.tileY, t.zoomLevel, t.mapType, 0);
            if(t.mapType==AppSettings.mapType && t.zoomLevel!=0) {
                int relZoom = classifyTile(t.tileX, t.tileY, t.zoomLevel,
                                                       startX, endX, startY, endY, AppSettings.mapLevel);
                if (relZoom == 0) {
                    fallbackTiles.put(key, t);
                } else if (relZoom == 1) {
                    drawnTiles.put(key, t);
                } else {
                    reloadTiles.put(key, t);
                }
            } else {
                key.keySlot = i;
                freeTiles.put(key, t);
                Tile stored = (Tile)freeTiles.get(key);
            }
        }
        for(int tx=startX; tx<endX; ++tx) {
            for(int ty=startY; ty<endY; ++ty) {
				int selObjIdx = AppSettings.currentIndex;
                // Screen position of the cell: the map rectangle's corner, minus the offset into
                // the first cell, plus 256 per column or row from the first visible cell.
                int px = tl - offsetX + (tx-startTileX)*256;
                int py = tt - offsetY + (ty-startTileY)*256;                
                Rect dst = new Rect(px, py, px+256, py+256);
                // A loaded exact tile is drawn; if settled its loadTime is refreshed so
                // pollOldestTile sees it as recently used. A settled slot with no bitmap is marked
                // ready so the timer decodes it.
                Tile tileToDraw = (Tile)drawnTiles.get(makeTileKey(tx, ty, AppSettings.mapLevel, AppSettings.mapType, 0));
                Bitmap bmpToDraw;
                if(tileToDraw!=null) {
                    if(tileToDraw.loadState == 1 && (bmpToDraw = tileToDraw.bitmap)!=null) {
                        if(tileToDraw.requestState==0) {
                            tileToDraw.loadTime = System.currentTimeMillis();
                        }
                        c.drawBitmap(bmpToDraw,null,dst,null);
                    } else {
                        bmpToDraw = null;
                    }
                    if(bmpToDraw==null && tileToDraw.requestState==0){
                        tileToDraw.requestState=2;
                    }
                } else {
                    // No slot holds this cell, so the least recently loaded slot is taken from
                    // free slots first, then reusable ones, then fallbacks, and retargeted here.
                    // Retargeting holds the slot's lock, which loadBitmap also takes to publish,
                    // so a decode in progress for the old cell is discarded.
                    Tile freeTile = pollOldestTile(freeTiles, reloadTiles, fallbackTiles);
                    if(freeTile != null) {
                        synchronized(freeTile) {
                            freeTile.tileX = tx;
                            freeTile.tileY = ty;
                            freeTile.zoomLevel = AppSettings.mapLevel;
                            freeTile.mapType = AppSettings.mapType;
                            freeTile.bitmap = null;
                            freeTile.loadState = 0;
                            freeTile.requestState = 2;
                        }
                    }
                    bmpToDraw = null;
                }
                // Once the exact tile is drawn, the fallbacks and the child overlay are skipped.
                if(bmpToDraw != null) {
                    continue;
                }
                // fall back to the parent tile (one level up)
                tileToDraw = (Tile)fallbackTiles.get(
                    makeTileKey(tx, ty, AppSettings.mapLevel, AppSettings.mapType, -1));
                if(tileToDraw!=null && tileToDraw.loadState == 1) {
                    Bitmap parentBmp = tileToDraw.bitmap;
                    if(parentBmp!=null) {
                        if(tileToDraw.requestState==0) {
                            tileToDraw.loadTime = System.currentTimeMillis();
                        }
                        int srcX = (tx%2)==0 ? 0 : 128;
                        int srcY = (ty%2)==0 ? 0 : 128;
                        c.drawBitmap(parentBmp, 
                            new Rect(srcX, srcY, srcX+128, srcY+128), dst, null);
                        bmpToDraw = parentBmp;
                    }
                } 
                if(bmpToDraw == null) {
                    // fall back to the tile two levels up
                    tileToDraw = (Tile)fallbackTiles.get(
                        makeTileKey(tx, ty, AppSettings.mapLevel, AppSettings.mapType, -2));
                    if(tileToDraw!=null && tileToDraw.loadState == 1) {
                        Bitmap parentBmp = tileToDraw.bitmap;
                        if(parentBmp!=null) {
                            if(tileToDraw.requestState==0) {
                                tileToDraw.loadTime = System.currentTimeMillis();
                            }
                            // The grandparent covers the cell with a 64-pixel square at (tx % 4 *
                            // 64, ty % 4 * 64): cell (6,3) uses source (128,192).
                            int srcX = tx % 4 * 64;
                            int srcY = ty % 4 * 64;
                            c.drawBitmap(parentBmp, 
                                new Rect(srcX, srcY, srcX + 64, srcY + 64), dst, null);
                            bmpToDraw = parentBmp;
                        }
                    } 
                }
                // Neither the exact tile nor an ancestor is loaded, so the blank tile fills the
                // cell.
                if(bmpToDraw == null) {
                    c.drawBitmap(blankTile,null,dst,null);
                }
                // draw the four child tiles (one level down) over it
                for(int sub=0; sub<4; ++sub) {
                    tileToDraw = (Tile)fallbackTiles.get(
                        makeTileKey(tx, ty, AppSettings.mapLevel, AppSettings.mapType, sub+1));
                    if(tileToDraw!=null && tileToDraw.loadState == 1) {
                        Bitmap childBmp = tileToDraw.bitmap;
                        if(childBmp!=null) {
                            if(tileToDraw.requestState==0) {
                                tileToDraw.loadTime = System.currentTimeMillis();
                            }
                            int sx = (sub%2); sx = (sx%2)==0 ? 0 : 128;
                            int sy = (sub/2); sy = (sy%2)==0 ? 0 : 128;
                            c.drawBitmap(childBmp, null,
                                 new Rect(px+sx, py+sy, px+128+sx, py+128+sy), null);
                        }
                    }
                }
            
            }
        }
        // Undoes the rotation and clip so later drawing in onDraw is unaffected.
        c.restore();
        	
    }
	/**
	 * Returns -1 when the tile's level is more than two coarser or more than one finer than
	 * curZoom. Otherwise its extent is converted to current-level cells, multiplied by 2*diff when
	 * coarser or halved when finer, and returns -2 if it misses [startX,endX) x [startY,endY), 1
	 * if it overlaps at the same level, and 0 if it overlaps at another level. A tile (3,4) one
	 * level coarser spans cells 6 to 7.9998.
	 */
	public int classifyTile(int tx, int ty, int tZoom, int startX, int endX, int startY, int endY, int curZoom) {
		int diff = curZoom-tZoom;
        final int zoomDiffMin=-1;
        if(diff > zoomFlagTwo || diff < zoomDiffMin) {
            return -1; 
        }
        double _x1=tx;
        double _y1=ty;
        double _x2=_x1+0.9999;
        double _y2=_y1+0.9999;
        if(diff > 0) {
            _x1*=2*(diff);
            _y1*=2*(diff);
            _x2*=2*(diff);
            _y2*=2*(diff);
        } else if(diff < 0) {
            _x1=_x1/2;
            _y1=_y1/2;
            _x2=_x2/2;
            _y2=_y2/2;
        }        
        _x1 = Math.max(_x1,startX);
        _y1 = Math.max(_y1,startY);
        _x2 = Math.min(_x2,endX);
        _y2 = Math.min(_y2,endY);        
        if(_x1 >= _x2 || _y1 >= _y2) {
            return -2; 
        }
        if(diff == 0) {
            return 1; 
        }
        return 0; 
	}   
    /**
     * Scans the maps in the given order and, in the first one holding any tile, removes and
     * returns the tile with the smallest loadTime, keeping the first seen on ties; later maps are
     * used only when every earlier one is empty, and null means all are empty.
     */
    public Tile pollOldestTile(Object... maps) {
        HashMap oldestMap = null;
        TileKey oldestKey = null;
        Tile oldest = null;
        for(int i=0, len=maps.length; i < len; ++i) {
			HashMap map = (HashMap)maps[i];
            for(Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                TileKey key = (TileKey) entry.getKey();
                Tile box = (Tile) entry.getValue();
                if(box == null || oldest != null && oldest.loadTime <= box.loadTime) {
                    continue;
                }
                oldestMap = map;
                oldest = box;
                oldestKey = key;
            }
            if(oldest != null) {
                oldestMap.remove(oldestKey);
                return oldest;
            }
        }
        return null;
    }	
	/**
	 * Drops every bitmap and state but keeps each slot's cell; the next drawTiles finds visible
	 * slots without bitmaps and marks them ready, which restarts loading.
	 */
	public void clearTiles() {
        Tile box=null;
		int nt=tiles.size();
		for(int i=0;i<nt;++i) {
			box=(Tile)tiles.get(i);
			box.loadState=0;
			box.requestState=0;
			box.bitmap=null;
		}
	}
	/**
	 * Clears the slots and repaints, so the following draw re-arms the visible cells for the
	 * refresh timer.
	 */
	public void reloadTiles() {
		clearTiles();
		refreshView();
	}
	public long getMinDrawMs(){
	   return 5L;	 
	}
	
	/**
	 * Both tasks run every 10 ms on their own Timer threads. The refresh task pushes the center to
	 * the native side, then picks one ready tile of the current level and type in the visible
	 * range plus a margin, preferring the largest overlap with the view and, on equal overlap, the
	 * tile nearer the center cell. Decoding one tile per tick bounds the work on each tick.
	 */
	public void startTimers() {
		refreshTimer = new Timer();
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Nothing loads when the split view type is 0, no map is loaded, or the native
				// side is in 3D mode.
				if(AppSettings.splitViewSet.iType == 0 || !AppSettings.mapLoaded || JNIOMapSrv.Is3DMode()) {
					return;
				}

				long oldOriginX = getMapX();
				long oldOriginY = getMapY();
				JNIOMapSrv.SetScreenCenter(oldOriginX, oldOriginY);
				int mapW=getMapWidth();
				int mapH=getMapHeight();
				if(AppSettings.rotationState!=0){
					int[]bnd=getRotationBound();
					if(bnd!=null) {
						mapW=bnd[0];
						mapH=bnd[1];
					}
				} else if (!AppSettings.twoDRotateLock){
					int[]bnd=getRotationBound();
					if(bnd!=null) {
						mapW=bnd[0];
						mapH=bnd[1];
					}
				}
				long left = getMapX() - mapW / 2;
				int startTileX = (int) (left / 256L);
				long top = getMapY() - mapH / 2;
				int startTileY = (int) (top / 256L);
				int offsetX = (int) (left % 256L);
				int offsetY = (int) (top % 256L);

				if (offsetX < 0) {
					startTileX--;
					offsetX += 256;
				}
				if (offsetY < 0) {
					startTileY--;
					offsetY += 256;
				}

				int visTilesW = (Math.abs(offsetX) + mapW + 255) / 256;
				int visTilesH = (mapH + Math.abs(offsetY) + 255) / 256;
				// The margin here is half of drawTiles' margin: a 5-cell span gives (2+1)/2 = 1
				// extra cell per side, so only cells near the view are decoded.
				int marginX = (visTilesW / 2 + 1) / 2;
				int tileRangeStartX = startTileX - marginX;
				int marginY = (visTilesH / 2 + 1) / 2;
				int tileRangeStartY = startTileY - marginY;
				int tileRangeEndX = marginX + (startTileX + visTilesW);
				int tileRangeEndY = marginY + (startTileY + visTilesH);
				double distance = 0;
				Tile tileToLoad = null;
				for (int i = 0; i < tiles.size(); i++) {
					// The overlap scores depend on the center, so if the origin changed mid-scan
					// the scan restarts: i is set to -1 so the loop's increment resumes at slot 0
					// with the new center.
					if (oldOriginX == getMapX() && oldOriginY == getMapY()) {
						int centerTileX = (int) (oldOriginX / 256L);
						int centerTileY = (int) (oldOriginY / 256L);
						Tile tile = (Tile) tiles.get(i);
						if (tile.tileX >= tileRangeStartX && tile.tileX < tileRangeEndX
								&& tile.tileY >= tileRangeStartY && tile.tileY < tileRangeEndY
								&& tile.zoomLevel == AppSettings.mapLevel
								&& tile.mapType == AppSettings.mapType
								&& tile.isReady(tile.tileX, tile.tileY, tile.zoomLevel, tile.mapType)) {
							if (tileToLoad == null) {
								distance = tile.overlapArea(oldOriginX,oldOriginY,mapW,mapH);
								tileToLoad = tile;
							} else {
								double newDistance = tile.overlapArea(oldOriginX,oldOriginY,mapW,mapH);
								if (newDistance > distance) {
									distance = newDistance;
									tileToLoad = tile;
								} else if (distance == newDistance) {
									if (  (Math.pow(tileToLoad.tileX - centerTileX, 2)+ Math.pow(tileToLoad.tileY - centerTileY, 2))
										  > ((Math.pow(tile.tileX - centerTileX, 2) + Math.pow(tile.tileY - centerTileY, 2)))) {
										tileToLoad = tile;
									}
								}
							}
						}
					} else {
						// the map moved during the scan, start over
						oldOriginX = getMapX();
						oldOriginY = getMapY();
						try {
							Thread.sleep(1L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						i = -1;
						distance = 0;
						tileToLoad = null;
					}
				}
				// A repaint is posted only when a bitmap was actually published.
				if (tileToLoad != null && tileToLoad.loadBitmap(tileToLoad.tileX,tileToLoad.tileY, tileToLoad.zoomLevel,tileToLoad.mapType)) {
					postRefresh();
				}
			}
		}, 10L, 10L);


		// Steps any slide or zoom animation, runs the rotation animation when rotation is active,
		// and forces mapRotation to 0 while 2D rotation is locked; it repaints whenever the native
		// side reports a map animation.
		updateTimer = new Timer();
		updateTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(AppSettings.splitViewSet.iType == 0) {
					return;
				}
				if(animMode!=modeIdle){
					stepSlide();
					stepZoom();
				}
				if(AppSettings.rotationState!=0) {
					tickAnimation();
				}else if (AppSettings.mapRotation!=0 && AppSettings.twoDRotateLock) {
					AppSettings.mapRotation=0;
				}
				if(JNIOMapSrv.HasMapAnimation()) {
					postRefresh();
				}
			}
		}, 10L, 10L);
	}
	
	/**
	 * Moves only this view's origin; the main map view's center and the clamping are left
	 * untouched.
	 */
	void setOrigin(long x, long y) {
		panX = x;
		panY = y;
	}
	/**
	 * Records the per-step displacement and the mode; synchronized with stepSlide so the timer
	 * never reads a half-set animation.
	 */
	public synchronized void startSlide(double SPX, double SPY, int mode, int steps) {
		if(AppSettings.splitViewSet.iType == 0) {
			return;
		}
		slideDx=SPX;
		slideDy=SPY;
		if(steps<=0){
			steps=defaultSteps;
		}
		animSteps = steps;
		animMode = mode;
	}
	/**
	 * slideDx/slideDy are the pan per step and SPZ the scale factor per step; after n steps
	 * stepZoom has multiplied mapScale by SPZ^n.
	 */
	public synchronized void startZoomAnim(double SPX,double SPY,double SPZ, int steps) {
		if(AppSettings.splitViewSet.iType == 0) {
			return;
		}
		slideDx=SPX;
		slideDy=SPY;
		zoomPerStep=SPZ;
		if(steps<=0){
			steps=defaultSteps;
		}
		animSteps = steps;
		animMode = modeZoomAnim;
	}
	/**
	 * Stops any animation; a zoom animation stopped midway leaves a fractional scale, so the
	 * activity's map state and overlays are refreshed to match it.
	 */
	public synchronized void cancelAnim() {
		if(AppSettings.splitViewSet.iType == 0) {
			return;
		}
		if(animMode == modeZoomAnim) {
			activity.refreshMapState();
			activity.refreshOverlays();
		}
 
		animMode = modeIdle;
		animSteps = 0;
	}
    /**
     * kindOne acts on every second call and moves slideDx / 50 scaled by remaining steps / 10, so
     * it slows linearly: slideDx 500 moves 10 px at 10 steps left and 5 px at 5. kindTwo takes the
     * next displacement from the native slide and stops when its mode returns 0; kindThree moves a
     * constant amount. The origin and the main map center move together and are then clamped.
     */
    public synchronized void stepSlide() {
    	if(AppSettings.splitViewSet.iType == 0) {
			return;
		}
		if(!(animMode == kindOne || animMode == kindTwo || animMode == kindThree))
			return;
		if(animSteps <= 0)
			return;
		double dragx;
        double dragy;
		if(animMode == kindOne) {
			if (++frameCounter % 2 == 0) {
				frameCounter = 0;
				return;
			}
			dragx=(slideDx / 50.0 );
            dragy=(slideDy / 50.0 );
            dragx=dragx *animSteps/10.0;
            dragy=dragy *animSteps/10.0;
		} else if(animMode==kindTwo) {
			VcPoint pt = JNIOCommon.CalcSlideValue();
			if(JNIOCommon.GetSlideMode() == 0) { 
				animSteps=0;
			}
			dragx=pt.x;
			dragy=pt.y;
			
		}
		else {
			 dragx=slideDx;
			 dragy=slideDy;
		}		
		double scale = getTotalScale();
		// When the map is rotated, kindOne and kindTwo displacements go through the native
		// transform with the current scale and rotation before being applied.
		if (AppSettings.rotationState!=0  || !AppSettings.twoDRotateLock && AppSettings.mapRotation!=0) {
			if(animMode == kindOne || animMode == kindTwo )	{    	
				double[] _rdx_Array=new double[1];
				double[] _rdx_Arrayy=new double[1];
				JNIOCommon.CsysTransformRestoration2f(dragx,dragy,scale,AppSettings.mapRotation,_rdx_Array,_rdx_Arrayy);
				dragx=(float)_rdx_Array[0];
				dragy=(float)_rdx_Arrayy[0];
			} 
		}
		panX = panX- dragx;
		panY = panY- dragy;
		MapView mapView = ActivityHolder.mapView;
		mapView.centerX -= dragx;
		mapView.centerY -= dragy;
		if(animSteps!=unlimitedSteps) {
			animSteps--;
		}
		if(animSteps <= 0){
			animMode = modeIdle;
		}
		syncView();
		postRefresh();
		MapAccess.sendCommand336();
    }
    /**
     * Multiplies mapScale by the per-step factor and pans. On the last step a scale of at least
     * 1.95 reports 1, at most 0.55 reports -1, and anything between resets the scale to 1 and
     * reports 0; message 334 carries that value to the activity. Ten steps of 2^(1/10) from 1.0
     * reach about 2.0, which the 1.95 limit accepts even if slightly below.
     */
    public synchronized void stepZoom() {
    	if(AppSettings.splitViewSet.iType == 0) {
			return;
		}
		if(animMode !=modeZoomAnim)
			return;
		if(animSteps <= 0)
			return;
        AppSettings.mapScale=AppSettings.mapScale*zoomPerStep;
		double dragx=slideDx;
        double dragy=slideDy;
		panX = panX - dragx;
		panY = panY- dragy;
		MapView mapView = ActivityHolder.mapView;
		mapView.centerX -= dragx;
		mapView.centerY -= dragy;
		syncView();
		animSteps--;	
		if(animSteps <= 0){
			animMode = modeIdle;
			int type=1;
			if(!(AppSettings.mapScale>=1.95)) {
				if(AppSettings.mapScale<=0.55) {
					type=-1;
				} else {
					resetScale();
					type=0;
				}
			}
			activity.postMessageWithArg(334,null, type);
			return;
		}
		postRefresh();
    }
	/**
	 * A cancelled java.util.Timer cannot schedule again, which is why startTimers always builds
	 * new ones.
	 */
	public void cancelTimers() {
		if(refreshTimer!=null) {
			refreshTimer.cancel();
		}
		if(updateTimer!=null) {
			updateTimer.cancel();
		}
	}
	/**
	 * Shows the compare map and (re)starts its tile and animation timers; hide() stops them and
	 * drops the tiles.
	 */
	public void show() {
		cancelTimers();
		startTimers();
		setVisibility(VISIBLE);
		reloadTiles();
	}
	public void hide() {
		cancelTimers();
		setVisibility(GONE);
		clearTiles();
	}
	public void initGestures() {
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setOnDoubleTapListener(doubleTapListener);
	}
    /**
     * Sets the scale to 1 and sends the new map size to the native side only when the scale
     * actually changed, using a 1e-6 tolerance.
     */
    void resetScale() {
        double oldScale = AppSettings.mapScale;
        AppSettings.mapScale = 1;
        if (Math.abs(oldScale - 1) > 0.000001) {
            updateScreenSize();
        }
    }
    /**
     * Folds the fractional scale into whole zoom levels: halves while at least 2, counting levels
     * up, or doubles while at most 0.5, counting down. Scale 4.6 becomes 1.15 at two levels
     * higher; 0.3 becomes 0.6 at one level lower. The remainder stays as mapScale because
     * setZoomLevel is told not to reset it.
     */
    public void snapToLevel() {
        double scale = AppSettings.mapScale;
        int isNeedRefresh=0;
        if(scale > 1) { 
        	while (scale>=2) {
                scale/=2;
                isNeedRefresh++;
			} 
        }else if (scale<1) {
        	while (scale<=0.5) {
                scale*=2;
                --isNeedRefresh;
			} 
		}
        AppSettings.mapScale = scale;
        setZoomLevel(AppSettings.mapLevel + isNeedRefresh, false);
        updateScreenSize();
    }
    public void drawContent(Canvas canvas) {
        drawTiles(canvas); 
    }
	Context context = null;
    /**
     * Zeroing tapTime and nulling tapPoint turns off the quick-tap check on ACTION_UP and the
     * scale-drag check on ACTION_MOVE.
     */
    public void clearTapState() {
		
		if(tapTime!=0) {
			tapTime=0;
		}
		if(tapPoint!=null) {
			tapPoint=null;
		}		
	}
	/**
	 * True once the point is more than 9 px in straight-line distance from the press point.
	 */
	private boolean isMovedPastSlop( float x0,  float y0,  PointF pressPoint) {
		float dx = pressPoint.x - x0;
        float dy = pressPoint.y - y0;
        return Math.sqrt(dx * dx + dy * dy) > 9;
	}
	/**
	 * Both this view and the main map view are invalidated, since every pan or zoom changes both.
	 */
	void refreshView(){

		invalidate();
		ActivityHolder.mapView.invalidate();

	}
	/**
	 * True when the two pointers' combined distance from their reference points exceeds 9 px;
	 * below SDK 5, or when a pointer cannot be read, it reports movement so the gesture is not
	 * held back.
	 */
	private boolean isTwoFingerMoved( float x0,  float y0,  PointF pt2,  MotionEvent event) {
	      if (!ActivityHolder.isSdkAtLeast(5)) {
	            return true;
	        }
	        DeviceInfoHelper helper = new DeviceInfoHelper();
	        PointF cur0 = helper.getPointerPosition(event, 0);
	        PointF cur1 = helper.getPointerPosition(event, 1);
	        if (cur0 == null || cur1 == null) {
	            return true;
	        }
	        float dx0 = cur0.x - x0;
	        float dy0 = cur0.y - y0;
	        float dx1 = cur1.x - pt2.x;
	        float dy1 = cur1.y - pt2.y;
	        return Math.sqrt(dx0 * dx0 + dy0 * dy0) + 
	                        Math.sqrt(dx1 * dx1 + dy1 * dy1) > 9;
			
	}
	/**
	 * On SDK 5 and later this is the midpoint of the two pointers; below that only one position
	 * exists, so half of it is used.
	 */
	private void fillMidpoint( PointF outPoint,  MotionEvent event) {
	     if (ActivityHolder.getSdkVersion() >= 5) {
	               new DeviceInfoHelper().setMidPoint(outPoint,event);
	               return;
	          }
	     outPoint.set(event.getX() / 2.0f, event.getY() / 2.0f);
		
	}
	/**
	 * Spacing between the two pointers on SDK 5 and later, otherwise 0, which keeps a pinch from
	 * starting because that needs more than 10 px.
	 */
	private float pinchDistance( MotionEvent event) {
		  if (ActivityHolder.getSdkVersion() >= 5) {
	            return new DeviceInfoHelper().getSpacing(event);
	        }
	        return (float)Math.sqrt(0);
	}
	/**
	 * Runs before the GestureDetector on each event and keeps touchState; the action is masked
	 * with 0xff so the pointer-index bits do not hide ACTION_POINTER_DOWN and ACTION_POINTER_UP.
	 */
	void handleTouch(MotionEvent event) {
		int action = event.getAction();
		switch (action & 0xff) {
		case MotionEvent.ACTION_DOWN:
			NoticeDisplay.dismiss();
			AppSettings.isTouchActive=false;
			moved = false;
			if(AppSettings.mapTrackEnabled){
				if(AppSettings.rotationState==1){
				    if (!ViewUtils.isVisible(ActivityHolder.mainActivity.mapBar) || AppSettings.confirmMode==0) {
						AppSettings.zoomAnimActive=false;
						ActivityHolder.mainActivity.resetIdObjState();
					}
				}
			}
			// The slide mode is read before it is reset so later tap and long-press callbacks know
			// whether this touch stopped a fling.
			slideMode = JNIOCommon.GetSlideMode();
			JNIOCommon.ResetSlideMode();
			JNIOCommon.ResetMouseMoveSlideValue();
			cancelAnim();
			multiTouch = false;
			if (activity != null) {
				if(AppSettings.refreshOnChange){
					activity.updateLayerButton();
				}
			}
			// downX/downY move with each drag event for incremental panning, while pressX/pressY
			// keep the first contact for measuring total travel.
			touchState = stateDown;
			downX = event.getX();
			downY = event.getY();
			pressX = downX;
			pressY = downY;
			AppLog.logInfo(this,"one down");
			break;
		case MotionEvent.ACTION_UP:
			AppSettings.isTouchActive=true;
			if (AppSettings.autoRefreshPanel) {
				aldadorMapActivity mainActivity = ActivityHolder.mainActivity;
				if (mainActivity != null) {
					mainActivity.scrollTo(mainActivity.scrollX, mainActivity.scrollY, true);
				}
			}
			// After a double tap, a release within 500 ms of the second tap is a quick tap that
			// zooms in at the point, first restoring the saved scale if a scale drag had begun; a
			// scale drag released later snaps to a whole level.
			if (touchState == stateDoubleTap || touchState == stateScale) {
				boolean handled = false;
				if(tapTime!=0) {
                	long dt = System.currentTimeMillis() - tapTime;
					if (dt >= 0 && dt <= 500L) {
						if(touchState==stateScale) {
							AppSettings.mapScale = savedScale;
						}
						handleQuickTap(event);
						handled = true;
					}
				}
				if(touchState == stateScale && !handled){
					snapToLevel();
				}
			}
			
			clearTapState();
			touchState = stateNone;
			tapCandidate = true;
			if(ignoreDrag)
			{
				ignoreDrag=false;
			}
			if(AppSettings.firstTouchDone==false) {
				AppSettings.firstTouchDone=true;
			}
			AppLog.logInfo(this,"one up");
			break;
		// A second finger is ignored during a double-tap scale drag; otherwise animations stop,
		// the start angle and both pointer positions are stored, and the state becomes
		// stateRotate.
		case MotionEvent.ACTION_POINTER_DOWN:
			if(touchState != stateScale && touchState != stateDoubleTap) {
				lastAngle= oFun.getEventAngle(event);
				moved=false;
				JNIOCommon.ResetSlideMode();
				JNIOCommon.ResetMouseMoveSlideValue();
				cancelAnim();
				clearTapState();		
				activity.mapController.hide();
				multiTouch = (CompatHelper.getPointerCountCompat(event) == 2);
		        touchState = stateMultiDown;
		        if(multiTouch) {
		        	lastTouch0 = CompatHelper.getPointerPositionCompat(event, 0);
		            lastTouch1 = CompatHelper.getPointerPositionCompat(event, 1);
		        }
		        touchState = stateRotate;
		        AppLog.logInfo(this,"multi screen, down");
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving more than 1.5 px on either axis cancels the tap candidate and, while the
			// controller view is gone, clears its object id.
			if (touchState == stateDown) {
				float dx = event.getX();
				float dy = event.getY();
				if(Math.abs(dx - downX) > 1.5 || Math.abs(dy - downY) > 1.5) {
					tapCandidate = false;
					if(ViewUtils.isGone(activity.mapController.rootView)) {
						if(activity.mapController.objId!=0 ) {
							activity.mapController.objId=0;
						}
					}
				}
				moved=true;
				activity.refreshOverlays();
			}
			// Nothing happens until the fingers have moved 20 px combined. Then a spacing over 10
			// px enters pinch zoom with zoomStartDist = spacing / scale: at scale 1.5 and spacing
			// 300 that is 200, so fingers spread to 400 later give scale 2.0.
			if (touchState == stateRotate) {
				PointF pt1 = CompatHelper.getPointerPositionCompat(event, 0);
				PointF pt2 = CompatHelper.getPointerPositionCompat(event, 1);
				if (pt1 == null || pt2 == null) return;
				moved=false;
				float aX = pt1.x - lastTouch0.x;
				float aY = pt1.y - lastTouch0.y;
				float bX = pt2.x - lastTouch1.x;
				float bY = pt2.y - lastTouch1.y;
				if (Math.sqrt(aX * aX + aY * aY) + Math.sqrt(bX * bX + bY * bY) < 20) {
					return;
				}
				aldadorMapActivity mainActivity = ActivityHolder.mainActivity;
				if(mainActivity!=null){
					  if (!ViewUtils.isVisible(mainActivity.mapBar) || AppSettings.confirmMode==0) {
					   ActivityHolder.mainActivity.resetIdObjState();
					  }
				}
				float aSum = Math.abs(aX + bX);
				float bSum = Math.abs(aY + bY);
				LangUtil.discard(aSum,bSum);
				boolean cxMul=AppUtil.absSumExceedsDiff(aX, bX);
				boolean cyMul=AppUtil.absSumExceedsDiff(aY, bY);
				if (!AppSettings.twoDRotateLock && !JNIOMapSrv.IsBeelineNaviMode() &&
						!cxMul && !cyMul  && !AppSettings.mapTrackEnabled) { 
					float dx = lastTouch1.x - lastTouch0.x;
					rotationAngle = Math.atan2(lastTouch1.y - lastTouch0.y, dx);
				}
				float dist = pinchDistance(event);
				zoomStartDist = dist;
				if (dist > 10f) {
					touchState = stateZoom;
					double curScale = AppSettings.mapScale;
					zoomStartDist = (float)(dist / curScale);
					zoomStartScale = (float)curScale;
					fillMidpoint(pinchCurrent, event);
					fillMidpoint(pinchFocus, event);
					fillMidpoint(pinchOrigin, event);
				}
				secondTouch = null;
				if (multiTouch && ActivityHolder.isSdkAtLeast(5)) {
					secondTouch = (new DeviceInfoHelper()).getPointerPosition(event, 1);
				}
				lastTouch0 = pt1;
				lastTouch1 = pt2;
			}
			// A two-finger touch is held until both fingers have together moved more than 9 px
			// from their starting points.
			if (multiTouch &&  secondTouch!=null ) {
				if (!isTwoFingerMoved(downX, downY, secondTouch, event)) {
					return;
				}
				multiTouch = false;
				secondTouch = null;
			}
			if(ignoreDrag)
			{
				return;
			}
			
			// Each move event resets any running panel delay to 50 and any running panel delay
			// count to the default.
			if(activity.panelDelay!=0) {
				activity.panelDelay = 50;
			}
			if(activity.panelDelayCount!=0) {
				activity.panelDelayCount = AppSettings.defaultPanelDelay;
			}			
			// After a double tap, dragging more than 9 px from the tap point switches to a scale
			// drag, saving the scale to restore if the release turns out to be a quick tap.
			if(touchState == stateDoubleTap && tapTime!=0 && tapPoint!=null
					&& isMovedPastSlop(event.getX(), event.getY(), tapPoint)) {
				touchState=stateScale;
				activity.mapController.hide();
				savedScale=AppSettings.mapScale;
			}

			// Vertical travel from the tap point, divided by the larger view side and times 4,
			// sets the scale change; moving up adds linearly, and moving down is mapped by -(1 -
			// 1/(1 - d)), which never reaches -1. With a 1920 side, 480 px up adds 1.0 and 480 px
			// down subtracts 0.5; the result is clamped to 0.25..4.
			if(touchState==stateScale) {
				double base = Math.max(viewWidth, viewHeight);
				PointF currentPoint = new PointF(event.getX(), event.getY());
				double diff = -(double)( currentPoint.y - tapPoint.y) / base * 4.0;
				if (diff < 0) {
					diff = -(1 - 1/(1-diff));
				}
				double scale = savedScale + diff;
				if (scale<minScale) {
					scale = minScale;
				}
				AppSettings.mapScale = scale > maxScale ? maxScale : scale;
				updateScreenSize();
				activity.refreshMapState();
				activity.refreshOverlays();
				refreshView();
				return;
			}

			// One-finger pan: the screen delta since the last event becomes map pixels, divided by
			// the scale (30 px at scale 1.5 is 20) or passed through the native transform when
			// rotated. Dragging right gives a negative delta, so the origin decreases and the map
			// follows the finger; follow mode leaves the origin alone.
			if (touchState == stateDown) {
				float moveX = downX - event.getX();
    			float moveY = downY - event.getY();
			    double scale = getTotalScale();
				if (AppSettings.rotationState!=0  || !AppSettings.twoDRotateLock && AppSettings.mapRotation!=0) {
					double[] _rdx_Array=new double[1];
					double[] _rdx_Arrayy=new double[1];
					JNIOCommon.CsysTransformRestoration2f(moveX,moveY,scale,AppSettings.mapRotation,_rdx_Array,_rdx_Arrayy);
					moveX=(float)_rdx_Array[0];
					moveY=(float)_rdx_Arrayy[0];
				} else {
					moveX = (float)(moveX / scale);
					moveY = (float)(moveY / scale);
				}
				if(!aldadorMapActivity.isFollowMode) {
					panX = panX+moveX;
					panY = panY+moveY;
					MapView mapView = ActivityHolder.mapView;
					mapView.centerX += moveX;
					mapView.centerY += moveY;
				}
				downX =event.getX();
				downY = event.getY();

				if (ActivityHolder.mainActivity != null) {
					double dx = pressX - downX;
					double dy = pressY - downY;
					if (Math.sqrt(dx * dx + dy * dy) > dragThreshold) {
						if(!ViewUtils.isVisible(ActivityHolder.mainActivity.mapBar) || AppSettings.confirmMode==0) {
							ActivityHolder.mainActivity.resetIdObjState();
						}
					}
				}
				clampOrigin();
				ActivityHolder.mapView.clampCenter();
				refreshView();
				MapAccess.sendCommand336();
				return;
			}

			
			// Pinch zoom: the new scale is spacing / zoomStartDist, clamped, and the origin shifts
			// so the content follows the pinch midpoint. With no scale change, a midpoint moved 10
			// px right gives rayDownX = 10 and moves the origin back by 10 / scale, dragging the
			// map with the fingers. pinchOrigin is then re-read so the next move is incremental.
			if (touchState == stateZoom){
			   if (!AppSettings.twoPointZoomLock) {
					zoomCurDist=pinchDistance(event);
					if(zoomCurDist >10.0f){
						double newScale = zoomStartScale = zoomCurDist / zoomStartDist;
						if(newScale > maxScale){
							zoomStartScale = (float) maxScale;
						}
						if(zoomStartScale<minScale){
							zoomStartScale = (float) minScale;
						}
						fillMidpoint(pinchCurrent,event);
						float relZoomScale = (float)(zoomStartScale/AppSettings.mapScale);
						int viewWidthPx = viewWidth;
						int viewHeightPx = viewHeight;
						float viewWidthPxOld = viewWidthPx;
						float viewHeightPxOld = viewHeightPx;
						float centerX = pinchCurrent.x - pinchOrigin.x *relZoomScale+viewWidthPxOld*relZoomScale/2.0f;
						float centerY = pinchCurrent.y - pinchOrigin.y *relZoomScale+viewHeightPxOld*relZoomScale/2.0f;
						PointF pointRayDown=new PointF(centerX,centerY);
						float _rdx,_rdy;
						float rayDownX = (pointRayDown.x - viewWidthPxOld/2.0f)/(relZoomScale);
						float rayDownY = (pointRayDown.y - viewHeightPxOld/2.0f)/(relZoomScale);
						double mapScale=getTotalScale();
						if (!AppSettings.twoDRotateLock && AppSettings.mapRotation!=0 && !AppSettings.mapTrackEnabled) {
							double[] _rdx_Array=new double[1];
							double[] _rdx_Arrayy=new double[1];
							JNIOCommon.CsysTransformRestoration2f(rayDownX,rayDownY,mapScale,AppSettings.mapRotation,_rdx_Array,_rdx_Arrayy);
							_rdx=(float)_rdx_Array[0];
							_rdy=(float)_rdx_Arrayy[0];
						} else {
							_rdx=(float)(rayDownX/mapScale);
			    			_rdy=(float)(rayDownY/mapScale);
						}
						if(!aldadorMapActivity.isFollowMode) {
							panX = panX-_rdx;
							panY = panY-_rdy;
							MapView mapView = ActivityHolder.mapView;
							mapView.centerX -= _rdx;
							mapView.centerY -= _rdy;
							syncView();
						}
						AppSettings.mapScale = zoomStartScale;
						MapAccess.sendCommand336();
						fillMidpoint(pinchOrigin,event);
					}
					activity.refreshMapState();
					activity.refreshOverlays();
			    }
				 
			    // Rotation while pinching: once the fingers have moved 8 px combined, mapRotation
			    // gains the change in finger angle since the last event and is wrapped by 360 when
			    // it passes +360 or -360.
			    if(!AppSettings.twoDRotateLock && !AppSettings.mapTrackEnabled && !JNIOMapSrv.IsBeelineNaviMode()) {
					PointF pt1 = CompatHelper.getPointerPositionCompat(event, 0);
					PointF pt2 = CompatHelper.getPointerPositionCompat(event, 1);
					if (pt1 == null || pt2 == null) return;
					float aX = pt1.x - lastTouch0.x;
					float aY = pt1.y - lastTouch0.y;
					float bX = pt2.x - lastTouch1.x;
					float bY = pt2.y - lastTouch1.y;
					if (Math.sqrt(aX * aX + aY * aY) + Math.sqrt(bX * bX + bY * bY) < 8) {
						return;
					}
					float currentAngle = oFun.getEventAngle(event);
					float rotation = AppSettings.mapRotation + currentAngle - lastAngle;
				    AppSettings.mapRotation = rotation;
					if(rotation>360.0f){
						AppSettings.mapRotation = rotation - 360.0f;
					}
					float curRotation = AppSettings.mapRotation;
					if (curRotation<-360.0f) {
						AppSettings.mapRotation = curRotation + 360.0f;
				    }
					lastAngle=currentAngle;
					ActivityHolder.mainActivity.updateCompass();
		     	}
				refreshView();
			}
			break;
		// Lifting one of two fingers that never moved enough to start a gesture counts as a
		// two-finger tap and zooms out about the center; lifting a finger during a pinch snaps the
		// scale to a whole level.
		case MotionEvent.ACTION_POINTER_UP:
			if(multiTouch && CompatHelper.getPointerCountCompat(event) == 2) {
				touchState = stateNone;
				zoomOutAtCenter();
				multiTouch = false;
				return;
			}

			if(touchState==stateZoom)
			{
				if(!AppSettings.twoPointZoomLock) {
					touchState = stateNone;
				    snapToLevel();
			    }
			}
			AppLog.logInfo(this,"multi screen, up");
			break;
		}
	}
    /**
     * Product of baseScale and mapScale, or 1 when either is not positive, so the divisions that
     * use it never divide by zero or a negative.
     */
    double getTotalScale() {
        if (AppSettings.baseScale > 0 && AppSettings.mapScale > 0 ) {
            return AppSettings.baseScale * AppSettings.mapScale;
        }
        return 1;
    }
	/**
	 * Keeps the origin inside the world, 256 * 2^level pixels wide and, with wrapY, half as tall:
	 * level 4 gives 4096 by 2048.
	 */
	void clampOrigin() {
		if(!JNIOMapSrv.IsUseCustomCoordOrg()) {
			long gridSize = 1L << AppSettings.mapLevel;
			long maxW = 256L * gridSize;
			long maxH = AppSettings.wrapY ? gridSize*128L : maxW;
			if(panX < 0) { panX = 0; }
			if(panY < 0) { panY = 0; }
			if(panX > maxW) { panX = maxW; }
			if(panY > maxH) { panY = maxH; }
		}
	}	
    /**
     * With keepScale the fractional scale is reset first; a target of 0 or the current level only
     * refreshes. Otherwise the level is clamped to 1..max and the origin and map center are
     * doubled per level in or halved per level out, so level 10 to 12 takes panX 1000 to 4000.
     */
    public void setZoomLevel(int newVal, boolean keepScale) {
    	if(AppSettings.splitViewSet.iType == 0) {
			return;
		}
        if(keepScale && newVal!=0) {
            resetScale();
        }
        
        if(newVal == 0 || AppSettings.mapLevel == newVal) {
            activity.refreshMapState();
            return;
        }
        int maxZ = JNIOMapSrv.GetMaxZoomLevel();
        if(newVal > maxZ) { newVal = maxZ; }
        if(newVal < 1) { newVal = 1; }
        for(int z=AppSettings.mapLevel; z<newVal; ++z) {
        	panX *= 2.0;
         	panY *= 2.0;
         	MapView mapView = ActivityHolder.mapView;
         	mapView.centerX *=2.0;
         	mapView.centerY *=2.0;
        }
        for(int z=AppSettings.mapLevel; z>newVal; --z) {
        	panX /= 2.0;
         	panY /= 2.0;
         	MapView mapView = ActivityHolder.mapView;
         	mapView.centerX /=2.0;
         	mapView.centerY /=2.0;
        }
        AppSettings.mapLevel = newVal;
        
        activity.refreshMapState();
        activity.setMapLayerVisible(true);
        
        if(JNIOMapLib.SetTrafficFlag(-1)!=0) {
        	 JNIOMapLib.CleanTmpLayerMap();
        }
        
        syncView();
        
        // zoomDiff -1 turns off the level test, so only tiles of another map type are dropped and
        // tiles of nearby levels stay available as fallbacks.
        invalidateTiles(-1, true);
        activity.mapController.hide();
        activity.refreshOverlays();
        if(AppSettings.refreshOnChange){
			activity.updateLayerButton();
		}
    }
	/**
	 * Clears slots of another map type and, when zoomDiff is zero or more, slots whose level
	 * differs from the current one by at least zoomDiff in either direction; with zoomDiff 2,
	 * levels two or more away are cleared and neighbours are kept.
	 */
	public void invalidateTiles(int zoomDiff, boolean refresh) {
		int nt = tiles.size();
		for (int i = 0; i < nt; i++) {
			Tile tile = (Tile) tiles.get(i);
			int diff = tile.zoomLevel - AppSettings.mapLevel;
			if (tile.mapType != AppSettings.mapType || zoomDiff >= 0 && (diff >= zoomDiff || diff <= -zoomDiff)) {
				tile.loadState = 0;
				tile.requestState = 0;
				tile.bitmap = null;
			}
		}
		if (refresh) {
			refreshView();
		}
	}
	void setMapType(int mapType) {
		AppSettings.mapType = mapType;
	}
	void setActivity(aldadorMapActivity activity) {
		this.activity = activity;
	}
	int getLevel() {
		return AppSettings.mapLevel;
	}
	/**
	 * Size of the axis-aligned box around the map rectangle turned by mapRotation, enlarged by
	 * rotationFactor when it exceeds rotateOn, rounded up to even so the centering offsets are
	 * whole; returns width, height, left, top, or null when there is no rotation. A 400x300 map at
	 * 90 degrees gives a 300x400 box.
	 */
	public int[] getRotationBound() {
		if(AppSettings.rotationState==0 && AppSettings.mapRotation==0) {
			return null;
		}
        int factor = AppSettings.rotationFactor;
        if(factor <= rotateOn) {
        	factor = 1;
        }
        double hw = getMapWidth();
        double hh = getMapHeight();
        double diag = Math.sqrt(hw*hw+hh*hh)*factor;

        double a1 = Math.atan2(hh, hw);
        double a2 = Math.atan2(hw, hh);
        double aRad = Math.toRadians(AppSettings.mapRotation);

        a1 += aRad;
        a2 += aRad;

        double boundW = Math.abs(Math.sin(a2)*diag);
        double tmp = Math.abs(Math.cos(a1)*diag);
        if(boundW < tmp) { boundW = tmp; }
        double boundH = Math.abs(Math.sin(a1)*diag);
        tmp = Math.abs(diag*Math.cos(a2));
        if(boundH < tmp) { boundH = tmp; }
        int[] ret=new int[4];
        ret[0]=JNIOCommon.d2i(boundW);
        int boundHi = JNIOCommon.d2i(boundH);
        ret[1]=boundHi;
        if(ret[0]%2 != 0) { ret[0]++; }
        if(boundHi%2 != 0) { ret[1] = boundHi + 1; }
        ret[2]=(viewWidth-ret[0])/2;
        ret[3]=(viewHeight-ret[1])/2;
        return ret;
    }
	public void resetRotation() {
		AppSettings.mapRotation=0;
		refreshView();
	}
	int getMapType() {
		return AppSettings.mapType;
	}

	/**
	 * View size expressed in map pixels: 1080 px at total scale 1.5 gives 720.
	 */
	int getMapWidth() {
		return (int) (viewWidth / getTotalScale());
	}

	int getMapHeight() {
		return (int) (viewHeight / getTotalScale());
	}

	/**
	 * Each tick adds zoomAnimStep to the rotation while zoomAnimActive and counts down
	 * zoomAnimSteps; when the count hits zero a state of 2 becomes 3, which drawTiles then returns
	 * to 0.
	 */
	public void tickAnimation(){
	    if (AppSettings.zoomAnimSteps>0 && AppSettings.rotationState!=0) {
	      if(AppSettings.zoomAnimActive){
	    	  AppSettings.mapRotation+=AppSettings.zoomAnimStep;  
	      } 
	      if (--AppSettings.zoomAnimSteps==0) {
			if(AppSettings.rotationState==2){
				AppSettings.rotationState=3;
			}
		}

	     postRefresh(); 
	    }
 }
	void postRefresh() {
		postInvalidate();
		ActivityHolder.mapView.postInvalidate();
	}
	/**
	 * Coordinates (0,0) fail zoomAt's positive-coordinate test, so the zoom out happens about the
	 * current center without panning.
	 */
	public void zoomOutAtCenter(){
		clearTapState();
		JNIOMapSrv.StopJump();
		zoomAt(0, 0, false);
	}
	/**
	 * Zooms in about the tapped point unless already at the maximum level; when tracking with a
	 * zoom animation active, and the map bar is hidden or confirm mode is 0, it first turns
	 * rotation off and resets the selected object.
	 */
	public void handleQuickTap(MotionEvent event){
		clearTapState();
		int selObjIdx = AppSettings.currentIndex;
		event.getX();
		event.getY();
		if (AppSettings.rotationState != 0 || (!AppSettings.twoDRotateLock && AppSettings.mapRotation!=0)) { 
			float yRatio = AppSettings.rotationState != 0 ? AppSettings.rotationCenterRatio : 0.5f;
			PointF pt1=new PointF(this.viewWidth/2.0f,this.viewHeight*yRatio);
			VcPoint mapPt=new VcPoint();
			mapPt.x=(int)pt1.x;
			mapPt.y=(int)-pt1.y;
			int[]disX=new int[1];
            int[]disY=new int[1];
            double pixSpan=1;
            JNIOMapSrvFunc.GetMapXyOffsetIn2D(event.getX(),-event.getY(),pixSpan,AppSettings.mapRotation,mapPt,disX,disY);
            disY[0]=-disY[0];
        }
		getTotalScale();
		if (activity != null && AppSettings.mapTrackEnabled && AppSettings.zoomAnimActive
				&& (!ViewUtils.isVisible(ActivityHolder.mainActivity.mapBar) || AppSettings.confirmMode==0)) {
			AppSettings.rotationState = 0;
			ActivityHolder.mainActivity.resetIdObjState();
		}
		int maxLevel = JNIOMapSrv.GetMaxZoomLevel();
		if (AppSettings.mapLevel < maxLevel) {
			zoomAt(event.getX(), event.getY(), true);
	    }
     	JNIOMapSrv.StopJump();
     	
	}
	void setLevel(int level) {
		AppSettings.mapLevel = level;
	}
	/**
	 * Works out the pan that brings the touch point to the center, spread over 10 steps, and the
	 * per-step scale ratio. Zooming in aims for scale 2 (one level, via stepZoom's 1.95 check)
	 * when above 0.9, else back to 1; zooming out aims for 0.5 when below 1.1, else 1. From scale
	 * 1 each step multiplies by 2^(1/10), about 1.072; it returns at once at the maximum or
	 * minimum level.
	 */
	public synchronized void zoomAt(double touchX, double touchY, boolean zoomIn) {

		if(AppSettings.splitViewSet.iType == 0) {
			return;
		}

		double rotationDx = 0;
        double rotationDy = 0;

		if (touchX > 0 && touchY > 0) {
			if (AppSettings.rotationState != 0 || (!AppSettings.twoDRotateLock && AppSettings.mapRotation!=0)) { 
			    float yRatio=0.5f;
				if(AppSettings.rotationState!=0) {
				  yRatio = (AppSettings.rotationCenterRatio);
				}
				PointF pt1=new PointF(this.viewWidth/2.0f,this.viewHeight*yRatio);
				VcPoint mapPt=new VcPoint();
				mapPt.x=(int)pt1.x;
				mapPt.y=(int)-pt1.y;
				int[]disX=new int[1];
                int[]disY=new int[1];
                double pixSpan=1;
                JNIOMapSrvFunc.GetMapXyOffsetIn2D(touchX,-touchY,pixSpan,AppSettings.mapRotation,mapPt,disX,disY);
                disY[0]=-disY[0];
                double centerX = viewWidth/2.0 + disX[0];
                double mapScale = getTotalScale();
                double diffX = viewWidth/2.0 - centerX;
                double diffY = viewHeight/2.0 - (viewHeight*yRatio + disY[0]);
				rotationDx=(diffX) / mapScale;
				rotationDy=(diffY) / mapScale;
					  
            } else {
                    double mapScale = getTotalScale();
                    double diffX = viewWidth/2.0 - touchX;
                    double diffY = viewHeight/2.0 - touchY;
        			double[] rotationDx_=new double[1];
        			double[] rotationDy_=new double[1];
        			JNIOCommon.CsysTransformRestoration2f(diffX,diffY,mapScale,AppSettings.mapRotation,rotationDx_,rotationDy_);
					rotationDx=rotationDx_[0];
					rotationDy=rotationDy_[0];
				}
			}
		      int maxZ = JNIOMapSrv.GetMaxZoomLevel();
              
			  int minmax=oFun.getZoomLimit(activity,AppSettings.mapType);


			  double targetScale = 1;
			  if (zoomIn){
                 if (AppSettings.mapScale > 0.9) { 
                       if (AppSettings.mapLevel >= maxZ){
					       return;
				       }
				   targetScale=2.0;
			    }

			} else {
                 if (AppSettings.mapScale < 1.1) { 
				     if (AppSettings.mapLevel <= minmax){
					      return;
				       }
				  targetScale=0.5;
				} 
			}	 
		    double animSteps =10; 
            double stepScale=targetScale / AppSettings.mapScale;
            double perRatio=Math.pow(stepScale,1.0/animSteps);
		    startZoomAnim(rotationDx/animSteps, rotationDy/animSteps, perRatio, 10);
		}

	/**
	 * onDown returns true so the detector keeps getting the gesture. A fling after a drag starts a
	 * native slide with velocity * 150 / (scale * 500), so 3000 px/s at scale 1 gives 900, and it
	 * runs with unlimited steps until the native slide ends.
	 */
	GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onDown(MotionEvent arg0) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2,float velocityX, float velocityY) {
			if(!moved)
				return true;
			 if (ActivityHolder.mainActivity.mapMode!=IntConstants.modeFly && ActivityHolder.mainActivity.mapMode!=IntConstants.modeSelect
					 && !aldadorMapActivity.isFollowMode) {
				double scale = getTotalScale();
				VcPoint vp = new VcPoint(); 
				double divisor = scale * 500.0;
				vp.x=(int)(velocityX*150.0f/divisor);
				vp.y=(int)(velocityY*150.0f/divisor);
				 
				JNIOCommon.SetSlideMode(1, vp); 
				startSlide(0,0,kindTwo, unlimitedSteps);
			 }
			return true;
		}

		@Override
		public void onLongPress(MotionEvent arg0) {
			clearTapState();
			if (slideMode == 1) {
				return;
			}
			AppLog.logInfo(this,"onLongPress x:" + arg0.getX() + " y:" + arg0.getY() + " event:" + touchState);

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {

			return true;
		}

		@Override
		public void onShowPress(MotionEvent arg0) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {			
			return true;
		}	
	};
    
	long tapTime;
	PointF tapPoint;
	double savedScale;
	boolean dirty = false;	
	private long lastEventTime = 0;
	/**
	 * A double tap records its time and point and enters stateDoubleTap so later move and up
	 * events can choose a scale drag or a quick tap. In area and follow mode with double-tap zoom
	 * on, it instead animates straight to scale 2 in 10 steps, 2^(1/10) per step from scale 1.
	 */
	GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Long press is off only for this dispatch, since onTouchEvent turns it back on after
			// every event.
			gestureDetector.setIsLongpressEnabled(false);
			float x = e.getX();
			float y = e.getY();
			if(AppSettings.enableDoubleTapZoom && ActivityHolder.mainActivity!=null
					&& aldadorMapActivity.isAreaMode && aldadorMapActivity.isFollowMode) {
				double stepRatio=Math.pow((float)(2.0f/AppSettings.mapScale),1.0/10);	
				startZoomAnim(0,0,stepRatio, 10); 
                return true;
			}
			tapTime=System.currentTimeMillis();
			tapPoint=new PointF(x,y);
			touchState=stateDoubleTap;
			return true;
		}
		

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			AppLog.logInfo(this,"onDoubleTapEvent");
			return false;
		}

		// A confirmed single tap clicks the map button when touch and tap actions are on, the
		// touch did not stop a slide, and select mode is off; in select mode it only sets the tap
		// flag.
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			AppLog.logInfo(this,"onSingleTapConfirmed" );
			if(oFun.isTouchEnabled() && AppSettings.tapActionEnabled && slideMode ==0 && !AppSettings.selectMode){
				ActivityHolder.mainActivity.mapButton.performClick();
			}
			if(AppSettings.selectMode) {
				oFun.setSingleTapFlag(true);
			}
			return false;
		}
	};	
	/**
	 * handleTouch runs first, so onDoubleTap, fired on the second down, overrides the stateDown
	 * that handleTouch has just set.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		handleTouch(event);
	    boolean result = gestureDetector.onTouchEvent(event);
		gestureDetector.setIsLongpressEnabled(true);
		return result;
	}	
	/**
	 * The size is stored before updateScreenSize because the map size sent to the native side is
	 * derived from it.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewWidth = w;
		viewHeight = h;
		if(!isInEditMode()) {
			updateScreenSize();
			activity.mapController.updatePosition(0, 0, true);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}
	void updateScreenSize() {
	      JNIOMapLib.SetScreenSize(getMapWidth(),getMapHeight());
	}		
	/**
	 * Nothing is drawn in 3D mode. Otherwise the canvas is scaled by the total scale about the
	 * view center, so one map pixel covers scale screen pixels; during a pinch a further ratio
	 * zoomStartScale / mapScale is applied about the focus. The title and subtitle are drawn
	 * twice, black stroke then white fill, at a 40 px size.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(isInEditMode() || JNIOMapSrv.Is3DMode()) {
			return;
		}
		if (activity != null && activity.mapController != null &&
			ViewUtils.isVisible(activity.mapController.rootView)) {
			activity.mapController.setAnchor(getMapX(), getMapY());
		}
		if(touchState==stateZoom) {
			float totalScale = (float)getTotalScale();
			float scaleRatio = (float)(zoomStartScale / AppSettings.mapScale);
			float focalX = pinchFocus.x;
			float focalY = pinchFocus.y;
			float focusXUi = focalX / totalScale + (viewWidth-getMapWidth()) / 2.0f;
			float focusYUi = focalY / totalScale + (viewHeight-getMapHeight()) / 2.0f;
			canvas.save(); 
			if(AppSettings.rotationState!=0 &&!AppSettings.noRotationCenter){
                canvas.scale(totalScale,totalScale, viewWidth/2.0f, viewHeight*AppSettings.rotationCenterRatio);
			} else {
			   canvas.scale(totalScale,totalScale, viewWidth/2.0f, viewHeight/2.0f);
			}
			canvas.scale( scaleRatio,scaleRatio, focusXUi, focusYUi ); 
			drawContent(canvas);
			canvas.restore();			
		}else {
		   float mapScale = (float)getTotalScale();
		   canvas.save();
		   canvas.scale(mapScale, mapScale, viewWidth/2.0f, viewHeight/2.0f);
		   drawContent(canvas);
		   canvas.restore();
		}
        strokePaint.setColor(Color.BLACK);
        strokePaint.setTextSize(40);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5);
        strokePaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setTextSize(40);
        fillPaint.setAntiAlias(true);
        if(titleText!=null){
        	float margin = 0.0f;
            strokePaint.measureText(titleText);
            float txtH = (int)strokePaint.getTextSize();
            canvas.drawText(titleText, margin, txtH, strokePaint);
            canvas.drawText(titleText, margin, txtH, fillPaint);
            if(subtitleText!=null) {
                canvas.drawText(subtitleText, margin, txtH*2.5f, strokePaint);
                canvas.drawText(subtitleText, margin, txtH*2.5f, fillPaint);
            }

        }
        // When IsVip reports false, a watermark string is tiled over the view: columns are the
        // view width over the text width, spaced by text width plus 30 px, and rows are the view
        // height over 1.5 text heights, starting below the subtitle line.
        if(!JNIOMapSrv.IsVip()) { 
        	final String vipWatermark = LangUtil.getString("\u9700\u8981VIP");
         	float txtWidth = strokePaint.measureText(vipWatermark); 
        	int sturePerW=(int)(getWidth()/txtWidth);
        	int mapTxtH = 30;
        	float txtH = strokePaint.getTextSize();
            int mapTxtV=(int)(getHeight()/(txtH*1.5f));
            for(int i=0;i<mapTxtV;i++){
            	float lineY = (i+1)*txtH*1.5f + txtH*2.5f;
            	for(int j=0;j<sturePerW;j++){
            		float lineX = j*txtWidth + j*mapTxtH;
            		canvas.drawText(vipWatermark, lineX, lineY, strokePaint);
            		canvas.drawText(vipWatermark, lineX, lineY, fillPaint);
            	}
            }
        }

	}
	/**
	 * Clamps this view's origin and the main map view's center together, keeping them consistent
	 * after each move.
	 */
	void syncView() {
			clampOrigin();
			ActivityHolder.mapView.clampCenter();
	}
	/**
	 * The double origin is truncated toward zero, which all tile arithmetic uses.
	 */
	long getMapX() {
		return (long) panX;
	}
	long getMapY() {
		return (long) panY;
	}
}
