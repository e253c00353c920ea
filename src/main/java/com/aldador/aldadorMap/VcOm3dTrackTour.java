package com.aldador.aldadorMap;

class VcOm3dTrackTour
{
	long tkStart;
	int idTrack;
	boolean bLoop; // 非0是循环播放
	boolean bPause; // 非0是暂停播放
	byte bNoSlide; // 非0是不滑动效果
	int iSpeedUp;	// 轨迹播放速度
	int iBackSpeedupUp;	// 轨迹返回之家的播放速度
	double dStartDist; // 开始的距离
	/**
	 * Any negative value, whatever its size, means ending at the final point.
	 */
	double dEndDist; // 结束的距离(负数表示从终点结束)
	double dTrackStaDist; // 开始播放前固定的距离
	int iTrackStaIdx; // 开始播放前固定的轨迹点编号
	double dTotalDist; // 距离总数
	VcOm3dTrackTrouSet tts;
}
