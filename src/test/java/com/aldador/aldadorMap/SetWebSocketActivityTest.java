package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;

/** The web third-party interface service settings. */
@RunWith(RobolectricTestRunner.class)
public class SetWebSocketActivityTest {

	/** Picks the plugin file as the file list returns it (path and the type the screen asked for). */
	static String pickPlugin(SetWebSocketActivity w) throws IOException {
		File plugin = new File(oFun.getRootPath("plugin"), "tool.html");
		plugin.getParentFile().mkdirs();
		plugin.createNewFile();
		w.pluginPathButton.performClick();
		ShadowActivity.IntentForResult req = shadowOf(w).getNextStartedActivityForResult();
		assertEquals(FileSelectActivity.class.getName(), req.intent.getComponent().getClassName());
		Intent result = new Intent().putExtra("strPath", plugin.getPath())
				.putExtra("strCertType", req.intent.getIntExtra("strCertType", -1));
		shadowOf(w).receiveResult(req.intent, Activity.RESULT_OK, result);
		return plugin.getPath();
	}

	/** The service, its port, allowed address, key and plugin are stored, and shown when the screen opens again. */
	@Test
	public void serviceSettingsAreSaved() throws IOException {
		SetWebSocketActivity w = open(SetWebSocketActivity.class);
		w.serviceOptionButton.performClick();
		choose(1);
		w.portEdit.setText("2500");
		w.authIpEdit.setText("192.168.0.10");
		w.pskEdit.setText("secret");
		w.enableCheckBox.setChecked(true);
		Area1Screens.confirm();
		String plugin = pickPlugin(w);
		w.saveButtonLabel.performClick();
		assertTrue(w.isFinishing());

		VcWebSocketConf conf = JNIOmClient.GetWebSocketConf();
		assertEquals(1, conf.iWssFlag);
		assertEquals(2500, conf.wPort);
		assertEquals((192 << 24) | (168 << 16) | 10, conf.dwWssUserLimitIP);
		assertNotEquals("secret", DataUtils.bytesToString(conf.strPsk));
		assertEquals(1, JNIOMapSrv.DbGetCfgInt(DataUtils.utf8Bytes("MAINFRM_THREE_INTERF_TYPE"), 0));
		assertEquals(plugin, DataUtils.bytesToString(JNIOMapSrv.GetHidePluginCfg().strPath));

		w = open(SetWebSocketActivity.class);
		assertEquals("192.168.0.10", w.authIpEdit.getText().toString());
		assertEquals("2500", w.portEdit.getText().toString());
		w.saveButtonLabel.performClick();
		assertEquals(DataUtils.bytesToString(conf.strPsk), DataUtils.bytesToString(JNIOmClient.GetWebSocketConf().strPsk));
	}

	/** A malformed address, and a port out of range while the service is on, are refused. */
	@Test
	public void addressAndPortAreChecked() throws IOException {
		SetWebSocketActivity w = open(SetWebSocketActivity.class);
		pickPlugin(w);
		w.authIpEdit.setText("192.168.0.256");
		w.saveButtonLabel.performClick();
		assertEquals("无效的IP地址", Area1Screens.notice(w));
		w.authIpEdit.setText("");
		w.serviceOptionButton.performClick();
		choose(1);
		w.portEdit.setText("65535");
		w.saveButtonLabel.performClick();
		assertTrue(Area1Screens.dialogMessage().startsWith("服务端口号必须在1-65535之间"));
		assertFalse(w.isFinishing());
		assertEquals(0, JNIOmClient.GetWebSocketConf().wPort);
	}
}
