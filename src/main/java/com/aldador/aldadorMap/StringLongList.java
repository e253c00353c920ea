/*
 * Keeps titles and long stamps in two parallel lists, so index i of each comes from the same add
 * call.
 */
package com.aldador.aldadorMap;

import java.util.ArrayList;

class StringLongList {
	ArrayList titles;
	ArrayList stamps;
	
	StringLongList()
	{
		titles = null;
		stamps = null;
		reset();
	}
	
	public void add(String title,long stamp)
	{
		titles.add(title);
		stamps.add(stamp);
	}
	
	public void reset()
	{
		titles = new ArrayList();
		stamps = new ArrayList();
	}
}
