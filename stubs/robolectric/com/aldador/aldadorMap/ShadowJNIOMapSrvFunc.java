package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the absent native map engine (not rebuilt): JNIOMapSrvFunc. The show-level check
 * and the shown state of objects in the object store get bodies; the rest keeps Robolectric's
 * default answers.
 */
@Implements(JNIOMapSrvFunc.class)
public class ShadowJNIOMapSrvFunc {

	/**
	 * Called as (folder buffer, position or -1 for the end, object, type, ...): adds a copy of the
	 * object to the folder and returns its item.
	 */
	@Implementation
	public static VcObjItem AddObjToGroup1(long groupBuf, int index, Object obj, int type, int groupId, boolean setParent, boolean addGroup) {
		EngineStore.Obj g = EngineStore.byHandle(groupBuf, EngineStore.BUF);
		if (g == null || g.type != EngineStore.TYPE_GROUP || obj == null) {
			return null;
		}
		EngineStore.Obj o = EngineStore.add(type, g.id, EngineStore.copyOf(obj));
		if (index >= 0) {
			EngineStore.detach(o);
			EngineStore.attach(o, g.id, index);
		}
		return EngineStore.item(o);
	}

	/** Called as (folder buffer, position or -1 for the end, object item, ...): the object moves into the folder; its item handle, 0 when either is unknown. */
	@Implementation
	public static long AddObjItemToGroup(long groupBuf, int index, long item, boolean recursive) {
		EngineStore.Obj g = EngineStore.byHandle(groupBuf, EngineStore.BUF);
		EngineStore.Obj o = EngineStore.byHandle(item, EngineStore.ITEM);
		if (g == null || g.type != EngineStore.TYPE_GROUP || o == null) {
			return 0;
		}
		EngineStore.detach(o);
		EngineStore.attach(o, g.id, index);
		return EngineStore.item(o).lpThis;
	}

	/** Called as (schemes, scheme, 1 add or 0 replace, index): the changed list (EngineTracks). */
	@Implementation
	public static VcShapeShowProj[] SetShapeShowProjChange(VcShapeShowProj[] list, VcShapeShowProj p, int add, int index) {
		return EngineTracks.changeScheme(list, p, add, index);
	}

	/** The list with the schemes added: one of a listed name takes its place, the others are appended. */
	@Implementation
	public static VcShapeShowProj[] SetShapeShowProj(VcShapeShowProj[] list, VcShapeShowProj[] add) {
		for (VcShapeShowProj p : add == null ? new VcShapeShowProj[0] : add) {
			int i = EngineTracks.findSchemeByName(list, p.strName);
			list = EngineTracks.changeScheme(list, p, i < 0 ? 1 : 0, i);
		}
		return list;
	}

	@Implementation
	public static VcShapeFillCadPattern FindShapeFillCadPatternById(int id, int[] index) {
		Object[] f = EngineTracks.findPattern(true, id);
		return f == null ? null : EngineTracks.cadPattern(f);
	}

	/** A pattern's name by its id; null for none. */
	@Implementation
	public static byte[] GetPatternNameByID(boolean cad, int id) {
		Object[] f = EngineTracks.findPattern(cad, id);
		return f == null ? null : EngineStore.copyOf((byte[]) f[cad ? 1 : 0]);
	}

	@Implementation
	public static VcShapeShowProj[] RecalcShapeShowProjId(VcShapeShowProj[] list) {
		return EngineTracks.recalcIds(list);
	}

	@Implementation
	public static VcShapeShowProj FindShapeShowProjById(VcShapeShowProj[] list, int id) {
		return EngineTracks.findScheme(list, id);
	}

	@Implementation
	public static int FindShapeShowProjByName(VcShapeShowProj[] list, byte[] name) {
		return EngineTracks.findSchemeByName(list, name);
	}

	@Implementation
	public static VcShapeShowProj[] DelShapeShowProj(VcShapeShowProj[] list, int[] positions) {
		return EngineTracks.deleteSchemes(list, positions);
	}

	@Implementation
	public static boolean MemcmpShapeShowProj(VcShapeShowProj a, VcShapeShowProj b) {
		return EngineTracks.schemesDiffer(a, b);
	}

	/** A CAD circle track's parameters (object buffer, type). */
	@Implementation
	public static VcMapTrackCircleAttr GetMapTrackBufCircleAttr(long buf, int type) {
		VcMapTrackShowTypeAttr a = EngineTracks.showAttr(EngineStore.byHandle(buf, EngineStore.BUF));
		return a == null ? null : a.circleAttr;
	}

	/** A CAD ellipse track's parameters (object buffer, type). */
	@Implementation
	public static VcMapTrackEllipseAttr GetMapTrackBufEllipseAttr(long buf, int type) {
		VcMapTrackShowTypeAttr a = EngineTracks.showAttr(EngineStore.byHandle(buf, EngineStore.BUF));
		return a == null ? null : a.ellipseAttr;
	}

	/**
	 * Called as (a track's buffer, map type, point index, out speed in km/h, out altitude in metres), as the track
	 * panel reads them: the point's time, null for a point with none.
	 */
	@Implementation
	public static String GetMapTrackBufTimeSpeed(long buf, int mapType, int index, int[] speed, int[] alti) {
		EngineStore.Obj o = EngineStore.byHandle(buf, EngineStore.BUF);
		if (o == null || o.type != EngineStore.TYPE_TRACK || index < 0 || index >= o.points.size()) {
			return null;
		}
		VcMapTrackPoint p = o.points.get(index);
		speed[0] = (int) Math.round(EngineTracks.speed(o.points, index));
		alti[0] = (int) Math.round(ShadowJNIODef.altiMetres(p.iAltitude));
		return p.time == 0 ? null : EngineStore.text(ShadowJNIOCommon.hfmtdatetime(p.time, EngineStore.utf8("yyyy/mm/dd hh:mi:ss")));
	}

	/** Called as (track, offset in metres, 0 anticlockwise or 1 clockwise, 0 round or 1 sharp corners, set). */
	@Implementation
	public static boolean CreateCadOffsetTrack(int id, double offset, int side, int corner, boolean set) {
		return EngineTracks.offset(id, offset, side, corner);
	}

	/** The simplify screen's preview of a track it holds. */
	@Implementation
	public static byte[] CreateSimTrackMap(VcMapTrack track, int w, int h) {
		return EngineTracks.trackPicture(track, w, h);
	}

	/** Called as (minimum level, maximum level): the maximum may not lie below the minimum. */
	@Implementation
	public static boolean CheckObjShowLevel(int min, int max) {
		return max >= min;
	}

	/**
	 * With state -1 reports an object's shown state: 0 hidden, 1 shown, 3 a folder partly shown.
	 * Any other state sets it (0 and 2 hide, others show) and is returned.
	 */
	@Implementation
	public static int SetMapObjBufShowState(long buf, int type, int state) {
		EngineStore.Obj o = EngineStore.byHandle(buf, EngineStore.BUF);
		if (o == null) {
			return 0;
		}
		if (state >= 0) {
			ShadowJNIOMapSrv.hide(o, state == 0 || state == 2, true);
			return state;
		}
		return shown(o);
	}

	/**
	 * The count of failed core starts kept under a data path: OPT_GET reads it, OPT_INC and OPT_DEC
	 * change it by one, OPT_DEL clears it; the count after the operation is returned.
	 */
	@Implementation
	public static int HandleCorePanicTimes(String key, int opt) {
		String name = "CorePanicTimes:" + key;
		int n = EngineStore.intSetting(name, 0);
		if (opt == ShadowJNIODef.PANIC_INC) {
			n++;
		} else if (opt == ShadowJNIODef.PANIC_DEC) {
			n = Math.max(0, n - 1);
		} else if (opt == ShadowJNIODef.PANIC_DEL) {
			n = 0;
		}
		EngineStore.setSetting(name, n);
		return n;
	}

	// ---- icons read from an object file (ShadowJNIOMapSrv keeps the stored ones) ----

	/** The icons of a message as a loose list (in list[0]); their count. */
	@Implementation
	public static int DecodeDbSignImgListFromSrvMsg(long msg, long[] list) {
		Object[] parts = EngineMsg.list(msg, ShadowJNIOMapSrv.MSG_SIGN_IMG);
		VcDbSignImg[] imgs = new VcDbSignImg[parts.length];
		for (int i = 0; i < parts.length; i++) {
			Object[] f = (Object[]) parts[i];
			imgs[i] = new VcDbSignImg();
			imgs[i].iSignIdx = (Integer) f[0];
			imgs[i].strName = (byte[]) f[1];
			imgs[i].baImgLittlePng = (byte[]) f[2];
			imgs[i].baImgBigPng = (byte[]) f[3];
			imgs[i].tmModify = (Integer) f[4];
		}
		list[0] = imgs.length == 0 ? 0 : EngineMsg.newObj(imgs);
		return imgs.length;
	}

	@Implementation
	public static void FreeDbSignImgListP(long list, int count, boolean ok) {
		EngineMsg.free(list);
	}

	// ---- import and export: object trees outside the favourites (EngineImpex) ----

	/**
	 * The count of what a tree holds, its root folder included; the detail counts the objects
	 * that are no folders (the stand-in's files carry no attachments).
	 */
	@Implementation
	public static int GetLoadedObjItemTypeCnt(long tree, int type, VcMapObjCntDetail detail) {
		EngineStore.Obj root = EngineImpex.root(tree);
		if (root == null) {
			return 0;
		}
		int[] n = EngineImpex.count(root);
		if (detail != null) {
			detail.iTotalAll = n[0] - n[1];
			detail.iAtta = 0;
			detail.iTotalNoAtta = detail.iTotalAll;
		}
		return n[0] + 1;
	}

	/** The type bits of a tree's objects: 1 marks, 2 shapes, 4 tracks. */
	@Implementation
	public static void GetObjIteTreemTypeBitValue(long tree, int[] bits, boolean isTree) {
		bits[0] = EngineImpex.typeBits(EngineImpex.root(tree));
	}

	/** How many of a tree's objects, those in its folders too, are of the type bits; 0 for no tree. */
	@Implementation
	public static int GetObjIteTreemTypeBitCnt(long tree, int bits, boolean isTree) {
		EngineStore.Obj root = EngineImpex.root(tree);
		return root == null ? 0 : EngineImpex.typeCount(root, bits);
	}

	/** The object type of a type bit: 1 marks (7), 2 shapes (13), 4 tracks (8); 0 for any other. */
	@Implementation
	public static int ConvTypeBitToObjType(int bit) {
		return EngineImpex.typeOfBit(bit);
	}

	/** Marks objects of a tree for DelSelectedObjItem. */
	@Implementation
	public static int SelectObjItemByID(long tree, int[] ids) {
		EngineStore.setSetting("TreeSelected", ids == null ? new int[0] : ids.clone());
		return ids == null ? 0 : ids.length;
	}

	@Implementation
	public static int DelSelectedObjItem(long tree, boolean recursive) {
		EngineStore.Obj root = EngineImpex.root(tree);
		int[] ids = EngineStore.setting("TreeSelected", int[].class);
		int n = 0;
		for (int id : ids == null ? new int[0] : ids) {
			if (root != null && EngineImpex.dropFromTree(root, id)) {
				n++;
			}
		}
		return n;
	}

	private static int shown(EngineStore.Obj o) {
		if (o.hidden) {
			return 0;
		}
		for (Integer c : o.children) {
			EngineStore.Obj child = EngineStore.get(c);
			if (child != null && shown(child) != 1) {
				return 3;
			}
		}
		return 1;
	}

	// ---- what a folder holds (EngineFolders); item is a folder's VcObjItem.lpThis or its buffer ----

	private static EngineStore.Obj folderOf(long item) {
		EngineStore.Obj o = EngineStore.byHandle(item, EngineStore.ITEM);
		if (o == null) {
			o = EngineStore.byHandle(item, EngineStore.BUF);
		}
		return o != null && o.type == EngineStore.TYPE_GROUP ? o : null;
	}

	@Implementation
	public static VcObjGroupDetail GetObjGroupChildDetail(long group, boolean isRecursive, int[] attaCount) {
		EngineStore.Obj g = folderOf(group);
		return g == null ? null : EngineFolders.detail(g, attaCount);
	}

	@Implementation
	public static VcGroupTrackReport GetObjItemTreeTrackReport(long item, boolean isTree, int flags) {
		long h = EngineFolders.report(folderOf(item), EngineStore.TYPE_TRACK);
		if (h == 0) {
			return null;
		}
		VcGroupTrackReport r = new VcGroupTrackReport();
		r.lpThis = r.pItem = h;
		r.iCurCnt = EngineFolders.reportCount(h);
		return r;
	}

	@Implementation
	public static VcGroupShapeReport GetObjItemTreeShapeReport(long item, boolean isTree) {
		long h = EngineFolders.report(folderOf(item), EngineStore.TYPE_SHAPE);
		if (h == 0) {
			return null;
		}
		VcGroupShapeReport r = new VcGroupShapeReport();
		r.lpThis = r.pItem = h;
		r.iCurCnt = EngineFolders.reportCount(h);
		return r;
	}

	@Implementation
	public static void FreeGroupTrackReport(long report, int flags) {
		EngineFolders.freeReport(report);
	}

	@Implementation
	public static void FreeGroupShapeReport(long report, int flags) {
		EngineFolders.freeReport(report);
	}

	@Implementation
	public static VcGroupSignIconDetail GetObjItemTreeSignIconDetail(long item, boolean isTree) {
		EngineStore.Obj g = folderOf(item);
		return g == null ? null : EngineFolders.iconDetail(g);
	}

	/** The attachment ids of the marks below a folder, in tree order (as many as its detail counts). */
	@Implementation
	public static long[] GetObjSignAttachMentIdList(long item, boolean isCadTrack) {
		EngineStore.Obj g = folderOf(item);
		return g == null ? null : EngineFolders.below(g).stream()
				.flatMap(o -> EngineFolders.attachments(o).stream()).mapToLong(Long::longValue).toArray();
	}

	@Implementation
	public static int GetMapCoordType(int mapType) {
		return EngineMaps.coordType(mapType);
	}

	/** The built-in base maps and the custom maps are drawn on the 3D terrain. */
	@Implementation
	public static boolean IsMapTypeSupport3D(int mapType) {
		EngineMaps.BuiltIn b = EngineMaps.builtIn(mapType);
		return b != null ? b.kind != CusMapMenuDef.TITLE_EXT_MAP : EngineMaps.custom(mapType) != null;
	}

	/**
	 * The engine's built-in small images (list and tree icons, called as (image, scale)): its art
	 * is not rebuilt, so each is a plain square of 16 dp, its colour set by the image's number.
	 */
	@Implementation
	public static byte[] GetAldadorInnerImgBuf(int image, int scale) {
		return square(16 * Math.max(1, Math.min(scale, 4)), (image * 47) % 360);
	}

	/**
	 * An object type's icon (type, then its picture or variant): a mark's is its icon's picture, as
	 * the icon picker shows it; any other is a plain 48 px square coloured by type and index.
	 */
	@Implementation
	public static byte[] GetMapObjTypeImgBuf(int type, int index) {
		byte[] pic = type == 7 ? ShadowJNIOMapSrv.signPng(index) : null;
		return pic != null ? pic : square(48, Math.floorMod(type * 97 + index * 47, 360));
	}

	static byte[] square(int size, float hue) {
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(size, size, android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(android.graphics.Color.HSVToColor(new float[] {hue, 0.6f, 0.8f}));
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The number colours of an icon's 编号, BGR as the engine keeps colours: red, green, blue, yellow, magenta, cyan, white, black. */
	private static final int[] SIGN_NUMBER_COLORS = {0x0000FF, 0x00FF00, 0xFF0000, 0x00FFFF, 0xFF00FF, 0xFFFF00, 0xFFFFFF, 0x000000};

	/** The colour of palette entry 1 to 8 (0, the default, and any other has none: 0). */
	@Implementation
	public static int GetMapSignNumberColor(int index) {
		return index >= 1 && index <= SIGN_NUMBER_COLORS.length ? SIGN_NUMBER_COLORS[index - 1] : 0;
	}

	/** The command list with its times: the stand-in keeps no run times, so the list comes back as given. */
	@Implementation
	public static VcMapScriptCmd[] RefreshMapScriptCmdListTime(VcMapScriptCmd[] pCmd, boolean isNonThread, int nFlag) {
		return pCmd;
	}

	/** Runs animation commands (nothing is drawn): their length, the latest end of a command, is kept and the run's clock starts. Their count, -1 for none. */
	@Implementation
	public static int RunCmd(VcMapScriptCmd[] pCmd, boolean isNonThread) {
		if (pCmd == null || pCmd.length == 0) {
			return -1;
		}
		long end = 0;
		for (VcMapScriptCmd c : pCmd) {
			end = Math.max(end, ShadowJNIOCommon.mscEndMsec(c.pCmdArgv));
		}
		EngineStore.setSetting("MscRunMsec", end);
		EngineStore.setSetting("MscRunBase", 0L);
		EngineStore.setSetting("MscRunSince", android.os.SystemClock.uptimeMillis());
		EngineStore.S().settings.remove("MscPausedAt");
		return pCmd.length;
	}

	/** Where the animation run last stands, in ms of the run's clock (from RunCmd on, pauses aside). */
	static long runMsec() {
		long since = (Long) EngineStore.S().settings.getOrDefault("MscRunSince", -1L);
		long base = (Long) EngineStore.S().settings.getOrDefault("MscRunBase", 0L);
		return since < 0 ? base : base + android.os.SystemClock.uptimeMillis() - since;
	}

	/** Where the animation run last stands, in microseconds, up to its length; total gets the length. */
	@Implementation
	public static long GetCurrentRunUsec(boolean isGetMax, long[] total) {
		long length = (Long) EngineStore.S().settings.getOrDefault("MscRunMsec", 0L);
		if (total != null && total.length > 0) {
			total[0] = length * 1000;
		}
		return Math.min(runMsec(), length) * 1000;
	}

	/** The length of the animation run last, in microseconds. */
	@Implementation
	public static long GetnTotalUse() {
		return (Long) EngineStore.S().settings.getOrDefault("MscRunMsec", 0L) * 1000;
	}

	/** A folder named after the file (its name without the extension) in a tree's root folder; its item handle, or 0. */
	@Implementation
	public static long AppendPathGroupToGroup(String path, long tree) {
		EngineStore.Obj root = EngineImpex.root(tree);
		if (root == null || path == null) {
			return 0;
		}
		String name = new java.io.File(path).getName();
		VcObjGroup g = EngineStore.fill(new VcObjGroup());
		g.strName = EngineStore.utf8(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
		return EngineStore.handle(EngineStore.ITEM, EngineStore.add(EngineStore.TYPE_GROUP, root.id, g).id);
	}

	// ---- comment templates ----

	/**
	 * Whether a comment is HTML (called as (text, 1, or 2 for text that names a template)): it
	 * holds a tag, an element's start or end tag, a comment, a declaration or a processing
	 * instruction such as the template tag.
	 */
	@Implementation
	public static boolean CheckIsHtmlTxt(String text, int flag) {
		return text != null && java.util.regex.Pattern.compile("<(/?[A-Za-z][A-Za-z0-9]*(\\s[^<>]*)?/?|!--.*?--|![A-Za-z][^<>]*|\\?[^<>]*\\?)>",
				java.util.regex.Pattern.DOTALL).matcher(text).find();
	}

	/**
	 * The page of a comment that names a template (as ChangeCommentTemplateName tags it): 1, the
	 * kept template's HTML in html[0] and the comment's own text in content[0]; -1 when no template
	 * of that name is kept; name[0] gets the name. A comment naming none gives 0 and nothing.
	 */
	@Implementation
	public static int GetCommentTemplateHtml(String comment, String[] name, String[] html, String[] content) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*<\\?aldador_ct name=\"([^\"]*)\"\\?>")
				.matcher(comment == null ? "" : comment);
		if (!m.find()) {
			return 0;
		}
		name[0] = m.group(1);
		VcCommentTemplate t = ShadowJNIOMapSrv.DbGetCommentTemplateData(name[0]);
		if (t == null) {
			return -1;
		}
		html[0] = EngineStore.text(t.strTemplate);
		content[0] = comment.substring(m.end());
		return 1;
	}

	/**
	 * A comment that names a template: the template tag that the comment pages look for
	 * (<?aldador_ct name="..."?>), then the old comment's text, whose own tag gives way to it.
	 */
	@Implementation
	public static String ChangeCommentTemplateName(String oldComment, String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		String text = oldComment == null ? "" : oldComment.replaceFirst("^\\s*<\\?aldador_ct name=\"[^\"]*\"\\?>", "");
		return "<?aldador_ct name=\"" + name + "\"?>" + text;
	}
}
