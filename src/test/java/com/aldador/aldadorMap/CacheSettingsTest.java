package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The memory limit, the cache sizes and the database engine type screens. */
@RunWith(RobolectricTestRunner.class)
public class CacheSettingsTest {

	/** A limit set on the slider is stored and shown on the advanced row; the slider starts at half the memory. */
	@Test
	public void memoryLimitIsSavedAndShown() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.totalMem = 4000L << 20;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		AdvancedSettingsActivity a = advanced();
		tapCode(a.listView, a.items, a.maxMemItemId);
		SetMaxMemActivity m = next(a, SetMaxMemActivity.class);
		assertFalse(m.maxSlip.isChecked());
		flip(m.maxSlip);
		m.maxSeekbar.setProgress(500);
		assertEquals("2500 M", m.maxText.getText().toString());
		m.saveButton.performClick();
		assertEquals(2500, JNIOMapSrv.GetMapMemCacheSize());
		back(a, m);
		assertEquals("2500 M", row(a.items, a.maxMemItemId).value);

		// Switched off again, no limit is stored.
		m = open(SetMaxMemActivity.class);
		assertTrue(m.maxSlip.isChecked());
		flip(m.maxSlip);
		m.saveButton.performClick();
		assertEquals(0, JNIOMapSrv.GetMapMemCacheSize());
	}

	/** A map cache size picked on the cache screen is applied by its worker and shown on the advanced row. */
	@Test
	public void mapCacheSizeIsChangedByTheWorker() {
		AdvancedSettingsActivity a = advanced();
		tapCode(a.listView, a.items, a.cacheFileSizeItemId);
		DbCfgSqActivity d = next(a, DbCfgSqActivity.class);
		tapCode(d.listView, d.items, d.mapCacheItemId);
		pick(d, 0);
		while (JNIOVar.GetMmArgThreadFun() != ThreadState.THREAD_IDLE) {
			Thread.yield();
		}
		assertEquals(64, JNIOMapSrv.GetMapCacheSize());
		destroy(d);
		back(a, d);
		assertTrue(row(a.items, a.cacheFileSizeItemId).value.startsWith(JNIOCommon.hfmtbytes(64L << 20) + "/"));
	}

	/** The engine type is stored at once; the new database's configuration row shows only with SQLite. */
	@Test
	public void engineTypeIsStoredAndRulesTheConfigRow() {
		SetMapDbTypeActivity t = open(SetMapDbTypeActivity.class);
		tapCode(t.listView, t.items, t.newConfigItemId);
		assertEquals(DbCfgSqActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
		tap(t.listView, 0);
		assertEquals(0, JNIOMapSrv.GetMapDbEngineCfgType());
		assertTrue(t.items.get(0).selected);
		assertFalse(t.items.stream().anyMatch(n -> n.code == t.newConfigItemId));
	}
}
