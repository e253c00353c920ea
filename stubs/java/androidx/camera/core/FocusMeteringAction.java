// Stand-in for CameraX (androidx.camera:camera-core, -lifecycle, -view), which no registry here
// serves. There is no camera device: the camera cannot focus; a picture is the frame fed to it.
package androidx.camera.core;

import java.util.concurrent.TimeUnit;

public class FocusMeteringAction {
	public static final int FLAG_AF = 1;

	private FocusMeteringAction() {
	}

	public static class Builder {
		public Builder(MeteringPoint point, int flags) {
		}

		public Builder setAutoCancelDuration(long duration, TimeUnit unit) {
			return this;
		}

		public FocusMeteringAction build() {
			return new FocusMeteringAction();
		}
	}
}
