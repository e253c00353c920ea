package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.pick;
import static com.aldador.aldadorMap.Area06Steps.position;
import static com.aldador.aldadorMap.Area06Steps.tapCode;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.aldador.aldadorLib.SlipButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The object search's duplicate check: its switch rows show what each is set to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SearchSwitchRowsTest {

	static View shownRow(SrhMapSignActivity srh, int code) {
		return srh.listView.getChildAt(position(srh.rows, code) - srh.listView.getFirstVisiblePosition());
	}

	static boolean switchOn(SrhMapSignActivity srh, int code) {
		return ((SlipButton) shownRow(srh, code).findViewById(ViewIds.itemSlip)).isChecked();
	}

	/**
	 * The duplicate check starts matching names and contents, and both switches show on; a finger
	 * on 内容相同 turns it off, and the rebuilt rows show it off and the location switch on.
	 */
	@Test
	public void eachSwitchRowShowsItsSetting() {
		SrhMapSignActivity srh = SrhMapSignActivityTest.openFromShape();
		Area06Steps.confirm();
		tapCode(srh.listView, srh.rows, srh.typeRowTag);
		pick(srh, srh.typeRow.intValues.indexOf(SrhObjOpt.SAME_ITEM));
		LoginActivityTest.idle();
		assertTrue(switchOn(srh, srh.sameNameTag));
		assertTrue(switchOn(srh, srh.sameContentTag));

		FingerReachTest.tap(shownRow(srh, srh.sameContentTag));
		assertFalse(srh.matchContent);
		assertFalse(switchOn(srh, srh.sameContentTag));
		assertTrue(srh.matchLatLng);
		assertTrue(switchOn(srh, srh.sameLatLngTag));
	}
}
