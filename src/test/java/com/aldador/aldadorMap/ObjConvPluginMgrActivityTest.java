/*
 * Drives the object conversion plugin manager through the data management menu, as a user would.
 * The helpers open the screen from its menu row and import a plugin by writing a file into the
 * default directory, then picking it in the file picker and handing the picker's result back.
 * savedNames reads what the engine stores, so each check compares the screen with storage. fresh
 * runs around every test, so the mainScreen call in one test does not reach the next.
 */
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

/** The object conversion plugins: imported from files, named, exported and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ObjConvPluginMgrActivityTest {
	@Before
	@After
	public void fresh() {
		noMainScreen();
	}

	/**
	 * One plugin with two extensions: the set screen lists two rows, and the manager row shows
	 * both types joined as ovjsn/ovkml.
	 */
	static final String ONE = "{\"name\":\"Tag\",\"type\":3,\"mode\":0,\"param\":0,\"script\":\"\",\"ext\":[\"json\",\"kml\"]}";
	/**
	 * A list of two plugins; importing it asks first, and only confirming stores A and B.
	 */
	static final String TWO = "{\"plugins\":[{\"name\":\"A\",\"type\":1},{\"name\":\"B\",\"type\":64,\"mode\":1}]}";

	static ObjConvPluginMgrActivity openFromMenu() {
		DataManageActivity menu = Robolectric.buildActivity(DataManageActivity.class).setup().get();
		tapRow(menu.listView, menu.items, "对象转换插件管理");
		return openStarted(menu, ObjConvPluginMgrActivity.class);
	}

	/**
	 * The file is written before the OK button opens the picker, so pickRow can find it by name.
	 */
	static void importFile(ObjConvPluginMgrActivity mgr, String name, String text) throws Exception {
		write(new File(oFun.getDefaultDir(null)), name, text);
		later();
		mgr.bottomBar.buttonOk.performClick();
		FileSelectActivity pick = openStarted(mgr, FileSelectActivity.class);
		pickRow(pick, name);
		deliver(mgr, pick);
	}

	/**
	 * Names in stored order, each followed by ';': two plugins give "A;B;", none gives "".
	 */
	static String savedNames() {
		StringBuilder sb = new StringBuilder();
		for (VcObjConvPlugin p : EngineImpex.plugins(true)) {
			sb.append(EngineStore.text(p.strName)).append(';');
		}
		return sb.toString();
	}

	/** A text plugin opens for naming, shows its types, and is saved under the new name. */
	@Test
	public void importsAndNamesAPlugin() throws Exception {
		ObjConvPluginMgrActivity mgr = openFromMenu();
		importFile(mgr, "tag.ovocj", ONE);
		ObjConvPluginSetActivity set = openStarted(mgr, ObjConvPluginSetActivity.class);
		onTop(set);
		assertEquals("Tag", set.nameEdit.getText().toString());
		assertEquals(2, set.items.size());
		assertTrue(((TreeNode) set.items.get(1)).getTitle().endsWith("类型: ovkml\n后缀: kml"));
		// A name of only spaces is refused with a notice, and the set screen stays open.
		set.nameEdit.setText("  ");
		set.titleBar.rightButton.performClick();
		assertEquals("名称不能为空", notice(set));
		set.nameEdit.setText("Tags");
		set.titleBar.rightButton.performClick();
		deliver(mgr, set);

		assertEquals(1, mgr.items.size());
		assertTrue(((TreeNode) mgr.items.get(0)).getTitle().contains("名称: Tags\n模式: 修改\n类型: ovjsn/ovkml"));
		assertEquals("Tags;", savedNames());

		// The same file renamed to the name saved above is refused on save, as a duplicate.
		importFile(mgr, "tag.ovocj", ONE.replace("\"Tag\"", "\"Tags\""));
		set = openStarted(mgr, ObjConvPluginSetActivity.class);
		set.titleBar.rightButton.performClick();
		assertEquals("名称[Tags]已存在", lastMessage());
	}

	/** A plugin list is confirmed and stored; one plugin is exported as text, another deleted. */
	@Test
	public void exportsAndDeletesPlugins() throws Exception {
		mainScreen();
		ObjConvPluginMgrActivity mgr = openFromMenu();
		importFile(mgr, "pair.ovocp", TWO);
		assertTrue(lastMessage().startsWith("\n1: A\n2: B"));
		confirm();
		assertEquals("A;B;", savedNames());

		// Selects plugin A; the share button, choice 1 and saveAs(null) then write it as A.ovocj
		// under the default save path.
		tapRow(mgr.listView, mgr.items, "序号: 1");
		mgr.bottomBar.buttonShareA.performClick();
		choose(1);
		saveAs(null);
		String text = read(new File(oFun.getDefaultSavePath(null), "A.ovocj"));
		assertTrue(text.contains("\"name\":\"A\""));

		// With A still selected, the back button asks first; confirming removes A from the list
		// and from storage, leaving B.
		mgr.bottomBar.buttonBack.performClick();
		confirm();
		assertEquals(1, mgr.items.size());
		assertEquals("B;", savedNames());
	}
}
