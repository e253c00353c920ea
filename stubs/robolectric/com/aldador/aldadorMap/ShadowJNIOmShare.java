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

	/** The stored form of a password: the 16-byte MD5 of its bytes (the company password change checks that length). */
	@Implementation
	public static byte[] GetHashPwd(byte[] pwd) {
		try {
			return java.security.MessageDigest.getInstance("MD5").digest(pwd == null ? new byte[0] : pwd);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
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

	/** Object types drawn on the map (marks, tracks, routes, shapes, models), as pickers filter them. */
	@Implementation
	public static boolean IS_3D_VIEW_FND_MSG_TYPE(int type) {
		return type == EngineStore.TYPE_SIGN || type == EngineStore.TYPE_TRACK || type == 11
				|| type == EngineStore.TYPE_SHAPE || type == 20;
	}

	/** A machine code from its text (16 hex digits, dashes and spaces ignored); 0 when it is none. */
	@Implementation
	public static long DecodeMacIDString(byte[] text) {
		String s = EngineStore.text(text);
		s = s == null ? "" : s.replace("-", "").replace(" ", "").trim();
		return s.matches("[0-9A-Fa-f]{16}") ? Long.parseUnsignedLong(s, 16) : 0;
	}

	/** A new object tree outside the favourites, for a file being imported or exported. */
	@Implementation
	public static long NewGroupItem(int type) {
		return EngineImpex.newTree();
	}

	@Implementation
	public static boolean CkFreeGroupItemTree(long tree, boolean remove) {
		return EngineImpex.freeTree(tree);
	}

	// ---- object messages (EngineMsg) ----

	@Implementation
	public static int AddFndMsgSignObj(long msg, long obj, int type) {
		return EngineMsg.add(msg, obj, type);
	}

	@Implementation
	public static boolean FreeMapObjItem(long obj, int type, int crypt) {
		EngineMsg.free(obj);
		return true;
	}

	@Implementation
	public static Object[] GetFndMsgObjList(long msg, int type) {
		return EngineMsg.list(msg, type);
	}

	/** Frees a loose list the engine handed out (a saved server list, EngineCloud) or a memory block (EngineAtta). */
	@Implementation
	public static void OmFree(long handle) {
		EngineCloud.free(handle);
		EngineAtta.freeBuffer(handle);
	}
}
