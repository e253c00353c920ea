package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * The tilt and rotation tool opened from the measuring menu: the camera view shows the phone's
 * heading, which the map screen reads from the rotation sensor (Robolectric's sensor manager stands
 * in for it).
 */
@RunWith(RobolectricTestRunner.class)
public class PitchAndRollActivityTest {

	@Test
	public void headingFromTheRotationSensorIsShown() {
		Application app = RuntimeEnvironment.getApplication();
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(sm).addSensor(rotation);
		aldadorMapActivity map = StartTest.start();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		map.graphToolMenu.measureButton.performClick();
		// Row 5 of the measuring menu is "倾斜角和旋转角".
		((android.app.AlertDialog) Area1Screens.dialog()).getListView().performItemClick(null, 5, 5);
		PitchAndRollActivity pr = SettingsScreens.next(map, PitchAndRollActivity.class);

		// The phone turned a quarter clockwise seen from above: its top points east.
		SensorEvent e = SensorEventBuilder.newBuilder(rotation,
				new float[] { 0, 0, (float) Math.sin(-Math.PI / 4), (float) Math.cos(-Math.PI / 4) }).build();
		shadowOf(MotionSensorManager.sensorManager).sendSensorEventToListeners(e);
		assertEquals("[手机朝向]东 90°", pr.headingText.getText().toString());
	}
}
