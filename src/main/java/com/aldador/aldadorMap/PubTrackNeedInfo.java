/*
 * Serializable field-only record with a fixed serialVersionUID, holding two long ids and six int
 * values.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class PubTrackNeedInfo implements Serializable{
	private static final long serialVersionUID = 2995344949540388000L;

	long idObj;
	long idObjUser;
	int iNeedType;
	int nNeedOb;
	int nNeedScore;
	int nMyOb;
	int nMyIob;
	int nMyScore;
}
