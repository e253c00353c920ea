// Stand-in for CameraX (androidx.camera:camera-core, -lifecycle, -view), which no registry here
// serves. There is no camera device: the camera cannot focus; a picture is the frame fed to it.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

/** The view that shows the camera's preview; with no camera it stays empty. */
public class PreviewView extends FrameLayout {
	public PreviewView(Context context) {
		super(context);
	}

	public PreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Preview.SurfaceProvider getSurfaceProvider() {
		return new Preview.SurfaceProvider() {
		};
	}

	public void setScaleType(ScaleType scaleType) {
	}

	public enum ScaleType {
		FIT_CENTER
	}
}
