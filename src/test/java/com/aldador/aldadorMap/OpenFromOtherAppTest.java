package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** A link or a file opened from another app (its 打开方式 or 分享) reaches the map screen, which shows it. */
@RunWith(RobolectricTestRunner.class)
public class OpenFromOtherAppTest {
	@Before
	@After
	public void newRun() {
		Area05Steps.noMainScreen();
	}

	/** The intent addressed to the screen the system picks for it, as another app's start of it is. */
	static Intent resolved(Intent intent) {
		ComponentName to = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
		assertEquals(LaunchActivity.class.getName(), to == null ? null : to.getClassName());
		return intent.setComponent(to);
	}

	/** A geo link opened from another app starts the map centred there, at the link's level. */
	@Test
	public void geoLinkOpensTheMapThere() throws InterruptedException {
		aldadorMapActivity map = StartTest.launch(resolved(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:30.5,114.3?z=12"))), true);
		StartTest.runMapService(map);
		MainScreenStateTest.awaitLoaded(map);
		assertEquals(12, map.getMapLevel());
		VcPoint64 px = MainScreenStateTest.shown(map, 30.5, 114.3);
		assertEquals(px.x, map.getMapX(), 1);
		assertEquals(px.y, map.getMapY(), 1);
	}

	/** A GPX file shared from another app is offered for import; 导入 opens it on the import screen, which reads its mark. */
	@Test
	public void sharedFileIsImported() throws Exception {
		File gpx = Area05Steps.write(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "walk.gpx",
				ImportExportEngineTest.GPX);
		Intent send = new Intent(Intent.ACTION_SEND).setType("application/gpx+xml").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(gpx));
		aldadorMapActivity map = StartTest.launch(resolved(send), true);
		StartTest.runMapService(map);
		Area05Steps.choose(0);
		KmlExportActivity kml = Robolectric.buildActivity(KmlExportActivity.class, Area05Steps.lastStarted(map, KmlExportActivity.class))
				.setup().get();
		Area05Steps.choose(0);
		EngineStore.Obj root = ImportExportEngineTest.reviewed(kml);
		assertEquals("Camp", EngineStore.text(((VcMapSign) EngineStore.get(root.children.get(0)).data).strName));
	}

	/** Before Android 11 a shared file asks for storage access; refused, the launch screen closes instead of staying blank. */
	@Test
	public void refusedStorageClosesTheLaunchScreen() {
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
		try {
			Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://files.example/walk.gpx"), "application/gpx+xml");
			LaunchActivity launcher = StartTest.opened(Robolectric.buildActivity(LaunchActivity.class, resolved(view)).setup()).get();
			ShadowActivity.PermissionsRequest asked = shadowOf(launcher).getLastRequestedPermission();
			launcher.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
			assertTrue(launcher.isFinishing());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
			StartTest.closeOpened();
		}
	}
}
