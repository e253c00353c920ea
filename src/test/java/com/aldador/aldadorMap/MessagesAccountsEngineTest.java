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
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Engine jobs of messages, attachments and accounts: a chat sends a file, a photo and a voice
 * message, the attachment library is exported, a mark is sent with its attachments, the playback
 * panel opens the animation that runs, a registration request times out, and the machine code is
 * this device's. The photo comes from the album or the camera; the exported library is imported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MessagesAccountsEngineTest {

	@After
	public void reset() {
		ShadowAudioRecord.clearSource();
		AppSettings.runningScriptObjId = 0;
		ActivityHolder.mainActivity = null;
		Area2Screens.closeMainScreen();
	}

	/** The one message of the chat with Bob, once it is logged and the chat shows it. */
	static String sentToBob(ChatActivity chat) {
		Area11Steps.await(() -> !EngineFnd.chat(BOB).isEmpty() && ChatActivity.progressDialog == null);
		String text = EngineFnd.chat(BOB).get(0).text;
		assertTrue(rows(chat.lvMessages).toString(), String.join("|", rows(chat.lvMessages)).contains(text));
		return text;
	}

	@Test
	public void aFileIsSentInTheChat() throws Exception {
		contacts();
		ChatActivity chat = ChatActivityTest.chatWithBob();
		Area14Steps.file("notes.txt", "see you".getBytes(StandardCharsets.UTF_8));
		chat.btnAttach.performClick();
		choose("文件");
		FileSelectActivity pick = Area05Steps.openStarted(chat, FileSelectActivity.class);
		Area05Steps.pickRow(pick, "notes.txt");
		Area05Steps.deliver(chat, pick);
		assertEquals("[文件]notes.txt", sentToBob(chat));
	}

	@Test
	public void aPhotoFromTheAlbumIsSentInTheChat() throws Exception {
		contacts();
		ChatActivity chat = ChatActivityTest.chatWithBob();
		File jpg = new File(app().getCacheDir(), "lake.jpg");
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		chat.btnAttach.performClick();
		choose("相册");
		ShadowActivity.IntentForResult r = shadowOf(chat).getNextStartedActivityForResult();
		while (!Intent.ACTION_GET_CONTENT.equals(r.intent.getAction())) {
			r = shadowOf(chat).getNextStartedActivityForResult();
		}
		shadowOf(chat).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
		assertEquals("[图片]lake.jpg", sentToBob(chat));
	}

	/** A photo taken with the phone's camera is previewed, then sent with its own name. */
	@Test
	public void aPhotoTakenWithTheCameraIsSentInTheChat() throws Exception {
		contacts();
		ChatActivity chat = ChatActivityTest.chatWithBob();
		// Location was granted (the map asks at its start); there is no fix, so the photo gets no position.
		shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		chat.btnAttach.performClick();
		choose("照相");
		PhotoShowActivity photo = Area05Steps.openStarted(chat, PhotoShowActivity.class);
		Intent capture = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
		// The camera app writes the picture where the URI points: the app's external files folder.
		Uri out = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		File shot = new File(photo.getExternalFilesDir(null), out.getPath().replaceFirst("^/external_files/", ""));
		try (FileOutputStream o = new FileOutputStream(shot)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(photo).receiveResult(capture, Activity.RESULT_OK, null);
		Area05Steps.settle(photo::isFinishing);
		Area05Steps.deliver(chat, photo);
		assertEquals(1, photo.viewPager.getAdapter().getCount());
		assertEquals("[图片]" + shot.getName(), sentToBob(chat));
		// The photo sent is stamped with the time it was taken.
		assertTrue(new android.media.ExifInterface(shot.getPath()).getAttribute(android.media.ExifInterface.TAG_DATETIME) != null);
	}

	/** Two seconds held on the talk button, from Robolectric's microphone, go out as a voice message. */
	@Test
	public void aVoiceMessageIsSentInTheChat() {
		contacts();
		ChatActivity chat = ChatActivityTest.chatWithBob();
		shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		AtomicInteger left = new AtomicInteger(16000);
		RecordAudioActivityTest.feedTone(left);
		chat.btnVoiceToggle.performClick();
		Area11Steps.idle();
		// The finger stays on the button (sliding above it would cancel).
		int[] at = new int[2];
		chat.btnHoldTalk.getLocationOnScreen(at);
		long t = SystemClock.uptimeMillis();
		chat.btnHoldTalk.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
		Area11Steps.await(() -> left.get() <= 0);
		chat.btnHoldTalk.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
		// The voice message's file is named after the time it was recorded.
		assertTrue(sentToBob(chat), sentToBob(chat).matches("\\[语音\\]2\", spx_\\d{8}_\\d{6}\\.spx"));
	}

	/** The library is exported to a file; once its attachment is deleted, importing the file brings it back. */
	@Test
	public void theAttachmentLibraryIsExportedAndImported() throws Exception {
		Area05Steps.noMainScreen();
		SignAttachMgrActivity mgr = Area14Steps.openLibrary();
		Area14Steps.file("plan.txt", "route".getBytes(StandardCharsets.UTF_8));
		Area14Steps.addFile(mgr, "plan.txt");
		Area05Steps.later();
		mgr.bottomBar.buttonShareB.performClick();
		Area4Screens.choose("导出");
		Area05Steps.saveAs("library");
		assertEquals("您已成功导出1条标签附件", notice(mgr));
		assertTrue(new File(oFun.getDefaultSavePath(null), "library.ovobj").length() > 0);

		Area14Steps.rowButton(mgr.groupListView, 0);
		Area4Screens.choose("删除");
		Area06Steps.confirm();
		assertEquals(0, mgr.items.size());
		Area05Steps.later();
		mgr.bottomBar.buttonShareB.performClick();
		Area4Screens.choose("导入");
		FileSelectActivity pick = Area05Steps.openStarted(mgr, FileSelectActivity.class);
		Area05Steps.pickRow(pick, "export");
		Area05Steps.pickRow(pick, "library.ovobj");
		Area05Steps.deliver(mgr, pick);
		Area05Steps.settle(() -> SignAttachMgrActivity.progressDialog == null);
		assertEquals("您已成功导入1条标签附件", dialogMessage());
		assertTrue(((TreeNode) mgr.items.get(0)).getTitle().contains("名称: plan\n类型: txt"));
	}

	/** The friend picker the mark's share button opens, with Bob picked and OK pressed. */
	static FndSelectActivity shareWithBob(int markId) {
		MapMarkSetActivity mark = MapMarkSetActivityTest.openMark(markId);
		mark.shareButton.performClick();
		FndSelectActivity pick = open(FndSelectActivity.class, nextForResult(mark, FndSelectActivity.class).intent);
		tap(pick.listView, "Bob");
		pick.topBar.rightButton.performClick();
		return pick;
	}

	/** The message of the three-button question shown last. */
	static String question() {
		return ((android.widget.TextView) dialog().findViewById(ViewIds.dialog_message)).getText().toString();
	}

	/**
	 * A mark's attachment in the library is counted before the mark is shared and goes with it;
	 * one the library lacks is counted as missing and must be loaded first, which needs a login.
	 */
	@Test
	public void aMarksAttachmentsAreCountedWhenItIsShared() {
		Area2Screens.mainScreen();
		contacts();
		int markId = JNIOMapSrv.FastAddMapSign(0, 30.5, 114.3, true, 20, 5f, 0, new int[1], true);
		long[] atta = new long[1];
		byte[] plan = "route".getBytes(StandardCharsets.UTF_8);
		JNIOCommon.NamedSaveMapSaBuf2(plan, plan.length, DataUtils.utf8Bytes("plan.txt"), atta);
		JNIOMapSrv.SetObjMapSaInfo(markId, atta[0], new VcMapSignExtInfo());
		FndSelectActivity pick = shareWithBob(markId);
		assertTrue(question(), question().contains("附件\n 本地附件: 1个/"));
		choose("发送关联");
		assertTrue(pick.isFinishing());
		assertEquals(1, EngineFnd.chat(BOB).size());

		JNIOMapSrv.SetObjMapSaInfo(markId, atta[0] + 1, new VcMapSignExtInfo());
		pick = shareWithBob(markId);
		assertTrue(question(), question().contains("云端[或丢失]附件: 1个"));
		choose("发送关联");
		assertTrue(dialogMessage(), dialogMessage().startsWith("本地附件库不存在标签所含附件"));
		assertEquals(1, EngineFnd.chat(BOB).size());
	}

	/** Running an animation shows the playback panel, whose settings open it; once it is deleted, it is missing. */
	@Test
	public void playbackSettingsOpenTheRunningAnimation() {
		aldadorMapActivity map = StartTest.start();
		MapScriptSetActivity script = MapScriptTest.script(JNIODef.MAP_SCRIPT_CMD_EMPTY, new VcMscEmpty());
		script.runButton.performClick();
		assertTrue(UiHelper.isVisible(map.playbackPanel.panelView));
		map.playbackPanel.settingsButton.performClick();
		Intent opened = shadowOf(map).getNextStartedActivity();
		while (!MapScriptSetActivity.class.getName().equals(opened.getComponent().getClassName())) {
			opened = shadowOf(map).getNextStartedActivity();
		}
		assertEquals(script.objId, opened.getIntExtra("idObj", 0));

		EngineStore.delete(script.objId);
		map.playbackPanel.settingsButton.performClick();
		assertEquals("对象不存在", notice(map));
	}

	/** The user name check waits 15 seconds for the account server, then tells of the timeout. */
	@Test
	public void registrationNameCheckTimesOut() {
		LoginActivity login = LoginActivityTest.openFromMore();
		login.registerText.performClick();
		RegisterActivity reg = open(RegisterActivity.class, nextForResult(login, RegisterActivity.class).intent);
		reg.usernameInput.setText("walker");
		reg.onFocusChange(reg.usernameInput, false);
		Area11Steps.idleFor(14);
		assertNull(notice(reg));
		Area11Steps.idleFor(1);
		assertEquals("网络超时", notice(reg));
	}

	/**
	 * One machine code, made from this device, is shown by VIP management and offline authorization
	 * (as the registration code too) and saved by the debug screen; it authorizes nothing.
	 */
	@Test
	public void theMachineCodeIsThisDevicesOwn() throws Exception {
		ProManageActivity vip = VipScreensTest.manage();
		String code = vip.machineCodeText.getText().toString();
		assertTrue(code, code.matches("[0-9A-F]{4}(-[0-9A-F]{4}){3}"));
		vip.offlineAuthButton.performClick();
		VipAuthOfflineActivity auth = SettingsScreens.next(vip, VipAuthOfflineActivity.class);
		assertEquals(code, auth.machineCodeEdit.getText().toString());
		assertEquals(code, auth.registerCodeEdit.getText().toString());
		auth.authCodeEdit.setText(code.replace("-", "") + code.replace("-", ""));
		auth.authorizeButton.performClick();
		assertEquals("无效的授权码", notice(auth));

		MoreActivity more = MoreActivityTest.open();
		more.bottomToolbar.performClick();
		MoreActivityTest.tap(more, "调试环境信息");
		DbgEvnInfoActivity dbg = Area05Steps.openStarted(more, DbgEvnInfoActivity.class);
		dbg.listView.performItemClick(null, 0, 0);
		Area05Steps.saveAs("device");
		assertEquals("操作成功", notice(dbg));
		File saved = new File(oFun.getDefaultSavePath(null), "device.ovdmi");
		assertEquals(code, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).trim());
	}
}
