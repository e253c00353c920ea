/*
 * Record of a name, type and remark where equals compares only the name, so list lookups such as
 * contains or indexOf match entries by name.
 */
package com.aldador.aldadorMap;

class NamedEntry {
	String name;
	int type;
	String remark;
	
	@Override
	public boolean equals(Object o){
	  if (o instanceof NamedEntry) {
		  NamedEntry entry = (NamedEntry) o;
	    return name.equals(entry.name);
	  }
	  return false;
	}
}
