/*
 * Serializable data holder of id, byte-array text, count, flag and time fields, with no behaviour.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class BbsTitle implements Serializable {
	private static final long serialVersionUID = 6756624511398732307L;
	long bid;
	long idUser;
	byte []strTitle;
	byte []strUser;
	byte []strLastReplyUser;
	int type;
	int replycnt;
	int replyperson;
	long idLastReply;
	int pid;
	int topidx;
	int iPubFlag;
	int uptime;
	int crtime;
}
