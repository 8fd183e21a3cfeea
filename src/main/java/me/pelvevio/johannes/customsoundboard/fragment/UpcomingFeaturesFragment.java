/*
 * Shows the upcoming-features settings screen, whose custom preference receives the
 * UpcomingFeatures object kept by SettingsActivity. Tapping that preference opens
 * UpcomingFeaturesActivity with the data copied into intent extras. The preferences are loaded in
 * onCreatePreferences, and the object and click listener are attached later in onActivityCreated,
 * once the preference can be found.
 */
package me.pelvevio.johannes.customsoundboard.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import me.pelvevio.johannes.customsoundboard.R;
import me.pelvevio.johannes.customsoundboard.activity.SettingsActivity;
import me.pelvevio.johannes.customsoundboard.activity.UpcomingFeaturesActivity;
import me.pelvevio.johannes.customsoundboard.preference.UpcomingFeaturesPreference;

import app.features.UpcomingFeatures;

public class UpcomingFeaturesFragment extends PreferenceFragmentCompat implements FragmentActionBarTitle
{

    private SettingsActivity settingsActivity;
    private UpcomingFeaturesPreference upcomingFeaturesPreference;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        settingsActivity = (SettingsActivity) getActivity();
        upcomingFeaturesPreference = findPreference(getString(R.string.pref_upcoming_features));

        // If the fragment is not hosted by SettingsActivity's instance or the preference is
        // missing, no data or click handling is attached.
        if (settingsActivity != null && upcomingFeaturesPreference != null)
        {
            UpcomingFeatures upcomingFeatures = settingsActivity.getUpcomingFeatures();
            upcomingFeaturesPreference.setUpcomingFeatures(upcomingFeatures);
            upcomingFeaturesPreference.setOnPreferenceClickListener(pref -> openUpcomingFeatures(upcomingFeatures, pref));
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        addPreferencesFromResource(R.xml.preferences_upcoming_features);
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.pref_upcoming_features_title);
    }

    /**
     * Reads the current data at click time, so a refresh completed after setup is reflected in the
     * extras; returning true marks the click as handled.
     */
    private boolean openUpcomingFeatures(UpcomingFeatures upcomingFeatures, Preference pref)
    {
        Intent upcomingFeaturesIntent = new Intent(getActivity(), UpcomingFeaturesActivity.class);
        // These extra keys must match the names UpcomingFeaturesActivity reads.
        upcomingFeaturesIntent.putExtra("lastUpdate", upcomingFeatures.getLastUpdated());
        upcomingFeaturesIntent.putExtra("additionalInfo", upcomingFeatures.getAdditionalInfo());
        upcomingFeaturesIntent.putExtra("features", upcomingFeatures.getFeatures());
        upcomingFeaturesIntent.putExtra("lowPriorityColor", upcomingFeatures.getLowPriorityColor());
        upcomingFeaturesIntent.putExtra("mediumPriorityColor", upcomingFeatures.getMediumPriorityColor());
        upcomingFeaturesIntent.putExtra("highPriorityColor", upcomingFeatures.getHighPriorityColor());
        startActivity(upcomingFeaturesIntent);
        return true;
    }
}
