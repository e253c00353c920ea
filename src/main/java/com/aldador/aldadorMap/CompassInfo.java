package com.aldador.aldadorMap;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of the main screen's compass tool window: position, altitude, speed, heading and
 * accuracy lines, a title and a subtitle with their icons, the four direction icons and the four
 * move buttons. LayoutPositions scales them with the button size setting.
 */
public class CompassInfo {
	public TextView latitudeText, longitudeText, altitudeText, speedText, headingText, accuracyText;
	public TextView titleText, subtitleText;
	public ImageView titleIcon, subtitleIcon;
	public ImageView northIcon, eastIcon, southIcon, westIcon;
	public ImageView upButton, downButton, leftButton, rightButton;

	public CompassInfo(Activity a) {
		latitudeText = a.findViewById(ViewIds.compassInfoLatitude);
		longitudeText = a.findViewById(ViewIds.compassInfoLongitude);
		altitudeText = a.findViewById(ViewIds.compassInfoAltitude);
		speedText = a.findViewById(ViewIds.compassInfoSpeed);
		headingText = a.findViewById(ViewIds.compassInfoHeading);
		accuracyText = a.findViewById(ViewIds.compassInfoAccuracy);
		titleText = a.findViewById(ViewIds.compassInfoTitle);
		subtitleText = a.findViewById(ViewIds.compassInfoSubtitle);
		titleIcon = a.findViewById(ViewIds.compassInfoTitleIcon);
		subtitleIcon = a.findViewById(ViewIds.compassInfoSubtitleIcon);
		northIcon = a.findViewById(ViewIds.compassInfoNorth);
		eastIcon = a.findViewById(ViewIds.compassInfoEast);
		southIcon = a.findViewById(ViewIds.compassInfoSouth);
		westIcon = a.findViewById(ViewIds.compassInfoWest);
		upButton = a.findViewById(ViewIds.compassInfoUp);
		downButton = a.findViewById(ViewIds.compassInfoDown);
		leftButton = a.findViewById(ViewIds.compassInfoLeft);
		rightButton = a.findViewById(ViewIds.compassInfoRight);
	}
}
