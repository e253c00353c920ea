package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * One board of the forum tree: its id, the id of its parent board (0 at the top) and its title.
 * Serializable, as it travels in a Bundle under "bbsTree".
 */
class BbsTree implements Serializable {
	int id;
	int pid;
	int type;
	byte[] strTitle;
}
