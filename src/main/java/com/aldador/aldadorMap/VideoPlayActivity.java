/*
 * Plays a local video file with Media3 ExoPlayer: onCreate reads the path from the intent extras,
 * binds a new player to the layout's PlayerView, queues the file and starts it once prepared.
 * Touches on the player view change the window's fullscreen flag and background colour through
 * setFullscreen. On non-pad devices the system bars are hidden, and onDestroy releases the player.
 */
package com.aldador.aldadorMap;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import java.io.File;

public class VideoPlayActivity extends ImmersiveBaseActivity implements View.OnClickListener, View.OnTouchListener {
	public String videoPath;//视频文件本地路径
	ExoPlayer player;
	PlayerView playerView;
	LinearLayout backgroundLayout;
	/**
	 * 初始化 bundle 中的数据
	 */
	boolean initBundleData() {
 		Bundle bundle = getIntent().getExtras();
		if( bundle == null ) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		this.videoPath = bundle.getString("strPath");
 		return true;
	}

	/**
	 * 点击相关控件回调
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without extras the activity ends before any view or player exists, so backgroundLayout
		// stays null.
		if(false == this.initBundleData()) {
			finish();
			return;
		}

		setContentView(ResourceIds3.layoutVideoPlay);

		Uri uri = Uri.fromFile(new File(videoPath));
        playerView = findViewById(ViewIds.playerView);
        backgroundLayout = findViewById(ViewIds.layoutBackground);
        player = new ExoPlayer.Builder(this).build();
		playerView.setPlayer(player);
		MediaItem mediaItem = MediaItem.fromUri(uri);
		// A start position of 0 ms makes playback begin at the start of the file.
		player.setMediaItem(mediaItem,0L);
        playerView.setOnTouchListener(this);
		// Because this is set before prepare, playback starts as soon as the player is ready, with
		// no tap.
		player.setPlayWhenReady(true);
		playerView.hideController();
		player.prepare();
		setFullscreen(false);
		if(!AppSettings.isPad){
		Window window = getWindow();
		// 1. 把内容延伸到状态栏 / Notch 区域（避免默认缩进）
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			window.setDecorFitsSystemWindows(false);

			// 2. 隐藏状态栏 & 导航栏
			final WindowInsetsController ctrl = window.getInsetsController();
			if (ctrl != null) {
				ctrl.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
				ctrl.setSystemBarsBehavior(
						WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);   // 滑动临时显示
			}
		}
		// 3. 传统方式的全屏，在所有版本上都可用
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 4. 让导航栏也覆盖内容
		window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (player != null) {
			player.release();
		}
		// setFullscreen dereferences backgroundLayout, which is null when onCreate finished early.
		if (backgroundLayout != null) {
			setFullscreen(false);
		}
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if(view==playerView){
			// The argument is true when the controller is not hidden on touch or is not fully
			// visible.
			setFullscreen(!playerView.getControllerHideOnTouch() || !playerView.isControllerFullyVisible());
		}
		// Returning false leaves the touch to PlayerView, so it still shows or hides its
		// controller.
		return false;
	}
	void setFullscreen(boolean fullscreen){

        // Passing true clears FLAG_FULLSCREEN and paints the background white, and passing false
        // sets the flag and paints it black.
        if(fullscreen){
            getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            backgroundLayout.setBackgroundColor(android.graphics.Color.WHITE);
        }else{
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            backgroundLayout.setBackgroundColor(android.graphics.Color.BLACK);
        }
	}
}
