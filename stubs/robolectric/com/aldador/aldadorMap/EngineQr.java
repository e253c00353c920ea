package com.aldador.aldadorMap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import org.w3c.dom.Element;

/**
 * Stand-in for the absent native map engine (not rebuilt): its share codes. An object (a mark, or
 * a line or shape of at most 10 points) is shared as the KML of its placemark (EngineImpex), a
 * custom map definition as "omap" and one "field=value" line per setting; the code's picture is
 * a QR code of that text (drawn through ZXing), as PNG. A scanned text of the first kind adds its
 * object to the favourites root, one of the second kind gives the definition back; any other text
 * is no share code of the stand-in.
 */
final class EngineQr {
	private EngineQr() {}

	static final int MAX_POINTS = 10;
	private static final String MAP_HEAD = "omap";
	/** Handles and the id, which the map that takes the definition gets anew. */
	private static final Set<String> MAP_SKIP = Set.of("lpThis", "idMap", "nTmpChild", "lpTmpChild");

	/** The PNG picture of a QR code holding text; no bytes for no text. size[0] gets the byte count. */
	static byte[] picture(String text, int[] size) {
		byte[] png = new byte[0];
		if (text != null) {
			try {
				BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, Map.of(EncodeHintType.CHARACTER_SET,
						"UTF-8", EncodeHintType.MARGIN, 4, EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M));
				int s = 4;
				BufferedImage img = new BufferedImage(m.getWidth() * s, m.getHeight() * s, BufferedImage.TYPE_INT_RGB);
				for (int y = 0; y < img.getHeight(); y++) {
					for (int x = 0; x < img.getWidth(); x++) {
						img.setRGB(x, y, m.get(x / s, y / s) ? 0 : 0xffffff);
					}
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				png = out.toByteArray();
			} catch (WriterException | IOException e) {
				png = new byte[0];
			}
		}
		if (size != null && size.length > 0) {
			size[0] = png.length;
		}
		return png;
	}

	// ---- objects ----

	/** An object's share text; null for a folder, no such object or more than 10 points. */
	static String objectText(int id) {
		EngineStore.Obj o = EngineStore.get(id);
		if (o == null || o.type == EngineStore.TYPE_GROUP || o.points.size() > MAX_POINTS) {
			return null;
		}
		EngineStore.Obj one = new EngineStore.Obj();
		one.children.add(id);
		StringBuilder sb = new StringBuilder("<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n");
		int[] n = {0};
		EngineImpex.writeChildren(sb, one, true, n);
		return n[0] == 0 ? null : sb.append("</Document>\n</kml>\n").toString();
	}

	/** Adds the object of a share text to the favourites root: its id, or 0 for another text. */
	static int addObject(String text) {
		if (text == null || !text.startsWith("<kml")) {
			return 0;
		}
		EngineStore.Obj root = EngineStore.get(EngineStore.ROOT_ID);
		int before = root.children.size();
		try {
			Element doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			EngineImpex.readChildren(doc, root, new int[1]);
		} catch (Exception e) {
			return 0;
		}
		return root.children.size() > before ? root.children.get(before) : 0;
	}

	// ---- custom maps ----

	/** A saved custom map's share text, or null for no such map. */
	static String mapText(int mapId) {
		VcCustomMap m = EngineMaps.custom(mapId);
		if (m == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(MAP_HEAD);
		try {
			for (Field f : VcCustomMap.class.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || MAP_SKIP.contains(f.getName())) {
					continue;
				}
				f.setAccessible(true);
				Object v = f.get(m);
				if (v != null) {
					sb.append('\n').append(f.getName()).append('=')
							.append(v instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) v) : v);
				}
			}
		} catch (IllegalAccessException e) {
			return null;
		}
		return sb.toString();
	}

	/** The custom map definition of a share text (no id yet), or null for another text. */
	static VcCustomMap map(String text) {
		if (text == null || !text.startsWith(MAP_HEAD + "\n")) {
			return null;
		}
		VcCustomMap m = ShadowJNIOCommon.InitCustomMap(0);
		try {
			for (String line : text.substring(MAP_HEAD.length() + 1).split("\n")) {
				int eq = line.indexOf('=');
				Field f = VcCustomMap.class.getDeclaredField(line.substring(0, eq));
				String v = line.substring(eq + 1);
				f.setAccessible(true);
				Class<?> t = f.getType();
				f.set(m, t == byte[].class ? Base64.getDecoder().decode(v) : t == int.class ? Integer.valueOf(v)
						: t == long.class ? Long.valueOf(v) : t == boolean.class ? Boolean.valueOf(v) : null);
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			return null;
		}
		return m;
	}
}
