package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.*;
import static com.aldador.aldadorMap.Area07Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.aldador.aldadorLib.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The screens the 3D model editor opens: detail scale, network model list and cache cleaning. */
@RunWith(RobolectricTestRunner.class)
public class Model3dTest {

	/** The detail scale lies in 0.01-100; a valid one is returned to the model editor. */
	@Test
	public void detailScaleIsChecked() {
		StartTest.start();
		Bundle extras = new Bundle();
		extras.putDouble("dDistscale", 1.0);
		SetDistScaleActivity s = ThreeDSettingsTest.opened(SetDistScaleActivity.class, extras);
		assertEquals("1.00", s.scaleInput.getText().toString());
		s.scaleInput.setText("200");
		s.titleBar.rightButton.performClick();
		assertEquals("模型精细度比例必须在0.01-100之间", dialogMessage());
		s.scaleInput.setText("2.5");
		s.titleBar.rightButton.performClick();
		assertEquals(2.5, shadowOf(s).getResultIntent().getDoubleExtra("dDistscale", 0), 1e-9);
	}

	/** A server address is needed, and an enterprise server takes no web address. */
	@Test
	public void serverAddressIsChecked() {
		StartTest.start();
		Bundle extras = new Bundle();
		extras.putString(Set3dModelActivity.KEY_RELATE_PATH, "");
		extras.putBoolean("bCreateModel", true);
		ModelNetListActivity m = ThreeDSettingsTest.opened(ModelNetListActivity.class, extras);
		m.searchButton.performClick();
		assertEquals("服务器地址不能为空", dialogMessage());
		m.addressEdit.setText("http://models.example.org:8080");
		m.searchButton.performClick();
		assertEquals("企业服务器地址格式错误，仅支持 omsrv://服务器:端口号", dialogMessage());
		m.addressEdit.setText("models.example.org:8080");
		m.searchButton.performClick();
		assertEquals("omsrv://models.example.org:8080", m.addressEdit.getText().toString());
	}

	/** The colour taken from the wheel is the colour the material is saved with. */
	@Test
	public void materialSavesThePickedColor() {
		StartTest.start();
		VcDaeMaterial mat = new VcDaeMaterial();
		mat.f4Ambient = new VcDaeFloat4();
		mat.f4Ambient.b = 1;
		mat.f4Diffuse = new VcDaeFloat4();
		mat.f4Diffuse.a = 1;
		mat.f4Specular = new VcDaeFloat4();
		Bundle extras = new Bundle();
		extras.putSerializable(Set3dModelDetailActivity.keyDaeMaterial, mat);
		Set3dModelMaterialActivity m = ThreeDSettingsTest.opened(Set3dModelMaterialActivity.class, extras);
		m.ambientColorButton.performClick();
		View wheel = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		float c = 100 * AppUtil.dpToPx(m, 1);
		// Straight below the centre the ring is yellow; the centre then takes it.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, c, c + 84 * c / 100, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, c, c, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, c, c, 0));
		m.saveButton.performClick();
		VcDaeMaterial saved = (VcDaeMaterial) shadowOf(m).getResultIntent().getSerializableExtra(Set3dModelDetailActivity.keyDaeMaterial);
		assertEquals(1, saved.f4Ambient.r, 0);
		assertEquals(1, saved.f4Ambient.g, 0);
		assertEquals(0, saved.f4Ambient.b, 0);
	}

	/** The network model cache is cleaned by a worker; the screen shows the end and stops offering to stop. */
	@Test
	public void modelCacheIsCleaned() {
		StartTest.start();
		DbCleanCommonActivity[] d = new DbCleanCommonActivity[1];
		settle(() -> d[0] = ThreeDSettingsTest.opened(DbCleanCommonActivity.class, null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(100, d[0].progressBar.getProgress());
		assertFalse(d[0].stopButton.isEnabled());
		d[0].okButton.performClick();
		assertTrue(d[0].isFinishing());
	}
}
