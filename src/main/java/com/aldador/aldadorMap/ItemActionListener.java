package com.aldador.aldadorMap;

import android.view.View;
import android.widget.ArrayAdapter;

/**
 * Receives an action on a list row: the adapter, the row position, the view that was acted on,
 * the row's node and an extra value that tells which part of the row was used.
 */
public interface ItemActionListener {
	void onItemAction(ArrayAdapter<?> adapter, int position, View view, TreeNode item, Object extra);
}
