package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area4Screens.confirm;
import static com.aldador.aldadorMap.Area4Screens.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The sync and sharing menu of data management, and the object sync screens it and the company hub
 * open. Nobody is logged in and no server answers: sharing files works, the cloud stays behind the
 * login and VIP checks, and the sync screen waits for the server's space figures.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSynAndSharTest {

	@Before
	public void mapScreen() {
		Area09Steps.mapScreen();
	}

	static DataSynAndShar menu() {
		DataManageActivity manage = Area4Screens.start(DataManageActivity.class, new Intent(AppUtils.mainActivity, DataManageActivity.class));
		int row = 0;
		while (!"数据同步与分享".equals(((TreeNode) manage.items.get(row)).title)) {
			row++;
		}
		manage.onItemClick(manage.listView, null, row, row);
		return Area09Steps.follow(manage, DataSynAndShar.class);
	}

	static void tap(DataSynAndShar menu, String title) {
		int row = 0;
		while (!title.equals(((TreeNode) menu.items.get(row)).title)) {
			row++;
		}
		menu.onItemClick(menu.listView, null, row, row);
	}

	@Test
	public void picksFilesAndSharesThem() {
		DataSynAndShar menu = menu();
		assertEquals(3, menu.items.size());
		tap(menu, "文件分享");
		ShadowActivity.IntentForResult pick = Area09Steps.request(menu);
		assertEquals(FileSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertTrue(pick.intent.getBooleanExtra("bMultiFile", false));
		File a = new File(menu.getFilesDir(), "a.txt");
		File b = new File(menu.getFilesDir(), "b.png");
		ArrayList<String> paths = new ArrayList<>();
		paths.add(a.getPath());
		paths.add(b.getPath());
		shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("saPathLiat", paths));
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
	}

	@Test
	public void cloudRowsNeedLoginAndVip() {
		DataSynAndShar menu = menu();
		tap(menu, "与云端同步对象");
		assertEquals("您还未登录，是否现在登录？", dialogMessage());
		confirm();
		assertEquals(LoginActivity.class.getName(), Area09Steps.request(menu).intent.getComponent().getClassName());
		tap(menu, "云端对象管理");
		assertEquals("只有VIP用户才支持该操作", dialogMessage());
		assertNull(Area09Steps.started(menu));
	}

	@Test
	public void companySyncWaitsForTheServerSpace() {
		CompUserListTabActivity hub = CompUserListTabActivityTest.hub();
		CompUserListTabActivityTest.menu(hub, "与企业服务器同步");
		MapObjSyncActivity sync = Area09Steps.follow(hub, MapObjSyncActivity.class);
		assertEquals("与企业服务器同步", sync.landscapeWindowWidth.getText().toString());
		// smart sync and the cloud update (3 and 6) are not offered for the company server
		assertEquals(4, sync.flagW.intValues.size());
		assertEquals("正在检查云端空间...", sync.flagP.getText().toString());
		assertFalse(sync.portraitWindowY.isEnabled());
		assertFalse(sync.flagS.isEnabled());
		assertFalse(sync.defaultDensityDpi.isEnabled());
	}

	@Test
	public void syncAnalysisListsTheChosenTypeAndCanBeCancelled() {
		// the extras the sync screen passes to its analysis: the favourites root, upload and merge
		Intent intent = new Intent(AppUtils.mainActivity, MapObjSyncCmpActivity.class)
				.putExtra("idGroup", 1).putExtra("iSyncType", 5).putExtra("bCompany", false);
		MapObjSyncCmpActivity cmp = Area4Screens.start(MapObjSyncCmpActivity.class, intent);
		assertEquals("5", cmp.items.get(0).value);
		assertTrue(cmp.items.get(1).title.startsWith("将本地对象上传合并入云端"));
		assertEquals("本地改动共0项", cmp.items.get(4).title);
		assertTrue(cmp.progressDialog.isShowing());
		confirm();
		assertNull(cmp.progressDialog);
		// without a sync type the analysis does not start
		intent.putExtra("iSyncType", 0);
		assertTrue(Area4Screens.start(MapObjSyncCmpActivity.class, intent).isFinishing());
	}
}
