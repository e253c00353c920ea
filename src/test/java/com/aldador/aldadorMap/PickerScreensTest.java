package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area1Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The smaller pickers: ColorPickerActivity, SelSignGroupActivity, SelTimeActivity, SubclassingActivity. */
@RunWith(RobolectricTestRunner.class)
public class PickerScreensTest {

	/** Types a value into the input dialog that is showing and confirms it. */
	static void enter(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(ViewIds.primaryInput)).setText(text);
		d.findViewById(ViewIds.okButton).performClick();
	}

	/** The passed colour splits into its channels; a grid cell and a typed channel make the colour returned. */
	@Test
	public void colorPickerReturnsThePickedColour() {
		Bundle b = new Bundle();
		b.putInt("iColorValue", 0x00FF8040);
		b.putInt("iDataValue", 3);
		ColorPickerActivity screen = open(ColorPickerActivity.class, b);
		assertEquals("64", screen.redValue.getText().toString());
		assertEquals("128", screen.greenValue.getText().toString());
		assertEquals("255", screen.blueValue.getText().toString());
		// Five shades per channel.
		assertEquals(125, screen.colorGrid.getAdapter().getCount());

		// Cell 1 is red 0, green 0, blue 64.
		screen.colorGrid.performItemClick(null, 1, 1);
		screen.greenRow.performClick();
		// Values are kept inside 0 to 255.
		enter("300");
		assertEquals("255", screen.greenValue.getText().toString());
		screen.okButton.performClick();
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(DataUtils.packColor(0, 255, 64, true), result.getIntExtra("iColorValue", 0));
		assertEquals(3, result.getIntExtra("iDataValue", 0));
	}

	/** A new group joins the list and comes back with the chosen row; a name already there is refused. */
	@Test
	public void groupPickerAddsAndReturnsGroups() {
		Bundle b = new Bundle();
		b.putStringArrayList("strGroupList", new ArrayList<>(Arrays.asList("家", "公司")));
		b.putInt("nSelect", 0);
		b.putInt("iData", 8);
		SelSignGroupActivity screen = open(SelSignGroupActivity.class, b);
		assertEquals(2, screen.groupList.getAdapter().getCount());

		onTop(screen);
		screen.addButton.performClick();
		enter("公司");
		assertEquals("分组[公司]已存在", notice(screen));
		assertEquals(2, screen.groupNames.size());

		screen.addButton.performClick();
		enter("学校");
		assertEquals(3, screen.groupList.getAdapter().getCount());
		screen.groupList.performItemClick(null, 2, 2);
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(2, result.getIntExtra("nSelect", -1));
		assertEquals(8, result.getIntExtra("iData", -1));
		assertEquals(Arrays.asList("家", "公司", "学校"), result.getStringArrayListExtra("strGroupList"));
	}

	/** SelTimeActivity shows the passed dates and returns them. */
	@Test
	public void timePickerReturnsTheDates() {
		Activity opener = host();
		int t1 = JNIOCommon.MakeDateTime(2023, 5, 1, 0, 0, 0);
		int t2 = JNIOCommon.MakeDateTime(2023, 6, 30, 0, 0, 0);
		SelTimeActivity.launch(opener, 1, t1, t2);
		Intent intent = shadowOf(opener).getNextStartedActivityForResult().intent;
		SelTimeActivity screen = Robolectric.buildActivity(SelTimeActivity.class, intent).setup().get();
		assertEquals("2023-05-01", screen.startDateView.getText().toString());
		assertEquals("2023-06-30", screen.endDateView.getText().toString());
		screen.okButton.performClick();
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(t1, result.getIntExtra("t1", 0));
		assertEquals(t2, result.getIntExtra("t2", 0));
	}

	/** A picked day that would put the start after the end is refused; an earlier start is taken. */
	@Test
	public void startMayNotPassTheEnd() {
		Activity opener = host();
		int t1 = JNIOCommon.MakeDateTime(2037, 1, 1, 0, 0, 0);
		int t2 = JNIOCommon.MakeDateTime(2037, 12, 31, 0, 0, 0);
		SelTimeActivity.launch(opener, 1, t1, t2);
		SelTimeActivity screen = open(SelTimeActivity.class, shadowOf(opener).getNextStartedActivityForResult().intent);
		onTop(screen);
		// The picker's "now" button picks today, which lies before both dates.
		screen.endRow.performClick();
		dialog().findViewById(ViewIds.textNow).performClick();
		dialog().findViewById(ViewIds.textConfirm).performClick();
		assertEquals("起始时间不能大于终止时间", notice(screen));
		assertEquals("2037-12-31", screen.endDateView.getText().toString());

		screen.startRow.performClick();
		dialog().findViewById(ViewIds.textNow).performClick();
		dialog().findViewById(ViewIds.textConfirm).performClick();
		screen.okButton.performClick();
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(t2, result.getIntExtra("t2", 0));
		assertEquals(JNIOCommon.GetDayBeginTime(JNIOmClient.GetSrvTime()), result.getIntExtra("t1", 0));
	}

	/** Rows open the screen their item names; a row without a title opens nothing. */
	@Test
	public void subclassRowsOpenTheirScreens() {
		Bundle b = new Bundle();
		b.putString("strTitle", "工具");
		b.putParcelableArrayList("spa", new ArrayList<>(Arrays.asList(
				new SubclassingParcelable(TextInfoActivity.class, "文本"),
				new SubclassingParcelable(ColorPickerActivity.class, null))));
		SubclassingActivity screen = open(SubclassingActivity.class, b);
		assertEquals("工具", screen.titleView.getText().toString());
		screen.listView.performItemClick(null, 1, 1);
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		screen.listView.performItemClick(null, 0, 0);
		assertEquals(TextInfoActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
