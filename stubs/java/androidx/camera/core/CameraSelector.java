// Stand-in for CameraX (androidx.camera:camera-core, -lifecycle, -view), which no registry here
// serves. There is no camera device: the camera cannot focus; a picture is the frame fed to it.
package androidx.camera.core;

public class CameraSelector {
	public static final int LENS_FACING_FRONT = 0;
	public static final int LENS_FACING_BACK = 1;

	private CameraSelector() {
	}

	public static class Builder {
		public Builder requireLensFacing(int lensFacing) {
			return this;
		}

		public CameraSelector build() {
			return new CameraSelector();
		}
	}
}
