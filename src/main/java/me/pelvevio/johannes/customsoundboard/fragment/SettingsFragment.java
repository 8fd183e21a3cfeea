/*
 * Shows the root settings screen and fills in the summary of its upcoming-features entry. When
 * that entry is enabled, onViewCreated takes the UpcomingFeatures object from SettingsActivity,
 * registers updateUpcomingFeaturesPreference as its listener and starts a refresh, showing a
 * loading text meanwhile. The listener then turns the result into a summary text built from a
 * version status or from up to two feature names and a remaining count, and enables or disables
 * the entry.
 */
package me.pelvevio.johannes.customsoundboard.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import me.pelvevio.johannes.customsoundboard.R;
import me.pelvevio.johannes.customsoundboard.activity.SettingsActivity;

import app.features.UpcomingFeatures;
import app.util.StringUtils;

public class SettingsFragment extends PreferenceFragmentCompat implements FragmentActionBarTitle
{

    private Preference upcomingFeaturesPreference;
    private UpcomingFeatures upcomingFeatures;
    private SettingsActivity settingsActivity;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        addPreferencesFromResource(R.xml.preferences_root);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);
        // The activity and preference are looked up here, after the view exists, rather than in
        // onCreatePreferences.
        settingsActivity = (SettingsActivity) getActivity();
        upcomingFeaturesPreference = findPreference(getString(R.string.pref_upcoming_features));

        // Either may be null. The refresh starts only when upcomingFeaturesPreference.isEnabled() is true.
        if (settingsActivity != null && upcomingFeaturesPreference != null)
        {
            if (upcomingFeaturesPreference.isEnabled())
            {
                upcomingFeatures = settingsActivity.getUpcomingFeatures();
                upcomingFeatures.setListener(this::updateUpcomingFeaturesPreference);
                // The second argument is true only on a first creation and false when the fragment
                // is restored from saved state.
                upcomingFeatures.startRefreshThread(settingsActivity, savedInstanceState == null);
                upcomingFeaturesPreference.setSummary(R.string.pref_upcoming_features_loading);
            }
        }
    }

    /**
     * Receives the refresh result. A failed refresh, or isAdded() returning false, shows the download
     * error and disables the preference.
     */
    private void updateUpcomingFeaturesPreference(boolean successful)
    {
        // Becomes the enabled state of the entry: true when a new version or at least one feature
        // is shown, false when there are no upcoming features.
        boolean close = false;
        String text;

        // The result is only used while the fragment is attached, since getString needs a context;
        // otherwise the error branch runs.
        if (successful && isAdded())
        {
            switch (upcomingFeatures.getVersionStatus())
            {
                case AVAILABLE:
                    text = getString(R.string.pref_upcoming_features_new_version);
                    close = true;
                    break;
                case BETA_AVAILABLE:
                    text = getString(R.string.pref_upcoming_features_new_version_beta);
                    close = true;
                    break;
                default:
                    if (upcomingFeatures.getFeatures().isEmpty())
                        text = getString(R.string.pref_upcoming_features_no_upcoming_features);
                    else
                    {
                        int featureCount = upcomingFeatures.getFeatures().size();
                        // At most two feature names are shown; e.g. 5 features give maxFeatures 2
                        // and moreFeatures 3, and the many-more text is chosen.
                        int maxFeatures = Math.min(2, featureCount);
                        int moreFeatures = featureCount - maxFeatures;
                        String[] featureNames = new String[maxFeatures];

                        for (int i = 0; i < maxFeatures; i++)
                            featureNames[i] = upcomingFeatures.getFeatures().get(i).getName();

                        switch (featureCount)
                        {
                            case 1 -> text = getString(R.string.pref_upcoming_features_description_one);
                            case 2 -> text = getString(R.string.pref_upcoming_features_description_two);
                            case 3 -> text = getString(R.string.pref_upcoming_features_description_one_more);
                            default -> text = getString(R.string.pref_upcoming_features_description_many_more);
                        }

                        int placeholderCount = StringUtils.countOccurrences(text, "*c*");

                        //The first placeholders take feature names, any further one the number of remaining features
                        for (int i = 0; i < placeholderCount; i++)
                        {
                            if (i >= maxFeatures)
                                text = text.replace("*c*", Integer.toString(moreFeatures));
                            else
                                text = StringUtils.replaceFirstOccurrence(text, "*c*", featureNames[i]);
                        }

                        close = true;
                    }

                    break;
            }

            upcomingFeaturesPreference.setSummary(text);
            upcomingFeaturesPreference.setEnabled(close);
        }
        else
        {
            upcomingFeaturesPreference.setSummary(R.string.pref_upcoming_features_error_while_downloading);
            upcomingFeaturesPreference.setEnabled(false);
        }
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.title_activity_settings);
    }
}
