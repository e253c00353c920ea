package uiscale;

import android.view.View;

import com.aldador.aldadorMap.AppSettings;

/**
 * Scales a view of the main screen by a factor on top of the button size setting
 * (AppSettings.uiScalePercent), so 0.5 at 160% draws the view at 80%.
 */
public class ViewScaler {
	public static void scale(View view, float factor) {
		float s = factor * AppSettings.uiScalePercent / 100.f;
		view.setScaleX(s);
		view.setScaleY(s);
	}
}
