package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map service key screens. */
@RunWith(RobolectricTestRunner.class)
public class MapKeySettingsTest {
	static final String KEY = "0123456789abcdef0123456789ABCDEF";

	/** The manual mode adds the key row; the key typed on the text screen is stored and listed. */
	@Test
	public void googleKeyIsSetInManualMode() {
		SelGoogleApiKeyActivity g = fromAdvanced(73, SelGoogleApiKeyActivity.class);
		tap(g.listView, 2);
		assertEquals(2, JNIOMapSrv.DbCfgGetGoogleApiKeyType());
		tapCode(g.listView, g.items, g.keyEditRequestCode);
		TextInfoActivity text = next(g, TextInfoActivity.class);
		text.inputView.setText("AIzaSyExampleKey");
		text.confirmButton.performClick();
		back(g, text);
		assertEquals("AIzaSyExampleKey", JNIOMapSrv.DbCfgGetGoogleApiKeyTxt());
		assertEquals("AIzaSyExampleKey", g.items.get(g.items.size() - 1).title);
	}

	/** A Tianditu key the engine refuses keeps the screen open; a valid one is stored. */
	@Test
	public void tiandituKeyIsChecked() {
		SelTiandituApiKeyActivity t = fromAdvanced(116, SelTiandituApiKeyActivity.class);
		t.keyInput.setText("abc");
		t.okButton.performClick();
		assertFalse(t.isFinishing());
		assertEquals("天地图密钥是32个字符，请输入正确的密钥", Area1Screens.notice(t));
		t.keyInput.setText(KEY);
		t.okButton.performClick();
		assertTrue(t.isFinishing());
		assertEquals(KEY, JNIOMapSrv.GetTiandituApiKeyTxt());
	}

	/** The key set screen stores the key of the chosen type; the manual Google mode needs a stored key. */
	@Test
	public void keySetScreenStoresTheChosenKey() {
		SelKeySetActivity k = open(SelKeySetActivity.class);
		k.keyInput.setText(KEY);
		k.okButton.performClick();
		assertEquals(KEY, JNIOMapSrv.GetTiandituApiKeyTxt());

		k = open(SelKeySetActivity.class);
		k.typeButton.performClick();
		choose(2);
		k.modeButton.performClick();
		choose(2);
		input("");
		k.okButton.performClick();
		assertFalse(k.isFinishing());
		k.modeButton.performClick();
		choose(2);
		input("AIzaSyExampleKey12345");
		k.okButton.performClick();
		assertTrue(k.isFinishing());
		assertEquals(2, JNIOMapSrv.DbCfgGetGoogleApiKeyType());
	}

	/** The more-settings screen stores the OpenCycle key and the Tianditu key entered for the own-key type. */
	@Test
	public void moreSettingsStoreBothKeys() {
		SelMoreSetActivity m = open(SelMoreSetActivity.class);
		m.openCycleKeyInput.setText("ocm");
		m.keyTypeButton.performClick();
		choose(1);
		input(KEY);
		m.okButton.performClick();
		assertEquals("ocm", JNIOMapSrv.GetOpenCycleApiKey());
		assertEquals(KEY, JNIOMapSrv.GetTiandituApiKeyTxt());
		assertEquals(1, JNIOMapSrv.GetTiandituApiKeyType());
		m.googleKeyButton.performClick();
		next(m, SelGoogleApiKeyActivity.class);
	}
}
