package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * Three counts, with iTotalNoAtta stored rather than computed, so whoever fills it sets iTotalAll
 * minus iAtta; for example, 10 and 3 give 7.
 */
class VcMapObjCntDetail implements Serializable
{
	int iTotalAll;
	int iAtta; //附件数量
	int iTotalNoAtta; //总数量减附件数量
};
