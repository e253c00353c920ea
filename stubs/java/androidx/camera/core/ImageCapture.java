// Stand-in for CameraX (androidx.camera:camera-core, -lifecycle, -view), which no registry here
// serves. There is no camera device: binding gives a camera that cannot focus or take pictures.
package androidx.camera.core;

import android.location.Location;

import java.io.File;
import java.util.concurrent.Executor;

public class ImageCapture extends UseCase {
	private ImageCapture() {
	}

	/** Reports on the executor that no picture can be taken. */
	public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
		executor.execute(() -> callback.onError(new ImageCaptureException("No camera to take a picture with")));
	}

	public interface OnImageSavedCallback {
		void onImageSaved(OutputFileResults output);

		void onError(ImageCaptureException exception);
	}

	/** Where a saved picture went. */
	public static class OutputFileResults {
	}

	/** Facts stored with a picture. */
	public static class Metadata {
		public void setLocation(Location location) {
		}
	}

	public static class OutputFileOptions {
		private OutputFileOptions() {
		}

		public static class Builder {
			public Builder(File file) {
			}

			public Builder setMetadata(Metadata metadata) {
				return this;
			}

			public OutputFileOptions build() {
				return new OutputFileOptions();
			}
		}
	}

	public static class Builder {
		public Builder setTargetAspectRatio(int aspectRatio) {
			return this;
		}

		public Builder setTargetRotation(int rotation) {
			return this;
		}

		public ImageCapture build() {
			return new ImageCapture();
		}
	}
}
