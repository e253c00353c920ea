/*
 * Serializable show-type settings with circle and ellipse flags beside the corresponding attribute
 * objects.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcMapTrackShowTypeAttr implements Serializable//显示方式
{
	private static final long serialVersionUID = 1656150285841128412L;
	int iShowType;
	boolean bCircle;
	boolean bEllipse;
	VcMapTrackCircleAttr circleAttr;
	VcMapTrackEllipseAttr ellipseAttr;
}
