/*
 * Renders the 3D map on a GLSurfaceView by calling into the native JNIOm3d and JNIOMapSrv layers.
 * The one-element center and level arrays act as in/out values: the native draw call may move
 * them, and drawFrame compares them with a snapshot to pass center and level changes back to the
 * map service. onSurfaceCreated sets up GL state and then opens the native device.
 * onSurfaceChanged sizes the viewport and, on the first size change only, starts the opening
 * camera move. Once paused, every GL callback does nothing, and pause closes the device.
 */
package com.aldador.aldadorMap;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Map3dRenderer implements GLSurfaceView.Renderer{
    
	/**
	 * One-element arrays so native calls can write the new center and level back into them.
	 */
	long[] centerX = new long[1];
	long[] centerY = new long[1];
	int[] level = new int[1];//级别
    int mapType = 0;
    public boolean paused = false;//3D是否暂停
    
    public boolean redraw = false;
    /**
     * Volatile because it is read and cleared on the GL thread; it makes the opening camera setup
     * run only once.
     */
    public volatile boolean firstSizeChange = true;
    public boolean firstFrame = true;
    
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Changes by one per frame in onDrawFrame to follow the measured draw time, and never drops
     * below 8.
     */
    private long frameIntervalMs = 20;//毫秒
    
    /**
     * Closes the native device in the reverse order that initDevice opens it, in-thread part
     * first.
     */
    public static void closeDevice(){
    	JNIOm3d.Close3dDeviceInThread(false);
    	JNIOm3d.Close3dDevice(false);
    }
    
    public static void initDevice(){
    	JNIOm3d.Init3dDevice();
    	JNIOm3d.Init3dDeviceInThread();
    }
    
    /**
     * 设置视角俯仰角
     */
    public void setAngleX(double fAngle)
    {
    	JNIOm3d.ChangeAngleX(fAngle);
    }
    
    /**
     * 设置视角方位角
     */
    public void setAngleZ(double fAngle)
    {
    	// The azimuth change passes the current center, level and map type, unlike the pitch
    	// change in setAngleX.
    	JNIOm3d.ChangeAngleZ(centerX[0], centerY[0], level[0], mapType, fAngle);
    }
    
	int getEyeZ() {
		return JNIOMapSrv.Get3dEyezMiter(centerX[0], centerY[0], level[0],
				mapType);
	}
    
	public LatLng screenToMapPoint(float x, float y) {
		return screenPointToMapPoint(new PointF(x, y));
	}

	/**
	 * Screen coordinates are cut to ints. A failed native lookup gives null, and the zoom output
	 * is thrown away.
	 */
	public LatLng screenPointToMapPoint(PointF point) {
		double[] dLatOut = new double[1];
		double[] dLngOut = new double[1];
		double[] dZoomOut = new double[1];

		if (!JNIOm3d.GetXyzFromScreenCoord((int) point.x, (int) point.y,
				level[0], mapType, dLatOut, dLngOut, dZoomOut)) {
			return null;
		}
		return new LatLng(dLatOut[0], dLngOut[0]);
	}

	/**
	 * Repeated calls do nothing, so the device is closed only once per pause.
	 */
	public void pause() {
		if (paused) {
			return;
		}
		paused = true;
		closeDevice();
	}

	public long getFrameIntervalMs() {
		return frameIntervalMs;
	}
	
	void drawFrame(GL10 gl){
        if (paused) {
            return;
        }
        // Cleared before drawing so the check below can see whether the native draw asked for
        // another frame.
        redraw = false;
        
        long tickOrig = JNIOSysDep.GetTickCount1000();
		JNIOm3d.AdjustRvEye();
        // The center and level are snapshotted under the 3D lock so the native draw's changes can
        // be found by comparing them after the call.
        JNIOm3d.Lock3d(true);
        long lcx = centerX[0];
        long lcy = centerY[0];
        int lLevel = level[0];
        JNIOMapSrv.MakeDownItemListAndDraw(centerX, centerY, level, mapType, false);
        int zLevel = level[0];
        // A center moved by the draw is pushed back to the map service and announced before the
        // lock is released.
        if(lcx != centerX[0] || lcy != centerY[0] ){
            JNIOMapSrv.SetScreenCenter(centerX[0], centerY[0]);
            MapAccess.sendCommand336();
        }
        
        JNIOm3d.UnLock3d(true);
        
        // A level change is handled after unlocking, sending command 333 and storing the new level
        // with the map type.
        if(lLevel != zLevel){
            MapAccess.sendCommand333();
            JNIOMapSrv.SetMapTypeAndLevel(mapType, zLevel);
        }
        
        long tSRet = JNIOSysDep.GetTickCount1000();
        long tMRet = 0;
        if (!redraw) {
        	tMRet = JNIOSysDep.GetTickCount1000();
        }
        long tDraw = tSRet - tickOrig;
        if (0 != tMRet) {
        	tMRet -= tSRet;
        }
        LangUtil.discard(AppUtil.getThreadId(), tDraw, tMRet);
        // Sends commands 338 and 337 once, after the first frame is drawn.
        if (firstFrame) {
            firstFrame = false;
            MapAccess.sendCommand338(true);
            MapAccess.sendCommand337();
		}
	}
    
    @Override
    public void onDrawFrame(GL10 gl)
    {
		long tStart = JNIOSysDep.GetTickCount1000();
    	drawFrame(gl);
		long tRp = JNIOSysDep.GetTickCount1000() - tStart;
		long frameInterval = frameIntervalMs;
		// The draw time is measured with the same tick counter and compared with the interval
		// times 1000. With 20 as the interval, a 25000-tick frame raises it to 21 and a 15000-tick
		// frame lowers it to 19, and 8 is the lowest it can go.
		if (tRp > frameInterval * 1000) {
			frameInterval++;
		} else if (tRp < frameInterval * 1000) {
			frameInterval--;
		}
		if (frameInterval < 8) {
			frameInterval = 8;
		}
		frameIntervalMs = frameInterval;
    }
    
    @Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
    	if (paused) {
			return;
		}
    	JNIOm3d.SetViewPortSize(width, height);
        // Only the first size change sets the eye height and starts the opening move chosen by
        // start3dMode.
        if (firstSizeChange) {
        	firstSizeChange = false;
        	JNIOm3d.Set3dEyeZ(0, 1.0, centerX, centerY, level[0], mapType);
        	if (AppUtils.mainActivity.glSurfaceView != null) {
        		switch (aldadorMapActivity.start3dMode) {
				case 1:{
					// Mode 1 restores the last saved 3D view, or a fixed default view when none is
					// stored, and slides to it from this renderer's center.
					VcMapObj3DView lastView = JNIOMapSrv.DbGetLast3DView();
					Map3dRenderer c = AppUtils.mainActivity.glSurfaceView.renderer;
					if (c != null) {
						if (lastView == null) {
							lastView = new VcMapObj3DView();
							lastView.iEyeToView = 1500000;
							lastView.dViewLng = 106.16970f;
							lastView.dViewLat = 35.46120f;
						}
						JNIOm3d.SetStart3DMoveSlide(c.centerX[0], c.centerY[0], AppUtils.mainActivity.getMapWidth(),
								AppUtils.mainActivity.getMapHeight(),
								JNIOMapSrv.GetOm3dMoverSlideUs());
						JNIOm3d.MoveToOm3dView(c.centerX[0], c.centerY[0], c.level[0], c.mapType, lastView);
					}
				}break;
				case 2:{
					// Mode 2 runs only when a move slide is pending. It slides from the main map's
					// position and clears the flag, so it happens once.
					if (!AppSettings.pendingMoveSlide) {
						break;
					}
					JNIOm3d.SetStart3DMoveSlide(AppUtils.mainActivity.getMapX(), AppUtils.mainActivity.getMapY(),
							AppUtils.mainActivity.getMapWidth(),
							AppUtils.mainActivity.getMapHeight(),
							1000);
					AppSettings.pendingMoveSlide = false;
				}break;
				}
        	}
    	}
    }
    
    /**
     * 当地图第一次被创建或者view丢失时重新被创建时，该方法被调用。
     */
    @Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	if (paused) {
			return;
		}
        AppLog.logInfoObject(this, "onSurfaceCreated");
        
        // 启用深度测试
        GLES20.glEnable(GL10.GL_DEPTH_TEST);

        // 设置深度测试方法
        GLES20.glDepthFunc(GL10.GL_LEQUAL);

        // 启用深度写入
        GLES20.glDepthMask(true);
        
        // The alpha blend factors are set only in full 3D mode.
        if (JNIOMapSrv.Is3DFullMode()) {
            //设置源纹理和目的纹理的混合系数
            GLES20.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
    	GLES20.glEnable(GL10.GL_STENCIL_TEST);
        // The native device is opened only after the GL depth and stencil state has been set.
        initDevice();
	}
    

}
