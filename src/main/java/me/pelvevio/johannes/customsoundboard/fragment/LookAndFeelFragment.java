/*
 * Builds the look-and-feel settings screen: a theme list, a dynamic-colors switch and a language
 * list whose choices come from the app's supported locales. Choosing a theme recreates the
 * settings activity right away, and choosing a language applies it through AppCompatDelegate. A
 * language change counter and the current locale tags are saved in the instance state and compared
 * on recreation, so that a restart hint can appear after a language change. Dynamic colors show a
 * one-time restart hint instead. The restart actions relaunch the app from the splash screen.
 */
package me.pelvevio.johannes.customsoundboard.fragment;

import android.app.LocaleConfig;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.Locale;

import me.pelvevio.johannes.customsoundboard.R;
import me.pelvevio.johannes.customsoundboard.activity.SettingsActivity;
import me.pelvevio.johannes.customsoundboard.activity.SplashScreenActivity;

import app.database.AppUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LookAndFeelFragment extends PreferenceFragmentCompat implements FragmentActionBarTitle
{

    /**
     * Counts language changes; it is raised in onLanguageChanged and when a restored instance
     * finds the locales changed, and onViewCreated shows the restart hint once it reaches 2.
     */
    private int languageChangeCount = 0;
    private SettingsActivity settingsActivity;
    /**
     * Limits the dynamic-colors hint to one per fragment instance; it is not written to the saved
     * state, so a recreated fragment starts at false again.
     */
    private boolean restartHintShown = false;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        addPreferencesFromResource(R.xml.preferences_look_and_feel);
        // The cast assumes this fragment is always hosted by SettingsActivity; relaunchApp and
        // LocaleConfig both use this reference.
        settingsActivity = (SettingsActivity) getActivity();

        ListPreference theme = findPreference(getString(R.string.pref_theme));
        // The theme summary is set by hand instead of by a summary provider, so onThemeChanged
        // must refresh it on each change.
        theme.setSummary(theme.getEntry());
        theme.setOnPreferenceChangeListener((preference, newValue) -> onThemeChanged(theme, preference, newValue));

        SwitchPreferenceCompat dynamicColors = findPreference(getString(R.string.pref_apply_dynamic_colors));
        if (dynamicColors != null)
            //noinspection DataFlowIssue
            dynamicColors.setSummaryProvider(this::dynamicColorsSummary);

        // Both keys are needed: prevLanguage is compared with the current locales, and the
        // restored count is raised by one if they differ, e.g. a saved count of 1 with different
        // tags becomes 2 and the hint shows.
        if (savedInstanceState != null && savedInstanceState.containsKey("prevLanguage") && savedInstanceState.containsKey("languageChangeCount"))
        {
            String prevLanguage = savedInstanceState.getString("prevLanguage");
            languageChangeCount = savedInstanceState.getInt("languageChangeCount");

            if (!AppCompatDelegate.getApplicationLocales().toLanguageTags().equals(prevLanguage))
                languageChangeCount++;
        }

        ListPreference language = findPreference(getString(R.string.pref_language));
        LocaleListCompat supportedLocales;

        // From API 33 the platform parses the locale config; older versions read the same XML
        // resource by hand below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            supportedLocales = LocaleListCompat.wrap(new LocaleConfig(settingsActivity).getSupportedLocales());
        else
        {
            XmlPullParser xmlParser = getResources().getXml(R.xml.locales_config);
            String langs;

            try
            {
                int eventType = xmlParser.getEventType();
                StringBuilder langBuilder = new StringBuilder();

                while (eventType != XmlPullParser.END_DOCUMENT)
                {
                    // Takes the value of each start tag whose first attribute is "name", building
                    // e.g. "en,de,"; other tags are skipped.
                    if (eventType == XmlPullParser.START_TAG && xmlParser.getAttributeCount() > 0 && xmlParser.getAttributeName(0).equals("name"))
                    {
                        langBuilder.append(xmlParser.getAttributeValue(0)).append(",");
                    }

                    eventType = xmlParser.next();
                }

                langs = langBuilder.toString();
            }
            catch (IOException | XmlPullParserException e)
            {
                // On a parse error the list falls back to the device's default language code, and
                // any tags gathered before the error are dropped.
                langs = Locale.getDefault().getLanguage();
            }

            // Removes the trailing comma, turning "en,de," into "en,de" for forLanguageTags.
            if (langs.endsWith(","))
                langs = langs.substring(0, langs.length() - 1);

            supportedLocales = LocaleListCompat.forLanguageTags(langs);
        }

        // One extra slot holds the "default" entry at index 0, so supported locale i goes to index
        // i + 1.
        String[] entries = new String[supportedLocales.size() + 1];
        String[] entryValues = new String[supportedLocales.size() + 1];

        entries[0] = getString(R.string.pref_language_default);
        entryValues[0] = getString(R.string.pref_language_default_value);

        for (int i = 0; i < supportedLocales.size(); i++)
        {
            Locale locale = supportedLocales.get(i);
            if (locale != null)
            {
                //Capitalize language names
                String name = locale.getDisplayName(locale);
                entries[i + 1] = name.substring(0, 1).toUpperCase(locale) + name.substring(1);
                entryValues[i + 1] = locale.toLanguageTag();
            }
        }

        language.setEntries(entries);
        language.setEntryValues(entryValues);
        language.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
        // An empty application locale list means no app-specific language, i.e. the system
        // language is followed.
        LocaleListCompat appLocale = AppCompatDelegate.getApplicationLocales();

        if (appLocale.isEmpty())
            //No language selected, use the default entry, which is the first one
            language.setValueIndex(0);
        else
        {
            Locale appLocaleValue = appLocale.get(0);

            // Starts at 1 to skip the default entry; the first entry whose tag equals the app
            // locale's tag, or contains its language code in lower case, is selected, e.g. app
            // locale "de-AT" matches an entry "de". If none matches, the stored value is left as
            // it is.
            for (int i = 1; i < entryValues.length; i++)
            {
                String entryLangTag = entryValues[i];

                if (entryLangTag.equals(appLocaleValue.toLanguageTag()) || entryLangTag.toLowerCase().contains(appLocaleValue.getLanguage().toLowerCase()))
                {
                    language.setValueIndex(i);
                    break;
                }
            }
        }

        // Set after the entries and initial value so that setValueIndex above does not go through
        // onLanguageChanged.
        language.setOnPreferenceChangeListener((preference, newValue) -> onLanguageChanged(preference, newValue));
    }

    private boolean onThemeChanged(ListPreference theme, Preference pref, Object n)
    {
        // findIndexOfValue returns -1 for an unknown value, in which case the old summary is kept.
        int idx = theme.findIndexOfValue((String) n);

        if (idx >= 0)
            theme.setSummary(theme.getEntries()[idx].toString());

        // Recreating the settings activity applies the new theme; returning true lets the
        // preference store the new value.
        relaunchApp(false);
        return true;
    }

    /**
     * When pref.isEnabled() is false, the unavailable text is shown whatever the switch state.
     */
    private CharSequence dynamicColorsSummary(Preference pref)
    {
        if (!pref.isEnabled())
            return getString(R.string.pref_apply_dynamic_colors_description_unavailable);

        if (((SwitchPreferenceCompat) pref).isChecked())
            return getString(R.string.pref_apply_dynamic_colors_description_on);
        else
            return getString(R.string.pref_apply_dynamic_colors_description_off);
    }

    private boolean onLanguageChanged(Preference pref, Object newValue)
    {
        // The stored value is read before the preference saves newValue, so picking the current
        // language again returns false, rejects the change, and leaves locales and the counter
        // untouched.
        String prevValue = pref.getSharedPreferences().getString(pref.getKey(), null);

        if (prevValue != null && prevValue.equals(newValue))
            return false;

        // The default entry maps to an empty locale list, which hands the language back to the
        // system; any other value is a language tag.
        if (newValue.equals(getString(R.string.pref_language_default_value)))
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
        else
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags((String) newValue));

        languageChangeCount++;
        return true;
    }

    private boolean onDynamicColorsChanged(Preference pref, Object newValue)
    {
        if (restartHintShown)
            return true;

        // The indefinite snackbar stays until dismissed or its action is used; its action
        // relaunches the whole app.
        Snackbar dynamicColorsSnackbar = AppUtils.createSnackbarFromResource(requireView(), R.string.pref_apply_dynamic_colors_restart_hint, Snackbar.LENGTH_INDEFINITE);
        dynamicColorsSnackbar.setAction(R.string.pref_apply_dynamic_colors_restart_hint_action, this::onDynamicColorsRestartClicked);
        dynamicColorsSnackbar.show();
        restartHintShown = true;
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated instance can tell in onCreatePreferences whether the
        // application locales changed meanwhile.
        outState.putString("prevLanguage", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        outState.putInt("languageChangeCount", languageChangeCount);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The count reaches 2 only through a restored state, since a single instance raises it
        // once per accepted change before being recreated.
        if (languageChangeCount >= 2)
        {
            Snackbar languageChangedSnackbar = AppUtils.createSnackbarFromResource(view, R.string.pref_language_restart_hint, Snackbar.LENGTH_INDEFINITE);
            languageChangedSnackbar.setAction(R.string.pref_language_restart_hint_action, this::onLanguageRestartClicked);
            languageChangedSnackbar.show();
        }

        SwitchPreferenceCompat dynamicColors = findPreference(getString(R.string.pref_apply_dynamic_colors));
        if (dynamicColors != null)
        {
            // When the switch is disabled here no change listener is attached, and
            // dynamicColorsSummary returns the unavailable text.
            if (AppCompatDelegate.getDefaultNightMode() == 2 && getString(R.string.pref_theme_black_value).equals(AppUtils.getThemePreference(requireContext())))
                //Night mode with the black theme, disable the dynamic colors switch
                dynamicColors.setEnabled(false);
            else
                dynamicColors.setOnPreferenceChangeListener((preference, newValue) -> onDynamicColorsChanged(preference, newValue));
        }
    }

    /**
     * true starts SplashScreenActivity in a new task and finishes settings, restarting the app's
     * flow; false only recreates the settings activity, as used for theme changes.
     */
    private void relaunchApp(boolean restartActivity)
    {
        if (restartActivity)
        {
            Intent intent = new Intent(settingsActivity, SplashScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            settingsActivity.startActivity(intent);
            settingsActivity.finish();
        }
        else
            settingsActivity.recreate();
    }

    private void onLanguageRestartClicked(View v)
    {
        relaunchApp(true);
    }

    private void onDynamicColorsRestartClicked(View v)
    {
        relaunchApp(true);
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.pref_look_and_feel_title);
    }
}
