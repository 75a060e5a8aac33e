package com.solderex.colorwords.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.solderex.colorwords.R;
import com.solderex.colorwords.util.ViewUtils;

/**
 * Edits the settings that App reads from the default shared preferences: display_icons,
 * display_progress, font_size and app_font.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    /**
     * Returns to MainActivity with CLEAR_TOP, so its word lists are built again with the new
     * settings.
     */
    @Override
    public void onBackPressed() {
        ViewUtils.returnToMain(this);
    }
}
