/*
 * Tests the screen that picks export columns and a file name. open builds three checked column
 * items with their header texts. It starts the screen with an intent holding those items, the csv
 * extension, the file flag and a default name. The tests click list rows, name the file through
 * the save dialog, and read the result intent or the notices shown.
 */
package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area05Steps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.sDataObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The export columns screen, opened as a folder's shape report opens it: columns, file name, result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SetExportItemActivityTest {
	/**
	 * Runs before and after each test, so no test starts or ends with a main screen from another.
	 */
	@Before
	@After
	public void fresh() {
		noMainScreen();
	}

	/**
	 * The column codes in list order; the result array keeps the checked ones in this order.
	 */
	static final int[] COLUMNS = {IntConstants.shapeColName, IntConstants.shapeColLength, IntConstants.shapeColArea};

	static SetExportItemActivity open() {
		sDataObject[] items = new sDataObject[COLUMNS.length];
		for (int i = 0; i < COLUMNS.length; i++) {
			items[i] = new sDataObject();
			items[i].iData = COLUMNS[i];
			items[i].sData = JNIOCommon.GetShapeReportHeaderTxt(COLUMNS[i]);
			items[i].bData = true;
		}
		Bundle b = new Bundle();
		OvSerializableArray.putSerializableArray(b, "saExportItem", items);
		b.putString("sExportExt", "csv");
		b.putBoolean("bGetFile", true);
		b.putString("sFileName", "Report");
		Intent intent = new Intent(Robolectric.buildActivity(android.app.Activity.class).get(), SetExportItemActivity.class).putExtras(b);
		return Robolectric.buildActivity(SetExportItemActivity.class, intent).setup().get();
	}

	/** The file is named in the save dialog; the checked columns come back in their order. */
	@Test
	public void returnsFileAndCheckedColumns() {
		SetExportItemActivity set = open();
		// Position 3 is the second column (length), and position 0 is the file name row, which
		// opens the save dialog. Unchecking length leaves name and area in the result.
		set.listView.performItemClick(null, 3, 3);
		set.listView.performItemClick(null, 0, 0);
		saveAs("report");
		// The typed name shows as the first row's value, without the extension.
		assertEquals("report", ((TreeNode) set.rowItems.get(0)).value);
		set.btnOk.performClick();

		Intent result = shadowOf(set).getResultIntent();
		// The path joins the default save path with the typed name and the extension from the
		// intent.
		assertEquals(new File(oFun.getDefaultSavePath(null), "report.csv").getPath(), result.getStringExtra("strPathName"));
		assertArrayEquals(new int[] {IntConstants.shapeColName, IntConstants.shapeColArea}, result.getIntArrayExtra("iValueList"));
	}

	/** Nothing checked, or no file name, keeps the screen open. */
	@Test
	public void needsAColumnAndAName() {
		SetExportItemActivity set = open();
		onTop(set);
		// All columns are checked, so only the name rule fails: the sFileName from the intent does
		// not count as entered.
		set.btnOk.performClick();
		assertEquals("文件名不能为空", notice(set));
		// Rows 2 to 4 are the three column rows, and clicking each one unchecks it.
		for (int row = 2; row < 2 + COLUMNS.length; row++) {
			set.listView.performItemClick(null, row, row);
		}
		set.btnOk.performClick();
		// Both rules fail now and the column notice is the one shown, so the column check runs
		// before the name check.
		assertEquals("您必须至少勾选一个条目", notice(set));
		assertFalse(set.isFinishing());
	}
}
