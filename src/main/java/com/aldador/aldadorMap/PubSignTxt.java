/*
 * Field-only pairing of an integer id with raw text bytes.
 */
package com.aldador.aldadorMap;

class PubSignTxt{
	int idTxt;
	byte[] strTxt;
}
