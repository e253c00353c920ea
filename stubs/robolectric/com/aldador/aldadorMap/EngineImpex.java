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
 * stand-in keeps its own object files (.ovobj backups) in the same form. It also writes its own
 * JSON form (.ovjsn), CSV and text tables, GPX, PLT, GeoJSON and DJI waypoint KMZ files, reads
 * GPX, KMZ, PLT, GeoJSON, CSV, point text and OSM files, and reads a photo's EXIF position; a
 * photo taken is measured, scaled and stamped (its EXIF time and position) through Android.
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

	/** The object type of a type bit: 1 marks, 2 shapes, 4 tracks; 0 for any other. */
	static int typeOfBit(int bit) {
		return bit == 1 ? EngineStore.TYPE_SIGN : bit == 2 ? EngineStore.TYPE_SHAPE : bit == 4 ? EngineStore.TYPE_TRACK : 0;
	}

	/** How many of what a tree holds are of the type bits given: 1 marks, 2 shapes, 4 tracks. */
	static int typeCount(EngineStore.Obj g, int bits) {
		int[] n = count(g);
		return ((bits & 1) != 0 ? n[2] : 0) + ((bits & 2) != 0 ? n[4] : 0) + ((bits & 4) != 0 ? n[3] : 0);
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

	/** Writes what lies below a folder as write does, zipped into a KMZ file as doc.kml. */
	static int writeKmz(EngineStore.Obj g, String docName, String path, boolean comments) {
		return zipKml(path + ".kml.tmp", path, write(g, docName, path + ".kml.tmp", comments));
	}

	/** Zips a written KML file (n objects, below 0 for a failed write) into a KMZ as doc.kml, then deletes it; n, or -1. */
	static int zipKml(String kml, String path, int n) {
		if (n < 0) {
			return n;
		}
		File tmp = new File(kml);
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(Files.newOutputStream(new File(path).toPath()))) {
			zip.putNextEntry(new java.util.zip.ZipEntry("doc.kml"));
			zip.write(Files.readAllBytes(tmp.toPath()));
			zip.closeEntry();
		} catch (IOException e) {
			n = -1;
		}
		tmp.delete();
		return n;
	}

	/** One file's writer of a multi-file export: a folder holding what goes in, its name, the file. */
	interface PartWriter {
		int write(EngineStore.Obj g, String name, String path);
	}

	/**
	 * The parts of a multi-file export below a folder, by name: mode 1 (每个对象一个文件) each object
	 * below it, folders' contents too; mode 2 (按一级文件夹) each first-level folder or object.
	 */
	static java.util.LinkedHashMap<String, EngineStore.Obj> parts(EngineStore.Obj root, int mode) {
		java.util.LinkedHashMap<String, EngineStore.Obj> out = new java.util.LinkedHashMap<>();
		for (EngineStore.Obj o : root == null ? List.<EngineStore.Obj>of() : mode == 1 ? EngineFolders.below(root) : children(root)) {
			if (mode != 1 || o.type != EngineStore.TYPE_GROUP) {
				EngineStore.Obj part = new EngineStore.Obj();
				part.children.add(o.id);
				out.put(EngineStore.text(EngineStore.name(o)).replaceAll("[\\\\/:*?\"<>|]", "_"), mode == 2 && o.type == EngineStore.TYPE_GROUP ? o : part);
			}
		}
		return out;
	}

	private static List<EngineStore.Obj> children(EngineStore.Obj g) {
		List<EngineStore.Obj> out = new java.util.ArrayList<>();
		for (Integer c : g.children) {
			if (EngineStore.get(c) != null) {
				out.add(EngineStore.get(c));
			}
		}
		return out;
	}

	/**
	 * Checks a multi-file export into a folder: err[0] the count of files to write, or
	 * CK_1DIR1FILE_RET_NO_OBJ, _NAME_CONFLICT (a folder of a file's name is there; those names
	 * returned) or _COVER_WARN (files of those names are there); _ARGV_ERR without a folder.
	 */
	static byte[] checkParts(EngineStore.Obj root, int mode, String dir, String ext, int[] err) {
		java.util.LinkedHashMap<String, EngineStore.Obj> parts = parts(root, mode);
		StringBuilder dirs = new StringBuilder();
		StringBuilder files = new StringBuilder();
		for (String name : parts.keySet()) {
			File f = new File(dir == null ? "" : dir, name + "." + ext);
			(f.isDirectory() ? dirs : files).append(f.exists() ? f.getName() + "\r\n" : "");
		}
		err[0] = dir == null || ext == null ? JNIODef.CK_1DIR1FILE_RET_ARGV_ERR : parts.isEmpty() ? JNIODef.CK_1DIR1FILE_RET_NO_OBJ
				: dirs.length() > 0 ? JNIODef.CK_1DIR1FILE_RET_NAME_CONFLICT : files.length() > 0 ? JNIODef.CK_1DIR1FILE_RET_COVER_WARN : parts.size();
		return err[0] > 0 ? null : EngineStore.utf8(dirs.length() > 0 ? dirs.toString() : files.toString());
	}

	/** Writes each part of a multi-file export into a folder as name.ext; the count of objects written, -1 on a failure. */
	static int writeParts(EngineStore.Obj root, int mode, String dir, String ext, PartWriter w) {
		int n = 0;
		for (java.util.Map.Entry<String, EngineStore.Obj> part : parts(root, mode).entrySet()) {
			int k = w.write(part.getValue(), part.getKey(), new File(dir, part.getKey() + "." + ext).getPath());
			if (k < 0) {
				return -1;
			}
			n += k;
		}
		return n;
	}

	/**
	 * Writes the objects of objType (7 marks, 8 tracks, 13 shapes) below a folder as a table: a
	 * header of the columns' titles (GetMapObjPropertyHeaderTxt's), then a line per object, CSV
	 * cells apart by commas (quoted where needed) or text ones by tabs. Positions are "lng,lat",
	 * in real degrees with llType COORD_TYPE_CGCS2000, else in the map's GCJ-02 form, a track's
	 * or a shape's points apart by ';'; plane coordinates "x,y" in the UTM zone the plane
	 * settings name; altitudes in metres. Returns the count of objects written, -1 when the file
	 * cannot be written.
	 */
	static int writeTable(EngineStore.Obj g, int objType, int[] cols, VcPlaneCoordCfg cfg, int llType, boolean csv, String path) {
		int type = objType == 8 ? EngineStore.TYPE_TRACK : objType == 13 ? EngineStore.TYPE_SHAPE : EngineStore.TYPE_SIGN;
		List<String> cells = new java.util.ArrayList<>();
		for (int c : cols) {
			cells.add(ShadowJNIOCommon.GetMapObjPropertyHeaderTxt(c, 0));
		}
		StringBuilder sb = new StringBuilder(line(cells, csv));
		int n = 0;
		for (EngineStore.Obj o : g == null ? List.<EngineStore.Obj>of() : EngineFolders.below(g)) {
			if (o.type != type) {
				continue;
			}
			List<VcMapTrackPoint> pts = points(o);
			boolean real;
			byte[] comment;
			if (o.data instanceof VcMapSign) {
				VcMapSign s = (VcMapSign) o.data;
				real = s.bRealLl != 0;
				comment = s.pstrComment;
			} else if (o.data instanceof VcMapTrack) {
				real = ((VcMapTrack) o.data).bRealLl != 0;
				comment = ((VcMapTrack) o.data).pstrComment;
			} else {
				real = ((VcMapShape) o.data).bRealLl != 0;
				comment = ((VcMapShape) o.data).pstrComment;
			}
			cells.clear();
			for (int c : cols) {
				StringBuilder v = new StringBuilder();
				for (VcMapTrackPoint p : pts) {
					double[] w = real ? new double[] {p.mp.lng, p.mp.lat} : EngineGeo.fromGcj(p.mp.lng, p.mp.lat);
					double[] ll = llType == AppConst.COORD_TYPE_CGCS2000 ? w : real ? EngineGeo.toGcj(w[0], w[1]) : new double[] {p.mp.lng, p.mp.lat};
					VcCoordTrans xy = c == IntConstants.PROP_POINT_PLANE_COORD || c == IntConstants.PROP_SHAPE_PLANE_COORD ? cfg == null
							|| cfg.iCoordType != 5 ? null : ShadowJNIOMapSrv.LatLng2Utm(w[1], w[0], true, cfg.iUtmZone) : null;
					String one = c == IntConstants.PROP_COORD || c == IntConstants.PROP_POINT_LATLNG || c == IntConstants.PROP_SHAPE_LATLNG
							? String.format(java.util.Locale.ROOT, "%.7f,%.7f", ll[0], ll[1])
							: xy != null ? String.format(java.util.Locale.ROOT, "%.3f,%.3f", xy.x_lng, xy.y_lat)
							: c == IntConstants.PROP_LONGITUDE ? String.format(java.util.Locale.ROOT, "%.7f", ll[0])
							: c == IntConstants.PROP_LATITUDE ? String.format(java.util.Locale.ROOT, "%.7f", ll[1])
							: c == IntConstants.PROP_POINT_ALTITUDE ? ShadowJNIOMapSrv.GetAltiValueString(p.iAltitude) : null;
					v.append(one == null ? "" : (v.length() > 0 ? ";" : "") + one);
				}
				String name = EngineStore.text(EngineStore.name(o));
				String text = comment == null ? "" : EngineStore.text(comment);
				cells.add(c == IntConstants.PROP_NAME ? name : c == IntConstants.PROP_COMMENT || c == IntConstants.PROP_COMMENT_KV
						|| c == IntConstants.PROP_COMMENT_KV_FULL ? text : v.toString());
			}
			sb.append(line(cells, csv));
			n++;
		}
		try {
			Files.write(new File(path).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
			return n;
		} catch (IOException e) {
			return -1;
		}
	}

	private static String line(List<String> cells, boolean csv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cells.size(); i++) {
			String v = cells.get(i) == null ? "" : cells.get(i);
			boolean quote = csv && (v.contains(",") || v.contains("\"") || v.contains("\n"));
			sb.append(i > 0 ? csv ? "," : "\t" : "").append(quote ? "\"" + v.replace("\"", "\"\"") + "\"" : v.replace('\t', ' '));
		}
		return sb.append("\r\n").toString();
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
		return String.format(java.util.Locale.ROOT, "%.7f,%.7f,%s", w[0], w[1], ShadowJNIOMapSrv.GetAltiValueString(alt));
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
			s.iAltitude = ShadowJNIODef.alti(p[0][2], 3);
			s.bRealLl = 1;
			s.tmCreate = EngineStore.now();
			added(EngineStore.TYPE_SIGN, into, s, n);
		} else if (line != null || poly != null) {
			Element coords = find(line != null ? line : poly, "coordinates");
			double[][] pts = parseCoords(childText(coords, null));
			if (pts.length < 2) {
				return;
			}
			EngineStore.Obj o = added(line != null ? EngineStore.TYPE_TRACK : EngineStore.TYPE_SHAPE, into, lineData(line != null, name, comment), n);
			for (double[] p : pts) {
				VcMapTrackPoint tp = EngineStore.fill(new VcMapTrackPoint());
				tp.mp.lng = p[0];
				tp.mp.lat = p[1];
				tp.iAltitude = ShadowJNIODef.alti(p[2], 3);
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

	// ---- other formats: ovjsn, GPX, PLT, GeoJSON and DJI KMZ export; GPX, TXT and OSM import; photo locations ----

	/**
	 * Writes what lies below a folder as the stand-in's ovjsn file: a JSON object with the
	 * document's "name" and its "objects", each with a "type" (folder, mark, track or shape), a
	 * "name", a "comment" when it has one, and a folder's "objects", a mark's "lng", "lat" and
	 * "alt" (real degrees, metres) or the "points" of a track or shape ([lng, lat, alt] each).
	 * Returns the count of objects written (folders aside), -1 when the file cannot be written.
	 */
	static int writeJson(EngineStore.Obj g, String docName, String path) {
		try {
			int[] n = {0};
			org.json.JSONObject doc = new org.json.JSONObject().put("name", docName).put("objects", jsonChildren(g, n));
			File f = new File(path);
			if (f.getParentFile() != null) {
				f.getParentFile().mkdirs();
			}
			Files.write(f.toPath(), doc.toString(1).getBytes(StandardCharsets.UTF_8));
			return n[0];
		} catch (IOException | org.json.JSONException e) {
			return -1;
		}
	}

	private static org.json.JSONArray jsonChildren(EngineStore.Obj g, int[] n) throws org.json.JSONException {
		org.json.JSONArray out = new org.json.JSONArray();
		for (Integer c : g.children) {
			EngineStore.Obj o = EngineStore.get(c);
			if (o == null) {
				continue;
			}
			org.json.JSONObject j = new org.json.JSONObject().put("name", EngineStore.text(EngineStore.name(o)));
			byte[] comment;
			if (o.type == EngineStore.TYPE_GROUP) {
				out.put(j.put("type", "folder").put("objects", jsonChildren(o, n)));
				continue;
			} else if (o.data instanceof VcMapSign) {
				VcMapSign s = (VcMapSign) o.data;
				comment = s.pstrComment;
				double[] w = s.bRealLl != 0 ? new double[] {s.mp.lng, s.mp.lat} : EngineGeo.fromGcj(s.mp.lng, s.mp.lat);
				j.put("type", "mark").put("lng", w[0]).put("lat", w[1]).put("alt", ShadowJNIODef.altiMetres(s.iAltitude));
			} else if (o.data instanceof VcMapTrack) {
				comment = ((VcMapTrack) o.data).pstrComment;
				j.put("type", "track").put("points", jsonPoints(o.points, ((VcMapTrack) o.data).bRealLl != 0));
			} else if (o.data instanceof VcMapShape) {
				comment = ((VcMapShape) o.data).pstrComment;
				j.put("type", "shape").put("points", jsonPoints(o.points, ((VcMapShape) o.data).bRealLl != 0));
			} else {
				continue;
			}
			if (comment != null && comment.length > 0) {
				j.put("comment", EngineStore.text(comment));
			}
			out.put(j);
			n[0]++;
		}
		return out;
	}

	private static org.json.JSONArray jsonPoints(List<VcMapTrackPoint> points, boolean real) throws org.json.JSONException {
		org.json.JSONArray out = new org.json.JSONArray();
		for (VcMapTrackPoint p : points) {
			double[] w = real ? new double[] {p.mp.lng, p.mp.lat} : EngineGeo.fromGcj(p.mp.lng, p.mp.lat);
			out.put(new org.json.JSONArray().put(w[0]).put(w[1]).put(ShadowJNIODef.altiMetres(p.iAltitude)));
		}
		return out;
	}

	/**
	 * Reads an ovjsn file (writeJson's form) into a folder: folders, marks, tracks and shapes in
	 * real degrees. Returns the count of objects made, -1 when the file is none.
	 */
	static int readJson(String path, EngineStore.Obj into) {
		try {
			org.json.JSONObject doc = new org.json.JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
			int[] n = {0};
			readJsonChildren(doc.getJSONArray("objects"), into, n);
			return n[0];
		} catch (IOException | org.json.JSONException | RuntimeException e) {
			return -1;
		}
	}

	/** A new track (or shape) of real coordinates with its name and comment, its points still to come. */
	private static Object lineData(boolean track, byte[] name, byte[] comment) {
		if (track) {
			VcMapTrack t = ShadowJNIOmShare.InitMapTrack();
			t.strName = name;
			t.pstrComment = comment;
			t.bRealLl = 1;
			return t;
		}
		VcMapShape s = ShadowJNIOmShare.InitMapShape();
		s.strName = name;
		s.pstrComment = comment;
		s.bRealLl = 1;
		return s;
	}

	private static void readJsonChildren(org.json.JSONArray objects, EngineStore.Obj into, int[] n) throws org.json.JSONException {
		for (int i = 0; i < objects.length(); i++) {
			org.json.JSONObject j = objects.getJSONObject(i);
			byte[] name = EngineStore.utf8(j.optString("name"));
			byte[] comment = j.has("comment") ? EngineStore.utf8(j.getString("comment")) : null;
			String type = j.getString("type");
			if (type.equals("folder")) {
				VcObjGroup g = EngineStore.fill(new VcObjGroup());
				g.strName = name;
				readJsonChildren(j.getJSONArray("objects"), added(EngineStore.TYPE_GROUP, into, g, n), n);
			} else if (type.equals("mark")) {
				VcMapSign s = ShadowJNIOmShare.InitMapSign();
				s.strName = name;
				s.pstrComment = comment;
				s.mp.lng = j.getDouble("lng");
				s.mp.lat = j.getDouble("lat");
				s.iAltitude = ShadowJNIODef.alti(j.optDouble("alt", 0), 3);
				s.bRealLl = 1;
				s.tmCreate = EngineStore.now();
				added(EngineStore.TYPE_SIGN, into, s, n);
			} else {
				boolean track = type.equals("track");
				EngineStore.Obj o = added(track ? EngineStore.TYPE_TRACK : EngineStore.TYPE_SHAPE, into, lineData(track, name, comment), n);
				org.json.JSONArray pts = j.getJSONArray("points");
				for (int k = 0; k < pts.length(); k++) {
					VcMapTrackPoint tp = EngineStore.fill(new VcMapTrackPoint());
					tp.mp.lng = pts.getJSONArray(k).getDouble(0);
					tp.mp.lat = pts.getJSONArray(k).getDouble(1);
					tp.iAltitude = ShadowJNIODef.alti(pts.getJSONArray(k).optDouble(2, 0), 3);
					o.points.add(tp);
				}
			}
		}
	}

	/** An XML file's root element, or null when the file is no XML. */
	private static Element xmlRoot(String path) {
		try {
			javax.xml.parsers.DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
			return builder.parse(new File(path)).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	private static List<Element> elements(Element parent, String tag) {
		List<Element> out = new java.util.ArrayList<>();
		for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element && tag.equals(local(c))) {
				out.add((Element) c);
			}
		}
		return out;
	}

	private static double number(String text, double def) {
		try {
			return text == null || text.isEmpty() ? def : Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** A GPX time (ISO 8601) in seconds, moved by the hours the user picked; 0 when there is none. */
	private static int gpxTime(String text, int hours) {
		try {
			return text == null ? 0 : (int) (java.time.OffsetDateTime.parse(text).toEpochSecond() + hours * 3600L);
		} catch (java.time.format.DateTimeParseException e) {
			return 0;
		}
	}

	/** A track's or shape's points; a mark's one point, its place and altitude. */
	private static List<VcMapTrackPoint> points(EngineStore.Obj o) {
		if (!(o.data instanceof VcMapSign)) {
			return o.points;
		}
		VcMapSign s = (VcMapSign) o.data;
		VcMapTrackPoint p = EngineStore.fill(new VcMapTrackPoint());
		p.mp.lng = s.mp.lng;
		p.mp.lat = s.mp.lat;
		p.iAltitude = s.iAltitude;
		return List.of(p);
	}

	/**
	 * The points of a mark, track or shape in real degrees: {lng, lat, altitude as kept, time}
	 * each, in its parts (a separator point starts the next); a mark's one point as its only part.
	 */
	private static List<List<double[]>> lines(EngineStore.Obj o) {
		List<List<double[]>> out = new java.util.ArrayList<>();
		for (VcMapTrackPoint p : points(o)) {
			double[] w = EngineFolders.realLl(o) ? new double[] {p.mp.lng, p.mp.lat} : EngineGeo.fromGcj(p.mp.lng, p.mp.lat);
			if (out.isEmpty() || ShadowJNIODef.IS_SEPARATOR_ALTI(p.iAltitude)) {
				out.add(new java.util.ArrayList<>());
			}
			out.get(out.size() - 1).add(new double[] {w[0], w[1], p.iAltitude, p.time});
		}
		return out;
	}

	/** Writes a file of n objects (its folder made): n, -1 when it cannot be written. */
	private static int save(String path, byte[] data, int n) {
		try {
			new File(path).getAbsoluteFile().getParentFile().mkdirs();
			Files.write(new File(path).toPath(), data);
			return n;
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * Writes the marks and tracks below a folder as a GPX 1.1 file in real degrees: each mark a wpt
	 * (its ele and name), each track a trk of one trkseg per part, each point with its ele and its
	 * time if it has one. Returns the count of objects written, -1 as save.
	 */
	static int writeGpx(EngineStore.Obj g, String docName, String path) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<gpx version=\"1.1\" creator=\"aldadorMap\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n");
		int n = 0;
		for (EngineStore.Obj o : EngineFolders.below(g)) {
			String name = EngineStore.text(EngineStore.name(o));
			if (o.type == EngineStore.TYPE_SIGN) {
				double[] w = lines(o).get(0).get(0);
				sb.append(String.format(java.util.Locale.ROOT, "<wpt lat=\"%.7f\" lon=\"%.7f\"><ele>%s</ele>", w[1], w[0],
						ShadowJNIOMapSrv.GetAltiValueString((int) w[2])));
				tag(sb, "name", name);
				sb.append("</wpt>\n");
			} else if (o.type == EngineStore.TYPE_TRACK) {
				sb.append("<trk>\n");
				tag(sb, "name", name);
				for (List<double[]> part : lines(o)) {
					sb.append("<trkseg>\n");
					for (double[] w : part) {
						sb.append(String.format(java.util.Locale.ROOT, "<trkpt lat=\"%.7f\" lon=\"%.7f\"><ele>%s</ele>%s</trkpt>\n", w[1], w[0],
								ShadowJNIOMapSrv.GetAltiValueString((int) w[2]), w[3] == 0 ? "" : "<time>" + java.time.Instant.ofEpochSecond((long) w[3]) + "</time>"));
					}
					sb.append("</trkseg>\n");
				}
				sb.append("</trk>\n");
			} else {
				continue;
			}
			n++;
		}
		return save(path, sb.append("</gpx>\n").toString().getBytes(StandardCharsets.UTF_8), n);
	}

	/**
	 * Reads a GPX file into a folder: each waypoint becomes a mark, each track (its segments'
	 * points, a separator point starting each segment after the first) and each route a track, in
	 * real degrees; times move by the hours given. Returns the
	 * count of objects made, -1 when the file is no GPX document.
	 */
	static int readGpx(String path, EngineStore.Obj into, int hours) {
		Element gpx = path == null || into == null ? null : xmlRoot(path);
		if (gpx == null || !"gpx".equals(local(gpx))) {
			return -1;
		}
		int[] n = {0};
		for (Element w : elements(gpx, "wpt")) {
			VcMapSign s = ShadowJNIOmShare.InitMapSign();
			s.strName = EngineStore.utf8(childText(w, "name"));
			String desc = childText(w, "desc");
			s.pstrComment = desc == null || desc.isEmpty() ? null : EngineStore.utf8(desc);
			s.mp.lat = number(w.getAttribute("lat"), 0);
			s.mp.lng = number(w.getAttribute("lon"), 0);
			s.iAltitude = ShadowJNIODef.alti(number(childText(w, "ele"), 0), 3);
			s.bRealLl = 1;
			s.tmCreate = gpxTime(childText(w, "time"), hours);
			added(EngineStore.TYPE_SIGN, into, s, n);
		}
		List<Element> lines = elements(gpx, "trk");
		lines.addAll(elements(gpx, "rte"));
		for (Element line : lines) {
			List<Element> pts = new java.util.ArrayList<>(elements(line, "rtept")), starts = new java.util.ArrayList<>();
			for (Element seg : elements(line, "trkseg")) {
				List<Element> sp = elements(seg, "trkpt");
				if (!pts.isEmpty() && !sp.isEmpty()) {
					starts.add(sp.get(0));
				}
				pts.addAll(sp);
			}
			if (pts.size() < 2) {
				continue;
			}
			VcMapTrack t = ShadowJNIOmShare.InitMapTrack();
			t.strName = EngineStore.utf8(childText(line, "name"));
			String desc = childText(line, "desc");
			t.pstrComment = desc == null || desc.isEmpty() ? null : EngineStore.utf8(desc);
			t.bRealLl = 1;
			EngineStore.Obj o = added(EngineStore.TYPE_TRACK, into, t, n);
			for (Element p : pts) {
				VcMapTrackPoint tp = EngineStore.fill(new VcMapTrackPoint());
				tp.mp.lat = number(p.getAttribute("lat"), 0);
				tp.mp.lng = number(p.getAttribute("lon"), 0);
				tp.iAltitude = partAlti(ShadowJNIODef.alti(number(childText(p, "ele"), 0), 3), starts.contains(p));
				tp.time = gpxTime(childText(p, "time"), hours);
				o.points.add(tp);
			}
			t.iTime0 = o.points.get(0).time;
			t.iTimeN = o.points.get(o.points.size() - 1).time;
		}
		return n[0];
	}

	/**
	 * Writes the tracks below a folder as an OziExplorer track file (readPlt's form, named by the
	 * first track): their points in real degrees, feet and days, each track's parts flagged as
	 * breaks at their first points. Returns the count of tracks written, -1 as save.
	 */
	static int writePlt(EngineStore.Obj g, String docName, String path) {
		StringBuilder pts = new StringBuilder();
		String name = null;
		int n = 0;
		int count = 0;
		for (EngineStore.Obj o : EngineFolders.below(g)) {
			for (List<double[]> part : o.type == EngineStore.TYPE_TRACK ? lines(o) : List.<List<double[]>>of()) {
				for (double[] w : part) {
					pts.append(String.format(java.util.Locale.ROOT, "%.7f,%.7f,%d,%.3f,%.7f\r\n", w[1], w[0], w == part.get(0) ? 1 : 0,
							ShadowJNIODef.altiMetres((int) w[2]) / 0.3048, w[3] / 86400 + 25569));
					count++;
				}
			}
			name = name == null && o.type == EngineStore.TYPE_TRACK ? EngineStore.text(EngineStore.name(o)) : name;
			n += o.type == EngineStore.TYPE_TRACK ? 1 : 0;
		}
		String head = "OziExplorer Track Point File Version 2.1\r\nWGS 84\r\nAltitude is in Feet\r\nReserved 3\r\n0,2,255," + (name == null ? "" : name)
				+ ",0,0,2,8421376\r\n" + count + "\r\n";
		return save(path, (head + pts).getBytes(StandardCharsets.UTF_8), n);
	}

	/** An altitude as kept, a negative whole one in its low 16 bits, clear of the flag it gets when its point starts a part. */
	private static int partAlti(int alti, boolean starts) {
		return (alti < 0 ? alti & 0xffff : alti) | (starts ? ShadowJNIODef.SEPARATOR_ALTI : 0);
	}

	/**
	 * Reads an OziExplorer track file (.plt: a title line, the datum, two lines, the track's line
	 * with its name fifth, the point count, then "lat,lng,break,feet,days" points; days count
	 * from 30 December 1899) into a folder as one track in real degrees, a break starting a part. Returns the count of
	 * objects made, -1 when the file is no track file or holds fewer than two points.
	 */
	static int readPlt(String path, EngineStore.Obj into) {
		List<String> lines = path == null || into == null ? null : textLines(path, 3);
		if (lines == null || lines.size() < 8 || !lines.get(0).startsWith("OziExplorer Track Point File")) {
			return -1;
		}
		String[] head = lines.get(4).split(",");
		VcMapTrack t = (VcMapTrack) lineData(true, EngineStore.utf8(head.length > 3 ? head[3].trim() : ""), null);
		List<VcMapTrackPoint> pts = new java.util.ArrayList<>();
		for (String line : lines.subList(6, lines.size())) {
			String[] v = line.split(",");
			VcMapTrackPoint tp = EngineStore.fill(new VcMapTrackPoint());
			tp.mp.lat = number(v[0].trim(), Double.NaN);
			tp.mp.lng = v.length > 1 ? number(v[1].trim(), Double.NaN) : Double.NaN;
			double feet = v.length > 3 ? number(v[3].trim(), -777) : -777;
			// a break after the first point starts the next part at a separator point
			tp.iAltitude = partAlti(ShadowJNIODef.alti(feet == -777 ? 0 : feet * 0.3048, 3), !pts.isEmpty() && v.length > 2 && "1".equals(v[2].trim()));
			tp.time = v.length > 4 ? (int) Math.round((number(v[4].trim(), 25569) - 25569) * 86400) : 0;
			if (!Double.isNaN(tp.mp.lat) && !Double.isNaN(tp.mp.lng)) {
				pts.add(tp);
			}
		}
		if (pts.size() < 2) {
			return -1;
		}
		int[] n = {0};
		added(EngineStore.TYPE_TRACK, into, t, n).points.addAll(pts);
		t.iTime0 = pts.get(0).time;
		t.iTimeN = pts.get(pts.size() - 1).time;
		return n[0];
	}

	/** Reads a KMZ file (a zip) into a folder: its first .kml entry, as read does. -1 when it holds none. */
	static int readKmz(String path, EngineStore.Obj into) {
		try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(path)) {
			java.util.zip.ZipEntry kml = zip.stream().filter(e -> e.getName().toLowerCase(java.util.Locale.ROOT).endsWith(".kml")).findFirst().orElse(null);
			Integer n = kml == null ? null : onTempFile(zip.getInputStream(kml).readAllBytes(), f -> read(f.getPath(), into, 0));
			return n == null ? -1 : n;
		} catch (IOException | RuntimeException e) {
			return -1;
		}
	}

	/**
	 * Writes the marks, tracks and shapes below a folder as a GeoJSON FeatureCollection in real
	 * degrees and metres: marks as Point, tracks as LineString (MultiLineString of several parts),
	 * shapes as Polygon (a closed ring per part), their "name" and "description" (the comment) as
	 * properties. Returns the count of objects written, -1 as save.
	 */
	static int writeGeoJson(EngineStore.Obj g, String docName, String path) {
		try {
			org.json.JSONArray features = new org.json.JSONArray();
			for (EngineStore.Obj o : EngineFolders.below(g)) {
				if (o.type != EngineStore.TYPE_SIGN && o.type != EngineStore.TYPE_TRACK && o.type != EngineStore.TYPE_SHAPE || lines(o).isEmpty()) {
					continue;
				}
				org.json.JSONArray c = new org.json.JSONArray();
				for (List<double[]> part : lines(o)) {
					org.json.JSONArray line = new org.json.JSONArray();
					for (double[] w : part) {
						line.put(new org.json.JSONArray().put(w[0]).put(w[1]).put(ShadowJNIODef.altiMetres((int) w[2])));
					}
					c.put(o.type == EngineStore.TYPE_SHAPE ? line.put(line.get(0)) : line);
				}
				String type = o.type == EngineStore.TYPE_SIGN ? "Point" : o.type == EngineStore.TYPE_SHAPE ? "Polygon"
						: c.length() > 1 ? "MultiLineString" : "LineString";
				byte[] comment = EngineFolders.comment(o);
				features.put(new org.json.JSONObject().put("type", "Feature")
						.put("geometry", new org.json.JSONObject().put("type", type).put("coordinates", type.equals("Point")
								? c.getJSONArray(0).get(0) : type.equals("LineString") ? c.get(0) : c))
						.put("properties", new org.json.JSONObject().put("name", EngineStore.text(EngineStore.name(o)))
								.putOpt("description", comment == null || comment.length == 0 ? null : EngineStore.text(comment))));
			}
			return save(path, new org.json.JSONObject().put("type", "FeatureCollection").put("features", features).toString(1)
					.getBytes(StandardCharsets.UTF_8), features.length());
		} catch (org.json.JSONException e) {
			return -1;
		}
	}

	/**
	 * Writes the first track below a folder as a DJI waypoint mission (WPML) KMZ: wpmz/template.kml
	 * and wpmz/waylines.wpml, one wayline of its points in order as waypoints in real degrees, the
	 * point's altitude as their height (EGM96 in the template, taken as WGS84 in the wayline: no
	 * geoid correction). Returns 1, 0 without a track (no file), -1 as save.
	 */
	static int writeDjiKmz(EngineStore.Obj g, String docName, String path) {
		EngineStore.Obj t = EngineFolders.below(g).stream().filter(o -> o.type == EngineStore.TYPE_TRACK).findFirst().orElse(null);
		if (t == null) {
			return 0;
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
			for (String name : new String[] {"template.kml", "waylines.wpml"}) {
				boolean template = name.equals("template.kml");
				StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
						+ "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:wpml=\"http://www.dji.com/wpmz/1.0.2\">\n<Document>\n"
						+ "<wpml:missionConfig><wpml:flyToWaylineMode>safely</wpml:flyToWaylineMode><wpml:finishAction>goHome</wpml:finishAction>"
						+ "<wpml:exitOnRCLost>executeLostAction</wpml:exitOnRCLost><wpml:executeRCLostAction>goBack</wpml:executeRCLostAction>"
						+ "<wpml:globalTransitionalSpeed>5</wpml:globalTransitionalSpeed></wpml:missionConfig>\n<Folder>\n");
				sb.append(template ? "<wpml:templateType>waypoint</wpml:templateType><wpml:templateId>0</wpml:templateId><wpml:waylineCoordinateSysParam>"
						+ "<wpml:coordinateMode>WGS84</wpml:coordinateMode><wpml:heightMode>EGM96</wpml:heightMode></wpml:waylineCoordinateSysParam>"
						: "<wpml:templateId>0</wpml:templateId><wpml:executeHeightMode>WGS84</wpml:executeHeightMode><wpml:waylineId>0</wpml:waylineId>");
				sb.append("<wpml:autoFlightSpeed>5</wpml:autoFlightSpeed>\n");
				int i = 0;
				for (List<double[]> part : lines(t)) {
					for (double[] w : part) {
						String h = ShadowJNIOMapSrv.GetAltiValueString((int) w[2]);
						sb.append(String.format(java.util.Locale.ROOT, "<Placemark><Point><coordinates>%.7f,%.7f</coordinates></Point>"
								+ "<wpml:index>%d</wpml:index>%s</Placemark>\n", w[0], w[1], i++, template
								? "<wpml:useGlobalHeight>0</wpml:useGlobalHeight><wpml:height>" + h + "</wpml:height>"
								: "<wpml:executeHeight>" + h + "</wpml:executeHeight><wpml:waypointSpeed>5</wpml:waypointSpeed>"));
					}
				}
				zip.putNextEntry(new java.util.zip.ZipEntry("wpmz/" + name));
				zip.write(sb.append("</Folder>\n</Document>\n</kml>\n").toString().getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		} catch (IOException e) {
			return -1;
		}
		return save(path, out.toByteArray(), 1);
	}

	/**
	 * Reads a GeoJSON file into a folder: each feature's points become marks, its lines tracks and
	 * its polygons shapes (their rings as parts), named and commented by its "name" and
	 * "description" properties, in real degrees. Returns the count of objects made, -1 when the
	 * file is no GeoJSON.
	 */
	static int readGeoJson(String path, EngineStore.Obj into) {
		try {
			org.json.JSONObject doc = new org.json.JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
			org.json.JSONArray features = "FeatureCollection".equals(doc.getString("type")) ? doc.getJSONArray("features")
					: new org.json.JSONArray().put("Feature".equals(doc.getString("type")) ? doc : new org.json.JSONObject().put("geometry", doc));
			int[] n = {0};
			for (int i = 0; i < features.length(); i++) {
				org.json.JSONObject f = features.getJSONObject(i);
				org.json.JSONObject props = f.optJSONObject("properties");
				String desc = props == null ? "" : props.optString("description");
				geoJson(f.getJSONObject("geometry"), into, EngineStore.utf8(props == null ? "" : props.optString("name")),
						desc.isEmpty() ? null : EngineStore.utf8(desc), n);
			}
			return n[0];
		} catch (IOException | org.json.JSONException | RuntimeException e) {
			return -1;
		}
	}

	private static void geoJson(org.json.JSONObject g, EngineStore.Obj into, byte[] name, byte[] comment, int[] n) throws org.json.JSONException {
		String type = g.getString("type");
		org.json.JSONArray c = g.getJSONArray("coordinates");
		if (type.startsWith("Multi") && !type.equals("MultiLineString")) {
			for (int i = 0; i < c.length(); i++) {
				geoJson(new org.json.JSONObject().put("type", type.substring(5)).put("coordinates", c.get(i)), into, name, comment, n);
			}
		} else if (type.equals("Point")) {
			VcMapSign s = ShadowJNIOmShare.InitMapSign();
			s.strName = name;
			s.pstrComment = comment;
			s.mp.lng = c.getDouble(0);
			s.mp.lat = c.getDouble(1);
			s.iAltitude = ShadowJNIODef.alti(c.optDouble(2, 0), 3);
			s.bRealLl = 1;
			s.tmCreate = EngineStore.now();
			added(EngineStore.TYPE_SIGN, into, s, n);
		} else {
			boolean track = type.endsWith("LineString");
			// a MultiLineString's lines and a polygon's rings are one object's parts, each after the first starting at a separator point
			org.json.JSONArray parts = type.equals("LineString") ? new org.json.JSONArray().put(c) : c;
			EngineStore.Obj o = added(track ? EngineStore.TYPE_TRACK : EngineStore.TYPE_SHAPE, into, lineData(track, name, comment), n);
			for (int r = 0; r < parts.length(); r++) {
				org.json.JSONArray pts = parts.getJSONArray(r);
				for (int k = 0; k < pts.length() - (track ? 0 : 1); k++) {
					VcMapTrackPoint tp = EngineStore.fill(new VcMapTrackPoint());
					tp.mp.lng = pts.getJSONArray(k).getDouble(0);
					tp.mp.lat = pts.getJSONArray(k).getDouble(1);
					tp.iAltitude = partAlti(ShadowJNIODef.alti(pts.getJSONArray(k).optDouble(2, 0), 3), r > 0 && k == 0);
					o.points.add(tp);
				}
			}
		}
	}

	/**
	 * Reads an OSM file into a folder: each node with tags becomes a mark, each way a track, or a
	 * shape when it is closed and the options load shapes; names are the "name" tags. The options'
	 * opacity (percent) goes to the tracks' and shapes' lines and areas (the marks keep their
	 * default text). Returns the count of objects made, -1 when the file is no OSM document.
	 */
	static int readOsm(String path, EngineStore.Obj into, VcOsmConfig cfg) {
		Element osm = path == null || into == null || cfg == null ? null : xmlRoot(path);
		if (osm == null || !"osm".equals(local(osm))) {
			return -1;
		}
		int[] n = {0};
		java.util.Map<String, double[]> nodes = new java.util.HashMap<>();
		for (Element e : elements(osm, "node")) {
			double[] ll = {number(e.getAttribute("lon"), 0), number(e.getAttribute("lat"), 0)};
			nodes.put(e.getAttribute("id"), ll);
			if (elements(e, "tag").isEmpty()) {
				continue;
			}
			VcMapSign s = ShadowJNIOmShare.InitMapSign();
			s.strName = EngineStore.utf8(osmTag(e, "name"));
			s.mp.lng = ll[0];
			s.mp.lat = ll[1];
			s.bRealLl = 1;
			s.tmCreate = EngineStore.now();
			added(EngineStore.TYPE_SIGN, into, s, n);
		}
		for (Element w : elements(osm, "way")) {
			List<double[]> pts = new java.util.ArrayList<>();
			List<Element> refs = elements(w, "nd");
			for (Element r : refs) {
				double[] ll = nodes.get(r.getAttribute("ref"));
				if (ll != null) {
					pts.add(ll);
				}
			}
			if (pts.size() < 2) {
				continue;
			}
			boolean closed = refs.size() > 3 && refs.get(0).getAttribute("ref").equals(refs.get(refs.size() - 1).getAttribute("ref"));
			EngineStore.Obj o;
			if (closed && cfg.bLoadShape) {
				VcMapShape s = ShadowJNIOmShare.InitMapShape();
				s.strName = EngineStore.utf8(osmTag(w, "name"));
				s.bRealLl = 1;
				s.iLineAlpha = cfg.iAlpha;
				s.iAreaAlpha = cfg.iAlpha;
				o = added(EngineStore.TYPE_SHAPE, into, s, n);
				pts.remove(pts.size() - 1);
			} else {
				VcMapTrack t = ShadowJNIOmShare.InitMapTrack();
				t.strName = EngineStore.utf8(osmTag(w, "name"));
				t.bRealLl = 1;
				t.mtd.iLineAlpha = cfg.iAlpha;
				o = added(EngineStore.TYPE_TRACK, into, t, n);
			}
			for (double[] ll : pts) {
				VcMapTrackPoint tp = EngineStore.fill(new VcMapTrackPoint());
				tp.mp.lng = ll[0];
				tp.mp.lat = ll[1];
				o.points.add(tp);
			}
		}
		return n[0];
	}

	private static String osmTag(Element e, String key) {
		for (Element t : elements(e, "tag")) {
			if (key.equals(t.getAttribute("k"))) {
				return t.getAttribute("v");
			}
		}
		return "";
	}

	/**
	 * The lines of a text file in the encoding the column screen offers (0 as the file's byte
	 * order mark says, else UTF-8; 2 ANSI, 3 UTF-8, 4 UTF-16 LE, 5 UTF-16 BE), empty ones left
	 * out; null when the file cannot be read.
	 */
	private static List<String> textLines(String path, int encoding) {
		try {
			byte[] b = Files.readAllBytes(new File(path).toPath());
			boolean le = b.length > 1 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xfe;
			boolean be = b.length > 1 && (b[0] & 0xff) == 0xfe && (b[1] & 0xff) == 0xff;
			String cs = encoding == 2 ? "GBK" : encoding == 4 || encoding == 0 && le ? "UTF-16LE"
					: encoding == 5 || encoding == 0 && be ? "UTF-16BE" : "UTF-8";
			List<String> out = new java.util.ArrayList<>();
			for (String line : new String(b, Charset.forName(cs)).replaceFirst("^\uFEFF", "").split("\r?\n|\r")) {
				if (!line.trim().isEmpty()) {
					out.add(line);
				}
			}
			return out;
		} catch (IOException e) {
			return null;
		}
	}

	/** A line's columns: split at tabs, or at runs of spaces when it has no tab. */
	private static String[] columns(String line) {
		return line.trim().split(line.indexOf('\t') >= 0 ? "\\s*\t\\s*" : "\\s+");
	}

	/** "lng,lat" (or "lng lat") in the degree form picked; null when it reads as no position. */
	private static double[] lngLat(String text, int llRegFmt) {
		String[] v = text.trim().split("\\s*[,;]\\s*|\\s+");
		if (v.length < 2) {
			return null;
		}
		double[] ll = {degrees(v[0], llRegFmt), degrees(v[1], llRegFmt)};
		return Double.isNaN(ll[0]) || Double.isNaN(ll[1]) || Math.abs(ll[0]) > 180 || Math.abs(ll[1]) > 90 ? null : ll;
	}

	/** A degree value: any degree text (LL_REG_FMT_AUTO), or DDD.MMSSssss (LL_REG_FMT_SPEC_DDMMSS). */
	private static double degrees(String text, int llRegFmt) {
		if (llRegFmt != JNIODef.LL_REG_FMT_SPEC_DDMMSS) {
			return EngineGeo.parseDegrees(text);
		}
		double v = number(text, Double.NaN);
		double a = Math.abs(v);
		int d = (int) a;
		int m = (int) Math.floor((a - d) * 100 + 1e-9);
		double sec = ((a - d) * 100 - m) * 100;
		return Math.signum(v) * (d + m / 60.0 + sec / 3600);
	}

	/**
	 * The header of a point text file: whether its first line is a header (it holds no position)
	 * and the degree form to read (always LL_REG_FMT_AUTO: the stand-in picks none); null when the
	 * file cannot be read or is empty.
	 */
	static VcTxt2FileHdr txtHeader(String path) {
		List<String> lines = path == null ? null : textLines(path, 0);
		if (lines == null || lines.isEmpty()) {
			return null;
		}
		VcTxt2FileHdr h = new VcTxt2FileHdr();
		h.bHasHeader = 1;
		for (String c : columns(lines.get(0))) {
			h.bHasHeader = lngLat(c, JNIODef.LL_REG_FMT_AUTO) != null ? 0 : h.bHasHeader;
		}
		h.iLlIdx = JNIODef.LL_REG_FMT_AUTO;
		return h;
	}

	/**
	 * Reads a point text file into a folder, one mark per line, its columns in the order of the
	 * items the column screen returns: the name, the position ("lng,lat", from the coordinate or
	 * the longitude and latitude item), or the longitude and the latitude apart, plane
	 * coordinates ("x,y": easting and northing) in the UTM zone and hemisphere the plane settings
	 * name, the altitude in metres, and the comment (that column and the ones after it); other
	 * items' columns are read over. A line without a position, a header among them, makes no
	 * mark. Returns the count of marks, -1 when the file cannot be read or plane coordinates are
	 * in a system the stand-in does not convert (only UTM).
	 */
	static int readTxt(String path, EngineStore.Obj into, VcPlaneCoordCfg cfg, int[] items, int encoding, int llRegFmt) {
		List<String> lines = path == null || into == null || items == null ? null : textLines(path, encoding);
		List<String[]> rows = new java.util.ArrayList<>();
		for (String line : lines == null ? List.<String>of() : lines) {
			rows.add(columns(line));
		}
		return lines == null ? -1 : readRows(rows, into, cfg, items, llRegFmt, 7);
	}

	/** A CSV line's cells: split at commas outside double quotes, "" standing for a quote inside them. */
	static String[] csvCells(String line) {
		List<String> out = new java.util.ArrayList<>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char ch = line.charAt(i);
			if (ch == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
				cell.append(ch);
				i++;
			} else if (ch == '"') {
				quoted = !quoted;
			} else if (ch == ',' && !quoted) {
				out.add(cell.toString());
				cell.setLength(0);
			} else {
				cell.append(ch);
			}
		}
		out.add(cell.toString());
		return out.toArray(new String[0]);
	}

	/**
	 * The header of a CSV file of objType's objects (7 marks, 8 tracks, 13 shapes): when its first
	 * line holds column titles (GetMapObjPropertyHeaderTxt's), their items in order; null when the
	 * file cannot be read or is empty.
	 */
	static VcTxt2FileHdr csvHeader(String path, int objType) {
		List<String> lines = path == null ? null : textLines(path, 0);
		if (lines == null || lines.isEmpty()) {
			return null;
		}
		List<Integer> ids = new java.util.ArrayList<>();
		for (String c : csvCells(lines.get(0))) {
			int id = java.util.Arrays.asList(ShadowJNIOCommon.PROPERTY_HEADERS).indexOf(c.trim());
			int shapeId = objType != 7 && (id == IntConstants.PROP_POINT_PLANE_COORD || id == IntConstants.PROP_POINT_LATLNG) ? id + 11 : id;
			ids.add(c.trim().equals("备注(文本)") ? IntConstants.PROP_COMMENT : shapeId);
		}
		VcTxt2FileHdr h = new VcTxt2FileHdr();
		h.bHasHeader = ids.stream().allMatch(i -> i > 0) ? 1 : 0;
		h.pnIdxList = h.bHasHeader != 0 ? ids.stream().mapToInt(Integer::intValue).toArray() : null;
		h.iIdxCnt = h.bHasHeader != 0 ? ids.size() : 0;
		h.iLlIdx = JNIODef.LL_REG_FMT_AUTO;
		return h;
	}

	/**
	 * Reads a CSV file into a folder as readTxt reads a text file, one object of objType (7 marks,
	 * 8 tracks, 13 shapes) per line, its first line left out when it is a header; a track's or a
	 * shape's coordinate cell holds its points apart by ';'. Returns the count made, -1 as readTxt.
	 */
	static int readCsv(String path, EngineStore.Obj into, VcPlaneCoordCfg cfg, int objType, int[] items, boolean header) {
		List<String> lines = path == null || into == null || items == null ? null : textLines(path, 0);
		List<String[]> rows = new java.util.ArrayList<>();
		for (String line : lines == null ? List.<String>of() : lines.subList(header && !lines.isEmpty() ? 1 : 0, lines.size())) {
			rows.add(csvCells(line));
		}
		return lines == null ? -1 : readRows(rows, into, cfg, items, JNIODef.LL_REG_FMT_AUTO, objType);
	}

	private static int readRows(List<String[]> rows, EngineStore.Obj into, VcPlaneCoordCfg cfg, int[] items, int llRegFmt, int objType) {
		boolean utm = cfg != null && cfg.iCoordType == 5 && cfg.iUtmZone >= 1 && cfg.iUtmZone <= 60;
		if (!utm && java.util.Arrays.stream(items).anyMatch(i -> i == IntConstants.PROP_POINT_PLANE_COORD || i == IntConstants.PROP_SHAPE_PLANE_COORD)) {
			return -1;
		}
		int[] n = {0};
		for (String[] c : rows) {
			VcMapSign s = ShadowJNIOmShare.InitMapSign();
			List<double[]> pts = new java.util.ArrayList<>();
			double lng = Double.NaN;
			double lat = Double.NaN;
			for (int i = 0; i < items.length && i < c.length; i++) {
				int item = items[i];
				boolean plane = item == IntConstants.PROP_POINT_PLANE_COORD || item == IntConstants.PROP_SHAPE_PLANE_COORD;
				if (item == IntConstants.PROP_NAME) {
					s.strName = EngineStore.utf8(c[i]);
				} else if ((plane || item == IntConstants.PROP_COORD || item == IntConstants.PROP_POINT_LATLNG
						|| item == IntConstants.PROP_SHAPE_LATLNG) && pts.isEmpty()) {
					for (String p : objType == 7 ? new String[] {c[i]} : c[i].split(";")) {
						double[] xy = plane ? EngineCoord.twoNumbers(EngineStore.utf8(p)) : null;
						VcLatLng q = xy == null ? null : ShadowJNIOMapSrv.Utm2LatLng(xy[1], xy[0], cfg.iUtmZone, cfg.iHemisphere == 1);
						double[] ll = plane ? (q == null ? null : new double[] {q.lng, q.lat}) : lngLat(p, llRegFmt);
						if (ll != null) {
							pts.add(ll);
						}
					}
				} else if (item == IntConstants.PROP_LONGITUDE) {
					lng = degrees(c[i], llRegFmt);
				} else if (item == IntConstants.PROP_LATITUDE) {
					lat = degrees(c[i], llRegFmt);
				} else if (item == IntConstants.PROP_POINT_ALTITUDE) {
					s.iAltitude = ShadowJNIODef.alti(number(c[i], 0), 3);
				} else if (item == IntConstants.PROP_COMMENT || item == IntConstants.PROP_COMMENT_KV
						|| item == IntConstants.PROP_COMMENT_KV_FULL) {
					s.pstrComment = EngineStore.utf8(String.join("\t", java.util.Arrays.copyOfRange(c, i, c.length)));
					break;
				}
			}
			if (pts.isEmpty() && !Double.isNaN(lng) && !Double.isNaN(lat)) {
				pts.add(new double[] {lng, lat});
			}
			if (objType == 7 && !pts.isEmpty()) {
				s.mp.lng = pts.get(0)[0];
				s.mp.lat = pts.get(0)[1];
				s.bRealLl = 1;
				s.tmCreate = EngineStore.now();
				added(EngineStore.TYPE_SIGN, into, s, n);
			} else if (objType != 7 && pts.size() >= 2) {
				EngineStore.Obj o = added(objType == 8 ? EngineStore.TYPE_TRACK : EngineStore.TYPE_SHAPE, into,
						lineData(objType == 8, s.strName, s.pstrComment), n);
				for (double[] ll : pts) {
					VcMapTrackPoint tp = EngineStore.fill(new VcMapTrackPoint());
					tp.mp.lng = ll[0];
					tp.mp.lat = ll[1];
					o.points.add(tp);
				}
			}
		}
		return n[0];
	}

	// ---- a photo's picture and EXIF data, as file data (the picture and EXIF handles of ShadowJNIOConvObj) ----

	/** A picture's size as Android decodes it; null when it is no picture. */
	static VcSize imageSize(byte[] data) {
		android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		if (data != null) {
			android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length, o);
		}
		if (o.outWidth <= 0 || o.outHeight <= 0) {
			return null;
		}
		VcSize size = new VcSize();
		size.cx = o.outWidth;
		size.cy = o.outHeight;
		return size;
	}

	/** The picture scaled to width x height, as JPEG with the EXIF data copyExif carries; null when it is no picture. */
	static byte[] resample(byte[] data, int width, int height) {
		android.graphics.Bitmap b = imageSize(data) == null ? null : android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length);
		if (b == null || width <= 0 || height <= 0) {
			return null;
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createScaledBitmap(b, width, height, true).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		byte[] kept = copyExif(data, out.toByteArray());
		return kept != null ? kept : out.toByteArray();
	}

	static final java.time.format.DateTimeFormatter EXIF_TIME = java.time.format.DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ss");

	/** What fn makes of a temporary file holding the data; null without data. */
	private static <T> T onTempFile(byte[] data, java.util.function.Function<File, T> fn) {
		if (data == null) {
			return null;
		}
		File f = null;
		try {
			f = File.createTempFile("exif", ".jpg");
			Files.write(f.toPath(), data);
			return fn.apply(f);
		} catch (IOException e) {
			return null;
		} finally {
			if (f != null) {
				f.delete();
			}
		}
	}

	/** The EXIF data of a JPEG's file data, as exif(path) reads it from a file. */
	static VcOExifInfo exif(byte[] data) {
		return onTempFile(data, f -> exif(f.getPath()));
	}

	/** A JPEG's file data with its EXIF data edited; null when it is no JPEG. */
	static byte[] editExif(byte[] data, java.util.function.Consumer<android.media.ExifInterface> edit) {
		return onTempFile(data, f -> {
			try {
				android.media.ExifInterface x = new android.media.ExifInterface(f.getPath());
				edit.accept(x);
				x.saveAttributes();
				return Files.readAllBytes(f.toPath());
			} catch (IOException e) {
				return null;
			}
		});
	}

	/** Writes a position (degrees, minutes and seconds north or south, east or west) and an altitude in metres. */
	static void setGps(android.media.ExifInterface x, double lat, double lng, double alt) {
		x.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE, dms(lat));
		x.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE_REF, lat < 0 ? "S" : "N");
		x.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE, dms(lng));
		x.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE_REF, lng < 0 ? "W" : "E");
		x.setAttribute(android.media.ExifInterface.TAG_GPS_ALTITUDE, Math.round(Math.abs(alt) * 100) + "/100");
		x.setAttribute(android.media.ExifInterface.TAG_GPS_ALTITUDE_REF, alt < 0 ? "1" : "0");
	}

	private static String dms(double v) {
		double a = Math.abs(v);
		int d = (int) a;
		int m = (int) ((a - d) * 60);
		return d + "/1," + m + "/1," + Math.round(((a - d) * 60 - m) * 60 * 10000) + "/10000";
	}

	/** The EXIF tags exif(path) reads. */
	private static final String[] EXIF_TAGS = {android.media.ExifInterface.TAG_DATETIME, android.media.ExifInterface.TAG_GPS_LATITUDE,
			android.media.ExifInterface.TAG_GPS_LATITUDE_REF, android.media.ExifInterface.TAG_GPS_LONGITUDE,
			android.media.ExifInterface.TAG_GPS_LONGITUDE_REF, android.media.ExifInterface.TAG_GPS_ALTITUDE,
			android.media.ExifInterface.TAG_GPS_ALTITUDE_REF, android.media.ExifInterface.TAG_MAKE, android.media.ExifInterface.TAG_MODEL,
			android.media.ExifInterface.TAG_ORIENTATION};

	/** data with the EXIF tags that exif(path) reads copied from the JPEG src; null when either is no JPEG. */
	static byte[] copyExif(byte[] src, byte[] data) {
		android.media.ExifInterface from;
		try {
			from = src == null ? null : new android.media.ExifInterface(new ByteArrayInputStream(src));
		} catch (IOException e) {
			return null;
		}
		return from == null ? null : editExif(data, x -> {
			for (String tag : EXIF_TAGS) {
				if (from.getAttribute(tag) != null) {
					x.setAttribute(tag, from.getAttribute(tag));
				}
			}
		});
	}

	/**
	 * A picture's EXIF data as Android's ExifInterface reads it: the file's name and path, its
	 * position (0, 0 without a GPS block) and altitude, size, shooting time, camera make and model;
	 * null when the file cannot be read as a picture with EXIF data.
	 */
	static VcOExifInfo exif(String path) {
		android.media.ExifInterface x;
		try {
			x = new android.media.ExifInterface(path);
		} catch (IOException | RuntimeException e) {
			return null;
		}
		VcOExifInfo info = new VcOExifInfo();
		File f = new File(path);
		info.iLoadOK = 1;
		info.strFullPath = EngineStore.utf8(f.getPath());
		info.strPath = EngineStore.utf8(f.getParent());
		info.strName = EngineStore.utf8(f.getName());
		info.dwMTime = (int) (f.lastModified() / 1000);
		float[] ll = new float[2];
		if (x.getLatLong(ll)) {
			info.dLat = ll[0];
			info.dLng = ll[1];
		}
		info.iAlt = (int) Math.round(x.getAltitude(0));
		info.nWidth = x.getAttributeInt(android.media.ExifInterface.TAG_IMAGE_WIDTH, 0);
		info.nHeight = x.getAttributeInt(android.media.ExifInterface.TAG_IMAGE_LENGTH, 0);
		info.bOrientation = x.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, 0);
		info.strMake = EngineStore.utf8(x.getAttribute(android.media.ExifInterface.TAG_MAKE));
		info.strModel = EngineStore.utf8(x.getAttribute(android.media.ExifInterface.TAG_MODEL));
		String time = x.getAttribute(android.media.ExifInterface.TAG_DATETIME);
		try {
			info.dwDateTime = time == null ? 0 : (int) java.time.LocalDateTime.parse(time, EXIF_TIME).atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
		} catch (java.time.format.DateTimeParseException e) {
			info.dwDateTime = 0;
		}
		return info;
	}
}
