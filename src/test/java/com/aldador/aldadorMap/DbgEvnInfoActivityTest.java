package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The debug screens: DbgEvnInfoActivity and the import tolerance switch it opens. */
@RunWith(RobolectricTestRunner.class)
public class DbgEvnInfoActivityTest {

	static DbgEvnInfoActivity open() {
		return Robolectric.buildActivity(DbgEvnInfoActivity.class).setup().get();
	}

	/** The tolerance switch shows the engine's flag, and OK stores the box's state; back stores nothing. */
	@Test
	public void toleranceSwitchIsStored() {
		DbgEvnInfoActivity screen = open();
		// Without a test manager login: machine codes and the tolerance switch.
		assertEquals(2, screen.items.size());
		screen.listView.performItemClick(null, 1, 1);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(ImportConfigTestActivity.class.getName(), intent.getComponent().getClassName());

		ImportConfigTestActivity config = Robolectric.buildActivity(ImportConfigTestActivity.class, intent).setup().get();
		assertFalse(config.overlapModeCheckBox.isChecked());
		config.overlapModeCheckBox.setChecked(true);
		config.titleBar.leftButton.performClick();
		assertEquals(0, JNIOCommon.GetIImportObj());

		config = Robolectric.buildActivity(ImportConfigTestActivity.class, intent).setup().get();
		config.overlapModeCheckBox.setChecked(true);
		config.titleBar.rightButton.performClick();
		assertTrue(config.isFinishing());
		assertEquals(1, JNIOCommon.GetIImportObj());
		config = Robolectric.buildActivity(ImportConfigTestActivity.class, intent).setup().get();
		assertTrue(config.overlapModeCheckBox.isChecked());
	}
}
