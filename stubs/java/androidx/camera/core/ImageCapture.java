// Stand-in for CameraX (androidx.camera:camera-core, -lifecycle, -view), which no registry here
// serves. There is no camera device: the camera cannot focus; a picture is the frame fed to it.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.location.Location;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

public class ImageCapture extends UseCase {
	/** What the lens sees; null while nothing is in front of it. */
	public static Bitmap frame;

	private ImageCapture() {
	}

	/** Saves the frame to the file asked for and reports it on the executor; an error without a frame. */
	public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
		Bitmap shot = frame;
		if (shot == null) {
			executor.execute(() -> callback.onError(new ImageCaptureException("No frame to take a picture of")));
			return;
		}
		try (FileOutputStream out = new FileOutputStream(options.file)) {
			shot.compress(Bitmap.CompressFormat.JPEG, 95, out);
		} catch (IOException e) {
			executor.execute(() -> callback.onError(new ImageCaptureException(e.getMessage())));
			return;
		}
		executor.execute(() -> callback.onImageSaved(new OutputFileResults()));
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
		final File file;

		private OutputFileOptions(File file) {
			this.file = file;
		}

		public static class Builder {
			private final File file;

			public Builder(File file) {
				this.file = file;
			}

			public Builder setMetadata(Metadata metadata) {
				return this;
			}

			public OutputFileOptions build() {
				return new OutputFileOptions(file);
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
