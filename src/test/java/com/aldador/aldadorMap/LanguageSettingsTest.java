package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldador.aldadorLib.LangUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The language list and the external language file screen. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSettingsTest {

	/** The list marks the saved choice; another language is saved and the list closes. */
	@Test
	public void languageIsChosenFromTheList() {
		StartTest.start();
		LangSelectActivity l = open(LangSelectActivity.class);
		assertEquals(JNIODef.IntlMax(), l.langItems.size());
		assertTrue(((TreeNode) l.langItems.get(0)).checked);
		assertEquals("English", ((TreeNode) l.langItems.get(3)).title);
		tap(l.langListView, 2);
		assertEquals(2, LangUtil.getSavedLanguage(l));
		assertTrue(l.isFinishing());
	}

	/** A custom language's row opens its file screen, which reports a missing file and refuses to reload. */
	@Test
	public void missingLanguageFileIsReported() {
		LangUtil.setLanguage(RuntimeEnvironment.getApplication(), AppConst.LANG_CUSTOM);
		AdvancedSettingsActivity a = advanced();
		press(a.listView, position(a.items, a.languageItemId));
		LangSetActivity l = next(a, LangSetActivity.class);
		assertEquals("语言文件[自定义]", l.views.titleText.getText().toString());
		assertEquals("文件不存在", ((TreeNode) l.items.get(0)).title);
		l.views.rightButton.performClick();
		assertEquals("文件不存在", Area1Screens.notice(l));
		assertFalse(l.isFinishing());
	}
}
