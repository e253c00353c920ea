package com.aldador.aldadorMap;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of the main screen's bottom information bar: coordinate, elevation, scale, zoom,
 * speed, distance and one free text, between a left and a right icon. LayoutPositions scales
 * them with the button size setting.
 */
public class BottomInfo {
	public TextView coordinateText, elevationText, scaleText, zoomText, speedText, distanceText, uniqueInfoText;
	public ImageView leftIcon, rightIcon;

	public BottomInfo(Activity a) {
		coordinateText = a.findViewById(ViewIds.bottomInfoCoordinate);
		elevationText = a.findViewById(ViewIds.bottomInfoElevation);
		scaleText = a.findViewById(ViewIds.bottomInfoScale);
		zoomText = a.findViewById(ViewIds.bottomInfoZoom);
		speedText = a.findViewById(ViewIds.bottomInfoSpeed);
		distanceText = a.findViewById(ViewIds.bottomInfoDistance);
		uniqueInfoText = a.findViewById(ViewIds.bottomInfoText);
		leftIcon = a.findViewById(ViewIds.bottomInfoLeftIcon);
		rightIcon = a.findViewById(ViewIds.bottomInfoRightIcon);
	}
}
