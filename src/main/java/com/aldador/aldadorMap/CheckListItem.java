/*
 * Keeps a list of choices, the index of the selected one and the TextView that shows it, and
 * drives a SingleCheckActivity pick. A caller sets iRequestCode to a nonzero value, adds items and
 * a title, and calls showSingleCheckActivity. It then passes the result bundle to
 * handleActivityResult, which stores the new index and refreshes text_view.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CheckListItem {
	public CheckListItem() {

	}

	public void addItem(String item) {
		mItems.add(item);
	}

	/**
	 * Returns false for any other request code, so a screen can offer one result to each of its
	 * items in turn. A bundle without the "nSelect" key reads as index 0.
	 */
	public boolean handleActivityResult(Bundle bs, int requestCode) {
		if (requestCode != iRequestCode) return false;
		
		if (bs == null) throw new RuntimeException("CheckListItem doCheckActivityResult bundle is null");
		
		iSelected = bs.getInt("nSelect");
		refreshText();
		return true;
	}

	public int getSelected() {
		return iSelected;
	}

	public String getSelectedText() {
		int cnt = mItems.size();
		// For example, with three items and iSelected 3 this gives null, and refreshText then
		// leaves the old text in place.
		if (iSelected < 0 || iSelected >= cnt) return null;
		return mItems.get(iSelected);
	}

	public void refreshText() {
		if (null == text_view) return;
		
		String text = getSelectedText();
		if (null == text) return;
		
		UiHelper.setTextIfChanged(text_view, text);
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void showSingleCheckActivity(Activity activity) {
		if (iRequestCode == 0) throw new RuntimeException("CheckListItem showSingleCheckActivity iRequestCode is zero");
		if (null == mTitle || mItems.isEmpty()) return;
		
		SingleCheckActivity.launch(activity, iRequestCode,
				mTitle, mItems, iSelected, 0);
	}
	
	private String mTitle = "";
	private int iSelected = 0;
	private final ArrayList<String> mItems = new ArrayList<>();
	
	private final ArrayList<Object> mExtras = new ArrayList<>();
	
	public int iRequestCode = 0;
	
	public LinearLayout layout = null;
	public TextView text_view = null;
	public int iTag = 0;
	public long l_tag = 0;
	public Object objTag = null;
	
}
