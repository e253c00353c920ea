/*
 * Extends ItemActionListener with a callback that carries the adapter, position, row view,
 * TreeNode and an extra object.
 */
package com.aldador.aldadorMap;

import android.view.View;
import android.widget.ArrayAdapter;

interface AdapterCallback extends ItemActionListener {
	public void onItemAction(ArrayAdapter<?> adapter,int position, View view,TreeNode node,Object mCheck);
}
