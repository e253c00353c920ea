package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Locale;

/**
 * Stand-in for the absent native map engine (not rebuilt): JNIOUnitConv, the unit converter of
 * the tool box. Four categories, 0 angle, 1 length, 2 area, 3 speed, each with its units and their
 * factors to the category's first unit. A converter object holds one value in that first unit;
 * it is set in any unit and read in every unit. Angles are read as text (degrees, degrees and
 * minutes, degrees minutes and seconds, radians); the others as numbers.
 */
@Implements(JNIOUnitConv.class)
public class ShadowJNIOUnitConv {
	private static final String[] TYPES = {"经纬度", "长度", "面积", "速度"};
	private static final String[][] NAMES = {
		{"度", "度分", "度分秒", "弧度"},
		{"米", "千米", "厘米", "毫米", "海里", "英里", "码", "英尺", "英寸", "里", "丈", "尺", "寸"},
		{"平方米", "平方千米", "公顷", "亩", "平方英里", "英亩", "平方码", "平方英尺"},
		{"米/秒", "千米/时", "英里/时", "节"},
	};
	private static final double[][] FACTORS = {
		{1, 1, 1, 180 / Math.PI},
		{1, 1000, 0.01, 0.001, 1852, 1609.344, 0.9144, 0.3048, 0.0254, 500, 10.0 / 3, 1.0 / 3, 1.0 / 30},
		{1, 1e6, 1e4, 2000.0 / 3, 2589988.110336, 4046.8564224, 0.83612736, 0.09290304},
		{1, 1 / 3.6, 0.44704, 1852 / 3600.0},
	};

	private static boolean valid(int type, int unit) {
		return type >= 0 && type < TYPES.length && unit >= 0 && unit < NAMES[type].length;
	}

	/** {category, value in the first unit}. */
	private static double[] object(long handle) {
		return EngineStore.S().unitObjects.get(handle);
	}

	@Implementation
	public static long NewUcObject(int type) {
		if (type < 0 || type >= TYPES.length) {
			return 0;
		}
		long h = EngineStore.UNIT | EngineStore.S().nextUnit++;
		EngineStore.S().unitObjects.put(h, new double[] {type, 0});
		return h;
	}

	@Implementation
	public static void DelUcObject(long handle) {
		EngineStore.S().unitObjects.remove(handle);
	}

	@Implementation
	public static int GetUcObjCnt(int type) {
		return type >= 0 && type < TYPES.length ? NAMES[type].length : 0;
	}

	@Implementation
	public static String GetUcTypeName(int type) {
		return type >= 0 && type < TYPES.length ? TYPES[type] : null;
	}

	@Implementation
	public static String GetUcObjName(int type, int unit) {
		return valid(type, unit) ? NAMES[type][unit] : null;
	}

	@Implementation
	public static int GetDefautUcObjType(int type) {
		return 0;
	}

	@Implementation
	public static boolean SetUcValueF(long handle, int unit, double value) {
		double[] o = object(handle);
		if (o == null || !valid((int) o[0], unit)) {
			return false;
		}
		o[1] = value * FACTORS[(int) o[0]][unit];
		return true;
	}

	@Implementation
	public static double GetUcValueF(long handle, int unit) {
		double[] o = object(handle);
		return o == null || !valid((int) o[0], unit) ? 0 : o[1] / FACTORS[(int) o[0]][unit];
	}

	/** Reads the text as a number, or for angles as degree text in any of the written forms. */
	@Implementation
	public static boolean SetUcValueS(long handle, int unit, String text) {
		double[] o = object(handle);
		if (o == null || text == null) {
			return false;
		}
		double v = o[0] == 0 && unit < 3 ? EngineGeo.parseDegrees(text) : ShadowJNIOCommon.atof(text);
		return !Double.isNaN(v) && SetUcValueF(handle, unit, v);
	}

	@Implementation
	public static String GetUcValueS(long handle, int unit) {
		double[] o = object(handle);
		if (o == null || !valid((int) o[0], unit)) {
			return null;
		}
		if (o[0] == 0 && unit < 3) {
			return EngineGeo.formatDegrees(o[1], unit);
		}
		return EngineGeo.trim(String.format(Locale.US, "%.8f", GetUcValueF(handle, unit)));
	}
}
