/*
 * Serializable holder for account figures that MyPropertyActivity receives in a server reply and
 * passes to another screen inside a Bundle.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class MyProperty implements Serializable 
{
	/**
	 * Kept fixed so serialized instances stay readable when this class changes.
	 */
	private static final long serialVersionUID = -4410875277285387549L;
	int iMyScore;
	int iMyOb;
	int iMyIob;
	int iVipUpgradeOb;
}
