package com.aldador.aldadorMap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The custom toolbar colours (the main toolbar colour setting) of one panel: with the setting on,
 * the panel's texts take the text colour and its icons the icon colour. With it off the panel
 * keeps the colours its day or night theme gives it.
 */
public class ToolbarColor {
	final View root;

	public ToolbarColor(View root) {
		this.root = root;
	}

	public void applyColors(boolean custom, int textColor, int iconColor) {
		if (custom && root != null) {
			tint(root, textColor, iconColor);
		}
	}

	static void tint(View v, int textColor, int iconColor) {
		if (v instanceof TextView) {
			((TextView) v).setTextColor(textColor);
		} else if (v instanceof ImageView) {
			((ImageView) v).setColorFilter(iconColor);
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				tint(g.getChildAt(i), textColor, iconColor);
			}
		}
	}
}
