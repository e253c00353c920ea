// Stand-in for media3's player view (androidx.media3:media3-ui), which no registry here serves:
// a surface that shows the player's video. It has no playback controls; a touch shows or hides
// where they would be, as the real view's controller does.
package androidx.media3.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.media3.exoplayer.ExoPlayer;

public class PlayerView extends FrameLayout implements SurfaceHolder.Callback {
	private final SurfaceView surfaceView;
	private ExoPlayer player;
	/** The surface to show video on, while it exists. */
	private SurfaceHolder surface;
	private boolean controllerVisible;

	public PlayerView(Context context) {
		this(context, null);
	}

	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		surfaceView = new SurfaceView(context);
		addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		surfaceView.getHolder().addCallback(this);
	}

	public void setPlayer(ExoPlayer player) {
		this.player = player;
		if (player != null && surface != null) {
			player.setVideoSurfaceHolder(surface);
		}
	}

	public void hideController() {
		controllerVisible = false;
	}

	public boolean isControllerFullyVisible() {
		return controllerVisible;
	}

	public boolean getControllerHideOnTouch() {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			controllerVisible = !controllerVisible;
		}
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surface = holder;
		if (player != null) {
			player.setVideoSurfaceHolder(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surface = null;
		if (player != null) {
			player.setVideoSurfaceHolder(null);
		}
	}
}
