package com.aldador.aldadorMap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stand-in for the absent native map engine (not rebuilt): its import and export side. A parsed
 * file lands in an object tree that lies outside the favourites (NewGroupItem gives a handle
 * whose child 0 is the tree's root folder); the import screen merges that tree into a folder,
 * and the export screens copy the selection into such a tree and write it out. Files are read
 * and written as KML (folders, and placemarks holding a point, a line or a polygon); the
 * stand-in keeps its own object files (.ovobj backups) in the same form.
 */
final class EngineImpex {
	private EngineImpex() {}

	// ---- object trees outside the favourites ----

	/** A new empty tree: a holder whose only child is the tree's root folder. */
	static long newTree() {
		EngineStore.Obj holder = EngineStore.add(EngineStore.TYPE_GROUP, 0, EngineStore.fill(new VcObjGroup()));
		VcObjGroup root = EngineStore.fill(new VcObjGroup());
		root.strName = new byte[0];
		EngineStore.add(EngineStore.TYPE_GROUP, holder.id, root);
		return EngineStore.handle(EngineStore.CHILDREN, holder.id);
	}

	/** The root folder of a tree, or null when the handle names none. */
	static EngineStore.Obj root(long tree) {
		EngineStore.Obj holder = EngineStore.byHandle(tree, EngineStore.CHILDREN);
		return holder == null || holder.parent != 0 || holder.children.isEmpty() ? null : EngineStore.get(holder.children.get(0));
	}

	/**
	 * Frees a tree: the objects it owns go, the favourites' objects it only refers to (a copied
	 * selection keeps their ids) stay.
	 */
	static boolean freeTree(long tree) {
		EngineStore.Obj holder = EngineStore.byHandle(tree, EngineStore.CHILDREN);
		if (holder == null || holder.parent != 0 || holder.id == EngineStore.ROOT_ID) {
			return false;
		}
		dropOwned(holder);
		return true;
	}

	private static void dropOwned(EngineStore.Obj g) {
		for (Integer c : new java.util.ArrayList<>(g.children)) {
			EngineStore.Obj o = EngineStore.get(c);
			if (o != null && o.parent == g.id) {
				dropOwned(o);
			}
		}
		g.children.clear();
		EngineStore.S().objects.remove(g.id);
		EngineStore.S().selected.remove(g.id);
	}

	/** Takes an object out of a tree: deleted when the tree owns it, else only unlisted. */
	static boolean dropFromTree(EngineStore.Obj g, int id) {
		for (Integer c : new java.util.ArrayList<>(g.children)) {
			EngineStore.Obj o = EngineStore.get(c);
			if (c == id) {
				if (o != null && o.parent == g.id) {
					EngineStore.delete(id);
				} else {
					g.children.remove(c);
				}
				return true;
			}
			if (o != null && o.parent == g.id && o.type == EngineStore.TYPE_GROUP && dropFromTree(o, id)) {
				return true;
			}
		}
		return false;
	}

	/** Counts the objects below a folder: [all, folders, marks, tracks, shapes]. */
	static int[] count(EngineStore.Obj g) {
		int[] n = new int[5];
		if (g != null) {
			countInto(g, n);
		}
		return n;
	}

	private static void countInto(EngineStore.Obj g, int[] n) {
		for (Integer c : g.children) {
			EngineStore.Obj o = EngineStore.get(c);
			if (o == null) {
				continue;
			}
			n[0]++;
			if (o.type == EngineStore.TYPE_GROUP) {
				n[1]++;
				countInto(o, n);
			} else if (o.type == EngineStore.TYPE_SIGN) {
				n[2]++;
			} else if (o.type == EngineStore.TYPE_TRACK) {
				n[3]++;
			} else if (o.type == EngineStore.TYPE_SHAPE) {
				n[4]++;
			}
		}
	}

	/** The type bits of what a tree holds: 1 marks, 2 shapes, 4 tracks. */
	static int typeBits(EngineStore.Obj g) {
		int[] n = count(g);
		return (n[2] > 0 ? 1 : 0) | (n[4] > 0 ? 2 : 0) | (n[3] > 0 ? 4 : 0);
	}

	/** The name of the first object below a folder, depth first, or null. */
	static String firstName(EngineStore.Obj g) {
		for (Integer c : g.children) {
			EngineStore.Obj o = EngineStore.get(c);
			if (o == null) {
				continue;
			}
			String n = EngineStore.text(EngineStore.name(o));
			if (n != null && !n.isEmpty()) {
				return n;
			}
		}
		return null;
	}

	/**
	 * Copies the tree's contents into a folder. With flag 2 a folder meets a folder of the same
	 * name already there and is merged into it; with flag 1 an object replaces the one of the same
	 * name and type; otherwise everything is added. Returns the count of objects added.
	 */
	static int merge(EngineStore.Obj from, int dstId, int flag) {
		EngineStore.Obj dst = EngineStore.group(dstId);
		if (from == null || dst == null) {
			return -1;
		}
		int n = 0;
		for (Integer c : new java.util.ArrayList<>(from.children)) {
			EngineStore.Obj o = EngineStore.get(c);
			if (o == null) {
				continue;
			}
			EngineStore.Obj same = sameName(dst, o);
			if (flag == 2 && same != null && o.type == EngineStore.TYPE_GROUP) {
				n += merge(o, same.id, flag);
				continue;
			}
			if (flag == 1 && same != null) {
				EngineStore.delete(same.id);
			}
			EngineStore.copy(o, dst.id);
			n += 1 + count(o)[0];
		}
		return n;
	}

	private static EngineStore.Obj sameName(EngineStore.Obj g, EngineStore.Obj o) {
		String name = EngineStore.text(EngineStore.name(o));
		for (Integer c : g.children) {
			EngineStore.Obj x = EngineStore.get(c);
			if (x != null && x.type == o.type && name != null && name.equals(EngineStore.text(EngineStore.name(x)))) {
				return x;
			}
		}
		return null;
	}

	// ---- writing ----

	/** Writes what lies below a folder as a KML document; returns the count of objects written. */
	static int write(EngineStore.Obj g, String docName, String path, boolean comments) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n");
		tag(sb, "name", docName);
		int[] n = {0};
		writeChildren(sb, g, comments, n);
		sb.append("</Document>\n</kml>\n");
		try {
			File f = new File(path);
			if (f.getParentFile() != null) {
				f.getParentFile().mkdirs();
			}
			Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			return -1;
		}
		return n[0];
	}

	static void writeChildren(StringBuilder sb, EngineStore.Obj g, boolean comments, int[] n) {
		for (Integer c : g.children) {
			EngineStore.Obj o = EngineStore.get(c);
			if (o == null) {
				continue;
			}
			String name = EngineStore.text(EngineStore.name(o));
			if (o.type == EngineStore.TYPE_GROUP) {
				sb.append("<Folder>\n");
				tag(sb, "name", name);
				writeChildren(sb, o, comments, n);
				sb.append("</Folder>\n");
				continue;
			}
			String geometry;
			byte[] comment = null;
			if (o.data instanceof VcMapSign) {
				VcMapSign s = (VcMapSign) o.data;
				comment = s.pstrComment;
				geometry = "<Point><coordinates>" + coord(s.mp.lng, s.mp.lat, s.iAltitude, s.bRealLl != 0) + "</coordinates></Point>";
			} else if (o.data instanceof VcMapTrack) {
				comment = ((VcMapTrack) o.data).pstrComment;
				geometry = "<LineString><coordinates>" + coords(o.points, ((VcMapTrack) o.data).bRealLl != 0) + "</coordinates></LineString>";
			} else if (o.data instanceof VcMapShape) {
				comment = ((VcMapShape) o.data).pstrComment;
				geometry = "<Polygon><outerBoundaryIs><LinearRing><coordinates>" + coords(o.points, ((VcMapShape) o.data).bRealLl != 0)
						+ "</coordinates></LinearRing></outerBoundaryIs></Polygon>";
			} else {
				continue;
			}
			sb.append("<Placemark>\n");
			tag(sb, "name", name);
			if (comments && comment != null && comment.length > 0) {
				tag(sb, "description", EngineStore.text(comment));
			}
			sb.append(geometry).append("\n</Placemark>\n");
			n[0]++;
		}
	}

	/** lng,lat,alt of a point, turned from the map's GCJ-02 form into real (WGS84) degrees. */
	private static String coord(double lng, double lat, int alt, boolean real) {
		double[] w = real ? new double[] {lng, lat} : EngineGeo.fromGcj(lng, lat);
		return String.format(java.util.Locale.ROOT, "%.7f,%.7f,%d", w[0], w[1], ShadowJNIODef.GET_ALTI_VALUE(alt));
	}

	private static String coords(List<VcMapTrackPoint> points, boolean real) {
		StringBuilder sb = new StringBuilder();
		for (VcMapTrackPoint p : points) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(coord(p.mp.lng, p.mp.lat, p.iAltitude, real));
		}
		return sb.toString();
	}

	private static void tag(StringBuilder sb, String tag, String text) {
		String t = text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		sb.append('<').append(tag).append('>').append(t).append("</").append(tag).append(">\n");
	}

	// ---- reading ----

	/**
	 * Reads a KML file into a folder. mode picks the text encoding as the import screen offers it
	 * (2 ANSI, 3 UTF-8, 4 UTF-16 LE, 5 UTF-16 BE, else as the file declares it). Every object made
	 * counts into the import counter. Returns the count, or -1 when the file is no KML document.
	 */
	static int read(String path, EngineStore.Obj into, int mode) {
		if (path == null || into == null) {
			return -1;
		}
		try {
			byte[] bytes = Files.readAllBytes(new File(path).toPath());
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			InputSource in;
			String cs = mode == 2 ? "GBK" : mode == 3 ? "UTF-8" : mode == 4 ? "UTF-16LE" : mode == 5 ? "UTF-16BE" : null;
			if (cs != null) {
				String text = new String(bytes, Charset.forName(cs)).replaceFirst("^\uFEFF", "").replaceFirst("^<\\?xml[^>]*\\?>", "");
				in = new InputSource(new java.io.StringReader(text));
			} else {
				in = new InputSource(new ByteArrayInputStream(bytes));
			}
			javax.xml.parsers.DocumentBuilder builder = f.newDocumentBuilder();
			builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
			Element doc = builder.parse(in).getDocumentElement();
			if (!"kml".equals(local(doc))) {
				return -1;
			}
			int[] n = {0};
			readChildren(doc, into, n);
			return n[0];
		} catch (Exception e) {
			return -1;
		}
	}

	static void readChildren(Element parent, EngineStore.Obj into, int[] n) {
		for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (!(c instanceof Element)) {
				continue;
			}
			Element e = (Element) c;
			String tag = local(e);
			if ("Document".equals(tag)) {
				readChildren(e, into, n);
			} else if ("Folder".equals(tag)) {
				VcObjGroup g = EngineStore.fill(new VcObjGroup());
				g.strName = EngineStore.utf8(childText(e, "name"));
				readChildren(e, added(EngineStore.TYPE_GROUP, into, g, n), n);
			} else if ("Placemark".equals(tag)) {
				placemark(e, into, n);
			}
		}
	}

	private static void placemark(Element e, EngineStore.Obj into, int[] n) {
		byte[] name = EngineStore.utf8(childText(e, "name"));
		String desc = childText(e, "description");
		byte[] comment = desc == null || desc.isEmpty() ? null : EngineStore.utf8(desc);
		Element point = find(e, "Point");
		Element line = find(e, "LineString");
		Element poly = find(e, "Polygon");
		if (point != null) {
			double[][] p = parseCoords(childText(find(point, "coordinates"), null));
			if (p.length == 0) {
				return;
			}
			VcMapSign s = ShadowJNIOmShare.InitMapSign();
			s.strName = name;
			s.pstrComment = comment;
			s.mp.lng = p[0][0];
			s.mp.lat = p[0][1];
			s.iAltitude = (int) Math.round(p[0][2]);
			s.bRealLl = 1;
			s.tmCreate = EngineStore.now();
			added(EngineStore.TYPE_SIGN, into, s, n);
		} else if (line != null || poly != null) {
			Element coords = find(line != null ? line : poly, "coordinates");
			double[][] pts = parseCoords(childText(coords, null));
			if (pts.length < 2) {
				return;
			}
			Object data;
			if (line != null) {
				VcMapTrack t = ShadowJNIOmShare.InitMapTrack();
				t.strName = name;
				t.pstrComment = comment;
				t.bRealLl = 1;
				data = t;
			} else {
				VcMapShape s = ShadowJNIOmShare.InitMapShape();
				s.strName = name;
				s.pstrComment = comment;
				s.bRealLl = 1;
				data = s;
			}
			EngineStore.Obj o = added(line != null ? EngineStore.TYPE_TRACK : EngineStore.TYPE_SHAPE, into, data, n);
			for (double[] p : pts) {
				VcMapTrackPoint tp = EngineStore.fill(new VcMapTrackPoint());
				tp.mp.lng = p[0];
				tp.mp.lat = p[1];
				tp.iAltitude = (int) Math.round(p[2]);
				o.points.add(tp);
			}
		}
	}

	private static EngineStore.Obj added(int type, EngineStore.Obj into, Object data, int[] n) {
		n[0]++;
		synchronized (EngineImpex.class) {
			EngineStore.setSetting("CntAddImpex", EngineStore.intSetting("CntAddImpex", 0) + 1);
		}
		return EngineStore.add(type, into.id, data);
	}

	/** "lng,lat[,alt]" tuples separated by white space. */
	private static double[][] parseCoords(String text) {
		if (text == null || text.trim().isEmpty()) {
			return new double[0][];
		}
		String[] tuples = text.trim().split("\\s+");
		double[][] out = new double[tuples.length][];
		for (int i = 0; i < tuples.length; i++) {
			String[] v = tuples[i].split(",");
			out[i] = new double[] {Double.parseDouble(v[0]), Double.parseDouble(v[1]), v.length > 2 ? Double.parseDouble(v[2]) : 0};
		}
		return out;
	}

	// ---- local data: the files of each data category (DEL_ALL_DATA_FLAG_*) ----

	/**
	 * Where the stand-in keeps each category: the databases and attachment and model folders
	 * under the data path, the map files and caches under the map path.
	 */
	static java.util.ArrayList<File> dataFiles(String cfg, String map, int flag) {
		java.util.ArrayList<File> out = new java.util.ArrayList<>();
		Object[][] table = {
				{JNIODef.DEL_ALL_DATA_FLAG_OBJ_LIB, cfg, "oobj.odb"},
				{JNIODef.DEL_ALL_DATA_FLAG_CFG_LIB, cfg, "ocfg.odb"},
				{JNIODef.DEL_ALL_DATA_FLAG_COMP_LIB, cfg, "comp.odb"},
				{JNIODef.DEL_ALL_DATA_FLAG_COMP_LIB, cfg, "compobj.odb"},
				{JNIODef.DEL_ALL_DATA_FLAG_ATTA_LIB, cfg, "atta"},
				{JNIODef.DEL_ALL_DATA_FLAG_LOC_MOD, cfg, "model"},
				{JNIODef.DEL_ALL_DATA_FLAG_NET_MOD, map, "netmodel"},
				{JNIODef.DEL_ALL_DATA_FLAG_CACHE_MAP, map, "cache"},
				{JNIODef.DEL_ALL_DATA_FLAG_CACHE_MOD, map, "modcache"},
				{JNIODef.DEL_ALL_DATA_FLAG_DOWN_MAP, map, "map"}};
		for (Object[] row : table) {
			if ((flag & (Integer) row[0]) != 0 && row[1] != null) {
				out.add(new File((String) row[1], (String) row[2]));
			}
		}
		return out;
	}

	static long size(File f) {
		File[] list = f.listFiles();
		long n = f.isFile() ? f.length() : 0;
		for (File c : list == null ? new File[0] : list) {
			n += size(c);
		}
		return n;
	}

	static void remove(File f) {
		File[] list = f.listFiles();
		for (File c : list == null ? new File[0] : list) {
			remove(c);
		}
		f.delete();
	}

	// ---- object conversion plugins ----

	/** Plugin type bits in order, as the plugin screens name them. */
	static final String[] PLUGIN_TYPES = {"ovjsn", "ovkml", "ovkmz", "dxf", "txt", "csv", "shp", "dwg"};

	/** The saved plugins, or with db false the working list the manager edits. */
	static java.util.ArrayList<VcObjConvPlugin> plugins(boolean db) {
		VcObjConvPlugin[] a = EngineStore.setting(db ? "ConvPluginsDb" : "ConvPlugins", VcObjConvPlugin[].class);
		return new java.util.ArrayList<>(java.util.Arrays.asList(a == null ? new VcObjConvPlugin[0] : a));
	}

	static VcObjConvPlugin[] setPlugins(boolean db, List<VcObjConvPlugin> list) {
		VcObjConvPlugin[] a = list.toArray(new VcObjConvPlugin[0]);
		EngineStore.setSetting(db ? "ConvPluginsDb" : "ConvPlugins", a);
		return EngineStore.copyOf(a);
	}

	static int pluginIndex(List<VcObjConvPlugin> list, byte[] name, int skip) {
		for (int i = 0; i < list.size(); i++) {
			if (i != skip && java.util.Arrays.equals(EngineStore.utf8(EngineStore.text(list.get(i).strName)),
					EngineStore.utf8(EngineStore.text(name)))) {
				return i;
			}
		}
		return -1;
	}

	/** Adds plugins to the working list, each replacing the one of its name. */
	static VcObjConvPlugin[] addPlugins(List<VcObjConvPlugin> add) {
		java.util.ArrayList<VcObjConvPlugin> list = plugins(false);
		for (VcObjConvPlugin p : add) {
			int i = pluginIndex(list, p.strName, -1);
			if (i >= 0) {
				list.set(i, p);
			} else {
				list.add(p);
			}
		}
		return setPlugins(false, list);
	}

	/** The stand-in's plugin files: a JSON object per plugin, a list of them in .ovocp files. */
	static boolean writePlugins(List<VcObjConvPlugin> list, boolean many, String path) {
		try {
			org.json.JSONArray arr = new org.json.JSONArray();
			for (VcObjConvPlugin p : list) {
				org.json.JSONObject o = new org.json.JSONObject();
				o.put("name", EngineStore.text(p.strName));
				o.put("type", p.iPluginType);
				o.put("mode", p.iMode);
				o.put("param", p.iParam);
				o.put("script", p.pstrScript == null ? "" : EngineStore.text(p.pstrScript));
				org.json.JSONArray ext = new org.json.JSONArray();
				for (byte[] e : p.strExtType == null ? new byte[0][] : p.strExtType) {
					ext.put(e == null ? "" : EngineStore.text(e));
				}
				o.put("ext", ext);
				arr.put(o);
			}
			String text = many ? new org.json.JSONObject().put("plugins", arr).toString() : arr.getJSONObject(0).toString();
			Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Reads a plugin file; an empty list when it holds none. */
	static java.util.ArrayList<VcObjConvPlugin> readPlugins(String path) {
		java.util.ArrayList<VcObjConvPlugin> out = new java.util.ArrayList<>();
		try {
			org.json.JSONObject top = new org.json.JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
			org.json.JSONArray arr = top.has("plugins") ? top.getJSONArray("plugins") : new org.json.JSONArray().put(top);
			for (int i = 0; i < arr.length(); i++) {
				org.json.JSONObject o = arr.getJSONObject(i);
				VcObjConvPlugin p = new VcObjConvPlugin();
				p.strName = EngineStore.utf8(o.getString("name"));
				p.iPluginType = o.getInt("type");
				p.iConvType = p.iPluginType;
				p.iMode = o.optInt("mode");
				p.iParam = o.optInt("param");
				p.pstrScript = EngineStore.utf8(o.optString("script"));
				p.strExtType = new byte[PLUGIN_TYPES.length][];
				org.json.JSONArray ext = o.optJSONArray("ext");
				for (int k = 0; ext != null && k < ext.length() && k < PLUGIN_TYPES.length; k++) {
					p.strExtType[k] = EngineStore.utf8(ext.getString(k));
				}
				out.add(p);
			}
		} catch (Exception e) {
			out.clear();
		}
		return out;
	}

	private static String local(Node n) {
		String name = n.getNodeName();
		return name.substring(name.indexOf(':') + 1);
	}

	private static Element find(Element e, String tag) {
		if (e == null) {
			return null;
		}
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element) {
				if (tag.equals(local(c))) {
					return (Element) c;
				}
				Element deep = "Folder".equals(local(c)) || "Placemark".equals(local(c)) ? null : find((Element) c, tag);
				if (deep != null) {
					return deep;
				}
			}
		}
		return null;
	}

	/** The text of a child element (tag null: of e itself). */
	private static String childText(Element e, String tag) {
		Element t = tag == null ? e : null;
		if (t == null && e != null) {
			for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
				if (c instanceof Element && tag.equals(local(c))) {
					t = (Element) c;
					break;
				}
			}
		}
		return t == null ? null : t.getTextContent().trim();
	}
}
