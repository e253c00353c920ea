package com.aldador.aldadorMap;

/**
 * The suggestions the search engine gives for a typed text. The three arrays run in step: the
 * UTF-8 text, its type and its id.
 */
class SearchSuggestion {
	byte[][] utf8Suggestion;
	int[] iSuggestType;
	int[] iSuggestID;
}
