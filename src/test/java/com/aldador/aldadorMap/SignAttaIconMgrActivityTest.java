/*
 * Drives the attachment indicator icon screens through their UI. openIcons goes from the advanced
 * mark display settings to the icon manager, and addIcon fills the editor's extension and opacity
 * rows and confirms. The test adds an icon and checks two things: the extension is reduced to
 * "pdf", and an entered 150 is capped at 100 %. A second icon for the same extension is refused
 * and the editor stays open. After saving, the icon survives reopening the manager.
 */
package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area05Steps.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The attachment indicator icons, opened from the mark display settings. */
@RunWith(RobolectricTestRunner.class)
public class SignAttaIconMgrActivityTest {

	static SignAttaIconMgrActivity openIcons() {
		SetSignAdvAttrActivity adv = MarkSettingsScreensTest.fromAdvanced(SetSignAdvAttrActivity.class, 93);
		// Opens the row whose code is itemIconId, so the click still hits the icon row if rows are
		// reordered.
		Area2Screens.clickRow(adv.listView, Area2Screens.row(adv.items, adv.itemIconId));
		return Area2Screens.open(SignAttaIconMgrActivity.class, Area2Screens.started(adv, SignAttaIconMgrActivity.class));
	}

	/** Adds an icon for an extension: the extension is cleaned, the opacity kept within 100 %. */
	static SignAttaIconSetActivity addIcon(SignAttaIconMgrActivity mgr, String ext) {
		Area05Steps.later();
		Area2Screens.onTop(mgr);
		mgr.addButton.performClick();
		SignAttaIconSetActivity set = Area2Screens.open(SignAttaIconSetActivity.class, Area2Screens.started(mgr, SignAttaIconSetActivity.class));
		// Row 0 is the extension field and row 4 the opacity, as the checks on the returned editor
		// show.
		Area2Screens.clickRow(set.itemListView, 0);
		enter(ext);
		Area2Screens.clickRow(set.itemListView, 4);
		// 150 is over the limit; the test expects the row to read "100 %" afterwards.
		enter("150");
		set.okButton.performClick();
		return set;
	}

	@Test
	public void addedIconIsSavedAndRefusedTwice() {
		SignAttaIconMgrActivity mgr = openIcons();
		// The list must start empty, or the later size checks of 1 would be off.
		assertEquals(0, mgr.overlays.size());
		SignAttaIconSetActivity set = addIcon(mgr, "p.d f");
		assertEquals("100 %", ((TreeNode) set.items.get(4)).value);
		assertEquals(1, mgr.overlays.size());
		assertEquals("pdf", DataUtils.bytesToString(((VcSignAttaOverlay) mgr.overlays.get(0)).strExt));

		// Same extension after cleaning as the first icon, so the manager must refuse it.
		SignAttaIconSetActivity again = addIcon(mgr, "pdf");
		assertEquals("扩展名[pdf]已存在", Area2Screens.notice(again));
		// A refused icon leaves the editor open rather than finishing with a result.
		assertFalse(again.isFinishing());
		assertEquals(1, mgr.overlays.size());

		mgr.saveButton.performClick();
		SignAttaIconMgrActivity reopened = openIcons();
		assertEquals(1, reopened.overlays.size());
		VcSignAttaOverlay saved = (VcSignAttaOverlay) reopened.overlays.get(0);
		assertEquals("pdf", DataUtils.bytesToString(saved.strExt));
		// The unsigned shift takes the top byte of dwClr, so a full 0xff reads as 255 rather than
		// a negative number; 100 % opacity is stored there as 0xff.
		assertEquals(0xff, saved.dwClr >>> 24);
	}
}
