/*
 * Shows the camera preview behind a compass dial with heading, rotation and tilt readouts. The
 * SurfaceHolder callbacks own the camera: surfaceCreated opens it and starts the preview,
 * surfaceChanged runs one autofocus and then reapplies parameters, and surfaceDestroyed releases
 * it. The public updateOrientation takes bearing, pitch, roll and a dial angle, and shifts them by
 * displayRotation quarter turns; displayRotation is refreshed in onCreate and on configuration
 * changes. The activity registers itself in ActivityHolder from onCreate until onDestroy, and the
 * rotate button turns the dial and both buttons in 90° steps.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.RotationImageView;
import com.aldador.aldadorLib.LangUtil;

import java.io.IOException;

public class PitchAndRollActivity extends Activity implements View.OnClickListener,SurfaceHolder.Callback
{	
	LinearLayout layoutDial;
	Button buttonRotate,buttonClose;
	TextView headingText,rotationText,tiltText;
	SurfaceView surfaceView;
	RotationImageView compassImage;
	public SurfaceHolder surfaceHolder;
	private Camera camera;
	private Camera.Parameters cameraParams;
	/**
	 * Cumulative angle for the dial and buttons. It grows by 90 on each tap and is never wrapped,
	 * so four taps give 360.
	 */
	int rotationDegrees = 0;
	String[] directionNames = {LangUtil.translate("北"),LangUtil.translate("东北"),LangUtil.translate("东"),LangUtil.translate("东南"),
		LangUtil.translate("南"),LangUtil.translate("西南"),LangUtil.translate("西"),LangUtil.translate("西北")};
	/**
	 * Multiplied by 90 in updateOrientation, so the value 4 adds 360°.
	 */
	int displayRotation = 0; //0=0°,1=90°,2=180°,3=270°,4=其他

	/**
	 * Combines the mount angle of camera id 0 with the display rotation. For example, a back
	 * camera with orientation 90 on a ROTATION_90 display gives (90 - 90 + 360) % 360 = 0.
	 */
	private void updateCameraOrientation() {
		if (camera == null) return;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
			case android.view.Surface.ROTATION_0: degrees = 0; break;
			case android.view.Surface.ROTATION_90: degrees = 90; break;
			case android.view.Surface.ROTATION_180: degrees = 180; break;
			case android.view.Surface.ROTATION_270: degrees = 270; break;
		}
		
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			// Mirrors the angle for a front camera. With orientation 270 and degrees 0, the first
			// step gives 270 and this step gives 90.
			result = (360 - result) % 360; 
		} else {
			// Adding 360 keeps the operand non-negative before the modulo.
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}

	/**
	 * Start and end angles are equal, so the view jumps straight to an absolute angle rather than
	 * adding to the previous one. setFillAfter keeps that angle after the 100 ms animation ends.
	 */
	public void rotateView(View v,float degrees) { 
		Animation anim = new RotateAnimation(degrees, degrees, v.getWidth()/2.0f, v.getHeight()/2.0f);
		anim.setFillAfter(true);
		anim.setDuration(100);
		anim.setRepeatCount(0);
		anim.setInterpolator(new AnticipateInterpolator());
		v.startAnimation(anim);
	}

	void updateDisplayRotation() {
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		if (rotation == android.view.Surface.ROTATION_0) {
			displayRotation = 0;
		} else if (rotation == android.view.Surface.ROTATION_90) {
			displayRotation = 1;
		} else if (rotation == android.view.Surface.ROTATION_180) {
			displayRotation = 2;
		} else if (rotation == android.view.Surface.ROTATION_270) {
			displayRotation = 3;
		} else {
			displayRotation = 4;
		}
	}

	public void updateOrientation(double bearing,double pitch,double roll,float orientation){
		// With bearing 350 and displayRotation 1, heading becomes 440. The text shows this
		// unwrapped value.
		double heading = bearing + displayRotation * 90;
		orientation += displayRotation * 90;
		// Adding 22.5 centres each 45° sector on its direction name. For heading 440: 462.5 / 45 =
		// 10.27, truncated to 10, and 10 % 8 = 2, which is the third name.
		int index = (int)((heading + 22.5) / 45.0) % 8;
		// A negative heading can leave a negative remainder, so this folds it back into 0..7 for
		// the array index.
		if (index < 0) index += 8;
		UiHelper.setTextIfChanged(headingText,LangUtil.format("[%s]%s %.0f%s", LangUtil.translate("手机朝向"), directionNames[index], heading, "°"));
		UiHelper.setTextIfChanged(rotationText,LangUtil.format("%s: %.1f°", LangUtil.translate("旋转角度"), pitch));
		UiHelper.setTextIfChanged(tiltText,LangUtil.format("%s: %.1f°", LangUtil.translate("倾斜角度"), roll));
		// Turns the dial by the negated angle so it counters the device's turn.
		rotateView(compassImage, -orientation);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UiHelper.handleActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if(v == buttonRotate){
			rotationDegrees += 90;
			rotateView(buttonRotate, rotationDegrees);
			rotateView(layoutDial, rotationDegrees);
			rotateView(buttonClose, rotationDegrees);
		}else if(v == buttonClose){
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Runs only for configuration changes the activity handles itself. It refreshes both the
		// camera angle and the heading offset.
		updateCameraOrientation();
		updateDisplayRotation();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.LW2_PITCHANDROLLACTIVITY);

		Window window = this.getWindow();                   
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		if ( !AppSettings.isPad ) {
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);	//内容延伸到状态栏下方
		}	

		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); 
		// The status bar colour is set only below API level 35.
		if( Build.VERSION.SDK_INT < 35){
			window.setStatusBarColor(Color.TRANSPARENT);
		}
		
		// Set before any call to updateOrientation can use it.
		updateDisplayRotation();
		layoutDial = (LinearLayout)findViewById(ViewIds.pr_Dial);
		buttonRotate = (Button)findViewById(ViewIds.ptRotate);
		buttonClose = (Button)findViewById(ViewIds.pr_Close);
		headingText = (TextView)findViewById(ViewIds.pr_Heading);
		tiltText = (TextView)findViewById(ViewIds.ptTilt);
		rotationText = (TextView)findViewById(ViewIds.ptRotation);
		surfaceView = (SurfaceView)findViewById(ViewIds.pr_Surface);
		compassImage = (RotationImageView)findViewById(ViewIds.pr_CImage);
		
		buttonRotate.setOnClickListener(this);
		buttonClose.setOnClickListener(this);
		surfaceHolder = surfaceView.getHolder();  
		surfaceHolder.addCallback(this);  
		// Cleared again in onDestroy so no stale activity is referenced.
		ActivityHolder.pitchAndRollActivity = this;
		UiHelper.setTextIfChanged(buttonRotate,LangUtil.translate("旋转"));
		UiHelper.setTextIfChanged(buttonClose,LangUtil.translate("关闭"));
	}
	
	@Override
	protected void onDestroy() {
		ActivityHolder.pitchAndRollActivity = null;
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void surfaceChanged(SurfaceHolder sh,int i,int j,int k) {
		// Camera is null when opening failed or the surface was destroyed.
		if (camera == null) return;
		camera.autoFocus(new Camera.AutoFocusCallback()  {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				// Parameters are changed only after a successful focus. Continuous-picture focus
				// is used only if the device lists it. The outer camera field is used because the
				// callback parameter shadows it.
				if (success) {						
					cameraParams = PitchAndRollActivity.this.camera.getParameters();
					cameraParams.setPictureFormat(ImageFormat.JPEG);
					if (cameraParams.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
						cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					}
					PitchAndRollActivity.this.camera.setParameters(cameraParams);
					PitchAndRollActivity.this.camera.startPreview();
					// Ends the one-shot autofocus once continuous focus is set.
					PitchAndRollActivity.this.camera.cancelAutoFocus();
				}
			}});
	}

	@Override
	public void surfaceCreated(SurfaceHolder sh) {
		/* monitor the phone camera,and display on the surfaceview */
		try {
			// Any IOException or RuntimeException from opening or attaching the camera shows a
			// message instead of crashing. The field may then still hold an opened camera.
			camera = Camera.open();
			updateCameraOrientation();
		    camera.setPreviewDisplay(sh);  
		    camera.startPreview();
		} catch (IOException | RuntimeException e) {
			oFun.showMessage(this, LangUtil.translate("未知错误"));
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder sh) {
		// Guards against the case where surfaceCreated never obtained a camera.
		if ( camera != null ) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
