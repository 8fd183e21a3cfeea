package me.pelvevio.johannes.customsoundboard;

import static me.pelvevio.johannes.customsoundboard.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreferenceCompat;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import me.pelvevio.johannes.customsoundboard.activity.MainActivity;
import me.pelvevio.johannes.customsoundboard.activity.SettingsActivity;
import me.pelvevio.johannes.customsoundboard.activity.SoundboardActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.forgetFileProviderRoots();
        TestSupport.applyManifestLocaleConfig();
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PreferenceFragmentCompat current() {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.prefFragmentContainer);
    }

    private <T extends Preference> T preference(int key) {
        return current().findPreference(activity.getString(key));
    }

    private void openScreen(String key) {
        current().findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /** What a list's dialog does with the entry the user taps. */
    private static void choose(ListPreference list, String value) {
        if (list.callChangeListener(value)) list.setValue(value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int surfaceColor(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorSurface, value, true);
        return value.data;
    }

    @Test
    public void themeTakesEffectHereAndOnTheOtherScreens() throws Exception {
        openScreen("look_and_feel");
        ListPreference theme = preference(R.string.pref_theme);
        choose(theme, activity.getString(R.string.pref_theme_dark_value));
        assertEquals("Dark", theme.getSummary().toString());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        choose(theme, activity.getString(R.string.pref_theme_black_value));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Color.BLACK, surfaceColor(main));

        choose(theme, activity.getString(R.string.pref_theme_light_value));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void dynamicColoursAndLanguage() throws Exception {
        openScreen("look_and_feel");
        SwitchPreferenceCompat dynamicColors = preference(R.string.pref_apply_dynamic_colors);
        assertEquals(activity.getString(R.string.pref_apply_dynamic_colors_description_on), dynamicColors.getSummary().toString());
        dynamicColors.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.pref_apply_dynamic_colors_description_off), dynamicColors.getSummary().toString());
        assertEquals(activity.getString(R.string.pref_apply_dynamic_colors_restart_hint),
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());

        ListPreference language = preference(R.string.pref_language);
        assertEquals("default", language.getEntryValues()[0].toString());
        assertEquals(Set.of("default", "en", "de"), Stream.of(language.getEntryValues()).map(CharSequence::toString).collect(Collectors.toSet()));
        choose(language, "de");
        assertEquals("de", AppCompatDelegate.getApplicationLocales().toLanguageTags());
    }

    @Test
    public void soundsAndBehaviourListsShowTheirChoice() throws Exception {
        openScreen("sounds_and_behavior");
        ListPreference orientation = preference(R.string.pref_soundboard_orientation_lock);
        choose(orientation, "landscape");
        assertEquals("Landscape", orientation.getSummary().toString());
        ListPreference stream = preference(R.string.pref_volume_control_stream);
        choose(stream, activity.getString(R.string.pref_volume_control_stream_alarm_value));
        assertEquals("Alarm", stream.getSummary().toString());

        Soundboard board = SoundboardScreenTest.storedBoard("Drums");
        SoundboardActivity soundboard = Robolectric.buildActivity(SoundboardActivity.class,
                new Intent(activity, SoundboardActivity.class).putExtras(Soundboard.toBundle(board))).setup().get();
        assertEquals(AudioManager.STREAM_ALARM, soundboard.getVolumeControlStream());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, soundboard.getRequestedOrientation());
    }

    @Test
    public void lockdownSwitchesAreStoredAndTheStartWarns() throws Exception {
        openScreen("lockdown_mode");
        SwitchPreferenceCompat master = preference(R.string.pref_lockdown_mode_master);
        master.performClick();
        assertTrue(preferences.getBoolean(activity.getString(R.string.pref_lockdown_mode_master), false));
        SwitchPreferenceCompat search = preference(R.string.pref_lockdown_mode_disable_search);
        search.performClick();
        assertEquals(false, preferences.getBoolean(activity.getString(R.string.pref_lockdown_mode_disable_search), true));

        StartTest.startToMainActivity();
        assertEquals(activity.getString(R.string.pref_lockdown_mode_warning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigateToEachScreenAndBack() throws Exception {
        assertEquals(activity.getString(R.string.title_activity_settings), title());
        String[][] screens = {{"sounds_and_behavior", "pref_sounds_and_behavior_title"}, {"look_and_feel", "pref_look_and_feel_title"},
                {"files_and_backups", "pref_files_and_backups_title"}, {"lockdown_mode", "pref_lockdown_mode_title"}, {"about", "pref_about_title"}};
        for (String[] screen : screens) {
            openScreen(screen[0]);
            String expected = activity.getString(activity.getResources().getIdentifier(screen[1], "string", activity.getPackageName()));
            assertEquals(expected, title());
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.title_activity_settings), title());
        }
    }
}
