// Stand-in for the Huawei scan kit's live camera scanning view. There is no camera here: the
// view stays empty and finds no code, so its result callback is never called.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

public class RemoteView extends FrameLayout {
	private boolean lightOn;

	RemoteView(Activity activity) {
		super(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void setOnResultCallback(OnResultCallback callback) {
	}

	public void setOnLightVisibleCallback(OnLightVisibleCallBack callback) {
	}

	public void pauseContinuouslyScan() {
	}

	public void resumeContinuouslyScan() {
	}

	/** Whether the torch is on. */
	public boolean getLightStatus() {
		return lightOn;
	}

	public void switchLight() {
		lightOn = !lightOn;
	}

	public static class Builder {
		private Activity activity;

		public Builder setContext(Activity activity) {
			this.activity = activity;
			return this;
		}

		public Builder setBoundingBox(Rect rect) {
			return this;
		}

		public Builder setContinuouslyScan(boolean continuously) {
			return this;
		}

		public Builder setFormat(int type, int... otherTypes) {
			return this;
		}

		public RemoteView build() {
			return new RemoteView(activity);
		}
	}
}
