// Stand-in for CameraX (androidx.camera:camera-core, -lifecycle, -view), which no registry here
// serves. There is no camera device: the camera cannot focus; a picture is the frame fed to it.
package androidx.camera.core;

public class SurfaceOrientedMeteringPointFactory {
	public SurfaceOrientedMeteringPointFactory(float width, float height) {
	}

	public MeteringPoint createPoint(float x, float y) {
		return new MeteringPoint();
	}
}
