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
 * objects, Java-serialized. The local configuration file is such a message of configuration blocks.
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
	/** MyOvobjFileDecode's answer for a file that is no object file (its errors are negative). */
	static final int ERR_NOT_OVOBJ = -1;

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
		return err == ERR_OPEN ? "打开文件失败" : err == ERR_FORMAT || err == ERR_NOT_OVOBJ ? "读取文件失败" : "未知错误[" + err + "]";
	}

	// ---- the local configuration file: a message of configuration blocks (type 58) ----

	/**
	 * The configuration kinds the stand-in keeps, named after the screens that manage them (56
	 * the machine's own configuration, 57 the configuration store), each with the settings it
	 * holds.
	 */
	static final Map<Integer, String> USER_CFG_NAMES = Map.of(35, "横轴墨卡托投影坐标", 36, "关联点", 37, "自定义地图",
			42, "关联点方案", 43, "备注模板", 44, "自定义图案(图片)", 45, "自定义图案(CAD)", 56, "本机配置", 57, "系统设置");
	private static final Map<Integer, String[]> USER_CFG_SETTINGS = Map.of(35, new String[] {"MercatorArgv", "MerArgvExt"},
			36, new String[] {"OvRelatePtList"}, 42, new String[] {"OvRelateProjList", "OvRelateProjSysName"},
			43, new String[] {"CommentTemplates"}, 44, new String[] {"FillPatternsPic"}, 45, new String[] {"FillPatternsCad"});
	static final int USER_CFG = 58;

	/** A kind's configuration as it stands: setting name to a copy of its value. */
	private static HashMap<String, Object> userCfg(int kind) {
		HashMap<String, Object> block = new HashMap<>();
		Map<String, Object> settings = EngineStore.S().settings;
		for (String name : USER_CFG_SETTINGS.getOrDefault(kind, new String[0])) {
			Object v = settings.get(name);
			if (v != null) {
				block.put(name, v instanceof Map ? new java.util.TreeMap<>((Map<?, ?>) v) : EngineStore.copyOf(v));
			}
		}
		if (kind == 37) {
			block.put("CustomMaps", EngineStore.copyOf(EngineMaps.M().custom.values().toArray(new VcCustomMap[0])));
		} else if (kind == 56) {
			block.put("MacCfg", new HashMap<>(EngineStore.S().macCfg));
		} else if (kind == 57) {
			block.put("Cfg", new HashMap<>(EngineStore.S().cfg));
		}
		return block;
	}

	/** A message holding the kinds' configuration blocks, in ids[0]; the kinds as text, or null. */
	static String userCfgMsg(long[] ids, int[] kinds) {
		StringBuilder text = new StringBuilder();
		for (int kind : kinds) {
			if (!USER_CFG_NAMES.containsKey(kind)) {
				return null;
			}
		}
		long msg = newMsg();
		for (int kind : kinds) {
			store().msgs.get(msg).add(new Object[] {USER_CFG, new Object[] {kind, EngineStore.now(), userCfg(kind)}});
			text.append(store().msgs.get(msg).size()).append(". ").append(USER_CFG_NAMES.get(kind)).append('\n');
		}
		ids[0] = msg;
		return text.toString();
	}

	/** The configuration blocks of a message, each block under a loose handle. */
	static VcUserCfgExt[] userCfgs(long msg, int type) {
		Object[] blocks = list(msg, type);
		VcUserCfgExt[] out = new VcUserCfgExt[blocks.length];
		for (int i = 0; i < blocks.length; i++) {
			Object[] b = (Object[]) blocks[i];
			out[i] = new VcUserCfgExt();
			out[i].iType = (Integer) b[0];
			out[i].tmModify = (Integer) b[1];
			out[i].nLen = ((Map<?, ?>) b[2]).size();
			out[i].lpsm = newObj(b[2]);
		}
		return out;
	}

	/** Puts a block back: with replace its values take the kind's place, else only what is missing is added. */
	@SuppressWarnings("unchecked")
	static void restoreUserCfg(long handle, int kind, boolean replace) {
		Object o = store().objs.get(handle);
		if (!(o instanceof Map)) {
			return;
		}
		Map<String, Object> block = (Map<String, Object>) o;
		for (Map.Entry<String, Object> e : block.entrySet()) {
			if (e.getKey().equals("CustomMaps")) {
				if (replace) {
					EngineMaps.M().custom.clear();
				}
				for (VcCustomMap cm : (VcCustomMap[]) e.getValue()) {
					EngineMaps.M().custom.putIfAbsent(cm.idMap, EngineStore.copyOf(cm));
				}
			} else if (e.getKey().equals("MacCfg") || e.getKey().equals("Cfg")) {
				Map<String, Object> to = (Map<String, Object>) (e.getKey().equals("Cfg") ? EngineStore.S().cfg : EngineStore.S().macCfg);
				if (replace) {
					to.clear();
				}
				((Map<String, Object>) e.getValue()).forEach(to::putIfAbsent);
			} else if (replace || !EngineStore.S().settings.containsKey(e.getKey())) {
				EngineStore.S().settings.put(e.getKey(), EngineStore.copyOf(e.getValue()));
			}
		}
	}
}
