/*
 * Each test first sets up the map screen through Area09Steps, then starts a cloud screen from an
 * Intent that carries bCompany false. The attachment test reads the labels and disabled buttons,
 * then switches the source to swap the lists. The share test flips permission rows and reads the
 * flags that depend on each other. The config test goes from the system settings through the login
 * prompt to the config manager's lists.
 */
package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area4Screens.click;
import static com.aldador.aldadorMap.Area4Screens.confirm;
import static com.aldador.aldadorMap.Area4Screens.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The cloud attachments, their share settings and the cloud configuration, with nobody logged in
 * and no cloud reachable: each screen lists what it holds locally and keeps its actions off until
 * the cloud answers.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAttaMgrActivityTest {

	@Test
	public void attachmentsWaitForTheCloudList() {
		// Must run first, because the Intent below is built on AppUtils.mainActivity.
		Area09Steps.mapScreen();
		// the extras of the sync screen's attachment button
		CloudAttaMgrActivity atta = Area4Screens.start(CloudAttaMgrActivity.class,
				new Intent(AppUtils.mainActivity, CloudAttaMgrActivity.class).putExtra("bCompany", false));
		assertEquals("0[]", atta.userButton.getText().toString());
		// Both counts are zero because nothing is stored on the device; the summary sits at index
		// 1 of the local items.
		assertEquals("本地附件共0项", ((TreeNode) atta.localItems.get(1)).title);
		assertFalse(atta.uploadButton.isEnabled());
		assertFalse(atta.shareButton.isEnabled());
		// Checking the company radio swaps which list is visible: the cloud list is shown and the
		// local list is hidden.
		atta.sourceGroup.check(atta.companyRadio.getId());
		assertEquals(View.VISIBLE, atta.cloudListView.getVisibility());
		assertEquals(View.GONE, atta.localListView.getVisibility());
		assertEquals("云端附件共0项", ((TreeNode) atta.cloudItems.get(1)).title);
		assertFalse(atta.deleteButton.isEnabled());
	}

	@Test
	public void attachmentSharePermissionsDependOnDownload() {
		Area09Steps.mapScreen();
		CloudAttaShareSetActivity share = Area4Screens.start(CloudAttaShareSetActivity.class,
				new Intent(AppUtils.mainActivity, CloudAttaShareSetActivity.class).putExtra("bCompany", false));
		// rows 2, 3, 4: download, upload, delete
		Area09Steps.flip(share.listView, 4);
		// Turning on delete alone also turns on download.
		assertTrue(share.canDelete && share.canDownload);
		Area09Steps.flip(share.listView, 2);
		// Turning download off clears all three flags, since upload and delete need it.
		assertFalse(share.canDownload || share.canUpload || share.canDelete);
		Area09Steps.flip(share.listView, 3);
		// Turning on upload sets download again.
		assertTrue(share.canUpload && share.canDownload);
		click(share.addButton);
		// The add button turns itself off while it waits for a reply; none comes, so it stays off.
		assertFalse(share.addButton.isEnabled());
	}

	@Test
	public void cloudConfigNeedsLoginAndListsTheLocalConfig() {
		SystemSettingsActivity settings = SettingsScreens.settings();
		// tapCode finds the backup and restore row by its id, not by its position.
		SettingsScreens.tapCode(settings.settingsList, settings.items, settings.backupRestoreId);
		Area4Screens.choose("与云端同步配置");
		assertEquals("您还未登录系统\n是否要现在登录?", dialogMessage());
		// Confirming asks for LoginActivity as a result, with bLoginContinue set so that the flow
		// can go on after logging in.
		confirm();
		ShadowActivity.IntentForResult login = Area09Steps.request(settings);
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertTrue(login.intent.getBooleanExtra("bLoginContinue", false));
		// the extras the settings pass once logged in
		CloudConfigMgrActivity cfg = Area4Screens.start(CloudConfigMgrActivity.class,
				new Intent(settings, CloudConfigMgrActivity.class).putExtra("bCompany", false));
		assertEquals(9, cfg.localItems.size());
		assertEquals("本地配置", ((TreeNode) cfg.displayList.get(0)).title);
		// The local header is at index 0, and the cloud header is at index 11 of the combined
		// display list.
		assertEquals("云端配置", ((TreeNode) cfg.displayList.get(11)).title);
		assertEquals("正在刷新", cfg.tipView.getText().toString());
		assertFalse(cfg.overwriteCloudButton.isEnabled());
		// The first local item starts selected; clicking list position 1, the row after the
		// header, clears it.
		TreeNode first = (TreeNode) cfg.localItems.get(0);
		assertTrue(first.selected);
		cfg.onItemClick(cfg.listView, null, 1, 1);
		assertFalse(first.selected);
	}
}
