// Stand-in for CameraX (androidx.camera:camera-core, -lifecycle, -view), which no registry here
// serves. There is no camera device: the camera cannot focus; a picture is the frame fed to it.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public class ProcessCameraProvider {
	private ProcessCameraProvider() {
	}

	public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
		return Futures.immediateFuture(new ProcessCameraProvider());
	}

	public void unbindAll() {
	}

	/** A camera whose zoom state is unknown and whose focusing fails. */
	public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
		LiveData<ZoomState> zoomState = new MutableLiveData<>();
		CameraControl control = new CameraControl() {
			@Override
			public ListenableFuture<Void> setZoomRatio(float ratio) {
				return Futures.immediateVoidFuture();
			}

			@Override
			public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
				return Futures.immediateFailedFuture(new IllegalStateException("No camera to focus"));
			}
		};
		CameraInfo info = () -> zoomState;
		return new Camera() {
			@Override
			public CameraControl getCameraControl() {
				return control;
			}

			@Override
			public CameraInfo getCameraInfo() {
				return info;
			}
		};
	}
}
