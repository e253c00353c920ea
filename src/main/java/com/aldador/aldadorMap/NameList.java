/*
 * Keeps names and integer values in two parallel lists. addNamedValue appends to both, addName
 * appends only to names, removeAt deletes the same index from each, and reset replaces both with
 * empty lists.
 */
package com.aldador.aldadorMap;

import java.util.ArrayList;

//目的：工具类，方便将字符串名称和整数相关联
class NameList
{
	ArrayList names, values;
	
	NameList(){
		// reset creates the lists at once, so no method sees them null.
		names = values = null;
		reset();
	}
	
	public void addName(String sName)
	{
		names.add(sName);
	}
	public void addNamedValue(String sName, int iVal)
	{
		names.add(sName);
		values.add(iVal);
	}
	
	public void removeAt(int iInd)
	{
		names.remove(iInd);
		values.remove(iInd);
	}
	
	public void reset(){
		names = new ArrayList();
		values = new ArrayList();
	}
};
