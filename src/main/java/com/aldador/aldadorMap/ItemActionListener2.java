/*
 * Callback receiving a tapped view, its rich-text entry and a map mark.
 */
package com.aldador.aldadorMap;

import android.view.View;

interface ItemActionListener2 {
    void onItemAction(View view, RichTextBuilder info, MapMark itemDt);
}
