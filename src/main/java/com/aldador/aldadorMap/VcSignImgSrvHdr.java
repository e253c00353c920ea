package com.aldador.aldadorMap;

/**
 * Holds idUser, iShareFlag, iSignIdx, nDataLen, tmModify and strName bytes as plain fields.
 */
class VcSignImgSrvHdr {
	
	long	idUser;
	int		iShareFlag;
	int		iSignIdx;
	int		nDataLen;			
	int		tmModify;
	byte	strName[];
}
