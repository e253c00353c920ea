package com.aldador.aldadorMap;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The five marker images of the map centre with their labels. LayoutPositions scales them with
 * the button size setting.
 */
public class CenterMarker {
	public ImageView[] markerImages = new ImageView[5];
	public TextView[] markerLabels = new TextView[5];

	public CenterMarker(Activity a) {
		int[] images = { ViewIds.centerMarkerImage1, ViewIds.centerMarkerImage2, ViewIds.centerMarkerImage3,
				ViewIds.centerMarkerImage4, ViewIds.centerMarkerImage5 };
		int[] labels = { ViewIds.centerMarkerLabel1, ViewIds.centerMarkerLabel2, ViewIds.centerMarkerLabel3,
				ViewIds.centerMarkerLabel4, ViewIds.centerMarkerLabel5 };
		for (int i = 0; i < 5; i++) {
			markerImages[i] = a.findViewById(images[i]);
			markerLabels[i] = a.findViewById(labels[i]);
		}
	}
}
