/*
 * Pairs a vertex buffer and an index buffer, each held as a long and an int id.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcDaeVMemBuf implements Serializable
{
	long hVertexBuf;
	long hIndexBuf;
	int idVertexBuf;
	int idIndexBuf;
};
