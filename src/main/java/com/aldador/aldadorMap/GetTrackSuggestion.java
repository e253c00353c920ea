/*
 * Plain field holder pairing a long object id with a raw byte title.
 */
package com.aldador.aldadorMap;

class GetTrackSuggestion {
long idObj;
byte[] strTitle;
}
