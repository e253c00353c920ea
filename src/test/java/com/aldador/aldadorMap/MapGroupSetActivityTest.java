package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area4Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The folder settings, opened as the folder browser opens them (the object action of a folder),
 * with the folder picker and the password screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MapGroupSetActivityTest {

	@Before
	public void newRun() {
		Area4Screens.newRun();
	}

	static MapGroupSetActivity openSettings(int folderId) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(oFun.performGroupAction(host, 30, folderId, false, true));
		return follow(host, MapGroupSetActivity.class);
	}

	static int groupRow(MapGroupSelActivity sel, String title) {
		for (int i = 0; i < sel.displayList.size(); i++) {
			if (title.equals(((TreeNode) sel.displayList.get(i)).title)) {
				return i;
			}
		}
		throw new AssertionError("no folder " + title);
	}

	/** Typed into the input dialog shown last, then OK. */
	static void enter(String text) {
		InputDialog d = (InputDialog) dialog();
		d.primaryInput.setText(text);
		click(d.findViewById(ViewIds.okButton));
	}

	/** A new name and another folder chosen in the picker are saved: the folder moves there. */
	@Test
	public void renameAndMoveIntoAnotherFolder() {
		int a = folder(1, "A");
		int b = folder(1, "B");
		int a1 = folder(a, "A1");
		folder(a1, "A1x");
		MapGroupSetActivity set = openSettings(a1);
		assertEquals("A1", set.editName.getText().toString());
		assertEquals("A", set.labelGroupSel.getText().toString());

		set.editName.setText("甲一");
		click(set.labelGroupSel);
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		MapGroupSelActivity sel = open(set, MapGroupSelActivity.class, req);
		// the folder itself (and what lies in it) cannot be its own destination
		for (Object n : sel.displayList) {
			assertFalse(((TreeNode) n).title.startsWith("A1"));
		}
		assertEquals(View.GONE, sel.selViews.rightButton.getVisibility());
		int at = groupRow(sel, "B");
		settle(() -> sel.groupListView.performItemClick(null, at, at));
		click(sel.okButton);
		assertEquals(b, shadowOf(sel).getResultIntent().getIntExtra("idGroupSel", 0));
		giveBack(set, req[0], sel);
		assertEquals("B", set.labelGroupSel.getText().toString());

		click(set.btnSaveBottom);
		confirm();
		assertTrue(set.isFinishing());
		assertEquals("甲一", name(a1));
		assertEquals(b, parent(a1));
	}

	/** A name at the length limit is refused and nothing is saved. */
	@Test
	public void tooLongNameIsRefused() {
		int a = folder(1, "A");
		MapGroupSetActivity set = openSettings(a);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < JNIODef.MAX_NAME_LEN(); i++) {
			sb.append('x');
		}
		set.editName.setText(sb.toString());
		click(set.btnSaveBottom);
		assertFalse(set.isFinishing());
		assertEquals("A", name(a));
	}

	/** The password screen sets a password; it is asked for before it can be turned off again. */
	@Test
	public void passwordIsSetAndCleared() {
		int a = folder(1, "A");
		MapGroupSetActivity set = openSettings(a);
		click(set.btnPassword);
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		MapGroupPwdActivity pwd = open(set, MapGroupPwdActivity.class, req);
		assertFalse(pwd.setPasswordCheck.isChecked());
		assertEquals(View.GONE, pwd.passwordRow.getVisibility());
		pwd.setPasswordCheck.setChecked(true);
		assertEquals(View.VISIBLE, pwd.confirmRow.getVisibility());
		pwd.passwordInput.setText("abc");
		pwd.confirmInput.setText("abd");
		click(pwd.confirmButton);
		assertEquals("密码不匹配", dialogMessage());
		assertFalse(pwd.isFinishing());
		pwd.confirmInput.setText("abc");
		click(pwd.confirmButton);
		giveBack(set, req[0], pwd);
		assertEquals(1, JNIOMapSrv.IsObjMapGroupCrypt(a));
		assertTrue(set.labelPassword.getText().toString().contains("已设置"));
		assertFalse(set.cbAutoLoad.isEnabled());

		click(set.btnPassword);
		assertNull(next(set));
		enter("abd");
		assertEquals("密码错误", notice(set));
		assertNull(next(set));
		click(set.btnPassword);
		enter("abc");
		pwd = open(set, MapGroupPwdActivity.class, req);
		assertTrue(pwd.setPasswordCheck.isChecked());
		pwd.setPasswordCheck.setChecked(false);
		click(pwd.confirmButton);
		giveBack(set, req[0], pwd);
		assertEquals(0, JNIOMapSrv.IsObjMapGroupCrypt(a));
	}

	/** A VIP locks a folder (no password) and unlocks it; 关联所有子文件夹 relates the folders below it. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ObjectSearchTest.Vip.class)
	public void lockAndRelateAllSubfolders() {
		int a = folder(1, "A");
		int a1 = folder(a, "A1");
		folder(a1, "A1x");
		MapGroupSetActivity set = openSettings(a);
		ObjectSearchTest.scrollToAndTap(set, set.btnLock);
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		MapGroupPwdActivity pwd = open(set, MapGroupPwdActivity.class, req);
		click(pwd.confirmButton);
		giveBack(set, req[0], pwd);
		assertEquals(1, JNIOMapSrv.GetObjMapGroup(a, false, null).bReadOnly);
		assertEquals("解锁文件夹", set.labelLock.getText().toString());
		ObjectSearchTest.scrollToAndTap(set, set.btnLock);
		assertEquals(0, JNIOMapSrv.GetObjMapGroup(a, false, null).bReadOnly);

		ObjectSearchTest.scrollToAndTap(set, set.cbRelate);
		ObjectSearchTest.scrollToAndTap(set, set.imgRelate);
		choose("关联所有子文件夹");
		assertTrue(dialogMessage().contains("新设置的文件夹有2个"));
		confirm();
		assertEquals(1, JNIOMapSrv.GetObjMapGroup(a1, false, null).bRelate);
	}

	/** 在地图上整体移动 shows the move bubble; its handle's drag moves the folder's mark, track and shape and its sub-folder's mark by as much. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void theWholeFolderMovesWithTheHandle() {
		StartTest.start();
		int a = folder(1, "A");
		int m = mark(a, "M", 39.905, 116.305);
		int t = track(a, "T", 39.90, 116.30, 39.90, 116.31);
		int s = shape(a, "S", 39.90, 116.30, 39.91, 116.30, 39.91, 116.31);
		int sub = mark(folder(a, "A1"), "M1", 39.902, 116.302);
		MapGroupSetActivity set = openSettings(a);
		ObjectSearchTest.scrollToAndTap(set, set.btnMoveGroup);
		MapTrackAdvanceActivityTest.dragMoves(m, t, s, sub);
	}

	/** Unloading and loading switch which of the two buttons is offered; the root offers neither. */
	@Test
	public void unloadAndLoad() {
		int a = folder(1, "A");
		mark(a, "M", 30, 110);
		MapGroupSetActivity set = openSettings(a);
		assertTrue(set.btnUnload.isEnabled());
		assertFalse(set.btnLoad.isEnabled());
		click(set.btnUnload);
		assertEquals(0, JNIOMapSrv.GetObjMapGroup(a, false, null).bLoadOk);
		assertTrue(set.btnLoad.isEnabled());
		assertFalse(set.btnUnload.isEnabled());
		click(set.btnLoad);
		assertEquals(1, JNIOMapSrv.GetObjMapGroup(a, false, null).nAllChild);
		assertTrue(set.btnUnload.isEnabled());

		MapGroupSetActivity root = openSettings(1);
		assertFalse(root.btnLoad.isEnabled());
		assertFalse(root.btnUnload.isEnabled());
		assertFalse(root.btnDelete.isEnabled());
		assertFalse(root.btnPassword.isEnabled());
	}

	/** Deleting asks first, then removes the folder with all it holds. */
	@Test
	public void deleteRemovesContents() {
		int a = folder(1, "A");
		int m = mark(a, "M", 30, 110);
		MapGroupSetActivity set = openSettings(a);
		click(set.btnDelete);
		assertTrue(dialogMessage().contains("该操作会同时删除文件夹下的所有内容"));
		confirm();
		assertTrue(set.isFinishing());
		assertNull(EngineStore.get(a));
		assertNull(EngineStore.get(m));
	}
}
