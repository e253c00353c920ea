package com.aldador.aldadorMap;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Looks up all views once, in the constructor. The activity's layout must be set first, or every
 * field stays null. The bar's slots, left to right: layoutTrackDay holds buttonBack,
 * layoutTrackInterval buttonOk, layoutSaveDay is a spare slot, layoutShare holds buttonShareA,
 * layoutShareDevice buttonShareB and layoutExtra buttonShareC.
 */
public class TrackSetViews {
	TextView	statusLabel;
	LinearLayout layoutTrackDay;
	LinearLayout layoutTrackInterval;
	LinearLayout layoutSaveDay;

	LinearLayout layoutShare;
	LinearLayout layoutExtra;
	LinearLayout layoutShareDevice;

	Button buttonBack;
	Button buttonOk;

	Button buttonShareA;
	Button buttonShareB;
	Button buttonShareC;

	TrackSetViews(Activity activity) {
		findViews(activity);
	}

	public void findViews(Activity activity) {
		layoutTrackDay = (LinearLayout) activity.findViewById(ViewIds.layoutTrackDay);
		layoutTrackInterval = (LinearLayout) activity.findViewById(ViewIds.layoutTrackInterval);
		layoutSaveDay = (LinearLayout) activity.findViewById(ViewIds.layoutSaveDay);
		layoutShare = (LinearLayout) activity.findViewById(ViewIds.layoutShare);
		layoutShareDevice = (LinearLayout) activity.findViewById(ViewIds.layoutShareDevice);
		layoutExtra = (LinearLayout) activity.findViewById(ViewIds.layoutExtra);
		buttonBack = (Button) activity.findViewById(ViewIds.buttonBack);
		buttonOk = (Button) activity.findViewById(ViewIds.buttonOk);
		buttonShareA = (Button) activity.findViewById(ViewIds.buttonShareA);
		buttonShareB = (Button) activity.findViewById(ViewIds.buttonShareB);
		buttonShareC = (Button) activity.findViewById(ViewIds.buttonShareC);
		statusLabel = (TextView) activity.findViewById(ViewIds.statusLabel);
	}

	/**
	 * Needs all five buttons to be present in the layout; a missing one throws here. The status
	 * label and layouts get no listener.
	 */
	public void setClickListener(View.OnClickListener listener) {
		buttonBack.setOnClickListener(listener);
		buttonOk.setOnClickListener(listener);
		buttonShareA.setOnClickListener(listener);
		buttonShareB.setOnClickListener(listener);
		buttonShareC.setOnClickListener(listener);
	}

}
