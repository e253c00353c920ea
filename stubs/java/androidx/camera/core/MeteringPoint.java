// Stand-in for CameraX (androidx.camera:camera-core, -lifecycle, -view), which no registry here
// serves. There is no camera device: binding gives a camera that cannot focus or take pictures.
package androidx.camera.core;

/** A point of the preview to focus on. */
public class MeteringPoint {
	MeteringPoint() {
	}
}
