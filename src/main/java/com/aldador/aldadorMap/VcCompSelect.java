/*
 * Public fields that pair a long idUser with an int iCompId and a byte-array strComp.
 */
package com.aldador.aldadorMap;

class VcCompSelect {
	public long idUser;	//登录用户ID
	public int iCompId;
	public byte[] strComp;
}
