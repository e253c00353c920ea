package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldador.aldadorLib.LangUtil;

import java.io.File;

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

	/** 显示语言 offers following the system, the languages by their names, and 自定义. */
	@Test
	public void languagesAreListedByName() {
		AdvancedSettingsActivity a = advanced();
		tapCode(a.listView, a.items, a.languageItemId);
		SingleCheckActivity picker = next(a, SingleCheckActivity.class);
		assertEquals(9, picker.items.size());
		for (TreeNode n : picker.items) {
			assertFalse(n.title, n.title.matches("\\d+"));
		}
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

	/** A language file put in the configuration path is shown, reported, and then translates the main screen. */
	@Test
	public void languageFileIsReportedAndLoaded() throws Exception {
		LangUtil.setLanguage(RuntimeEnvironment.getApplication(), AppConst.LANG_CUSTOM);
		AdvancedSettingsActivity a = advanced();
		Area05Steps.write(new File(JNIOMapSrv.GetCfgPath()), "lang_100.txt", "搜索\tSearch\n关闭\tClose\n");
		press(a.listView, position(a.items, a.languageItemId));
		LangSetActivity l = next(a, LangSetActivity.class);
		assertEquals("lang_100.txt", ((TreeNode) l.items.get(0)).value);
		l.views.rightButton.performClick();
		assertEquals("文件名: lang_100.txt\n译文: 2条", Area1Screens.dialogMessage());
		Area1Screens.confirm();
		assertEquals("Search", AppUtils.mainActivity.distanceValueText.getText().toString());
	}
}
