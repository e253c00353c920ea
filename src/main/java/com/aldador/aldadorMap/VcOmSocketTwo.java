/*
 * Plain record of an auth flag, message type, path bytes, buffer size, device name, scale,
 * transfer mode and version.
 */
package com.aldador.aldadorMap;

class VcOmSocketTwo 
{
	int m_iAuthFlag;
	int m_iMsgType;
	byte[] m_strPath;
	int m_nBuf;
	int m_nOdi;
	byte[] m_strDstDevName;
	double m_dDealScale;
	byte m_bTransferMode;
	int m_iFndVersion;
}
