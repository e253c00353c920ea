package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the absent native map engine (not rebuilt): JNIOmShare. New mark, track and shape
 * records come filled as the engine's structs are, shown up to the top level on their type's
 * default layer, tracks and shapes drawn 3 pixels wide as a new shape scheme is; the rest keeps
 * Robolectric's default answers.
 */
@Implements(JNIOmShare.class)
public class ShadowJNIOmShare {

	@Implementation
	public static VcMapSign InitMapSign() {
		VcMapSign s = EngineStore.fill(new VcMapSign());
		s.iShowLevelMax = ShadowJNIODef.MAP_LEVELS;
		s.iOverlayIdx = ShadowJNIODef.GET_DRAW_OVERLAY_DEFAULT(EngineStore.TYPE_SIGN);
		return s;
	}

	/**
	 * The stored form of a password, as text (the web interface screen shows and keeps it): the
	 * 16 middle hex digits of the MD5 of its bytes, 16 bytes (the company password change checks
	 * that length).
	 */
	@Implementation
	public static byte[] GetHashPwd(byte[] pwd) {
		try {
			byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest(pwd == null ? new byte[0] : pwd);
			return String.format("%032x", new java.math.BigInteger(1, md5)).substring(8, 24).getBytes(java.nio.charset.StandardCharsets.US_ASCII);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	public static VcMapTrack InitMapTrack() {
		VcMapTrack t = EngineStore.fill(new VcMapTrack());
		t.iShowLevelMax = ShadowJNIODef.MAP_LEVELS;
		t.iOverlayIdx = ShadowJNIODef.GET_DRAW_OVERLAY_DEFAULT(EngineStore.TYPE_TRACK);
		t.mtd.iLineWidth = 3;
		return t;
	}

	@Implementation
	public static VcMapShape InitMapShape() {
		VcMapShape s = EngineStore.fill(new VcMapShape());
		s.iShowLevelMax = ShadowJNIODef.MAP_LEVELS;
		s.iOverlayIdx = ShadowJNIODef.GET_DRAW_OVERLAY_DEFAULT(EngineStore.TYPE_SHAPE);
		s.iLineWidth = 3;
		return s;
	}

	/**
	 * A new shape display scheme: a line 3 pixels wide and opaque, a fill half clear (transparency
	 * percents, as AlphaValueRevert keeps them); its colours and fill stay as given, a new shape's 0.
	 */
	@Implementation
	public static boolean InitShapeShowProj(VcShapeShowProj proj) {
		if (proj == null) {
			return false;
		}
		proj.iLineWidth = 3;
		proj.iLineAlpha = 0;
		proj.iAreaAlpha = 50;
		return true;
	}

	/** A new folder outside the tree (标签生成对象 fills it, AddGenObjToTree adds it): its handle. */
	@Implementation
	public static long NewObjGroup(byte[] name) {
		VcObjGroup g = EngineStore.fill(new VcObjGroup());
		g.strName = name == null ? new byte[0] : name;
		return EngineStore.handle(EngineStore.CHILDREN, EngineStore.add(EngineStore.TYPE_GROUP, 0, g).id);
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

	/** Adds a copy of an object of the store to a message; the message's count, or 0. */
	@Implementation
	public static int AddFndMsgObjItem(long msg, VcObjItem item) {
		java.util.List<Object[]> m = EngineMsg.store().msgs.get(msg);
		EngineStore.Obj o = item == null ? null : EngineStore.get(item.idObj);
		if (m == null || o == null) {
			return 0;
		}
		m.add(new Object[] {o.type, EngineStore.data(o)});
		return m.size();
	}

	/** Adds copies of the objects a tree's root holds (GetFndTrackRelateSignItemPkg) to a message. */
	@Implementation
	public static int AddFndMsgObjGroupTree(long msg, long tree) {
		EngineStore.Obj root = EngineImpex.root(tree);
		int n = 0;
		for (int i = 0; root != null && i < root.children.size(); i++) {
			n = AddFndMsgObjItem(msg, EngineStore.item(EngineStore.get(root.children.get(i))));
		}
		return n;
	}

	@Implementation
	public static int AddFndMsgSignObj(long msg, long obj, int type) {
		return EngineMsg.add(msg, obj, type);
	}

	/** A loose copy of an object's buffer (freed by FreeMapObjItem), or 0. */
	@Implementation
	public static long CopyObject(long buf, int type) {
		EngineStore.Obj o = EngineStore.byHandle(buf, EngineStore.BUF);
		return o == null || o.type != type ? 0 : EngineMsg.newObj(EngineStore.data(o));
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

	/**
	 * A message's objects of one type as a loose list, their count in iData: design buttons (47)
	 * as the children of a new tree (a child list handle), others as an array under a handle.
	 */
	@Implementation
	public static VcMyMixData GetFndMsgObjListBuf(long msg, int type) {
		Object[] objs = EngineMsg.list(msg, type);
		VcMyMixData d = new VcMyMixData();
		d.iData = objs.length;
		if (type == 47) {
			EngineStore.Obj root = EngineImpex.root(EngineImpex.newTree());
			for (Object o : objs) {
				EngineStore.add(o instanceof VcMapSign ? EngineStore.TYPE_SIGN : o instanceof VcMapShape ? EngineStore.TYPE_SHAPE
						: EngineStore.TYPE_TRACK, root.id, o);
			}
			d.llData = EngineStore.handle(EngineStore.CHILDREN, root.id);
		} else {
			d.llData = EngineMsg.newObj(objs);
		}
		return d;
	}

	/** Frees a loose list the engine handed out (a saved server list, EngineCloud) or a memory block (EngineAtta). */
	@Implementation
	public static void OmFree(long handle) {
		EngineCloud.free(handle);
		EngineAtta.freeBuffer(handle);
	}

	/** The text of the error the last failed file read set (JsonFileDecode); null when none is set. */
	@Implementation
	public static String GetLastOvErrTxt1() {
		return EngineStore.setting("LastOvErrTxt", String.class);
	}

	// ---- map animation command lists ----

	/** The track list of a map animation. */
	@Implementation
	public static VcMapScriptTrack[] NewMapScriptTrack(VcMapScript parent) {
		return parent == null || parent.pMst == null ? null
				: EngineStore.copyOf(java.util.Arrays.copyOf(parent.pMst, parent.nMst));
	}

	/** The command list of a map animation. */
	@Implementation
	public static VcMapScriptCmd[] NewMapScriptCmd(VcMapScript parent) {
		return parent == null || parent.pMsc == null ? null
				: EngineStore.copyOf(java.util.Arrays.copyOf(parent.pMsc, parent.nMsc));
	}

	/** A new list with the command (type aInsert, its buffer) placed at aOldInsertIdx; below 0 or past the end, last. */
	@Implementation
	public static VcMapScriptCmd[] InsertMemItem(VcMapScriptCmd[] aArr, int aOldCount, int aOldInsertIdx, int aInsert,
			long pAddMem, int aMemCount) {
		int n = aArr == null ? 0 : Math.min(aOldCount, aArr.length);
		int at = aOldInsertIdx < 0 || aOldInsertIdx > n ? n : aOldInsertIdx;
		java.util.List<VcMapScriptCmd> a = new java.util.ArrayList<>();
		for (int i = 0; i < n; i++) {
			a.add(EngineStore.copyOf(aArr[i]));
		}
		VcMapScriptCmd cmd = new VcMapScriptCmd();
		cmd.iCmdID = aInsert;
		cmd.pCmdArgv = pAddMem;
		a.add(at, cmd);
		return a.toArray(new VcMapScriptCmd[0]);
	}

	/** A new list, as long as aArr, in which the command at aOldIdx is replaced by the buffer (its type aEdit). */
	@Implementation
	public static VcMapScriptCmd[] EditMemItem(VcMapScriptCmd[] aArr, int aOldCount, int aOldIdx, int aEdit, long pAddMem) {
		if (aArr == null || aOldIdx < 0 || aOldIdx >= aArr.length) {
			return aArr;
		}
		VcMapScriptCmd[] a = EngineStore.copyOf(aArr);
		a[aOldIdx].iCmdID = aEdit;
		a[aOldIdx].pCmdArgv = pAddMem;
		return a;
	}
}
