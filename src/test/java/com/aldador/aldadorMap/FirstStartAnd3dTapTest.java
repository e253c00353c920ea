package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AbsoluteLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A first start's map in 3D, met from the app's start: a finger on a mark over the 3D view, and in 2D after it. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartAnd3dTapTest {

	@After
	public void forgetMainScreen() {
		ActivityHolder.mainActivity = null;
	}

	/** A mark at the centre of the loaded map. */
	static int markAtCentre(aldadorMapActivity map) throws InterruptedException {
		MainScreenStateTest.awaitLoaded(map);
		VcLatLng ll = JNIOMapSrv.MapPixelToLngLat(map.getMapX(), map.getMapY(), map.getMapLevel(), map.getMapType());
		return Area05Steps.mark(EngineStore.ROOT_ID, "Well", ll.lat, ll.lng, 0);
	}

	/** Zoomed in a level in 3D and back in 2D, the map is where 3D left it: a finger on a mark opens its panel. */
	@Test
	public void fingerOnAMarkIn2dAfterAZoomIn3dOpensItsPanel() throws InterruptedException {
		aldadorMapActivity map = StartTest.start();
		int mark = markAtCentre(map);
		MapObjects3dTest.switchTo3d();
		Area11Steps.idle();
		MainScreenReachTest.tap(map, map.imgToolB);
		Choose3dActivity c = ThreeDSettingsTest.opened(Choose3dActivity.class, null);
		Area06Steps.tapCode(c.listView, c.items, c.ITEM_2D);
		MainScreenReachTest.tap(map, map.mapView);
		assertEquals(mark, map.mapController.objId);
		assertEquals(View.VISIBLE, map.mapController.rootView.getVisibility());
	}

	/** On a first start in 3D on a 1080 px phone, zoomed in a level there, a finger on a mark opens its panel over the mark. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void fingerOnAMarkIn3dOnADenseScreenOpensItsPanel() throws InterruptedException {
		aldadorMapActivity map = StartTest.start();
		int mark = markAtCentre(map);
		MapObjects3dTest.switchTo3d();
		Area11Steps.idle();
		MainScreenReachTest.tap(map, map.imgToolB);
		View gl = map.glSurfaceView;
		MainScreenReachTest.tap(map, gl);
		assertEquals(mark, map.mapController.objId);
		View panel = map.mapController.panel;
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) panel.getLayoutParams();
		assertEquals(gl.getWidth() / 2, lp.x + panel.getWidth() / 2, 3 * 3);
	}
}
