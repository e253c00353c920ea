/*
 * Shows a preference screen inflated from a resource and titles its system category with
 * translated text.
 */
package com.aldador.aldadorMap;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.aldador.aldadorLib.LangUtil;

public class SystemSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	PreferenceCategory categorySystem;
	
	void updateTitle()
	{
		categorySystem.setTitle(LangUtil.translate("系统设置"));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(ResourceIds.stringResId);
		// Must follow addPreferencesFromResource; before that the key is not found and updateTitle
		// would be given a null category.
		categorySystem = (PreferenceCategory)findPreference("preferenceCategory_systemSetting");
		updateTitle();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}
}
