/*
 * Tests the Mercator scheme manager, opened from the data management screen, against the engine's
 * stored scheme list. The helper builds named schemes that differ only in meridian. The first test
 * seeds two schemes, exports them to a file in the default save path, deletes all of them and
 * imports the file again, checking that order and values come back. The second test imports a
 * plain text file and expects the engine's decode error, with nothing stored.
 */
package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The Mercator scheme manager, opened from the data management menu: export, delete and import. */
@RunWith(RobolectricTestRunner.class)
public class MerCoordMgrActivityTest {

	static VcMercatorArgvExt scheme(String name, double meridian) {
		VcMercatorArgvExt e = new VcMercatorArgvExt();
		e.strName = DataUtils.utf8Bytes(name);
		// Default parameters from the engine with only the meridian changed, so the import check
		// can rely on the meridian alone.
		e.argv = JNIOCommon.InitMercatorArgv(false);
		e.argv.fMeridian = meridian;
		return e;
	}

	/** The schemes go to a file, are deleted, and come back from the file with their values. */
	@Test
	public void schemesAreExportedDeletedAndImported() {
		// Seeded before the screen opens, so the manager starts with exactly two rows.
		JNIOMapSrv.DbCfgSetMerArgvExt(new VcMercatorArgvExt[] {scheme("A", 114), scheme("B", 117)});
		DataManageActivity dm = Robolectric.buildActivity(DataManageActivity.class).setup().get();
		tapCode(dm.listView, dm.items, dm.merCoordId);
		MerCoordMgrActivity mgr = next(dm, MerCoordMgrActivity.class);
		assertEquals(2, mgr.items.size());

		mgr.buttonBarViews.buttonShareB.performClick();
		assertEquals("您确定要导出所有条目吗？", dialogMessage());
		confirm();
		saveAs("schemes");
		assertEquals("操作成功", notice(mgr));
		// The name passed to saveAs plus the engine's extension for Mercator files, which is where
		// the export is expected to land.
		File file = new File(oFun.getDefaultSavePath(null), "schemes." + JNIOCommon.GetOvFileExt(IntConstants.OV_FILE_TYPE_MER));
		assertTrue(file.exists());

		// Acts on every listed row before the delete button, so the delete covers all of them and
		// the stored list ends empty.
		for (TreeNode n : mgr.items) {
			mgr.onItemAction(mgr.adapter, 0, null, n, null);
		}
		mgr.buttonBarViews.buttonShareC.performClick();
		confirm();
		assertEquals(0, JNIOMapSrv.DbCfgGetMerArgvExt().length);

		mgr.buttonBarViews.buttonShareA.performClick();
		pickFile(mgr, file.getPath());
		// The dialog title checks that the file was read as Mercator schemes before the import is
		// confirmed.
		assertEquals("横轴墨卡托投影坐标", ((android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
				.findViewById(ViewIds.textTitle)).getText().toString());
		confirm();
		VcMercatorArgvExt[] stored = JNIOMapSrv.DbCfgGetMerArgvExt();
		assertEquals(2, stored.length);
		// Index 1 holds "B", so the import keeps the exported order.
		assertEquals("B", DataUtils.bytesToString(stored[1].strName));
		assertEquals(117, stored[1].argv.fMeridian, 0);
	}

	/** A file that is no object file is refused with the reason. */
	@Test
	public void otherFileIsRefused() throws Exception {
		File bad = new File(oFun.getDefaultSavePath(null), "bad.ovf7");
		// Plain bytes that are no object file.
		java.nio.file.Files.write(bad.toPath(), "text".getBytes());
		DataManageActivity dm = Robolectric.buildActivity(DataManageActivity.class).setup().get();
		tapCode(dm.listView, dm.items, dm.merCoordId);
		MerCoordMgrActivity mgr = next(dm, MerCoordMgrActivity.class);
		mgr.buttonBarViews.buttonShareA.performClick();
		pickFile(mgr, bad.getPath());
		// The expected text comes from the engine's own lookup for code 2, so the assertion
		// follows its wording.
		assertEquals(JNIOCommon.GetOvobjDecodeErrTxt(2), dialogMessage());
		// Nothing was seeded, so an empty list shows the refused file added no scheme.
		assertEquals(0, JNIOMapSrv.DbCfgGetMerArgvExt().length);
	}
}
