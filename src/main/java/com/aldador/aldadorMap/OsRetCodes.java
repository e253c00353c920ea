package com.aldador.aldadorMap;

/**
 * Results of a company file download. Progress and finish are DownloadFlags' states.
 */
public class OsRetCodes {
	public static final int retDownloadPer = DownloadFlags.CUR_DOWN_DOWNLOADING;
	public static final int retDownloadFinish = DownloadFlags.CUR_DOWN_SUCCESS;
	public static final int retFileTooBig = 4;
}
