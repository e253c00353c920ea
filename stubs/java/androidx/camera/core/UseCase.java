// Stand-in for CameraX (androidx.camera:camera-core, -lifecycle, -view), which no registry here
// serves. There is no camera device: binding gives a camera that cannot focus or take pictures.
package androidx.camera.core;

/** A job bound to the camera: a preview or a capture. */
public abstract class UseCase {
}
