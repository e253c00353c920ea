/*
 * Refreshes the activity's suggestion list as the search text changes. Each edit clears the shared
 * list and shows it. Text that parses as a coordinate gets no suggestions; other text is queried
 * on a worker thread. Empty text hides the list on the main thread.
 */
package com.aldador.aldadorMap;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.aldador.aldadorLib.ThreadUtil;

class SearchTextWatcher implements TextWatcher {
	final SearchPosiActivity searchActivity;

	SearchTextWatcher(SearchPosiActivity activity) {
		this.searchActivity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		final String query = editable.toString().trim();
		// requestSuggestions only appends, so this clear keeps old and new results from mixing.
		searchActivity.suggestItems.clear();
		if (!UiHelper.isVisible(searchActivity.suggestListView)) {
			UiHelper.setVisibilityIfChanged(searchActivity.suggestListView, View.VISIBLE);
		}
		if (!query.isEmpty()) {
			if (JNIOmShare.IsLatlngNumber(DataUtils.utf8Bytes(query))) {
				return;
			}
			ThreadUtil.runOnThread(() -> {
				AppUtils.pendingActionCode = 1;
				searchActivity.requestSuggestions(query.trim());
			});
			return;
		}
		ThreadUtil.runOnMain(() -> {
			UiHelper.setVisibilityIfChanged(searchActivity.suggestListView, View.GONE);
		});
	}
}
