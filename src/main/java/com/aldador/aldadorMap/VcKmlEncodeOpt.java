package com.aldador.aldadorMap;

/**
 * KML export switches: include attachments and their folder, and include comments.
 */
class VcKmlEncodeOpt
{
	boolean bExportAttach;
	String strAttaDir;
	boolean bExportComment;
};
