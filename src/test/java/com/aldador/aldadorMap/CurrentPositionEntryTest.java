package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The coordinate entry's current position: where the device last found me, not where the map looks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CurrentPositionEntryTest {
	@After
	public void stopLocation() {
		Area11Steps.stopLocation();
	}

	/** The shown button with this text. */
	static View button(View v, String text) {
		if (v instanceof Button && v.isShown() && text.equals(((Button) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	/**
	 * Located once (the map centres there), then found elsewhere in China: 获取当前位置 gives the
	 * second fix within a metre, and the UTM page's 当前位置 gives its UTM (zone 50, worked out apart).
	 */
	@Test
	public void currentPositionIsWhereIWasLastFound() {
		aldadorMapActivity map = LocationTest.mapWithLocationService();
		map.locateButton.performClick();
		Area11Steps.idle();
		LocationTest.feedGps(map, 39.9, 116.4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		LocationTest.feedGps(map, 30.5, 114.3);

		SearchPosiActivity page = SearchPosiActivityTest.openSearch(map);
		page.tvLatLng.performClick();
		GetLatLngActivity entry = SettingsScreens.next(page, GetLatLngActivity.class);
		FingerReachTest.tap(button(entry.listView, "获取当前位置"));
		assertEquals(30.5, entry.lat, 0.000009);
		assertEquals(114.3, entry.lng, 0.00001);
		Area06Steps.tapCode(entry.listView, entry.items, entry.ID_FORMAT);
		Area06Steps.pick(entry, 3);
		shadowOf(Looper.getMainLooper()).idle();
		FingerReachTest.tap(button(entry.listView, "当前位置"));
		assertEquals(240859.74, entry.utmX, 1);
		assertEquals(3377291.91, entry.utmY, 1);
	}
}
