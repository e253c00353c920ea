/*
 * Builds list rows for TreeNode items: each row is indented by the node's level and shows its
 * title on one ellipsized line. The tree icon is one of two bitmaps, chosen by whether the node
 * has children. Selected nodes show a check mark and the selected text color, and every color
 * switches with AppSettings.altColorStyle.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

class CheckItemAdapter extends ArrayAdapter {
	int resource = LayoutIds.checkTreeItem; 
	LayoutInflater inflater;
	public Bitmap checkedIcon;
	public Bitmap uncheckedIcon;
	List items;
	
	public CheckItemAdapter(Context context, List items, Bitmap checkedIcon,Bitmap uncheckedIcon ) {
		super(context, LayoutIds.checkTreeItem, items);
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.checkedIcon = checkedIcon;
		this.uncheckedIcon = uncheckedIcon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Marks a freshly inflated row, so the text appearance and check-box background are
		// applied only once; recycled rows already carry them.
		boolean bCreate=false;
		// Check if convertView is null and inflate the resource if needed
		if (convertView == null) {
			// Inflate the layout for each item
			convertView = inflater.inflate(resource, null);
			bCreate=true;
		}
		// No need to check for null here as convertView is guaranteed to be non-null
		View rowView = convertView;

		LinearLayout mainLayout = (LinearLayout) rowView.findViewById(ViewIds.linearLayoutItem);
		TextView textView = (TextView) rowView.findViewById(ViewIds.textViewItem);
		ImageView icon_tree = (ImageView) rowView.findViewById(ViewIds.imageViewTree);
		ImageView check_box = (ImageView) rowView.findViewById(ViewIds.imageViewCheck);

		textView.setSingleLine();
		textView.setMaxLines(1);
		textView.setEllipsize(TextUtils.TruncateAt.END);

		if(bCreate) {
			UiHelper.setTextAppearance(textView, getContext(), android.R.style.TextAppearance_Medium);
			check_box.setBackgroundResource(DrawableRes.checkBoxBackground);
		}

		TreeNode node = (TreeNode) items.get(position);
		int index = node.getLevel();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Each level adds 30 px of left margin, so a node at level 3 starts 90 px in; the row
		// height is then fixed at 25dp on the same params.
		params.setMargins(index *  30, 0, 0, 0); // 设置左边距
		mainLayout.setLayoutParams(params);
		ViewGroup.LayoutParams layoutParams = ((View) mainLayout).getLayoutParams();
		layoutParams.height = oFun.dp2px(getContext(), 25.0F);
		mainLayout.setLayoutParams(layoutParams);


		UiHelper.setTextIfChanged(textView, node.getTitle());

		// Background, text color and check visibility are set on every call because a recycled row
		// still holds the previous item's state.
		mainLayout.setBackgroundColor(Color.TRANSPARENT);

		int textColor = AppSettings.altColorStyle? DrawableRes.textColorAlt : DrawableRes.textColorNormal;

		// Unselected rows get INVISIBLE rather than GONE, which keeps the check box's space so
		// titles stay aligned across rows.
		int checkBoxVisibility = View.INVISIBLE;

		if (node.selected) {
			textColor = AppSettings.altColorStyle? DrawableRes.textColorSelectedAlt : DrawableRes.textColorSelected;
			checkBoxVisibility = View.VISIBLE;
		}

		// 设置图像
		icon_tree.setImageBitmap(node.hasChildren() ? checkedIcon : uncheckedIcon);

		// 设置文本颜色
		UiHelper.setTextColorFromRes(getContext(), textView, textColor);
		UiHelper.setVisibilityIfChanged(check_box, checkBoxVisibility);

		// 返回 rowView 或 convertView
		return rowView;
	}

}
