package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area05Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The local configuration choice: its kinds, and the import mode a picked file opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LocalCfgSltActivityTest {
	@Before
	@After
	public void fresh() {
		noMainScreen();
	}


	/** Export mode (as the settings screen opens it) lists the nine kinds checked and needs one of them. */
	@Test
	public void exportNeedsAChosenKind() {
		LocalCfgSltActivity cfg = Robolectric.buildActivity(LocalCfgSltActivity.class).setup().get();
		onTop(cfg);
		assertEquals(11, cfg.items.size());
		for (int row = 1; row <= 9; row++) {
			cfg.itemListView.performItemClick(null, row, row);
		}
		cfg.exportButton.performClick();
		assertEquals("请选择要导出的本地配置项", lastMessage());

		cfg.itemListView.performItemClick(null, 9, 9);
		cfg.exportButton.performClick();
		confirm();
		saveAs("local");
		assertEquals("导出成功", notice(cfg));
	}

	/** A configuration file picked on the import screen opens this screen in import mode. */
	@Test
	public void importModeOpensFromTheImportScreen() throws Exception {
		KmlExportActivity kml = Robolectric.buildActivity(KmlExportActivity.class).setup().get();
		pickFile(kml, write(new File(oFun.getDefaultDir(null)), "mine.ovluc", "x"));
		LocalCfgSltActivity cfg = openStarted(kml, LocalCfgSltActivity.class);
		onTop(cfg);
		assertTrue(cfg.cfgPath.endsWith("mine.ovluc"));
		assertEquals(2, cfg.items.size());
	}
}
