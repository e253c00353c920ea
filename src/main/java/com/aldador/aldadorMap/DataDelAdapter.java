package com.aldador.aldadorMap;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Rows of TreeNode items to pick for deletion: each row shows the node's title, and a node with
 * index 1 also a check box that follows its checked flag. The screen toggles the flag on a click
 * and calls notifyDataSetChanged.
 */
class DataDelAdapter extends ArrayAdapter<TreeNode> {
	DataDelAdapter(Context context, List<TreeNode> items) {
		super(context, android.R.layout.simple_list_item_multiple_choice, android.R.id.text1, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		CheckedTextView text = view.findViewById(android.R.id.text1);
		TreeNode node = getItem(position);
		if (node != null && text != null) {
			UiHelper.setTextIfChanged(text, node.title);
			if (node.index == 1) {
				text.setCheckMarkDrawable(node.checked ? android.R.drawable.checkbox_on_background
						: android.R.drawable.checkbox_off_background);
			} else {
				text.setCheckMarkDrawable(null);
			}
		}
		return view;
	}
}
