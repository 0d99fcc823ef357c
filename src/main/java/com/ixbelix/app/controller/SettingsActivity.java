/*
 * Shows the game settings as the framework's preference screen. The check boxes store their
 * values in the default SharedPreferences, where GameActivity reads setting_game_expert_mode and
 * BoardView reads setting_game_sounds.
 */
package com.ixbelix.app.controller;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ixbelix.app.R;

public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

}
