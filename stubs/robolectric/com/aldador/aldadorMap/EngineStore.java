package com.aldador.aldadorMap;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the absent native map engine (not rebuilt): the state that the engine shadows
 * share. It holds the configuration store, the paths and language the app hands the engine, and
 * the map object store (folders, marks, tracks, shapes) with the handles the app passes back.
 * Everything lives in memory for one run of the app; a new Robolectric device (every test) starts
 * it afresh.
 */
public final class EngineStore {
	private EngineStore() {}

	/** Object types as the app tests them (VcObjItem.iType). */
	static final int TYPE_SIGN = 7;
	static final int TYPE_TRACK = 8;
	static final int TYPE_SHAPE = 13;
	static final int TYPE_GROUP = 30;

	/** The local favourites root; 209 is the company tree, which the stand-in never loads. */
	static final int ROOT_ID = 1;
	/** The temporary sign that SetTmpMapSign places and the map shows as object 211. */
	static final int TMP_SIGN_ID = 211;
	/** Engine-owned ids: below 200 system folders, 200 to 999 temporary objects, then saved ones. */
	static final int TMP_ID_MIN = 200;
	static final int USER_ID_MIN = 1000;

	/** Handle kinds, kept in the top bits of the longs handed to the app. */
	static final long ITEM = 1L << 40;
	static final long BUF = 2L << 40;
	static final long CHILDREN = 3L << 40;
	static final long POINTS = 4L << 40;
	static final long UNIT = 5L << 40;
	private static final long KIND_MASK = 0xffL << 40;

	/** One object of the store. */
	static final class Obj {
		int id;
		int type;
		int parent;
		Object data;
		final List<Integer> children = new ArrayList<>();
		final List<VcMapTrackPoint> points = new ArrayList<>();
		VcMapSignExtInfo ext;
		int tmModify;
		int tmCreate;
		boolean hidden;
		/** A design button's drawing attributes (MAKE_DESIGN_ATTR_INT64_KEY), the item's idSrv. */
		long idSrv;
	}

	/** The engine's memory: one per app run (per test under Robolectric). */
	static final class State {
		final Map<String, Object> cfg = new HashMap<>();
		final Map<Integer, Integer> innerCfg = new HashMap<>();
		final Map<String, int[]> macCfg = new HashMap<>();
		/** Values behind the engine's Set/Get setting pairs, keyed by the setting's name; other app threads reach it too. */
		final Map<String, Object> settings = Collections.synchronizedMap(new HashMap<>());
		final Map<Integer, Obj> objects = new LinkedHashMap<>();
		final Set<Integer> selected = new HashSet<>();
		final Set<Integer> current = new HashSet<>();
		final Set<Integer> hiddenTypes = new HashSet<>();
		/** Folders that are not loaded (their contents are kept, but not handed out). */
		final Set<Integer> unloaded = new HashSet<>();
		/** The passwords of encrypted folders. */
		final Map<Integer, String> groupPwd = new HashMap<>();
		final Map<Long, double[]> unitObjects = new HashMap<>();
		String dataPath;
		/** The map folder beside the data folder of the engine's start (InitOmap); null before it. */
		String mapPath;
		/** When the object database file that a start read (InitOmap) was written. */
		long objDbRead;
		String tempPath;
		int language;
		/** The loaded language file's texts (LoadExtLang): each source text's translation. */
		final Map<String, String> extLang = new HashMap<>();
		int nextId = USER_ID_MIN;
		long nextUnit = 1;
	}

	private static State state;
	private static Object owner;

	/**
	 * The current state. Robolectric gives every test a fresh device (its own temporary
	 * directory), and the first engine call on a new one starts the engine afresh, once, whichever
	 * thread makes it.
	 */
	static synchronized State S() {
		Object device = RuntimeEnvironment.getTempDirectory();
		if (state == null || device != owner) {
			owner = device;
			reset();
		}
		return state;
	}

	/** A fresh engine: its definitions assigned (as InitDef does) and only the favourites root. */
	private static void reset() {
		state = new State();
		ShadowJNIODef.define();
		emptyFavourites();
	}

	/** The favourites as a fresh engine has them: all the root held deleted, the root a bare 收藏夹. */
	static void emptyFavourites() {
		if (get(ROOT_ID) != null) {
			ShadowJNIOMapSrv.DbCleanAllObj();
		}
		VcObjGroup root = fill(new VcObjGroup());
		root.strName = utf8("收藏夹");
		put(ROOT_ID, TYPE_GROUP, 0, root);
	}

	// ---- text ----

	/** A byte[] text as the app builds it: UTF-8, possibly ending in a 0 terminator. */
	static String text(byte[] b) {
		if (b == null) {
			return null;
		}
		int n = 0;
		while (n < b.length && b[n] != 0) {
			n++;
		}
		return new String(b, 0, n, StandardCharsets.UTF_8);
	}

	static byte[] utf8(String s) {
		return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
	}

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	// ---- handles ----

	static long handle(long kind, int id) {
		return kind | (id & 0xffffffffL);
	}

	/** The object a handle of the given kind names, or null. */
	static Obj byHandle(long h, long kind) {
		if ((h & KIND_MASK) != kind) {
			return null;
		}
		return S().objects.get((int) h);
	}

	// ---- objects ----

	static boolean isTmp(int id) {
		return id >= TMP_ID_MIN && id < USER_ID_MIN;
	}

	static Obj get(int id) {
		return S().objects.get(id);
	}

	static Obj group(int id) {
		Obj o = S().objects.get(id);
		return o != null && o.type == TYPE_GROUP ? o : null;
	}

	/** Places an object under an id; a temporary object (parent 0) stays out of the tree. */
	static Obj put(int id, int type, int parent, Object data) {
		Obj o = new Obj();
		o.id = id;
		o.type = type;
		o.data = data;
		o.tmModify = now();
		o.tmCreate = o.tmModify;
		S().objects.put(id, o);
		setId(o);
		attach(o, parent, -1);
		return o;
	}

	/** Adds a new saved object to a folder and returns it. */
	static Obj add(int type, int parent, Object data) {
		return put(S().nextId++, type, parent, data);
	}

	static void attach(Obj o, int parent, int index) {
		Obj g = group(parent);
		o.parent = g == null ? 0 : parent;
		if (g != null) {
			if (index < 0 || index > g.children.size()) {
				g.children.add(o.id);
			} else {
				g.children.add(index, o.id);
			}
		}
	}

	static void detach(Obj o) {
		Obj g = group(o.parent);
		if (g != null) {
			g.children.remove(Integer.valueOf(o.id));
		}
		o.parent = 0;
	}

	static void delete(int id) {
		Obj o = S().objects.get(id);
		if (o == null || id == ROOT_ID) {
			return;
		}
		for (Integer c : new ArrayList<>(o.children)) {
			Obj child = S().objects.get(c);
			// a folder deletes what it holds; an object it only refers to (a picked tree) stays
			if (child != null && child.parent == id) {
				delete(c);
			}
		}
		detach(o);
		S().objects.remove(id);
		S().selected.remove(id);
		S().current.remove(id);
	}

	/** A copy of an object and its contents in another folder; returns the copy. */
	static Obj copy(Obj src, int parent) {
		Obj o = add(src.type, parent, copyOf(src.data));
		for (VcMapTrackPoint p : src.points) {
			o.points.add(copyOf(p));
		}
		o.ext = copyOf(src.ext);
		for (Integer c : new ArrayList<>(src.children)) {
			copy(S().objects.get(c), o.id);
		}
		return o;
	}

	/** Whether group id lies at or below the object (a folder cannot move into itself). */
	static boolean contains(Obj o, int id) {
		for (Obj g = group(id); g != null; g = group(g.parent)) {
			if (g == o) {
				return true;
			}
		}
		return false;
	}

	/** Keeps the ids, handles and counts inside the object's data in step with the store. */
	static void setId(Obj o) {
		Object d = o.data;
		if (d instanceof VcMapSign) {
			((VcMapSign) d).idObj = o.id;
			((VcMapSign) d).lpThis = handle(BUF, o.id);
		} else if (d instanceof VcMapTrack) {
			((VcMapTrack) d).idObj = o.id;
			((VcMapTrack) d).lpThis = handle(BUF, o.id);
		} else if (d instanceof VcMapShape) {
			((VcMapShape) d).idObj = o.id;
			((VcMapShape) d).lpThis = handle(BUF, o.id);
		} else if (d instanceof VcObjGroup) {
			((VcObjGroup) d).lpThis = handle(BUF, o.id);
		}
	}

	static int countAll(Obj g) {
		int n = 0;
		for (Integer c : g.children) {
			n++;
			Obj o = S().objects.get(c);
			if (o != null) {
				n += countAll(o);
			}
		}
		return n;
	}

	/** The object's data as the engine hands it out: a fresh copy with live counts. */
	static Object data(Obj o) {
		if (o == null) {
			return null;
		}
		setId(o);
		Object d = copyOf(o.data);
		if (d instanceof VcObjGroup) {
			VcObjGroup g = (VcObjGroup) d;
			boolean loaded = !S().unloaded.contains(o.id);
			g.nChild = loaded ? o.children.size() : 0;
			g.nAllChild = loaded ? countAll(o) : 0;
			g.lpChild = handle(CHILDREN, o.id);
			g.bLoadOk = loaded ? 1 : 0;
		} else if (d instanceof VcMapTrack) {
			((VcMapTrack) d).nMtp = o.points.size();
			((VcMapTrack) d).pMtp = handle(POINTS, o.id);
		} else if (d instanceof VcMapShape) {
			((VcMapShape) d).nMtp = o.points.size();
			((VcMapShape) d).pMtp = handle(POINTS, o.id);
		}
		return d;
	}

	static VcObjItem item(Obj o) {
		if (o == null) {
			return null;
		}
		VcObjItem it = new VcObjItem();
		it.lpThis = handle(ITEM, o.id);
		it.lpObjBuf = handle(BUF, o.id);
		it.idObj = o.id;
		it.idParent = o.parent;
		it.iType = o.type;
		it.tmModify = o.tmModify;
		it.idSrv = o.idSrv;
		return it;
	}

	static byte[] name(Obj o) {
		Object d = o.data;
		if (d instanceof VcMapSign) {
			return ((VcMapSign) d).strName;
		} else if (d instanceof VcMapTrack) {
			return ((VcMapTrack) d).strName;
		} else if (d instanceof VcMapShape) {
			return ((VcMapShape) d).strName;
		} else if (d instanceof VcObjGroup) {
			return ((VcObjGroup) d).strName;
		} else if (d instanceof VcMapDirections) {
			return ((VcMapDirections) d).strName;
		} else if (d instanceof VcMapScript) {
			return ((VcMapScript) d).strName;
		}
		return null;
	}

	static void setName(Obj o, byte[] name) {
		Object d = o.data;
		if (d instanceof VcMapSign) {
			((VcMapSign) d).strName = name;
		} else if (d instanceof VcMapTrack) {
			((VcMapTrack) d).strName = name;
		} else if (d instanceof VcMapShape) {
			((VcMapShape) d).strName = name;
		} else if (d instanceof VcObjGroup) {
			((VcObjGroup) d).strName = name;
		} else if (d instanceof VcMapDirections) {
			((VcMapDirections) d).strName = name;
		} else if (d instanceof VcMapScript) {
			((VcMapScript) d).strName = name;
		}
		o.tmModify = now();
	}

	/** The folder path of an object, root first, joined by '/'. */
	static String path(Obj o) {
		StringBuilder sb = new StringBuilder();
		for (Obj p = o; p != null; p = group(p.parent)) {
			String n = text(name(p));
			sb.insert(0, n == null ? "" : n);
			if (group(p.parent) != null) {
				sb.insert(0, '/');
			}
		}
		return sb.toString();
	}

	// ---- app data classes ----

	/** Fills every null field that holds one of the app's data classes, as the engine's structs are. */
	static <T> T fill(T obj) {
		return fill(obj, 0);
	}

	private static <T> T fill(T obj, int depth) {
		if (obj == null || depth > 4) {
			return obj;
		}
		for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				Class<?> t = f.getType();
				if (Modifier.isStatic(f.getModifiers()) || !isAppClass(t) || !t.getSimpleName().startsWith("Vc")) {
					continue;
				}
				try {
					f.setAccessible(true);
					if (f.get(obj) == null) {
						f.set(obj, fill(newInstance(t), depth + 1));
					}
				} catch (NoSuchMethodException e) {
					// a class without a plain constructor stays null
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return obj;
	}

	static boolean isAppClass(Class<?> c) {
		return !c.isArray() && !c.isPrimitive() && !c.isInterface() && !c.isEnum()
				&& c.getName().startsWith("com.aldador.aldadorMap.") && !c.getSimpleName().startsWith("JNI");
	}

	static <T> T newInstance(Class<T> c) throws ReflectiveOperationException {
		Constructor<T> k = c.getDeclaredConstructor();
		k.setAccessible(true);
		return k.newInstance();
	}

	/** A deep copy of an app data object, its arrays and nested app objects. */
	@SuppressWarnings("unchecked")
	static <T> T copyOf(T obj) {
		if (obj == null) {
			return null;
		}
		Class<?> c = obj.getClass();
		if (c.isArray()) {
			int n = Array.getLength(obj);
			Object a = Array.newInstance(c.getComponentType(), n);
			for (int i = 0; i < n; i++) {
				Array.set(a, i, copyOf(Array.get(obj, i)));
			}
			return (T) a;
		}
		if (!isAppClass(c)) {
			return obj;
		}
		try {
			Object copy = newInstance(c);
			for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
				for (Field f : k.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers())) {
						continue;
					}
					f.setAccessible(true);
					f.set(copy, copyOf(f.get(obj)));
				}
			}
			return (T) copy;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Copies the same-named fields of one app object into another, deep. */
	static void assign(Object from, Object to) {
		if (from == null || to == null) {
			return;
		}
		for (Class<?> k = from.getClass(); k != null && k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				try {
					Field t = field(to.getClass(), f.getName());
					if (t == null || Modifier.isStatic(t.getModifiers()) || !t.getType().isAssignableFrom(f.getType())
							&& !(t.getType().isPrimitive() && f.getType().isPrimitive())) {
						continue;
					}
					f.setAccessible(true);
					t.setAccessible(true);
					t.set(to, copyOf(f.get(from)));
				} catch (IllegalArgumentException e) {
					// a narrowing between primitive fields is left out
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	static Field field(Class<?> c, String name) {
		for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
			try {
				return k.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}

	// ---- settings ----

	/** A stored setting, or a fresh default object of the getter's type when none is stored. */
	@SuppressWarnings("unchecked")
	static <T> T setting(String name, Class<T> type) {
		Object v = S().settings.get(name);
		if (v != null) {
			return (T) copyOf(v);
		}
		if (isAppClass(type)) {
			try {
				return fill(newInstance(type));
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return null;
	}

	static void setSetting(String name, Object value) {
		S().settings.put(name, copyOf(value));
	}

	static int intSetting(String name, int def) {
		Object v = S().settings.get(name);
		return v instanceof Number ? ((Number) v).intValue() : def;
	}

	static boolean boolSetting(String name) {
		return Boolean.TRUE.equals(S().settings.get(name));
	}

	static double doubleSetting(String name, double def) {
		Object v = S().settings.get(name);
		return v instanceof Number ? ((Number) v).doubleValue() : def;
	}

	// ---- the object database file ----

	/**
	 * Restores an object database backup in place of the favourites, as normal mode does (the app
	 * then restarts): the objects the backup holds replace the root's contents. False, with the
	 * favourites kept, when the backup holds no objects file.
	 */
	static boolean restoreObjDb(String path) {
		long tree = EngineImpex.newTree();
		try {
			Obj root = EngineImpex.root(tree);
			if (path == null || EngineImpex.read(path, root, 0) < 0) {
				return false;
			}
			for (Integer c : new ArrayList<>(get(ROOT_ID).children)) {
				delete(c);
			}
			return EngineImpex.merge(root, ROOT_ID, 0) >= 0;
		} finally {
			EngineImpex.freeTree(tree);
		}
	}

	/**
	 * Repairs an object database file into another, as maintenance mode restores a system backup:
	 * the objects the source holds (the stand-in's object file form, EngineImpex) are read, written
	 * to the temporary file and that file then takes the destination's place. False when the
	 * source holds no objects file or the files cannot be written.
	 */
	static boolean repairObjDb(String srcPath, String dstPath, String tmpPath) {
		long tree = EngineImpex.newTree();
		try {
			EngineStore.Obj root = EngineImpex.root(tree);
			if (srcPath == null || dstPath == null || tmpPath == null || EngineImpex.read(srcPath, root, 0) < 0
					|| EngineImpex.write(root, text(name(get(ROOT_ID))), tmpPath, true) < 0) {
				return false;
			}
			java.nio.file.Files.move(new java.io.File(tmpPath).toPath(), new java.io.File(dstPath).toPath(),
					java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (java.io.IOException e) {
			return false;
		} finally {
			if (tmpPath != null) {
				new java.io.File(tmpPath).delete();
			}
			EngineImpex.freeTree(tree);
		}
	}
}
