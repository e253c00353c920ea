/*
 * Groups a TextView with a string and an arbitrary tag object; it has no behaviour.
 */
package com.aldador.aldadorMap;

import android.widget.TextView;

class ListItemHolder {
	TextView textView;
    String text;
    Object tag;
}
