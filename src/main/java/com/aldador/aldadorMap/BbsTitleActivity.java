package com.aldador.aldadorMap;

import android.os.Bundle;

/**
 * Shows one forum board's thread titles: hosts BbsTitleListFragment, which reads the board from
 * this screen's "bbsTree" extra. Opened from ForumActivity and FragmenForumLeftLayout.
 */
public class BbsTitleActivity extends ImmersiveBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_title_activity);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.bbsTitleContent, new BbsTitleListFragment())
					.commit();
		}
	}
}
