package com.aldador.aldadorMap;

/**
 * Counts of ignored images, texts and videos.
 */
class VcMakeScriptStat 
{
	int nIgnImg;
	int nIgnTxt;
	int nIgnVideo;
};
