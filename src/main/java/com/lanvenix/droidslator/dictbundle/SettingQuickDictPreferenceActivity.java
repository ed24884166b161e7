/*
 * Displays the quick-dictionary settings from R.xml.setting_quick_dict. Its bind and listener
 * hooks are empty, so all behaviour comes from the preference XML. On destroy it unregisters
 * itself from the default shared preferences.
 */
package com.lanvenix.droidslator.dictbundle;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingQuickDictPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * The log tag uses the same string as SettingPreferenceActivity's tag.
	 */
	protected static final String tag = "SettingPreferenceActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.setting_quick_dict);
		bindPreference();
		setPreferenceListener();
	}

	private void bindPreference() {

	}

	private void setPreferenceListener() {

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences arg0, String arg1) {

	}

	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

}
