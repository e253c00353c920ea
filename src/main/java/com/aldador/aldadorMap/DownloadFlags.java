package com.aldador.aldadorMap;

/**
 * States that the engine reports for a running download or transfer. The other names of these
 * states (IntConstants DEAL_* and DOWN_*, AppConst CFA_*, OsRetCodes, ErrorCodes status*) point
 * at these values; 0 means nothing to report.
 */
public class DownloadFlags {
	public static final int CUR_DOWN_DOWNLOADING = 1;
	public static final int CUR_DOWN_SUCCESS = 2;
	public static final int CUR_DOWN_ERROR = 3;
}
