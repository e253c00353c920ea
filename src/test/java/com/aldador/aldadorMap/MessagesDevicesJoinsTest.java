package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area10Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Messages, devices and settings joined to what the engine keeps: a message forwarded to friends,
 * a resized camera photo with its EXIF data, attachments imported back to their mark, a GNSS
 * sentence in low energy pieces, the quick favourite's name, the length unit names, the web
 * interface key, and the account server's requests that fail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MessagesDevicesJoinsTest {

	@After
	public void reset() {
		BluetoothExtDevManager.resetAll(true);
		Area11Steps.stopLocation();
		ActivityHolder.mainActivity = null;
		Area2Screens.closeMainScreen();
	}

	/** The number of a list's rows that hold the text. */
	static long rowsWith(android.widget.ListView list, String text) {
		return rows(list).stream().filter(r -> r.contains(text)).count();
	}

	/** Long press on a message, 转发, Bob and Carol ticked, OK: both chats get the message. */
	@Test
	public void aMessageIsForwardedToTwoFriends() {
		contacts();
		fromBob("Trailhead at nine");
		ChatActivity chat = ChatActivityTest.chatWithBob();
		chat.lvMessages.getChildAt(0).performLongClick();
		idle();
		choose("转发");
		// Bob's message came in with its attachment not downloaded: forwarding is confirmed.
		confirm();
		ShadowActivity.IntentForResult r = nextForResult(chat, FndSelectActivity.class);
		FndSelectActivity pick = open(FndSelectActivity.class, r.intent);
		tap(pick.listView, "Bob");
		tap(pick.listView, "Carol");
		pick.topBar.rightButton.performClick();
		returnTo(chat, r, pick);
		Area11Steps.await(() -> EngineFnd.chat(CAROL).size() == 1 && rowsWith(chat.lvMessages, "Trailhead at nine") == 2);
		assertEquals("Trailhead at nine", EngineFnd.chat(CAROL).get(0).text);
		assertEquals(2, EngineFnd.chat(BOB).size());
	}

	/** A 1600×1200 camera photo resized to a million pixels keeps its position, camera and time. */
	@Test
	public void aResizedCameraPhotoKeepsItsExif() throws Exception {
		SetCameraAlbumActivity set = CameraSettingsTest.openCameraSettings();
		SettingsScreens.tapCode(set.listView, set.items, set.idPixel);
		SettingsScreens.pick(set, 10);
		assertEquals("100万像素", SettingsScreens.row(set.items, set.idPixel).value);

		contacts();
		ChatActivity chat = ChatActivityTest.chatWithBob();
		shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		chat.btnAttach.performClick();
		choose("照相");
		PhotoShowActivity photo = Area05Steps.openStarted(chat, PhotoShowActivity.class);
		Intent capture = shadowOf(photo).getNextStartedActivityForResult().intent;
		Uri out = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		File shot = new File(photo.getExternalFilesDir(null), out.getPath().replaceFirst("^/external_files/", ""));
		try (FileOutputStream o = new FileOutputStream(shot)) {
			Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		ExifInterface x = new ExifInterface(shot.getPath());
		x.setAttribute(ExifInterface.TAG_MAKE, "Fieldcam");
		x.setAttribute(ExifInterface.TAG_DATETIME, "2024:06:01 08:35:59");
		x.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "30/1,30/1,0/1");
		x.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
		x.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "114/1,18/1,0/1");
		x.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
		x.saveAttributes();
		shadowOf(photo).receiveResult(capture, Activity.RESULT_OK, null);
		Area05Steps.settle(photo::isFinishing);

		assertEquals(1154, android.graphics.BitmapFactory.decodeFile(shot.getPath()).getWidth());
		ExifInterface kept = new ExifInterface(shot.getPath());
		assertEquals("Fieldcam", kept.getAttribute(ExifInterface.TAG_MAKE));
		assertEquals("2024:06:01 08:35:59", kept.getAttribute(ExifInterface.TAG_DATETIME));
		float[] ll = new float[2];
		assertTrue(kept.getLatLong(ll));
		assertEquals(30.5, ll[0], 1e-4);
		assertEquals(114.3, ll[1], 1e-4);
	}

	/** A mark's two attachments exported, deleted and imported again are the mark's again. */
	@Test
	public void importedAttachmentsAreTheirMarksAgain() throws Exception {
		Area05Steps.noMainScreen();
		int markId = JNIOMapSrv.FastAddMapSign(0, 30.5, 114.3, true, 20, 5f, 0, new int[1], true);
		for (String name : new String[] {"plan.txt", "map.txt"}) {
			long[] atta = new long[1];
			byte[] data = name.getBytes(StandardCharsets.UTF_8);
			JNIOCommon.NamedSaveMapSaBuf2(data, data.length, DataUtils.utf8Bytes(name), atta);
			JNIOMapSrv.AppendObjMapSignSa(markId, atta[0]);
		}
		SignAttachMgrActivity mgr = Area14Steps.openLibrary();
		Area05Steps.later();
		mgr.bottomBar.buttonShareB.performClick();
		Area4Screens.choose("导出");
		Area05Steps.saveAs("marked");
		assertEquals("您已成功导出2条标签附件", notice(mgr));
		for (int i = 0; i < 2; i++) {
			Area14Steps.rowButton(mgr.groupListView, 0);
			Area4Screens.choose("删除");
			Area06Steps.confirm();
		}
		assertEquals(0, mgr.items.size());

		Area05Steps.later();
		mgr.bottomBar.buttonShareB.performClick();
		Area4Screens.choose("导入");
		FileSelectActivity pick = Area05Steps.openStarted(mgr, FileSelectActivity.class);
		Area05Steps.pickRow(pick, "export");
		Area05Steps.pickRow(pick, "marked.ovobj");
		Area05Steps.deliver(mgr, pick);
		Area05Steps.settle(() -> SignAttachMgrActivity.progressDialog == null);
		assertEquals("您已成功导入2条标签附件", dialogMessage());
		assertEquals(2, mgr.items.size());
		for (Object row : mgr.items) {
			assertTrue(((TreeNode) row).getTitle(), ((TreeNode) row).getTitle().contains("关联标签: 1\n"));
		}
	}

	/** A GNSS receiver over Bluetooth LE sends its fix in 20-byte pieces: it places me all the same. */
	@Test
	public void aGnssSentenceInPiecesPlacesMe() {
		aldadorMapActivity map = ExtDevMgrActivityTest.currentReceiver();

		String rmc = "$GPRMC,083559.00,A,3030.0000,N,11418.0000,E,5.4,0.0,010624,,,A*51\r\n";
		for (int i = 0; i < rmc.length(); i += 20) {
			ExtDevMgrActivityTest.deviceSends(rmc.substring(i, Math.min(rmc.length(), i + 20)));
		}
		Area11Steps.await(() -> map.locationInfo.lat != 0);
		assertEquals(114.3, map.locationInfo.lng, 1e-9);
		assertEquals(30.5, map.locationInfo.lat, 1e-9);
	}

	/** With 无名称 as the quick favourite's name type, "I am here" favourites my position unnamed. */
	@Test
	public void hereIFavouritesWithTheQuickFavouriteName() {
		SetQuickFavActivity set = MarkSettingsScreensTest.openQuickFav();
		set.nameTypeButton.performClick();
		Area2Screens.tap("无名称");
		set.confirmView.performClick();
		assertTrue(set.isFinishing());

		aldadorMapActivity map = LocationTest.mapWithLocationService();
		HereIActivity here = LocationTest.hereI(map);
		map.locateButton.performClick();
		Area11Steps.idle();
		LocationTest.feedGps(map, 39.9, 116.4);
		SettingsScreens.tapCode(here.listView, here.items, here.typeFavorite);
		Intent edit = shadowOf(here).getNextStartedActivity();
		assertEquals(MapMarkSetActivity.class.getName(), edit.getComponent().getClassName());
		MapMarkSetActivity mark = open(MapMarkSetActivity.class, edit);
		assertEquals("", mark.nameEdit.getText().toString());
	}

	/** The four length unit systems are named; the one picked is the settings row's value. */
	@Test
	public void lengthUnitsAreNamed() {
		SystemSettingsActivity s = SettingsScreens.settings();
		assertEquals("公制", SettingsScreens.row(s.items, s.lengthUnitId).value);
		SettingsScreens.tapCode(s.settingsList, s.items, s.lengthUnitId);
		SingleCheckActivity picker = SettingsScreens.next(s, SingleCheckActivity.class);
		assertEquals("[公制, 英制, 市制, 海里]", rows(picker.listView).toString());
		SettingsScreens.tap(picker.listView, 1);
		SettingsScreens.back(s, picker);
		assertEquals(1, JNIOMapSrv.GetShowLenUnitFmt());
		assertEquals("英制", SettingsScreens.row(s.items, s.lengthUnitId).value);
	}

	/** The web interface key is kept as the text of its hash, which the screen shows on reopening. */
	@Test
	public void theWebInterfaceKeyShowsAsText() {
		AppSettings.setWebApiEnabled(true);
		AdvancedSettingsActivity a = SettingsScreens.advanced();
		SettingsScreens.tapCode(a.listView, a.items, a.webApiSettingsItemId);
		SetWebSocketActivity w = SettingsScreens.next(a, SetWebSocketActivity.class);
		w.pskEdit.setText("secret");
		w.saveButtonLabel.performClick();
		assertTrue(w.isFinishing());
		String kept = DataUtils.bytesToString(JNIOmClient.GetWebSocketConf().strPsk);
		SettingsScreens.back(a, w);
		SettingsScreens.tapCode(a.listView, a.items, a.webApiSettingsItemId);
		w = SettingsScreens.next(a, SetWebSocketActivity.class);
		assertEquals(kept, w.pskEdit.getText().toString());
	}

	/**
	 * The account server is never reached: a password reset by mail or by security question, and a
	 * registration's name check, end as failed requests.
	 */
	@Test
	public void accountServerRequestsFail() {
		LoginActivity login = LoginActivityTest.openFromMore();
		login.forgotPwdText.performClick();
		FgPwdMethodActivity method = open(FgPwdMethodActivity.class, shadowOf(login).getNextStartedActivity());
		method.editText.setText("alice_walker");
		method.buttonConfirm.performClick();
		idle();
		assertEquals("从服务器获取信息超时", Area1Screens.dialogMessage());

		method.buttonMethod.performClick();
		Area3Screens.choose("回答安全提示问题");
		method.editText.setText("alice_walker");
		method.buttonConfirm.performClick();
		idle();
		assertNull(method.progressDialog);
		assertEquals("从服务器获取信息超时", Area1Screens.dialogMessage());

		Area1Screens.onTop(login);
		login.registerText.performClick();
		RegisterActivity reg = open(RegisterActivity.class, nextForResult(login, RegisterActivity.class).intent);
		reg.usernameInput.setText("walker");
		reg.finishButton.performClick();
		idle();
		assertEquals("网络超时", notice(reg));
	}
}
