package com.beltalio.mymeasures;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: line width, shadow, flipped text and lens, kept in the default
 * preferences where the editor reads them.
 */
public class Preferences extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Deprecated in PreferenceActivity, hence the suppressed warning; all entries on this
        // screen come from this XML resource.
        addPreferencesFromResource(R.xml.preferences);
    }
}
