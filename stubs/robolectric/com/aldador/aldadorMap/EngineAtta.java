package com.aldador.aldadorMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the absent native map engine (not rebuilt): the attachment store. An attachment
 * keeps its name, extension, data and times; marks refer to attachments by id (their
 * VcMapSignExtInfo idExt and pidExtBak), and the library's group view is a folder tree of its own
 * outside the favourites, whose rows are items of type 28 naming one attachment each. An
 * attachment goes into a message as a part of that type, and the attachments of marks to be sent
 * are counted. The store lives as long as the engine's state (EngineStore), so every test starts
 * it empty.
 */
final class EngineAtta {
	private EngineAtta() {}

	/** An attachment row of the group tree (RouteTreeAdapter reads the type). */
	static final int TYPE_ATTA = 28;
	/** The group tree's root, a system folder outside the favourites. */
	static final int TREE_ROOT = 198;
	/** Attachment kinds, as the library's type filter and the search condition give them. */
	static final int KIND_IMAGE = 1;
	static final int KIND_SOUND = 2;
	static final int KIND_VIDEO = 3;

	static final List<String> AUDIO = Arrays.asList("mp3", "wav", "amr", "aac", "m4a", "ogg", "flac", "wma", "ovsml");
	static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "mov", "mkv", "wmv", "flv", "m4v", "mpg", "mpeg", "ts", "webm");
	static final List<String> TEXT = Arrays.asList("txt", "csv", "log", "ini");
	static final List<String> HTML = Arrays.asList("htm", "html");
	static final List<String> OFFICE = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "wps", "et", "dps");

	static final class Atta {
		long id;
		String name;
		String ext;
		byte[] data;
		int tCreate;
		int tModify;
		/** The group of the tree it is listed in, and its row there (0 until the tree is built). */
		int group = TREE_ROOT;
		int item;
	}

	private static final class Store {
		final Map<Long, Atta> all = new LinkedHashMap<>();
		/** Attachments a search in the group view picked (shown selected until the next refresh). */
		final Set<Long> picked = new HashSet<>();
		/** Blocks of the engine's memory handed to the app (read files, VcMemData), by handle. */
		final Map<Long, byte[]> buffers = new HashMap<>();
		long nextId = 1;
		long nextBuffer = 1;
		/** The player: the sound loaded, its length, where it stands and since when it runs (-1: halted). */
		Atta sound;
		long duration;
		long base;
		long since = -1;
		boolean ended;
	}

	private static Store store;
	private static Object owner;

	private static Store s() {
		EngineStore.State state = EngineStore.S();
		if (store == null || owner != state) {
			owner = state;
			store = new Store();
		}
		return store;
	}

	/** Handles of memory blocks, apart from the object store's and the server lists' handles. */
	private static final long BUFFER = 0x26L << 40;

	static long newBuffer(byte[] data) {
		long h = BUFFER | s().nextBuffer++;
		s().buffers.put(h, data.clone());
		return h;
	}

	/** Puts data in a memory block newBuffer made; false when the data is null or the block unknown. */
	static boolean setBuffer(long h, byte[] data) {
		if (data == null || !s().buffers.containsKey(h)) {
			return false;
		}
		s().buffers.put(h, data.clone());
		return true;
	}

	static byte[] buffer(long h) {
		return s().buffers.get(h);
	}

	/** Frees a memory block (OmFree); other handles are left alone. */
	static void freeBuffer(long h) {
		s().buffers.remove(h);
	}

	static Atta get(long id) {
		return s().all.get(id);
	}

	static int count() {
		return s().all.size();
	}

	// ---- kinds ----

	static String lower(byte[] ext) {
		String e = EngineStore.text(ext);
		return e == null ? "" : e.toLowerCase(Locale.US);
	}

	static int kind(String ext) {
		if (ShadowJNIOCommon.IsImageExt(EngineStore.utf8(ext), true)) {
			return KIND_IMAGE;
		}
		if (AUDIO.contains(ext) || "spx".equals(ext)) {
			return KIND_SOUND;
		}
		return VIDEO.contains(ext) ? KIND_VIDEO : 0;
	}

	// ---- saving ----

	/**
	 * Saves data under a file name (its extension becomes the type) into a group of the tree.
	 * Returns 1 and the new id in ids[0], 0 and the id of the attachment that already holds the
	 * same content, or -1 when there is no data.
	 */
	static int save(String fileName, byte[] data, int time, int group, long[] ids) {
		if (data == null || fileName == null) {
			return -1;
		}
		for (Atta a : s().all.values()) {
			if (Arrays.equals(a.data, data)) {
				if (ids != null && ids.length > 0) {
					ids[0] = a.id;
				}
				return 0;
			}
		}
		String name = ShadowJNIOCommon.GetPathFileName(fileName);
		int dot = name.lastIndexOf('.');
		Atta a = new Atta();
		a.id = s().nextId++;
		a.name = dot < 0 ? name : name.substring(0, dot);
		a.ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
		a.data = data.clone();
		a.tCreate = EngineStore.now();
		a.tModify = time > 0 ? time : a.tCreate;
		a.group = tree(group) != null ? group : TREE_ROOT;
		s().all.put(a.id, a);
		if (ids != null && ids.length > 0) {
			ids[0] = a.id;
		}
		return 1;
	}

	static void rename(long id, String name, String ext, int time) {
		Atta a = get(id);
		if (a == null || name == null || name.isEmpty()) {
			return;
		}
		a.name = name;
		if (ext != null && !ext.isEmpty()) {
			a.ext = ext.toLowerCase(Locale.US);
		}
		a.tModify = time > 0 ? time : EngineStore.now();
	}

	static void delete(long id) {
		Atta a = s().all.remove(id);
		if (a != null && a.item != 0) {
			EngineStore.delete(a.item);
		}
	}

	/**
	 * Empties the library and its group tree as a fresh engine has them; ids go on counting, so
	 * the ids marks keep find nothing.
	 */
	static void clear() {
		s().all.clear();
		s().picked.clear();
		EngineStore.delete(TREE_ROOT);
	}

	// ---- what the app reads ----

	/** The record the app reads: without data (pData stays 0, nDataLen gives the size). */
	static VcMapSignAttachment info(Atta a) {
		if (a == null) {
			return null;
		}
		VcMapSignAttachment v = new VcMapSignAttachment();
		v.idAtta = a.id;
		v.strName = EngineStore.utf8(a.name);
		v.strExtTypeName = EngineStore.utf8(a.ext);
		v.nDataLen = a.data.length;
		v.tCreate = a.tCreate;
		v.tModify = a.tModify;
		List<EngineStore.Obj> marks = marks(a.id, true);
		v.nReference = marks.size();
		v.strSignPath = marks.isEmpty() ? null : EngineStore.utf8(EngineStore.path(marks.get(0)));
		v.bTmp = (byte) (s().picked.contains(a.id) ? 1 : 0);
		return v;
	}

	/** The attachment's picture as a PNG whose longer side is size pixels, its ratio kept; null when it is no picture. */
	static byte[] icon(Atta a, int size) {
		android.graphics.Bitmap b = a == null ? null : android.graphics.BitmapFactory.decodeByteArray(a.data, 0, a.data.length);
		if (b == null) {
			return null;
		}
		double k = size / (double) Math.max(b.getWidth(), b.getHeight());
		return ShadowJNIOCommon.png(android.graphics.Bitmap.createScaledBitmap(b, Math.max(1, (int) Math.round(b.getWidth() * k)),
				Math.max(1, (int) Math.round(b.getHeight() * k)), true));
	}

	/** The saved marks that refer to the attachment, in tree order; with unloaded, those in unloaded folders too. */
	static List<EngineStore.Obj> marks(long id, boolean unloaded) {
		List<EngineStore.Obj> list = new ArrayList<>();
		collect(EngineStore.get(EngineStore.ROOT_ID), id, unloaded, list);
		return list;
	}

	private static void collect(EngineStore.Obj g, long id, boolean unloaded, List<EngineStore.Obj> list) {
		if (g == null || !unloaded && EngineStore.S().unloaded.contains(g.id)) {
			return;
		}
		for (Integer c : g.children) {
			EngineStore.Obj o = EngineStore.get(c);
			if (o != null && o.parent == g.id && o.type == EngineStore.TYPE_GROUP) {
				collect(o, id, unloaded, list);
			} else if (o != null && o.type == EngineStore.TYPE_SIGN && EngineFolders.attachments(o).contains(id)) {
				list.add(o);
			}
		}
	}

	/**
	 * The library list: the attachments whose name holds the keyword (any case), sorted by the
	 * given sort type (-1: as stored). With a search condition every attachment is listed and
	 * those that meet it are flagged (bTmp 1).
	 */
	static VcMapSignAttachment[] list(int sortType, boolean descending, VcSignAttaSrhCond cond, String keyword) {
		List<Atta> rows = new ArrayList<>();
		String key = keyword == null ? "" : keyword.toLowerCase(Locale.US);
		for (Atta a : s().all.values()) {
			if (key.isEmpty() || (a.name + "." + a.ext).toLowerCase(Locale.US).contains(key)) {
				rows.add(a);
			}
		}
		Comparator<Atta> order = sortType < 0 ? null : comparator(sortType);
		if (order != null) {
			rows.sort(descending ? order.reversed() : order);
		}
		VcMapSignAttachment[] out = new VcMapSignAttachment[rows.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = info(rows.get(i));
			if (cond != null) {
				out[i].bTmp = (byte) (matches(rows.get(i), cond) ? 1 : 0);
			}
		}
		return out;
	}

	private static Comparator<Atta> comparator(int sortType) {
		switch (sortType) {
			case 1:
				return Comparator.comparing(a -> a.name.toLowerCase(Locale.US));
			case 2:
				return Comparator.comparing(a -> a.ext);
			case 3:
				return Comparator.comparingInt(a -> a.data.length);
			case 4:
				return Comparator.comparingInt(a -> marks(a.id, true).size());
			case 5:
				return Comparator.comparingInt(a -> a.tModify);
			case 6:
				return Comparator.comparingInt(a -> a.tCreate);
			default:
				return Comparator.comparingLong(a -> a.id);
		}
	}

	/**
	 * Whether an attachment meets a search condition: its name holds strName (any case), its kind
	 * is iType (0: any), it was changed within tmBegin..tmEnd (0: open), it is one of pidAtta and it
	 * is linked to one of the marks in pdwList (an empty list: any).
	 */
	static boolean matches(Atta a, VcSignAttaSrhCond c) {
		String name = EngineStore.text(c.strName);
		if (name != null && !name.isEmpty() && !a.name.toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US))) {
			return false;
		}
		if (c.iType != 0 && kind(a.ext) != c.iType) {
			return false;
		}
		if (c.tmBegin != 0 && a.tModify < c.tmBegin || c.tmEnd != 0 && a.tModify > c.tmEnd) {
			return false;
		}
		if (c.nAtta > 0 && c.pidAtta != null) {
			boolean found = false;
			for (int i = 0; i < Math.min(c.nAtta, c.pidAtta.length); i++) {
				found |= c.pidAtta[i] == a.id;
			}
			if (!found) {
				return false;
			}
		}
		if (c.nList > 0 && c.pdwList != null) {
			boolean found = false;
			for (EngineStore.Obj m : marks(a.id, true)) {
				for (int i = 0; i < Math.min(c.nList, c.pdwList.length); i++) {
					found |= c.pdwList[i] == m.id;
				}
			}
			return found;
		}
		return true;
	}

	/** The attachments no saved mark refers to (marks in unloaded folders count only with scanUnloaded), flagged for deletion; null when none. */
	static VcMapSignAttachment[] unlinked(boolean scanUnloaded) {
		List<VcMapSignAttachment> out = new ArrayList<>();
		for (Atta a : s().all.values()) {
			if (marks(a.id, scanUnloaded).isEmpty()) {
				VcMapSignAttachment v = info(a);
				v.bTmp = 1;
				out.add(v);
			}
		}
		return out.isEmpty() ? null : out.toArray(new VcMapSignAttachment[0]);
	}

	/** Names the attachment after the first mark that refers to it, or after its path with '/' replaced by sepRep. */
	static void nameBySign(long id, String sepRep) {
		Atta a = get(id);
		List<EngineStore.Obj> marks = marks(id, true);
		if (a == null || marks.isEmpty()) {
			return;
		}
		String name = sepRep == null ? EngineStore.text(EngineStore.name(marks.get(0)))
				: EngineStore.path(marks.get(0)).replace("/", sepRep);
		rename(id, name, null, 0);
	}

	// ---- the group tree ----

	/** A folder of the attachment tree (the root or one below it), or null. */
	static EngineStore.Obj tree(int id) {
		EngineStore.Obj g = EngineStore.group(id);
		for (EngineStore.Obj p = g; p != null; p = EngineStore.group(p.parent)) {
			if (p.id == TREE_ROOT) {
				return g;
			}
		}
		return id == TREE_ROOT ? root() : null;
	}

	static EngineStore.Obj root() {
		EngineStore.Obj r = EngineStore.group(TREE_ROOT);
		if (r == null) {
			VcObjGroup g = EngineStore.fill(new VcObjGroup());
			g.strName = EngineStore.utf8("附件库");
			r = EngineStore.put(TREE_ROOT, EngineStore.TYPE_GROUP, 0, g);
		}
		return r;
	}

	/** Lists every attachment in its group, after the group's sub-groups; a search's picks are cleared. */
	static void refresh() {
		root();
		s().picked.clear();
		for (EngineStore.Obj o : new ArrayList<>(EngineStore.S().objects.values())) {
			if (tree(o.id) != null) {
				o.children.removeIf(c -> EngineStore.get(c) == null || EngineStore.get(c).type == TYPE_ATTA);
			}
		}
		for (Atta a : s().all.values()) {
			if (tree(a.group) == null) {
				a.group = TREE_ROOT;
			}
			EngineStore.Obj item = a.item == 0 ? null : EngineStore.get(a.item);
			if (item == null) {
				item = EngineStore.add(TYPE_ATTA, 0, a.id);
				a.item = item.id;
			}
			EngineStore.attach(item, a.group, -1);
		}
	}

	/** The attachment a row of the tree names, or null. */
	static Atta ofItem(int itemId) {
		EngineStore.Obj o = EngineStore.get(itemId);
		return o != null && o.type == TYPE_ATTA ? get((Long) o.data) : null;
	}

	/** Picks (bTmp 1) the attachments that meet the condition, for the group view. */
	static void pick(VcSignAttaSrhCond cond) {
		s().picked.clear();
		for (Atta a : s().all.values()) {
			if (cond != null && matches(a, cond)) {
				s().picked.add(a.id);
			}
		}
	}

	/** The sub-group of this name in a tree folder (other than skip), or null. */
	static EngineStore.Obj child(EngineStore.Obj parent, String name, int skip) {
		for (Integer c : parent.children) {
			EngineStore.Obj o = EngineStore.get(c);
			if (o != null && o.id != skip && o.type == EngineStore.TYPE_GROUP && name.equals(EngineStore.text(EngineStore.name(o)))) {
				return o;
			}
		}
		return null;
	}

	/** A new group: its id, 0 when the folder has one of that name, -100 when the parent is no tree folder. */
	static int newGroup(int parentId, String name) {
		EngineStore.Obj p = tree(parentId);
		if (p == null || name == null || name.isEmpty()) {
			return -100;
		}
		if (child(p, name, 0) != null) {
			return 0;
		}
		VcObjGroup g = EngineStore.fill(new VcObjGroup());
		g.strName = EngineStore.utf8(name);
		return EngineStore.add(EngineStore.TYPE_GROUP, parentId, g).id;
	}

	/** Deletes rows of the tree: attachments, and groups that hold nothing. */
	static void deleteItems(long[] ids) {
		for (long id : ids) {
			Atta a = ofItem((int) id);
			EngineStore.Obj g = a == null ? tree((int) id) : null;
			if (a != null) {
				delete(a.id);
			} else if (g != null && g.id != TREE_ROOT && g.children.isEmpty()) {
				EngineStore.delete(g.id);
			}
		}
	}

	/** 1 when a group moved into the target meets a group of its name there, 0 when not, -1 when the move cannot be made. */
	static int checkMove(long[] ids, int target) {
		EngineStore.Obj t = tree(target);
		if (t == null) {
			return -1;
		}
		int same = 0;
		for (long id : ids) {
			EngineStore.Obj g = ofItem((int) id) == null ? tree((int) id) : null;
			if (g != null && (g.id == TREE_ROOT || EngineStore.contains(g, target))) {
				return -1;
			}
			if (g != null && g.parent != target && child(t, EngineStore.text(EngineStore.name(g)), g.id) != null) {
				same = 1;
			}
		}
		return same;
	}

	static boolean move(long[] ids, int target) {
		if (checkMove(ids, target) < 0) {
			return false;
		}
		for (long id : ids) {
			Atta a = ofItem((int) id);
			if (a != null) {
				a.group = target;
				continue;
			}
			EngineStore.Obj g = tree((int) id);
			if (g != null && g.parent != target) {
				EngineStore.detach(g);
				EngineStore.Obj same = child(tree(target), EngineStore.text(EngineStore.name(g)), g.id);
				if (same != null) {
					merge(g, same);
				} else {
					EngineStore.attach(g, target, -1);
				}
			}
		}
		refresh();
		return true;
	}

	/** Moves what a group holds into another and deletes it. */
	private static void merge(EngineStore.Obj from, EngineStore.Obj into) {
		for (Atta a : s().all.values()) {
			if (a.group == from.id) {
				a.group = into.id;
			}
		}
		for (Integer c : new ArrayList<>(from.children)) {
			EngineStore.Obj o = EngineStore.get(c);
			if (o != null && o.type == EngineStore.TYPE_GROUP) {
				from.children.remove(c);
				EngineStore.Obj same = child(into, EngineStore.text(EngineStore.name(o)), o.id);
				if (same != null) {
					merge(o, same);
				} else {
					EngineStore.attach(o, into.id, -1);
				}
			}
		}
		from.children.clear();
		EngineStore.delete(from.id);
	}

	/**
	 * Renames a row of the tree: an attachment (a name ending in its extension loses it), or a
	 * group, which merges into a sibling of the new name. Returns 1, or 0 when nothing changed.
	 */
	static int renameItem(int id, String name) {
		if (name == null || name.isEmpty()) {
			return 0;
		}
		Atta a = ofItem(id);
		if (a != null) {
			String suffix = "." + a.ext;
			rename(a.id, !a.ext.isEmpty() && name.toLowerCase(Locale.US).endsWith(suffix) && name.length() > suffix.length()
					? name.substring(0, name.length() - suffix.length()) : name, null, 0);
			return 1;
		}
		EngineStore.Obj g = tree(id);
		if (g == null || g.id == TREE_ROOT) {
			return 0;
		}
		EngineStore.Obj same = child(EngineStore.group(g.parent), name, g.id);
		if (same != null) {
			EngineStore.detach(g);
			merge(g, same);
		} else {
			EngineStore.setName(g, EngineStore.utf8(name));
		}
		return 1;
	}

	/** The sibling group of this name (a folder of the tree renamed to it would merge), or null. */
	static VcObjItem sibling(int id, String name) {
		EngineStore.Obj o = EngineStore.get(id);
		EngineStore.Obj p = o == null ? null : tree(o.parent);
		return p == null || name == null ? null : EngineStore.item(child(p, name, id));
	}

	// ---- the player: a device; the sound is not heard, its position runs on the run's clock ----

	/** Loads a stored sound; its length is known for WAV data. */
	static boolean load(long id) {
		Atta a = get(id);
		Store st = s();
		stop();
		st.ended = false;
		st.sound = a != null && kind(a.ext) == KIND_SOUND ? a : null;
		st.duration = st.sound == null ? 0 : wavMillis(st.sound.data);
		return st.sound != null;
	}

	static boolean mediaInfo(VcOMapMediaInfo info) {
		if (s().sound == null) {
			return false;
		}
		info.hasAudio = true;
		info.duration = s().duration;
		return true;
	}

	static void play(long from) {
		Store st = s();
		if (st.sound != null) {
			st.base = Math.max(0, Math.min(from, st.duration));
			st.since = android.os.SystemClock.uptimeMillis();
			st.ended = false;
		}
	}

	static void pause(boolean paused) {
		if (paused && s().since >= 0) {
			s().base = position();
			s().since = -1;
		}
	}

	static void stop() {
		s().base = 0;
		s().since = -1;
	}

	/** Where the sound stands; at its end the player halts, reports the end and goes back to 0. */
	static long position() {
		Store st = s();
		if (st.since >= 0 && st.base + android.os.SystemClock.uptimeMillis() - st.since >= st.duration) {
			st.ended = true;
			stop();
		}
		return st.since < 0 ? st.base : st.base + android.os.SystemClock.uptimeMillis() - st.since;
	}

	static boolean ended() {
		position();
		return s().ended;
	}

	/** The length of WAV data in milliseconds (its data chunk over its byte rate); 0 for other data. */
	static long wavMillis(byte[] d) {
		java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(d).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		if (d.length < 12 || !"RIFF".equals(new String(d, 0, 4, java.nio.charset.StandardCharsets.US_ASCII))) {
			return 0;
		}
		long byteRate = 0;
		for (int p = 12; p + 8 <= d.length; ) {
			String id = new String(d, p, 4, java.nio.charset.StandardCharsets.US_ASCII);
			long size = b.getInt(p + 4) & 0xffffffffL;
			if (id.equals("fmt ") && p + 16 <= d.length) {
				byteRate = b.getInt(p + 16) & 0xffffffffL;
			} else if (id.equals("data") && byteRate > 0) {
				return Math.min(size, d.length - p - 8) * 1000 / byteRate;
			}
			p += 8 + size + (size & 1);
		}
		return 0;
	}

	// ---- attachments in messages ----

	/**
	 * Adds an attachment to a message (EngineMsg) as a part of its row type holding its file name,
	 * data, time changed and id; the message's count, or 0 when either is unknown.
	 */
	static int addToMessage(long msg, long id) {
		List<Object[]> m = EngineMsg.store().msgs.get(msg);
		Atta a = get(id);
		if (m == null || a == null) {
			return 0;
		}
		String file = a.ext.isEmpty() ? a.name : a.name + "." + a.ext;
		m.add(new Object[] {TYPE_ATTA, new Object[] {file, a.data.clone(), a.tModify, a.id}});
		return m.size();
	}

	/**
	 * Saves the attachments a message holds (its parts of the row type) into the library, each
	 * under its own id while the library has no other attachment of that id, so the marks that
	 * refer to it find it again; the number that were new.
	 */
	static int saveFromMessage(long msg) {
		List<Object[]> m = EngineMsg.store().msgs.get(msg);
		int n = 0;
		long[] id = new long[1];
		for (Object[] part : m == null ? new ArrayList<Object[]>() : m) {
			Object[] a = (Integer) part[0] == TYPE_ATTA ? (Object[]) part[1] : null;
			if (a != null && save((String) a[0], (byte[]) a[1], (Integer) a[2], 0, id) == 1) {
				n++;
				long own = a.length > 3 ? (Long) a[3] : 0;
				if (own > 0 && get(own) == null) {
					Atta x = s().all.remove(id[0]);
					x.id = own;
					s().all.put(own, x);
					s().nextId = Math.max(s().nextId, own + 1);
				}
			}
		}
		return n;
	}

	/**
	 * The attachments that the marks among the objects refer to (a folder's marks too), each once:
	 * those the library holds, with their size, and those missing from it. The store keeps no
	 * models and no objects related to others. toLoad[0] gets the number of attachments to load
	 * (the missing ones), flags[0] whether there are any; returns the number of related objects.
	 */
	static int related(int[] ids, boolean[] flags, int[] toLoad, VcAttaSetInfo info) {
		Set<Long> found = new LinkedHashSet<>();
		for (int id : ids == null ? new int[0] : ids) {
			EngineStore.Obj o = EngineStore.get(id);
			List<EngineStore.Obj> objs = o != null && o.type == EngineStore.TYPE_GROUP ? EngineFolders.below(o)
					: o != null ? Arrays.asList(o) : new ArrayList<>();
			for (EngineStore.Obj x : objs) {
				if (x.type == EngineStore.TYPE_SIGN) {
					found.addAll(EngineFolders.attachments(x));
				}
			}
		}
		for (long a : found) {
			if (get(a) != null) {
				info.nExistAttaCnt++;
				info.nExistAttaSize += get(a).data.length;
			} else {
				info.nMissAttaCnt++;
			}
		}
		info.nTotalAttaCnt = found.size();
		if (toLoad != null && toLoad.length > 0) {
			toLoad[0] = info.nMissAttaCnt;
		}
		if (flags != null && flags.length > 0) {
			flags[0] = !found.isEmpty();
		}
		return 0;
	}

	// ---- sorting names ----

	static String sortName(int type, boolean descending) {
		String[] names = {"ID", "名称", "类型", "大小", "关联标签", "修改时间", "创建时间"};
		String n = type >= 0 && type < names.length ? names[type] : String.valueOf(type);
		return n + (descending ? "(降序)" : "(升序)");
	}
}
