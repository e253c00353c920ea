/*
 * Model file entry: path bytes, modify time, size and model id.
 */
package com.aldador.aldadorMap;

class VcMapModelFn
{
	byte[] strPath;
	int tmModify;
	long iSize;
	long idModel;
};
