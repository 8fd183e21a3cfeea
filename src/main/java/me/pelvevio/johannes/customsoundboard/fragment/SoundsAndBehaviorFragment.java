/*
 * Shows the sounds-and-behavior settings, holding an orientation-lock list and a
 * volume-control-stream list. Each list starts with the summary of its stored entry, and its
 * change listener sets the summary to the newly chosen entry's label and accepts the change.
 */
package me.pelvevio.johannes.customsoundboard.fragment;

import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import me.pelvevio.johannes.customsoundboard.R;
import me.pelvevio.johannes.customsoundboard.activity.SettingsActivity;

public class SoundsAndBehaviorFragment extends PreferenceFragmentCompat implements FragmentActionBarTitle
{

    private SettingsActivity settingsActivity;

    /**
     * The list is passed in because the lambda captures it; an unknown value gives index -1 and
     * keeps the old summary, and returning true lets the preference store the value.
     */
    private static boolean onOrientationLockChanged(ListPreference orientationLock, Preference pref, Object newValue)
    {
        int idx = orientationLock.findIndexOfValue((String) newValue);

        if (idx >= 0)
            orientationLock.setSummary(orientationLock.getEntries()[idx].toString());

        return true;
    }

    /**
     * Works like onOrientationLockChanged, for the volume control stream list.
     */
    private static boolean onVolumeControlStreamChanged(ListPreference volumeControlStream, Preference pref, Object newValue)
    {
        int idx = volumeControlStream.findIndexOfValue((String) newValue);

        if (idx >= 0)
            volumeControlStream.setSummary(volumeControlStream.getEntries()[idx].toString());

        return true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        addPreferencesFromResource(R.xml.preferences_sounds_and_behavior);
        settingsActivity = (SettingsActivity) getActivity();

        ListPreference orientationLock = findPreference(getString(R.string.pref_soundboard_orientation_lock));
        // The summary is set by hand, not by a summary provider, so the listeners below must
        // update it on every change.
        orientationLock.setSummary(orientationLock.getEntry());
        orientationLock.setOnPreferenceChangeListener((preference, newValue) -> onOrientationLockChanged(orientationLock, preference, newValue));

        ListPreference volumeControlStream = findPreference(getString(R.string.pref_volume_control_stream));
        volumeControlStream.setSummary(volumeControlStream.getEntry());
        volumeControlStream.setOnPreferenceChangeListener((preference, newValue) -> onVolumeControlStreamChanged(volumeControlStream, preference, newValue));
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.pref_sounds_and_behavior_title);
    }
}
