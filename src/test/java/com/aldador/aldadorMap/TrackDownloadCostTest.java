package com.aldador.aldadorMap;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cost of downloading a published track, in the coins or the score the user pays it with. */
@RunWith(RobolectricTestRunner.class)
public class TrackDownloadCostTest {
	@After
	public void forget() {
		StartTest.closeOpened();
	}

	/**
	 * With coins and no score the cost is named in coins; chosen to pay in score, it is named in
	 * score. No screen of the app opens this one yet: it is opened with the extras it reads.
	 */
	@Test
	public void theCostNamesWhatItIsPaidIn() {
		PubTrackNeedInfo need = new PubTrackNeedInfo();
		need.nNeedOb = 10;
		need.nNeedScore = 5;
		need.nMyOb = 30;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownTrackOptActivity.class).putExtra("pubTrackNeedInfo", need);
		DownTrackOptActivity opt = StartTest.opened(Robolectric.buildActivity(DownTrackOptActivity.class, intent).setup()).get();
		String inCoins = opt.costText.getText().toString();
		assertTrue(inCoins, inCoins.startsWith("需要10") && !inCoins.contains("null"));

		FingerReachTest.tap(opt.consumeTypeLayout);
		SettingsScreens.pick(opt, 0);
		String inScore = opt.costText.getText().toString();
		assertTrue(inScore, inScore.startsWith("需要5") && !inScore.contains("null"));
	}
}
