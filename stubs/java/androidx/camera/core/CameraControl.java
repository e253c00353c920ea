// Stand-in for CameraX (androidx.camera:camera-core, -lifecycle, -view), which no registry here
// serves. There is no camera device: the camera cannot focus; a picture is the frame fed to it.
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public interface CameraControl {
	ListenableFuture<Void> setZoomRatio(float ratio);

	ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action);
}
