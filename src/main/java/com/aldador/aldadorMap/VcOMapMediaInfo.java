/*
 * Plain record of video and audio presence, audio samples and channels, frame size, fps and
 * duration.
 */
package com.aldador.aldadorMap;

class VcOMapMediaInfo {
	boolean hasVideo;
	boolean hasAudio;
	int audioSamples;
	int audioChannels;
	int width;
	int height;
	double fps;
	long duration;
}
