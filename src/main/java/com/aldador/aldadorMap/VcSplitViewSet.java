package com.aldador.aldadorMap;

/**
 * Holds iType, idMap and a long tmDate as plain package-visible fields.
 */
class VcSplitViewSet{

	int iType;
	int idMap;
	long tmDate;
};
