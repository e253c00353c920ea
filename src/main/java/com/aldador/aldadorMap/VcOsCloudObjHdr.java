/*
 * Serializable header for a cloud object: user, crypt, parent and object ids, type, modify time,
 * md5, data and zip lengths, rights, name and comment.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcOsCloudObjHdr implements Serializable
{
	private static final long serialVersionUID = -3215608908901185571L;
	long lpThis;
	long idUser;
	long idCrypt;
	long idParent;
	long idObj;
	int iType;
	int tmModify;
	int dwMd5;
	int nDataLen;
	int iZipLen;
	int nRight;
	int iParentRight;
	int iDataRight;
	int iTmp;
	byte[] strName;
	byte[] strComment;
}
