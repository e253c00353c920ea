package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the absent native map engine (not rebuilt): JNIOm3d. The 3D settings that screens
 * store are kept and read back (model browsing speed, collision, sun time), and a map point's
 * screen point, and the map point under a screen point, are answered from the map as shown; every
 * other method keeps Robolectric's default answer (0, false, null), so the main screen runs with
 * nothing connected or loaded.
 */
@Implements(JNIOm3d.class)
public class ShadowJNIOm3d {

	// ---- model browsing, collision and sun settings (the renderer is not rebuilt) ----

	@Implementation
	public static double GetModelShowModeSpeed() {
		return EngineStore.doubleSetting("ModelShowModeSpeed", 1.0);
	}

	@Implementation
	public static void SetModelShowModeSpeed(double speed) {
		EngineStore.setSetting("ModelShowModeSpeed", speed);
	}

	/** The engine's walker: 0.5 m by 0.5 m by 1.7 m, stepping over 0.5 m, under 9.8 m/s² of gravity. */
	@Implementation
	public static VcModelCollisionInfo GetModelCollisionDefaultSet() {
		VcModelCollisionInfo c = new VcModelCollisionInfo();
		c.rvCheckBoxSize = new VcRVector();
		c.rvCheckBoxSize.x = 0.5;
		c.rvCheckBoxSize.y = 0.5;
		c.rvCheckBoxSize.z = 1.7;
		c.dSkipCollisionHeight = 0.5;
		c.dGravityValue = 9.8;
		return c;
	}

	@Implementation
	public static VcModelCollisionInfo GetModelCollisionInfo() {
		Object v = EngineStore.S().settings.get("ModelCollision");
		return v == null ? GetModelCollisionDefaultSet() : EngineStore.copyOf((VcModelCollisionInfo) v);
	}

	@Implementation
	public static void SetModelCollisionInfo(VcModelCollisionInfo info) {
		EngineStore.setSetting("ModelCollision", info);
	}

	/**
	 * The 3D view at the screen's middle. The renderer is not rebuilt, so this is the last 3D view
	 * stored (DbSetLast3DView), in the double form; none stored gives the default view.
	 */
	@Implementation
	public static VcMapObj3DViewDouble GetScreenMid3DViewAccurate() {
		VcMapObj3DView v = EngineStore.setting("Last3DView", VcMapObj3DView.class);
		VcMapObj3DViewDouble d = new VcMapObj3DViewDouble();
		d.dViewLat = v.dViewLat;
		d.dViewLng = v.dViewLng;
		d.dRotateX = v.fRotateX;
		d.dRotateZ = v.fRotateZ;
		d.dEyeToView = v.iEyeToView;
		d.dAlt = v.iAlt;
		d.bAltType = v.bAltType;
		d.bRealLl = v.bRealLl;
		return d;
	}

	/**
	 * Called as (map pixel x, y, their level, map type, screen x, y): where the point shows on the
	 * map as last shown (its centre, type and level, as last reported, and its size, which the map
	 * view reports), the point taken into that level and type first, seen from straight above, in
	 * the view's pixels: a map pixel to as many as the map view draws it with (viewScale); false
	 * before the map was shown.
	 */
	@Implementation
	public static boolean GetScreenXyFromCoord(long x, long y, int level, int mapType, int[] px, int[] py) {
		long[] c = EngineStore.setting("ScreenCenter", long[].class);
		int[] shown = EngineStore.setting("MapTypeAndLevel", int[].class);
		int[] size = EngineStore.setting("ScreenSize", int[].class);
		if (c == null || shown == null || size == null) {
			return false;
		}
		VcPoint64 p = toLevel(x, y, level, mapType, shown[1], shown[0]);
		px[0] = ((int) (p.x - c[0]) + size[0] / 2) * viewScale();
		py[0] = ((int) (p.y - c[1]) + size[1] / 2) * viewScale();
		return true;
	}

	/** The view's pixels to a map pixel: the whole part of the density the engine was started with, at least 1. */
	private static int viewScale() {
		return Math.max(1, EngineStore.intSetting("Dpi", 160) / 160);
	}

	/** A map pixel of a level and map type in the map pixels of another level and type. */
	private static VcPoint64 toLevel(long x, long y, int level, int mapType, int toLevel, int toType) {
		VcLatLng ll = ShadowJNIOMapSrv.MapPixelToLngLat(x, y, level, mapType);
		return ShadowJNIOMapSrv.LngLatToMapPixel(ll.lng, ll.lat, toLevel, toType, false);
	}

	/**
	 * Called as (screen x, y, level, map type, x, y, z): the map point under a screen point, the
	 * inverse of GetScreenXyFromCoord, in the map pixels of that level and type (x and y) on the
	 * ground (z 0); false before the map was shown.
	 */
	@Implementation
	public static boolean GetXyzFromScreenCoord(int sx, int sy, int level, int mapType, double[] px, double[] py,
			double[] pz) {
		long[] c = EngineStore.setting("ScreenCenter", long[].class);
		int[] shown = EngineStore.setting("MapTypeAndLevel", int[].class);
		int[] size = EngineStore.setting("ScreenSize", int[].class);
		if (c == null || shown == null || size == null) {
			return false;
		}
		VcPoint64 p = toLevel(c[0] + sx / viewScale() - size[0] / 2, c[1] + sy / viewScale() - size[1] / 2, shown[1],
				shown[0], level, mapType);
		px[0] = p.x;
		py[0] = p.y;
		pz[0] = 0;
		return true;
	}

	@Implementation
	public static void SetSunTime(long time) {
		EngineStore.setSetting("SunTime", time);
	}

	@Implementation
	public static long GetSunTime() {
		Object v = EngineStore.S().settings.get("SunTime");
		return v instanceof Long ? (Long) v : 0;
	}
}
