package com.aldador.aldadorMap;

/* 说明：轨迹播放信息结构 */
class VcMscTrackAnimatePlay
{
	/**
	 * Milliseconds, while nTrackAniKeepUs below is in microseconds.
	 */
	long nDurationMsec; // 循环的总时间(毫秒)
	long iStartMsec; // 开始时间(毫秒)
	long nKeepMsec;
	/**
	 * Holds an unsigned byte in an int, so 0 to 255 never reads negative.
	 */
	int /*U08*/ bStatus;	// 动画状态(0:初始化不播放, 1:播放中, 2:暂停)
	int iAniSpeedType;	// 动画速度类型(0:返回平均速度, 1:返回插值速度)
	long idAniObj;
	int bAniIdType;
	int idTrack; // 轨迹编号
	long idTrackSrv; // 轨迹服务id
	int dwTrackAniClr; // 轨迹动画颜色
	double fTrackAniLineDist; // 轨迹动画尾长度(1/0.001单位)
	int iTrackAniPixel; // 轨迹动画尾点个数(fTrackAniLineDist为0时使用)
	int iTrackAniLineWid; // 轨迹动画宽度(像素)
	/**
	 * Microseconds, unlike the millisecond fields above: a 1.5 s hold is 1500000.
	 */
	long nTrackAniKeepUs; // 轨迹动画维持时间(微秒)
	int bShowStopPic; // 显示停车图标(非0:是)
	int bShowLine; // 是否画线(非0:是)
	int bShowTrackGo; // 显示节点图标(非0:是)
	int bShowTrackUnGo; // 显示未到达节点图标(非0:是)
	VcSignPic pic; // 动画图标
	byte[] pstrIconName; // strlen>0表示使用名称图标
	int iSltType; // 选择节点类型(0:表示全部显示完毕, 1:表示按距离选择, 2:表示按时间选择)
	double dSltStartDist; // 最小显示距离(1/0.001单位)
	double dSltEndDist; // 最大显示距离(1/0.001单位, 当等于0时表示为当前最大距离)
	/**
	 * Signed 32-bit seconds, so the latest time it can hold is 2147483647 after the epoch.
	 */
	int tmSltStart; // 最小显示时间(1970/1/1 0:0:0至今的秒数, GMT0)
	int tmSltEnd; // 最大显示时间(1970/1/1 0:0:0至今的秒数, GMT0, 当等于0时表示为当前最大时间)
	int bShowTrackName;
	int bTrackNamePosi; // 轨迹显示名称位置(0:不显示, 1:居左, 2:居中, 3:居右)
	int dwTrackNameFontClr; // 名称字体颜色
	int dwTrackNameBgClr; // 名称背景颜色
	int nTrackNameFontSize; // 名称字体大小
	int nTrackNameFontAlpha; // 名称字体透明度(0-255)
	int nTrackNameBgAlpha; // 名称背景透明度(0-255)
	int nTrackNameMargin; // 名称背景边距(像素)
	double dTrackNameRotateAngle; // 名称文字旋转角度(0为显示在屏幕中心为逆时针世界坐标中，正东90度)
	int bEyeViewPos; // 起始视点位置(0:头点, 1:尾点)
	int bViewFollow; // 视点位姿跟随图标
	double fEyeToView; // 眼点到中心点的距离(大于0表示锁定距离)
	/**
	 * 300 and 350 also pass the 230 and 90 thresholds, so their specific meanings must take
	 * precedence.
	 */
	double dAngleZ; // (大于90度表示锁定角度, 大于等于230度表示是视线跟随, 300度表示视线跟随头方向, 350度表示视线跟随尾方向)
	double dAngleX; // (大于90度表示锁定角度)
	/**
	 * Example: 0 fades out, 101 fades in, and 50 holds the icon at half opacity.
	 */
	int /*U08*/ bAlpha1; // 图标的透明度百分比(1-100)，低于1表示自动淡出，高于100表示自动淡入
	int /*U08*/ bAlpha2; // 图标的透明度百分比(当bAlpha1大于0&&bAlpha2大于0表示自动淡出淡入，当bAlpha2小于1时，图标自动淡出至0后, 然后重新淡入至100)
	byte[] pstrComment; // 信息备注
	int bEyeAngleSensitivity; // 眼点角度灵敏度
	int bPicRotateFollow; // 图标旋转跟随视点还是屏幕中心
	double dRotateAngleStart; // 起始图标旋转角度(0为屏幕为逆时针世界坐标中，正东90度), 只支持屏幕中心
}
