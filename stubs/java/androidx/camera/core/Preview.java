// Stand-in for CameraX (androidx.camera:camera-core, -lifecycle, -view), which no registry here
// serves. There is no camera device: the camera cannot focus; a picture is the frame fed to it.
package androidx.camera.core;

public class Preview extends UseCase {
	private Preview() {
	}

	public void setSurfaceProvider(SurfaceProvider provider) {
	}

	/** What shows the preview's frames. */
	public interface SurfaceProvider {
	}

	public static class Builder {
		public Builder setTargetAspectRatio(int aspectRatio) {
			return this;
		}

		public Builder setTargetRotation(int rotation) {
			return this;
		}

		public Preview build() {
			return new Preview();
		}
	}
}
