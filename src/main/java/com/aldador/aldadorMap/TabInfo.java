package com.aldador.aldadorMap;

/**
 * What a tab page asks of the tab screen's title bar: the title, and the texts of the left and
 * right buttons. A null text leaves that part hidden or unchanged.
 */
class TabInfo {
	String titleText;
	String leftView;
	String rightText;

	TabInfo(String titleText, String leftView, String rightText) {
		this.titleText = titleText;
		this.leftView = leftView;
		this.rightText = rightText;
	}
}
