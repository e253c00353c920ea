package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The CAD tool's 3D view: a GL surface drawn by MapGlRenderer, redrawn on request. Its size and
 * bounds are kept in static fields, which the renderer hands to the native CAD drawing once it is
 * set up, and which the argument import screen reads.
 */
public class CadTool3DView extends GLSurfaceView {
	static int viewWidth;
	static int viewHeight;
	static int viewLeft;
	static int viewRight;
	static int viewTop;
	static int viewBottom;

	private boolean rendererSet = false;

	public CadTool3DView(Context context) {
		super(context);
	}

	public CadTool3DView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Binds the renderer once; later calls change nothing.
	 */
	public void setContext(Activity activity) {
		if (rendererSet)
			return;
		rendererSet = true;
		setRenderer(new MapGlRenderer(activity));
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		viewLeft = getLeft();
		viewRight = getRight();
		viewTop = getTop();
		viewBottom = getBottom();
		if (!rendererSet)
			return;
		final int l = viewLeft, r = viewRight, t = viewTop, b = viewBottom;
		// Before the renderer's first frame the native drawing is not set up yet; that frame
		// passes the size itself.
		queueEvent(() -> {
			if (AppSettings.stDrawInited)
				JNIOCommon.ResetCadToolSize(w, h, l, r, t, b);
		});
		requestRender();
	}
}
