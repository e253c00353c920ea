package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The main screen's design buttons (continuous drawing, each button's picture), set on their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DesignBarPlaceTest.Vip.class)
public class DesignDrawButtonsTest {

	@After
	public void newRun() {
		ActivityHolder.mainActivity = null;
	}

	/** The mark template screen of a new button, opened from the editor's add menu. */
	static DesignMarkSetActivity newMark(DesignToolbarActivity d) {
		d.trackSetViews.buttonBack.performClick();
		choose(0);
		return next(d, DesignMarkSetActivity.class);
	}

	/** The main screen's design buttons, shown from the 编辑 tab after the toolbar is saved. */
	static View[] savedButtons(DesignToolbarActivity d) {
		d.topBarViews.rightButton.performClick();
		aldadorMapActivity map = ActivityHolder.mainActivity;
		DesignBarPlaceTest.switchBar(map);
		shadowOf(Looper.getMainLooper()).idle();
		View[] buttons = new View[map.designButtonBar.container.getChildCount() - 1];
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = map.designButtonBar.container.getChildAt(i + 1);
			assertTrue(buttons[i].isShown());
		}
		return buttons;
	}

	/** With 连续绘制 on, each tap on the map places one more mark of the design. */
	@Test
	public void continuousDesignPlacesAMarkAtEachTap() {
		DesignToolbarActivity d = DesignToolbarActivityTest.editor();
		DesignMarkSetActivity m = newMark(d);
		m.nameEdit.setText("Well");
		m.continuousCheck.performClick();
		m.saveButton.performClick();
		back(d, m);
		savedButtons(d)[0].performClick();
		aldadorMapActivity map = ActivityHolder.mainActivity;
		MapObjectsEngineTest.tap(map, 40, 40);
		MapObjectsEngineTest.tap(map, -40, 40);
		MapObjectsEngineTest.tap(map, 0, -40);
		EngineStore.Obj root = EngineStore.get(EngineStore.ROOT_ID);
		assertEquals(3, root.children.size());
		assertEquals("Well", EngineStore.text(((VcMapSign) EngineStore.get(root.children.get(2)).data).strName));
	}

	/** Two mark buttons with other icons show other pictures. */
	@Test
	public void markButtonsShowTheirIcons() {
		DesignToolbarActivity d = DesignToolbarActivityTest.editor();
		DesignToolbarActivityTest.addMark(d, "A");
		DesignMarkSetActivity m = newMark(d);
		m.iconButton.performClick();
		ShadowActivity.IntentForResult req = shadowOf(m).getNextStartedActivityForResult();
		shadowOf(m).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("iPicSel", 6));
		m.saveButton.performClick();
		back(d, m);
		View[] buttons = savedButtons(d);
		Bitmap a = ((BitmapDrawable) buttons[0].getBackground()).getBitmap();
		Bitmap b = ((BitmapDrawable) buttons[1].getBackground()).getBitmap();
		assertNotEquals(a.getPixel(a.getWidth() / 2, a.getHeight() / 2), b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
	}
}
