/*
 * Serializable drawing settings for a track: level, show type, line and circle colors and widths,
 * line type, alpha, a closing flag, the bAddDistDire and iAddDistStart settings, and a map type.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

 class VcMapTrackDraw implements Serializable
{
	private static final long serialVersionUID = 2302783089855809588L;
	int iLevel;//所在级
	int iShowType;
	int dwCircleClr;
	 int iLineAlpha;
	int dwLineClr;//轨迹线段颜色
	int iCircleWidth;
	int iLineWidth;//轨迹线宽度
	int  iLineType;
	int bAddDistDire;
	int bClose;//是否是闭合的
	int  iAddDistStart;
	int  iMapType;
}
