package com.aldador.aldadorMap;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the absent native map engine (not rebuilt): the object messages that the managers
 * share, export and import through. A message holds typed copies of app objects (a Mercator
 * scheme, a relate point or scheme...); the loose object handles (New...P) hold one copy until
 * freed. A message also takes raw data (a picture, file or voice message; library attachments,
 * EngineAtta). A message is written to and read from the stand-in's own object file: the typed
 * objects, Java-serialized.
 */
final class EngineMsg {
	private EngineMsg() {}

	static final long MSG = 0x21L << 40;
	static final long OBJ = 0x22L << 40;

	/** One run's messages and loose objects, kept with the engine's other state. */
	static final class Store {
		final Map<Long, List<Object[]>> msgs = new HashMap<>();
		final Map<Long, Object> objs = new HashMap<>();
		long next = 1;
	}

	static Store store() {
		return (Store) EngineStore.S().settings.computeIfAbsent("EngineMsg", k -> new Store());
	}

	static long newMsg() {
		Store s = store();
		long h = MSG | s.next++;
		s.msgs.put(h, new ArrayList<>());
		return h;
	}

	static long newObj(Object o) {
		Store s = store();
		long h = OBJ | s.next++;
		s.objs.put(h, EngineStore.copyOf(o));
		return h;
	}

	static void free(long h) {
		store().msgs.remove(h);
		store().objs.remove(h);
	}

	/** Adds a copy of a loose object to a message; its count, or -1 when either is unknown. */
	static int add(long msg, long obj, int type) {
		List<Object[]> m = store().msgs.get(msg);
		Object o = store().objs.get(obj);
		if (m == null || o == null) {
			return -1;
		}
		m.add(new Object[] {type, EngineStore.copyOf(o)});
		return m.size();
	}

	/** The part types of a message's raw data: a picture, a file, a voice message. */
	static final int DATA_IMG = 22;
	static final int DATA_FILE = 23;
	static final int DATA_SPX = 29;

	/** Adds a copy of raw data (a picture, file or voice message) to a message; its count, or 0 when either is missing. */
	static int addData(long msg, int type, byte[] data) {
		List<Object[]> m = store().msgs.get(msg);
		if (m == null || data == null) {
			return 0;
		}
		m.add(new Object[] {type, data.clone()});
		return m.size();
	}

	/**
	 * The text a message of raw data is logged with, as an object message's: its kind in brackets,
	 * then its name, a voice message's seconds before it as the chat shows them.
	 */
	static byte[] dataText(int type, byte[] name, int sec) {
		if (name == null) {
			return null;
		}
		String kind = type == DATA_IMG ? "图片" : type == DATA_SPX ? "语音" : "文件";
		return EngineStore.utf8("[" + kind + "]" + (type == DATA_SPX ? sec + "\", " : "") + EngineStore.text(name));
	}

	/** "n. name" of a loose object, one line. */
	static String text(long obj, int n) {
		Object o = store().objs.get(obj);
		if (o == null) {
			return "";
		}
		Object name = null;
		try {
			java.lang.reflect.Field f = EngineStore.field(o.getClass(), "strName");
			if (f != null) {
				f.setAccessible(true);
				name = f.get(o);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return n + ". " + (name instanceof byte[] ? EngineStore.text((byte[]) name) : "") + "\n";
	}

	/** Copies of a message's objects of one type. */
	static Object[] list(long msg, int type) {
		List<Object> out = new ArrayList<>();
		List<Object[]> m = store().msgs.get(msg);
		if (m != null) {
			for (Object[] e : m) {
				if ((Integer) e[0] == type) {
					out.add(EngineStore.copyOf(e[1]));
				}
			}
		}
		return out.toArray();
	}

	static boolean write(String path, long msg) {
		List<Object[]> m = store().msgs.get(msg);
		if (m == null || path == null) {
			return false;
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
			out.writeObject(new ArrayList<>(m));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	static final int ERR_OPEN = 1;
	static final int ERR_FORMAT = 2;

	/** Reads an object file into a message: 0, or ERR_OPEN or ERR_FORMAT. */
	@SuppressWarnings("unchecked")
	static int read(long msg, String path) {
		List<Object[]> m = store().msgs.get(msg);
		if (m == null || path == null) {
			return ERR_OPEN;
		}
		Object data;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
			data = in.readObject();
		} catch (java.io.FileNotFoundException e) {
			return ERR_OPEN;
		} catch (IOException | ClassNotFoundException e) {
			return ERR_FORMAT;
		}
		if (!(data instanceof List)) {
			return ERR_FORMAT;
		}
		m.addAll((List<Object[]>) data);
		return 0;
	}

	static String errText(int err) {
		return err == ERR_OPEN ? "Cannot open the file" : err == ERR_FORMAT ? "Not an object file" : "Error " + err;
	}
}
