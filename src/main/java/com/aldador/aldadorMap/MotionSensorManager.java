/*
 * Turns device motion and air-pressure readings into map state held in static fields: a single
 * listener receives accelerometer, rotation-vector, magnetometer and pressure events and derives a
 * compass heading, tilt angles, shake events and a barometric altitude. initSensors must run first
 * to look up the sensors; the set* methods change feature flags and, when asked, call
 * refreshSensors, which works out a rate for each sensor and re-registers a sensor only when its
 * rate changed. On a pad without a rotation-vector sensor, heading instead comes from fusing
 * accelerometer and magnetometer readings. Results reach the app through public fields and the
 * pressureCallback, shakeCallback and pointListener hooks, while fetchOnlinePressure refreshes the
 * sea-level reference used for altitude.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aldador.aldadorLib.LangUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Every member is static, so the whole process shares one sensor state and one listener
 * registration per sensor.
 */
public abstract class MotionSensorManager {
    /**
     * cusMenuChange (setDisabled) forces every rate to 0; flagJ enables shake detection, flagK
     * tilt, changeFlag rotation and flagN the faster rate; the rate getters read these flags.
     */
    private static boolean flagJ, flagK, changeFlag, cusMenuChange, flagN;
    public static SensorManager sensorManager;
    public static Sensor rotationSensor;
    public static Sensor accelSensor;
    public static Sensor magnetSensor;
    public static Sensor pressureSensor;
    public static float[] rotationMatrix;
    private static float[] accelValues = new float[3];
    private static float[] magnetValues = new float[3];
    /**
     * Scratch buffers reused on every fused event so the magnetometer path does not allocate per
     * sample.
     */
    private static float[] fusedRotationMatrix = new float[9];
    private static float[] orientationAngles = new float[3];
    /**
     * Every registered sensor reports to this one listener, which tells events apart by comparing
     * event.sensor with the stored sensor references.
     */
    private static final android.hardware.SensorEventListener sensorListener = new android.hardware.SensorEventListener() {
        @Override public void onSensorChanged(SensorEvent event) {
            float[] v = event.values; if (v == null || v.length == 0 || event.sensor == null) return;
            // Fallback for pads with no rotation-vector sensor: heading is fused from the latest
            // accelerometer and magnetometer samples, which initSensors only looks up in this same
            // case.
            if (AppSettings.isPad && rotationSensor == null) {
                if (accelSensor == event.sensor) accelValues = v;
                if (magnetSensor == event.sensor) magnetValues = event.values.clone();
                if (accelSensor == event.sensor) {
                    // updateTilt runs only when more than 500 ms have passed since the tilt last
                    // changed by a visible amount, since lastTiltTime is set only when the angles
                    // move.
                    if (v.length < 3) return; lastAccelValues = v; if (flagJ && shakeCallback != null && detectShake(v)) shakeCallback.onShake(); if (Math.abs(System.currentTimeMillis() - lastTiltTime) > 500) updateTilt();
                }
                // Both arrays start as three zeros and are only replaced by event arrays, so this
                // runs after each accelerometer or magnetometer event.
                if (accelValues != null && magnetValues != null) {
                    // getOrientation writes the azimuth in radians to o[0].
                    float[] R=fusedRotationMatrix, a=accelValues, m=magnetValues; SensorManager.getRotationMatrix(R, null, a, m); float[] o = orientationAngles; SensorManager.getOrientation(R, o);
                    // Maps azimuth to 0..360, then eases it toward the raw value using the
                    // shortest signed difference: old 350, new 10 gives d = 20 and a heading of
                    // (350 + 17) mod 360 = 7. When the stored heading is 0, the raw value is used
                    // as it is.
                    double deg = (Math.toDegrees(o[0]) + 360) % 360; final float old = heading; if (old != 0) { double d = ((deg - old) % 360 + 540) % 360 - 180; deg = ((old + d * 0.85f) % 360 + 360) % 360; }
                    // Changes under one degree are dropped unless the forceRefresh view is
                    // showing, which limits callback traffic.
                    if (Math.abs(old - deg) < 1.0 && !UiHelper.isVisible(ActivityHolder.mainActivity.forceRefresh)) return;
                    heading = (float) (deg); if (pressureCallback != null) pressureCallback.onZoomChanged(heading);
                }
            } else if (accelSensor == event.sensor) {
                // Same shake and tilt handling as the fused branch, for devices that have a
                // rotation-vector sensor.
                if (v.length < 3) return; lastAccelValues = v; if (flagJ && shakeCallback != null && detectShake(v)) shakeCallback.onShake(); if (Math.abs(System.currentTimeMillis() - lastTiltTime) > 500) MotionSensorManager.updateTilt();
            } else if (rotationSensor == event.sensor) {
                // rotationMatrix is the 16-float buffer from initSensors, so initSensors must have
                // run; getOrientation writes the angles back into the event's own values array.
                SensorManager.getRotationMatrixFromVector(rotationMatrix, v); float[] orientation = v; SensorManager.getOrientation(rotationMatrix, orientation);
                // Azimuth here stays in -180..180 and is flipped by 180 degrees only when
                // flipHeading is set, roll is positive and pitch is within 30 degrees of level.
                double degrees = Math.toDegrees(orientation[0]); if (aldadorMapActivity.flipHeading && tiltRoll > 0 && Math.abs(tiltPitch) < 30) degrees += 180;
                if (Math.abs(heading - degrees) < 1.0 && !UiHelper.isVisible(ActivityHolder.mainActivity.forceRefresh)) return;
                heading = (float) degrees; if (pressureCallback != null) pressureCallback.onZoomChanged(heading);
            } else if (pressureSensor == event.sensor) {
                currentPressure = v[0];
                // Altitude is refreshed on every pressure sample against the current sea-level
                // reference.
                altitude = altitudeFromPressure(currentPressure, seaLevelPressure);
            }
        }
        @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    };
    /**
     * Lets the network fetch hand its result to the main thread, where sensor callbacks registered
     * without a Handler also run.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static float pressure = 1013.25f;
    public static long pressureUpdateTime = 0;
    /**
     * 30 minutes in milliseconds.
     */
    public static int pressureRefreshInterval = 30 * 60 * 1000;
    /**
     * Standard sea-level pressure in hPa until an online value replaces it.
     */
    public static float seaLevelPressure = 1013.25f;
    public static float currentPressure = 0;
    public static float altitude = 0;
    /**
     * Each *SensorMode holds the rate last registered, with 0 meaning not registered; the start
     * and stop methods rely on this to avoid double registration.
     */
    public static int rotationSensorMode = 0;
    private static int magnetSensorMode = 0, accelSensorMode = 0;
    public static float heading = 0;
    public static boolean headingReady = false;
    private static float[] lastAccelValues = null;
    private static double tiltRoll = 0, tiltPitch = 0;
    private static long lastTiltTime = 0, lastShakeTime = 0;
    private static int[] shakeValues1 = null, shakeValues2 = null;
    private static long shakeTime1 = 0, shakeTime2 = 0;
    public static String debugText = null;
    public static ZoomListener pressureCallback = null;
    public static ShakeCallback shakeCallback = null;
    public static PointListener pointListener = null;
    /**
     * hasRotationSensor is set only by a rotation-vector sensor with a maximum range of 360, so it
     * can be false while rotationSensor is non-null.
     */
    public static boolean hasRotationSensor, hasPressureSensor = false;

    public static void startRotationSensor() {
        if (sensorManager == null || rotationSensor == null) return;
        // Rates are passed as SensorManager delay constants, 1 being SENSOR_DELAY_GAME and 2
        // SENSOR_DELAY_UI; since 0 means off here, the fastest delay is never requested. An
        // unchanged rate leaves the registration alone.
        int mode = getRotationRate(); if (rotationSensorMode == mode) return; stopRotationSensor(); if (mode == 0) return; rotationSensorMode = mode;
        sensorManager.registerListener(sensorListener, rotationSensor, mode);
    }
    public static void startPressureSensor() {
        // Pressure has no mode field, so it is always unregistered before registering again to
        // keep a single registration.
        if (sensorManager == null || pressureSensor == null) return; stopPressureSensor(); sensorManager.registerListener(sensorListener, pressureSensor, SensorManager.SENSOR_DELAY_UI);
    }
    public static void release() {
        // The magnetometer reference is cleared only on pads because only pads look it up in
        // initSensors.
        stopAccelSensor(); stopRotationSensor(); stopPressureSensor(); if (AppSettings.isPad) { stopMagnetSensor(); magnetSensor = null; }
        sensorManager = null; rotationSensor = null; accelSensor = null; pressureSensor = null;
    }
    public static void setDisabled(boolean b, boolean bCheckStart) { cusMenuChange = b; if (bCheckStart) refreshSensors(); }
    public static void setTiltEnabled(boolean bChange, boolean bCheckStart) { flagK = bChange; if (bCheckStart) refreshSensors(); }
    public static void setRotationEnabled(boolean bChange, boolean bCheckStart) { changeFlag = bChange; if (bCheckStart) refreshSensors(); }
    public static void setShakeEnabled(boolean bChange, boolean bCheckStart) { flagJ = bChange; if (bCheckStart) MotionSensorManager.refreshSensors(); }
    public static void setSeaLevelPressure(float pressure) { seaLevelPressure = pressure; }
    public static void setHighRate(boolean bHighRate, boolean bCheckStart) { flagN = bHighRate; if (bCheckStart) refreshSensors(); }
    public static void stopAccelSensor() {
        if (sensorManager == null || accelSensor == null || accelSensorMode == 0) return; accelSensorMode = 0; sensorManager.unregisterListener(sensorListener, accelSensor);
    }
    public static void stopMagnetSensor() {
        if (sensorManager == null || magnetSensor == null || magnetSensorMode == 0) return; magnetSensorMode = 0; sensorManager.unregisterListener(sensorListener, magnetSensor);
    }
    public static void stopRotationSensor() {
        if (sensorManager == null || rotationSensor == null || rotationSensorMode == 0) return; rotationSensorMode = 0; sensorManager.unregisterListener(sensorListener, rotationSensor);
    }
    public static void stopPressureSensor() {
        // Altitude is reset to 0 even when no pressure sensor exists, so readers see 0 while
        // barometry is off.
        altitude = 0; if (sensorManager == null || pressureSensor == null) return; sensorManager.unregisterListener(sensorListener, pressureSensor);
    }
    // Barometric altitude formula, exponent is 1 / 5.255
    public static float altitudeFromPressure(float p, float sea) {
        // At p equal to sea the result is 0; at 900 over 1013.25 it comes to about 989 m, and it
        // is rounded to one decimal.
        double alt = 44330 * (1 - Math.pow(p / sea, 0.19029495718363465));
        return (Math.round(alt * 10) / 10f);
    }
    private static boolean detectShake(float[] data) {
        // Readings with no axis beyond the threshold neither advance nor reset the state.
        int[] dataShake = computeShakeDirection(data); if (dataShake == null) return false;
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        long curTime = System.currentTimeMillis();
        Date date1 = new Date(curTime);
        Log.e(LangUtil.format("Date: %s", sdf1.format(date1)), LangUtil.format("   doCheckShakeStart: %f, %f, %f", data[0], data[1], data[2]));
        // Shake is a state machine over up to two stored direction vectors: a third reading within
        // one second of the first that differs from the second counts as a shake, e.g. +x at 0 ms,
        // -x at 200 ms, +x at 400 ms.
        if (shakeValues1 == null) { shakeValues1 = dataShake; shakeTime1 = curTime; AppLog.logInfoTag("ovialMap_oSensor", "doCheckShake iValuesShake1 == null ok"); return false; }
        if (shakeValues2 == null) {
            // A repeat of the first direction only refreshes its time, so holding one push does
            // not count as a reversal.
            if (sameDirection(shakeValues1, dataShake)) { shakeTime1 = curTime; AppLog.logInfoTag("ovialMap_oSensor", "doCheckShake iValuesShake2 == null dir same 21"); return false; }
            // A second direction arriving a second or more after the first starts the sequence
            // over from it.
            if (curTime - shakeTime1 >= 1000) { AppLog.logInfoTag("ovialMap_oSensor", "doCheckShake iValuesShake2 == null [timeout: %d] 22", curTime - shakeTime1); shakeValues1 = dataShake;  shakeTime1 = curTime; return false; }
            shakeValues2 = dataShake; shakeTime2 = curTime; AppLog.logInfoTag("ovialMap_oSensor", "doCheckShake iValuesShake2 == null ok"); return false;
        }
        if (sameDirection(shakeValues2, dataShake)) { shakeTime2 = curTime; AppLog.logInfoTag("ovialMap_oSensor", "doCheckShake iValuesShake != null iValuesShake2[0] dir same"); return false; }
        // When the first slot is stale the window slides: the second slot becomes the first and
        // the new reading the second.
        if (curTime - shakeTime1 > 1000) {
            AppLog.logInfoTag("ovialMap_oSensor", "doCheckShake iValuesShake != null t1 timeout: %d", curTime - shakeTime1);
            shakeValues1 = shakeValues2; shakeTime1 = shakeTime2; shakeValues2 = dataShake; shakeTime2 = curTime;
            // If the shifted first slot is also over a second old, only the newest reading is
            // kept.
            if (curTime - shakeTime1 > 1000) { AppLog.logInfoTag("ovialMap_oSensor", "doCheckShake iValuesShake != null t2 timeout: %d", curTime - shakeTime1); shakeValues1 = shakeValues2; shakeTime1 = shakeTime2; shakeValues2 = null; shakeTime2 = 0; }
            return false;
        }
        // State is cleared before the 5-second cooldown check, so a shake suppressed by the
        // cooldown still starts the next sequence from scratch.
        shakeValues1 = null; shakeTime1 = 0; shakeValues2 = null; shakeTime2 = 0; if (curTime - lastShakeTime < 5000) { AppLog.logFormatted("ovialMap_oSensor", "doCheckShake frequently(%d)", curTime - lastShakeTime); return false; }
        lastShakeTime = curTime;
        Log.e(LangUtil.format("Date: %s", sdf1.format(date1)), LangUtil.format("   doCheckShakeEnd: %f, %f, %f", data[0], data[1], data[2]));
        return true;
    }
    /**
     * Performs blocking network I/O on the caller's thread; only the result is moved to the main
     * thread.
     */
    public static void fetchOnlinePressure() {
        GeoPoint loc = ActivityHolder.mainActivity.locationInfo;
        // && binds tighter than ||: skips on null, or when latitude and longitude are both 0.
        if (loc == null || loc.lat == 0 && loc.lng == 0) return;
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try {
            // Asks a public weather forecast API for the current mean-sea-level pressure at the
            // last known location.
            String urlStr = "https://api.open-meteo.com/v1/forecast?latitude=" + loc.lat + "&longitude=" + loc.lng + "&current=pressure_msl";
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setInstanceFollowRedirects(true);
            int statusCode = conn.getResponseCode();
            InputStream inputStream;
            if (statusCode == HttpURLConnection.HTTP_OK) inputStream = conn.getInputStream();
            else {
                // The error body is still read and parsed; any failure in I/O or JSON is printed
                // by the catch and leaves pressure unchanged.
                inputStream = conn.getErrorStream();
                Log.e("API_ERR", "响应码：" + statusCode);
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder resultStr = new StringBuilder();
            String line; while ((line = reader.readLine()) != null) resultStr.append(line);
            JSONObject json = new JSONObject(resultStr.toString());
            final float value = (float) JNIOCommon.atof(oFun.getJsonString(json.getJSONObject("current"), "pressure_msl"));
            // The three fields are written on the main thread so sensor callbacks, which run there
            // too, never see a half-applied update.
            mainHandler.post(() -> { pressure = value; pressureUpdateTime = System.currentTimeMillis(); setSeaLevelPressure(value); });
        } catch (Exception e) {
            System.out.println(e.toString());
        } finally {
            try { if (reader != null) reader.close(); } catch (Exception ignored) {}
            if (conn != null) conn.disconnect();
        }
    }
    private static int getAccelRate() {
        if (cusMenuChange) return 0;
        // The accelerometer is needed only for shake detection or tilt, so it stays off when both
        // are disabled.
        if (!flagJ && !flagK) return 0;
        if (flagN) return 1;
        return AppSettings.getDefaultRateMode();
    }
    private static int getMagnetRate() {
        if (cusMenuChange) return 0;
        // Rate 2 is used unless the high rate is requested or map tracking is on with a main
        // activity present, which raise it to 1.
        if (changeFlag) { if (!flagN && (ActivityHolder.mainActivity == null || !AppSettings.mapTrackEnabled)) return 2; else return 1; } else return 0;
    }
    private static int getRotationRate() {
        if (cusMenuChange) return 0;
        if (changeFlag) { if (!flagN && (ActivityHolder.mainActivity == null || !AppSettings.mapTrackEnabled)) return 2; else return 1; } else return 0;
    }
    private static int[] computeShakeDirection(float[] values) {
        // 17 m/s² is roughly 1.7 g, well above gravity alone.
        if (values == null || values.length != 3) return null; float threshold = 17;
        if (Math.abs(values[0]) <= threshold && Math.abs(values[1]) <= threshold && Math.abs(values[2]) <= threshold) return null;
        int[] shake = new int[3];
        // Axes within the threshold stay 0 and the others get their sign, so (20, -3, -18) becomes
        // (1, 0, -1).
        for (int i = 0; i < 3; i++) if (Math.abs(values[i]) > threshold) shake[i] = values[i] > 0 ? 1 : -1;
        return shake;
    }
    public static void initSensors(Activity activity) {
        // When oFun.isSensorBlocked reports true, sensorManager stays null and every start method
        // returns early.
        if (oFun.isSensorBlocked()) return;
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ROTATION_VECTOR)) {
            if (Math.abs(sensor.getMaximumRange() - 360f) < 1e-6) hasRotationSensor = true;
        }
        rotationMatrix = new float[16];
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The magnetometer is looked up only when fused heading will be needed.
        if (AppSettings.isPad && rotationSensor == null) magnetSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        // Only sensor lookup happens here; listeners are registered later by refreshSensors and
        // startPressureSensor.
        if (pressureSensor != null) hasPressureSensor = true;
    }
    private static boolean sameDirection(int[] a, int[] b) { return a[0] == b[0] && a[1] == b[1] && a[2] == b[2]; }
    /**
     * Pressure is left out, so it needs its own startPressureSensor call.
     */
    public static void refreshSensors() { MotionSensorManager.startRotationSensor(); MotionSensorManager.startAccelSensor(); if (AppSettings.isPad) MotionSensorManager.startMagnetSensor(); }
    public static void updateTilt() {
        if (lastAccelValues == null || lastAccelValues.length < 3 || !flagK || pointListener == null) return;
        float[] v = lastAccelValues;
        // Gravity is negated and scaled to units of g before the native angle calculation.
        double ax = -v[0] / 9.81, ay = -v[1] / 9.81, az = -v[2] / 9.81;
        // One-element arrays receive the roll and pitch computed by
        // JNIOCommon.CalcAngleFromGravity.
        double[] roll = new double[1], pitch = new double[1]; int iCount = pointListener.getPointCount();
        // Debug text is refreshed only once something has set debugText to a non-null value.
        if (debugText != null) debugText = LangUtil.format("%.6f,%.6f.%.6f,%d", ax, ay, az, iCount);
        JNIOCommon.CalcAngleFromGravity(ax, ay, az, roll, pitch, iCount);
        // Listeners are notified only for changes above 0.1, which also sets the 500 ms throttle
        // in the listener.
        if (Math.abs(tiltRoll - roll[0]) > 0.1 || Math.abs(tiltPitch - pitch[0]) > 0.1) {
            lastTiltTime = System.currentTimeMillis(); tiltRoll = roll[0]; tiltPitch = pitch[0]; pointListener.onPointChanged(tiltRoll, tiltPitch);
        }
    }
    public static void startAccelSensor() {
        if (sensorManager == null || accelSensor == null) return; int mode = getAccelRate(); if (accelSensorMode == mode) return; stopAccelSensor(); if (mode == 0) return; accelSensorMode = mode;
        sensorManager.registerListener(sensorListener, accelSensor, mode);
    }
    public static void startMagnetSensor() {
        if (sensorManager == null || magnetSensor == null) return; int mode = getMagnetRate(); if (magnetSensorMode == mode) return; stopMagnetSensor(); if (mode == 0) return; magnetSensorMode = mode;
        sensorManager.registerListener(sensorListener, magnetSensor, mode);
    }
}
