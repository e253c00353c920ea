/*
 * GLSurfaceView renderer that initializes native 3D drawing once on the first frame, on the GL
 * thread. After that, each frame draws the 3D CAD window through JNIOMapSrv whenever native 3D
 * mode is on. Surface creation only turns off dithering, and size changes are not handled here.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MapGlRenderer implements GLSurfaceView.Renderer {
    Activity activity;

    public MapGlRenderer(Activity a) {
        activity = a;
    }

    private final float[] mvpMatrix = new float[16];

    @Override
    public void onDrawFrame(GL10 gl) {
        //调用初始化3D接口
        if(!AppSettings.stDrawInited)
        {
            if(!JNIOCommon.InitStDraw())
            {
                JNIOCommon.SetCadDraw3dMode(false);
            }
            else
            {
                //设置码点屏幕大小
                if(CadTool3DView.viewWidth != 0 && CadTool3DView.viewHeight != 0)
                {
                    JNIOCommon.ResetCadToolSize(CadTool3DView.viewWidth, CadTool3DView.viewHeight, CadTool3DView.viewLeft, CadTool3DView.viewRight, CadTool3DView.viewTop, CadTool3DView.viewBottom);
                }
            }
            AppSettings.stDrawInited = true;
        }
        if(JNIOCommon.GetCadDraw3dMode())
        {
            // Always true once the block above has run; the draw itself depends on the native 3D
            // mode flag.
            if(AppSettings.stDrawInited)
            {
                JNIOMapSrv.Draw3dCadWnd();
            }
        }
    }


    @Override
    public void onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig Config) {
        DebugLog.logInfoObject(this, "onSurfaceCreated");
        gl.glDisable(GL10.GL_DITHER); // disable dithering
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {

    }

}
