/*
 * Fills a settings screen from the lockdown-mode preference XML and returns its title from a
 * string resource; everything else comes from SettingsFragment.
 */
package me.pelvevio.johannes.customsoundboard.fragment;

import android.os.Bundle;

import me.pelvevio.johannes.customsoundboard.R;

public class LockdownModeFragment extends SettingsFragment {

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // setting the preferences file
        addPreferencesFromResource(R.xml.preferences_lockdown_mode);
    }

    @Override
    public String getTitle() {
        return getString(R.string.pref_lockdown_mode_title);
    }

}
