package com.aldador.aldadorMap;

/**
 * Both fields are kept as raw byte arrays, not decoded strings.
 */
class VcLogin3rdAuthReply {
	byte[] strUser; // user name on third party server
	byte[] token; // token issued by third party server
}
