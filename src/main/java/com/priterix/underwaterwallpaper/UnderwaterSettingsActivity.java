package com.priterix.underwaterwallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper picker's settings screen: xml/settings stored in the renderer's shared preferences,
 * so a running renderer hears each change.
 */
public class UnderwaterSettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(UnderwaterSceneRenderer.SHARED_PREFERENCES_NAME);
		addPreferencesFromResource(R.xml.settings);
	}
}
