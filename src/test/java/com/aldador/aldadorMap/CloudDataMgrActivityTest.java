package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area4Screens.click;
import static com.aldador.aldadorMap.Area4Screens.dialogMessage;
import static com.aldador.aldadorMap.Area4Screens.notice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The cloud object manager, its upload screen and its share settings, with nobody logged in and
 * no cloud reachable: the cloud shows only its root, and the checks each screen makes before it
 * sends anything answer as written.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDataMgrActivityTest {

	@Before
	public void mapScreen() {
		Area09Steps.mapScreen();
	}

	@Test
	public void rootRefusesUploadDownloadAndSharing() {
		// the extras of the sync menu's cloud row (which the VIP check keeps closed)
		CloudDataMgrActivity cloud = Area4Screens.start(CloudDataMgrActivity.class,
				new Intent(AppUtils.mainActivity, CloudDataMgrActivity.class).putExtra("bViewFnd", true));
		assertEquals("好友云端[0]", cloud.titleBar.titleText.getText().toString());
		assertEquals("", cloud.getCloudPath());
		assertTrue(cloud.items.isEmpty());
		click(cloud.actionBar.button2);
		assertEquals("根文件夹不允许上传", notice(cloud));
		click(cloud.actionBar.button1);
		assertEquals("请至少选择1个条目", notice(cloud));
		click(cloud.actionBar.button3);
		assertEquals("需要VIP用户才能支持'对象分享'功能", dialogMessage());
		assertNull(Area09Steps.started(cloud));
	}

	@Test
	public void uploadListsTheLocalFolderAndNeedsATickedObject() {
		int folder = Area4Screens.folder(1, "Trips");
		Area4Screens.mark(folder, "Summit", 30.5, 114.2);
		Area4Screens.mark(folder, "Lake", 30.6, 114.3);
		// the extras the manager passes for a cloud folder
		Intent intent = new Intent(AppUtils.mainActivity, CloudObjUploadActivity.class)
				.putExtra("lValud_idFnd", 0L).putExtra("idSrvObj", 5L).putExtra("strCloudPath", "/Trips").putExtra("bCompany", false);
		CloudObjUploadActivity up = Area4Screens.start(CloudObjUploadActivity.class, intent);
		assertEquals("/Trips", ((TreeNode) up.rows.get(1)).title);
		up.onItemClick(up.listView, null, 3, 3);
		ShadowActivity.IntentForResult pick = Area09Steps.request(up);
		assertEquals(MapGroupSelActivity.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(up).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("idGroupSel", folder));
		assertEquals("收藏夹/Trips", ((TreeNode) up.rows.get(4)).title);
		assertEquals(9, up.rows.size());
		TreeNode first = (TreeNode) up.rows.get(7);
		assertTrue(first.title.startsWith("名称: Summit\n"));
		assertTrue(first.title.contains("状态: 未上传"));
		click(up.uploadButton);
		assertEquals("请选择一个条目", notice(up));
		up.onItemClick(up.listView, null, 7, 7);
		click(up.uploadButton);
		assertTrue(up.progressDialog.dialog.isShowing());
		// no upload runs: the progress poll finds no sync thread and the user closes the dialog
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(up.progressDialog.negativeButton);
		assertNull(up.progressDialog);
		// without a cloud folder the screen does not open
		intent.removeExtra("idSrvObj");
		assertTrue(Area4Screens.start(CloudObjUploadActivity.class, intent).isFinishing());
	}

	@Test
	public void sharePermissionsDependOnDownload() {
		Intent intent = new Intent(AppUtils.mainActivity, CloudObjShareSetActivity.class)
				.putExtra("idObj", 5L).putExtra("strPath", "/Trips").putExtra("bCompany", false);
		CloudObjShareSetActivity share = Area4Screens.start(CloudObjShareSetActivity.class, intent);
		assertEquals("云端路径:\n/Trips", ((TreeNode) share.itemList.get(0)).title);
		// rows 4, 5, 6: download, upload, delete
		Area09Steps.flip(share.listView, 5);
		assertTrue(share.downloadFlg);
		assertTrue(share.uploadFlg);
		Area09Steps.flip(share.listView, 6);
		assertTrue(share.deleteFlg);
		Area09Steps.flip(share.listView, 4);
		assertFalse(share.downloadFlg || share.uploadFlg || share.deleteFlg);
		assertFalse(((TreeNode) share.itemList.get(5)).selected);
		// adding waits for the server's answer, which never comes
		click(share.addButton);
		assertFalse(share.addButton.isEnabled());
		// nothing listed, nothing to delete
		click(share.deleteButton);
		assertNull(dialogMessage());
	}

	/**
	 * Six folders deep on the phone, the path bar runs past the screen's edge: a finger swipes it
	 * sideways and taps a deep folder, which is shown again.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void aSwipedPathBarTakesAFingerBackToADeepFolder() {
		CloudDataMgrActivity cloud = Area4Screens.start(CloudDataMgrActivity.class,
				new Intent(AppUtils.mainActivity, CloudDataMgrActivity.class));
		for (int i = 1; i <= 6; i++) {
			// the folder that the cloud, which can't be reached here, would list
			cloud.items.add(new CloudObjItem("F" + i, "F" + i, i, i - 1, 30, true, false, 0, 0));
			cloud.adapter.notifyDataSetChanged();
			shadowOf(Looper.getMainLooper()).idle();
			FingerReachTest.tap(cloud.listView.getChildAt(0));
		}
		assertEquals("/F1/F2/F3/F4/F5/F6", cloud.getCloudPath());
		// the bar stands below the buttons: a finger lifts the page to it, then pulls the bar left
		View bar = cloud.pathLayout, page = bar;
		while (!(page instanceof ScrollView)) {
			page = (View) page.getParent();
		}
		int[] at = new int[2];
		page.getLocationInWindow(at);
		swipe(cloud, 540, at[1] + page.getHeight() - 20, 540, at[1] + 20);
		bar.getLocationInWindow(at);
		for (int i = 0; i < 2; i++) {
			swipe(cloud, 1000, at[1] + bar.getHeight() / 2f, 100, at[1] + bar.getHeight() / 2f);
		}
		// F5's crumb: crumbs and their separators alternate from the root's
		View crumb = cloud.pathLayout.getChildAt(10);
		FingerReachTest.tap(crumb);
		assertEquals("/F1/F2/F3/F4/F5", cloud.getCloudPath());
	}

	/** A finger drawn across the screen, held still a moment and lifted. */
	static void swipe(Activity screen, float x0, float y0, float x1, float y1) {
		View window = screen.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 8; i++) {
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8, 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_MOVE, x1, y1, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
