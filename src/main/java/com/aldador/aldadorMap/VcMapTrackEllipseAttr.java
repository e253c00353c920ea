/*
 * Serializable ellipse definition by a major radius, a radius ratio, and start and end angles; it
 * holds no center field.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcMapTrackEllipseAttr implements Serializable//椭圆形的结构
{
	private static final long serialVersionUID = -1693924147150515727L;
	double dMajorRadius;
	double dRatioRadius;
	double dStartangle;
	double dEndangle;
}
