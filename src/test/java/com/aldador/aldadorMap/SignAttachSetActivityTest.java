package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area05Steps.*;
import static com.aldador.aldadorMap.Area14Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.camera.core.ImageCapture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

/** The attachment slots of a mark, opened from the mark's screen, on a phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SignAttachSetActivityTest {
	int markId;
	MapMarkSetActivity mark;

	@Before
	public void markOnTheMap() {
		noMainScreen();
		mainScreen();
		markId = JNIOMapSrv.FastAddMapSign(0, 30.5, 114.3, true, 20, 5f, 0, new int[1], true);
		mark = MapMarkSetActivityTest.openMark(markId);
	}

	@After
	public void closeMainScreen() {
		Area11Steps.stopLocation();
		ImageCapture.frame = null;
		noMainScreen();
	}

	SignAttachSetActivity openSlots() {
		mark.attachNameLabel.performClick();
		return openStarted(mark, SignAttachSetActivity.class);
	}

	/** Picks a file with the slot screen's file button. */
	static void attachFile(SignAttachSetActivity set, String name) {
		later();
		set.fileButton.performClick();
		FileSelectActivity pick = openStarted(set, FileSelectActivity.class);
		pickRow(pick, name);
		deliver(set, pick);
	}

	/** A file becomes the mark's attachment; saving without VIP warns, then saves as the warning's button says. */
	@Test
	public void attachesAFileToTheMark() throws Exception {
		file("well.txt", "depth 30m".getBytes(StandardCharsets.UTF_8));
		SignAttachSetActivity set = openSlots();
		assertFalse(set.deleteButton.isEnabled());
		attachFile(set, "well.txt");
		assertEquals("well", set.nameValue.getText().toString());
		assertEquals("txt", set.typeValue.getText().toString());
		assertTrue(set.deleteButton.isEnabled());

		set.saveButton.performClick();
		assertTrue(lastMessage().contains("查看附件内容"));
		confirm();
		assertTrue(set.isFinishing());
		long atta = JNIOMapSrv.GetObjMapSignExtInfo(markId).idExt;
		assertEquals("well", DataUtils.bytesToString(JNIOMapSrv.GetMapSaData(atta, true, false).strName));

		deliver(mark, set);
		later();
		assertEquals("well.txt", mark.attachNameLabel.getText().toString());
	}

	/** A second file in a filled slot: "add" puts it in the next slot; deleting the first moves it up. */
	@Test
	public void addsAfterAndDeletesWithShift() throws Exception {
		file("a.txt", "first".getBytes(StandardCharsets.UTF_8));
		file("b.txt", "second".getBytes(StandardCharsets.UTF_8));
		SignAttachSetActivity set = openSlots();
		attachFile(set, "a.txt");
		attachFile(set, "b.txt");
		Area4Screens.choose("添加");
		assertEquals("2", set.indexValue.getText().toString());
		assertEquals("b", set.nameValue.getText().toString());

		set.prevAttachButton.performClick();
		set.deleteButton.performClick();
		confirm();
		assertEquals("1", set.indexValue.getText().toString());
		assertEquals("b", set.nameValue.getText().toString());
		set.nextAttachButton.performClick();
		assertEquals("", set.nameValue.getText().toString());
		assertEquals(View.VISIBLE, set.nextAttachButton.getVisibility());
		assertFalse(set.nextAttachButton.isEnabled());
	}

	/**
	 * A picture of 300 pixels shown on the map must scale with it: the display settings refuse
	 * to turn that off, and what they return is saved with the mark.
	 */
	@Test
	public void bigPictureShownOnTheMapScalesWithIt() throws Exception {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		file("site.png", png.toByteArray());
		SignAttachSetActivity set = openSlots();
		attachFile(set, "site.png");
		FingerReachTest.tap(set.showOnMapSwitch);
		assertEquals(View.VISIBLE, set.settingButton.getVisibility());
		later();
		set.settingButton.performClick();
		SignAttachShowSetActivity show = openStarted(set, SignAttachShowSetActivity.class);
		TreeNode zoom = TreeNode.findByCode(show.items, show.typeMapZoom);
		assertTrue(zoom.selected);
		show.listView.performItemClick(null, show.items.indexOf(zoom), 0);
		show.saveButton.performClick();
		assertEquals("图片的长度或宽度超过了256像素，必须设置成随地图缩放", lastMessage());
		assertFalse(show.isFinishing());
		show.listView.performItemClick(null, show.items.indexOf(zoom), 0);
		show.saveButton.performClick();
		deliver(set, show);

		set.saveButton.performClick();
		confirm();
		VcMapSignExtInfo saved = JNIOMapSrv.GetObjMapSignExtInfo(markId);
		assertEquals(1, saved.bExtMapShow);
		assertEquals(1, saved.bExtMapZoom);
		assertEquals("png", DataUtils.bytesToString(saved.strExtTypeName));
	}

	/**
	 * The camera button opens the photo screen, which starts the app's own camera; its watermark
	 * stands over the preview and shows the GPS fix (at Beijing, where the map's datum differs from
	 * it), and the picture taken with the shutter and kept with ✓ is previewed, then attached to
	 * the mark.
	 */
	@Test
	public void takesAPhotoAndAttachesIt() {
		// the app's data folder, which the engine makes when it starts
		new java.io.File(oFun.getAppPath(mark, "/omap")).mkdirs();
		aldadorMapActivity map = ActivityHolder.mainActivity;
		// the map opens zoomed in, so the start asked for location; the user grants it
		org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(map).getLastRequestedPermission();
		shadowOf(map.getApplication()).grantPermissions(asked.requestedPermissions);
		map.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
		map.locateButton.performClick();
		Area11Steps.idle();
		LocationTest.feedGps(map, 39.9087, 116.3975);
		JNIOMapSrv.DbCfgSetInnerInt(JNIODef.CFG_INNTER_TAKEK_PHOTO_WATER, 1);
		AppSettings.setCameraPreviewWaterInfo(true);
		AppSettings.setLatLonOn(true);
		SignAttachSetActivity set = openSlots();
		later();
		FingerReachTest.tap(set.cameraButton);
		PhotoShowActivity photo = openStarted(set, PhotoShowActivity.class);
		MyCameraActivity camera = openStarted(photo, MyCameraActivity.class);
		TextView watermark = camera.findViewById(ViewIds.camera_info_text);
		assertTrue(watermark.getText().toString(), watermark.getText().toString().contains("经纬度: 116.3975, 39.9087\n"));
		// the watermark stands whole over the preview
		android.graphics.Rect preview = new android.graphics.Rect(), seen = new android.graphics.Rect();
		camera.previewView.getGlobalVisibleRect(preview);
		assertTrue(watermark.getGlobalVisibleRect(seen) && seen.height() == watermark.getHeight() && preview.contains(seen));

		// a finger reaches the switch between the back and the front camera, which then takes the photo
		FingerReachTest.tap(camera.findViewById(ViewIds.camera_switch));
		// and 比例 over its arrow opens the picture ratio picker
		FingerReachTest.tap(FingerReachTest.entry(camera.getWindow().getDecorView(), "比例"));
		assertTrue(FingerReachTest.entry(Area4Screens.dialog().getWindow().getDecorView(), "比例") != null);
		Area4Screens.dialog().dismiss();
		ImageCapture.frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		later();
		FingerReachTest.tap(camera.findViewById(ViewIds.camera_take_photo));
		View bar = camera.findViewById(ViewIds.camera_bottom_bar);
		settle(() -> bar.getVisibility() == View.VISIBLE);
		FingerReachTest.tap(camera.saveButton);
		deliver(photo, camera);
		assertEquals(1, photo.viewPager.getAdapter().getCount());
		photo.topBar.rightButton.performClick();
		deliver(set, photo);
		assertEquals("jpg", set.typeValue.getText().toString());
		set.saveButton.performClick();
		confirm();
		byte[] jpg = JNIOMapSrv.GetMapSaDataBuf(JNIOMapSrv.GetObjMapSignExtInfo(markId).idExt);
		assertEquals(48, android.graphics.BitmapFactory.decodeByteArray(jpg, 0, jpg.length).getHeight());
		// the photo is stored as taken now, its picture type not read as its time
		VcMapSignAttachment info = JNIOMapSrv.DbGetMapSaInfo(JNIOMapSrv.GetObjMapSignExtInfo(markId).idExt, true);
		assertEquals(info.tCreate, info.tModify);
	}

	/** The word that names a control stands against it, so the two show together. */
	static void standsBy(View control, TextView word, String text) {
		assertEquals(text, word.getText().toString());
		android.graphics.Rect at = MainScreenReachTest.shownAt(control);
		at.inset(-1, -1);
		assertTrue(text, word.isShown() && android.graphics.Rect.intersects(at, MainScreenReachTest.shownAt(word)));
	}

	/** Each picture button shows its word beside it; a finger on 文件 opens the file picker. */
	@Test
	public void buttonsStandWithTheirWords() {
		SignAttachSetActivity set = openSlots();
		later();
		View[] buttons = {set.prevAttachButton, set.nextAttachButton, set.cameraButton, set.albumButton, set.recordButton,
				set.fileButton, set.libraryButton, set.viewButton, set.deleteButton, set.saveButton};
		TextView[] words = {set.prevLabel, set.nextLabel, set.cameraLabel, set.albumLabel, set.recordLabel,
				set.fileLabel, set.libraryLabel, set.viewLabel, set.deleteLabel, set.saveLabel};
		String[] texts = {"上一个附件", "下一个附件", "相机", "相册", "录音", "文件", "附件库", "查看", "删除", "保存"};
		for (int i = 0; i < buttons.length; i++) {
			standsBy(buttons[i], words[i], texts[i]);
		}
		ObjectSearchTest.scrollToAndTap(set, set.fileButton);
		openStarted(set, FileSelectActivity.class);
	}

	/** Without a mark the screen closes at once. */
	@Test
	public void noMarkNoScreen() {
		SignAttachSetActivity set = Area4Screens.start(SignAttachSetActivity.class,
				new android.content.Intent(mark, SignAttachSetActivity.class).putExtra("idObj", 0));
		assertTrue(set.isFinishing());
	}
}
