package com.aldador.aldadorMap;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the cloud object list (CloudObjItem): a check box, the label, and a second line with
 * the size, the modify time and the status. A tap on the check box goes to listener, which flips
 * the item's checked flag; a tap on the row goes to the list's item click listener.
 */
class ItemAdapter3 extends ArrayAdapter<Object> {
	ItemActionListener listener;

	ItemAdapter3(Context context, List items) {
		super(context, 0, items);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Context context = getContext();
		LinearLayout row;
		if (convertView instanceof LinearLayout) {
			row = (LinearLayout) convertView;
		} else {
			float density = context.getResources().getDisplayMetrics().density;
			int pad = (int) (8 * density);
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			CheckBox check = new CheckBox(context);
			// Not focusable, so the row itself still takes list clicks.
			check.setFocusable(false);
			row.addView(check);
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			TextView title = new TextView(context);
			title.setTextSize(16);
			title.setSingleLine();
			title.setEllipsize(TextUtils.TruncateAt.END);
			TextView desc = new TextView(context);
			desc.setTextSize(13);
			texts.addView(title);
			texts.addView(desc);
			row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		final CheckBox check = (CheckBox) row.getChildAt(0);
		LinearLayout texts = (LinearLayout) row.getChildAt(1);
		TextView title = (TextView) texts.getChildAt(0);
		TextView desc = (TextView) texts.getChildAt(1);

		final CloudObjItem item = (CloudObjItem) getItem(position);
		item.refreshDescription();
		String label = item.name != null ? item.name : item.path;
		UiHelper.setTextIfChanged(title, label);
		String second = item.description;
		if (item.size > 0)
			second = Formatter.formatFileSize(context, item.size) + "  " + second;
		UiHelper.setTextIfChanged(desc, second);
		check.setChecked(item.checked);
		final View rowView = row;
		check.setOnClickListener(v -> {
			if (listener != null)
				listener.onItemAction(ItemAdapter3.this, position, rowView, item, null);
			else
				item.checked = check.isChecked();
		});
		return row;
	}
}
