package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the absent native map engine (not rebuilt): JNIOmShare. New mark, track and shape
 * records come filled as the engine's structs are, shown up to the top level on their type's
 * default layer; the rest keeps Robolectric's default answers.
 */
@Implements(JNIOmShare.class)
public class ShadowJNIOmShare {

	@Implementation
	public static VcMapSign InitMapSign() {
		VcMapSign s = EngineStore.fill(new VcMapSign());
		s.iType = EngineStore.TYPE_SIGN;
		s.iShowLevelMax = ShadowJNIODef.MAP_LEVELS;
		s.iOverlayIdx = ShadowJNIODef.GET_DRAW_OVERLAY_DEFAULT(EngineStore.TYPE_SIGN);
		return s;
	}

	@Implementation
	public static VcMapTrack InitMapTrack() {
		VcMapTrack t = EngineStore.fill(new VcMapTrack());
		t.iShowLevelMax = ShadowJNIODef.MAP_LEVELS;
		t.iOverlayIdx = ShadowJNIODef.GET_DRAW_OVERLAY_DEFAULT(EngineStore.TYPE_TRACK);
		return t;
	}

	@Implementation
	public static VcMapShape InitMapShape() {
		VcMapShape s = EngineStore.fill(new VcMapShape());
		s.iShowLevelMax = ShadowJNIODef.MAP_LEVELS;
		s.iOverlayIdx = ShadowJNIODef.GET_DRAW_OVERLAY_DEFAULT(EngineStore.TYPE_SHAPE);
		return s;
	}
}
