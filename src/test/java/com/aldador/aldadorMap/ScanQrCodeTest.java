/*
 * Checks that a QR code in a picked picture becomes the offline authorization code. The VIP manage
 * screen opens the offline authorization screen, whose scan button asks for the camera; once that
 * is granted, the scanner screen starts. The scanner's right button asks for a picture through
 * ACTION_GET_CONTENT, and the test answers with a PNG written to the cache directory. The
 * PickedPicture shadow makes the scanner decode that real file, and ScreenJoinsTest uses the same
 * shadow.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** The code scanner, as the offline authorization screen opens it to read an authorization code. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanQrCodeTest.PickedPicture.class)
public class ScanQrCodeTest {

	/** Android's own reading of a picked picture, where Robolectric gives a blank one. */
	@Implements(MediaStore.Images.Media.class)
	public static class PickedPicture {
		/**
		 * Reads the URI's stream and decodes it with BitmapFactory; try-with-resources closes the
		 * stream even when decoding throws.
		 */
		@Implementation
		protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
			try (InputStream in = cr.openInputStream(uri)) {
				return BitmapFactory.decodeStream(in);
			}
		}
	}

	/**
	 * ActivityHolder.mainActivity is static, so a value left here would carry into the next test.
	 */
	@After
	public void reset() {
		ActivityHolder.mainActivity = null;
	}

	/** After the camera is allowed, a code read from a picked picture fills the authorization code. */
	@Test
	public void codeInPickedPictureFillsAuthorizationCode() throws Exception {
		ProManageActivity vip = VipScreensTest.manage();
		vip.offlineAuthButton.performClick();
		VipAuthOfflineActivity auth = SettingsScreens.next(vip, VipAuthOfflineActivity.class);
		auth.scanButton.performClick();
		// Robolectric does not answer permission requests by itself, so the test grants the camera
		// and then feeds the same request code back by hand.
		assertEquals(23007, shadowOf(auth).getLastRequestedPermission().requestCode);
		shadowOf(auth).grantPermissions(Manifest.permission.CAMERA);
		auth.onRequestPermissionsResult(23007, new String[] {Manifest.permission.CAMERA},
				new int[] {PackageManager.PERMISSION_GRANTED});

		ScanQrCodeActivity scan = SettingsScreens.next(auth, ScanQrCodeActivity.class);
		scan.ui.rightButton.performClick();
		ShadowActivity.IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// 344 characters made of letters, a digit and plus signs, a long code for the scanner to
		// read.
		String code = "Ab0+".repeat(86);
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
		BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400);
		BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
		// Walks the pixels row by row: i = 401 gives x = 1, y = 1; set modules become black (0)
		// and the rest white.
		for (int i = 0; i < 400 * 400; i++) {
			img.setRGB(i % 400, i / 400, m.get(i % 400, i / 400) ? 0 : 0xffffff);
		}
		ImageIO.write(img, "png", png);
		shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

		// The scanner finishes once a code is read, and back hands its result to the authorization
		// screen.
		assertTrue(scan.isFinishing());
		SettingsScreens.back(auth, scan);
		assertEquals(code, auth.authCodeEdit.getText().toString());
	}
}
