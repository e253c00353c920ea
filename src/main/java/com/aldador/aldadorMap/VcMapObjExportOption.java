/*
 * Options and results for exporting map objects: CAD version and code page, CSV type, level,
 * format, flags, paths, counts, return and exit codes, start and end times, and error, extension,
 * warning and password bytes.
 */
package com.aldador.aldadorMap;

class VcMapObjExportOption 
{
	int iDwgVer;
	int iDwgCodePage;
	int iCsvObjType;
	int iLevel;
	boolean bFromeSimCad;
	boolean bUtf8;
	int iExportOpt;
	int iFormat;	///0:dxf,1:dwg,2:txt,3:csv,4:shp
	boolean bNewOvObj; //与导入相对应，在导出CAD时可以自定义颜色、线宽、等属性
	byte[] strKmlPath;
	byte[] strFile; //文件名字
	int iAtta;
	int iCntAdd;
	int nCntTotal; //目前导出的总数量
	int iRet;
	int iExitFlag;
	int tmStart,tmEnd;
	byte[] strErr;
	byte[] strExt;
	byte[] strWarning; //导出提示，权益警告警告
	byte[] strPwd;
	boolean bExportAttach; //是附加导出
	boolean bCgcs2000;
	int iThreadFlag; //导出后处理线程，0:不再处理,1:处理导出为xlsx
}
