/*
 * Tests the settings screen and the screens it opens, through the real preference fragments. setUp
 * builds a fresh SettingsActivity after resetting file provider roots, applying the manifest's
 * locale settings and forgetting earlier activities. The helpers always go through the fragment
 * now in prefFragmentContainer, since opening a sub-screen swaps it, and through the activity
 * field, which is reassigned when a test rebuilds or recreates the screen. Features that fetch
 * data are pointed by a preference at a local server, and waitUntil polls until the background
 * work shows its result.
 */
package me.pelvevio.johannes.customsoundboard;

import static me.pelvevio.johannes.customsoundboard.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreferenceCompat;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.soundboard.storage.SoundFileCopier;
import consentapi.ConsentApiServer;
import me.pelvevio.johannes.customsoundboard.activity.LicenseActivity;
import me.pelvevio.johannes.customsoundboard.activity.MainActivity;
import me.pelvevio.johannes.customsoundboard.activity.StorageManagementActivity;
import me.pelvevio.johannes.customsoundboard.activity.UpcomingFeaturesActivity;
import me.pelvevio.johannes.customsoundboard.preference.UpcomingFeaturesPreference;
import me.pelvevio.johannes.customsoundboard.preference.StorageChartPreference;
import me.pelvevio.johannes.customsoundboard.view.StorageChartView;
import me.pelvevio.johannes.customsoundboard.activity.SettingsActivity;
import me.pelvevio.johannes.customsoundboard.activity.SoundboardActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The default shared preferences, which the tests write before building screens and read after
     * clicking switches.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Reassigned by tests that rebuild or recreate the screen; helpers read the current activity
     * field, never a saved copy.
     */
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.forgetFileProviderRoots();
        TestSupport.applyManifestLocaleConfig();
        TestSupport.forgetEarlierActivities();
        // setup takes the activity through create, start and resume; idling the main looper
        // afterwards lets the first fragment be attached.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PreferenceFragmentCompat current() {
        // Looked up on each call, because opening a sub-screen puts a new fragment in the
        // container.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.prefFragmentContainer);
    }

    /**
     * T is inferred from the variable the result is assigned to, so a wrong preference type fails
     * with a ClassCastException at that assignment.
     */
    private <T extends Preference> T preference(int key) {
        return current().findPreference(activity.getString(key));
    }

    /**
     * Takes the raw preference key, not a resource id; idling after the click lets the new
     * screen's fragment be attached before the next lookup.
     */
    private void openScreen(String key) {
        current().findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /** What a list's dialog does with the entry the user taps. */
    private static void choose(ListPreference list, String value) {
        // As in the real dialog, the value is set only when the change listener accepts it, so a
        // refusing listener leaves the old value and summary.
        if (list.callChangeListener(value)) list.setValue(value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int surfaceColor(Activity activity) {
        TypedValue value = new TypedValue();
        // Passing true resolves theme references, so value.data holds the final colour and not a
        // reference to another attribute.
        activity.getTheme().resolveAttribute(R.attr.colorSurface, value, true);
        return value.data;
    }

    @After
    public void followTheSystemTheme() {
        // AppCompat keeps the night mode in a static field, which outlives the test
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void themeTakesEffectHereAndOnTheOtherScreens() throws Exception {
        // starts dark, so that choosing black keeps AppCompat's night mode while the screen lives
        controller.pause().stop().destroy();
        // The dark theme is stored before the screen is rebuilt, so the new activity starts in
        // night mode.
        preferences.edit().putString(activity.getString(R.string.pref_theme), activity.getString(R.string.pref_theme_dark_value)).commit();
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Dark but not black: the surface colour must differ from black before the black theme is
        // chosen.
        assertTrue(surfaceColor(activity) != Color.BLACK);

        openScreen("look_and_feel");
        ListPreference theme = preference(R.string.pref_theme);
        choose(theme, activity.getString(R.string.pref_theme_black_value));
        assertEquals("Black", theme.getSummary().toString());
        // Read through the controller's current activity after the choice has been applied.
        assertEquals(Color.BLACK, surfaceColor(controller.get()));
        controller.pause().stop().destroy();

        // A main screen built after settings have closed must also use the black surface, showing
        // the choice is stored and not kept only in this screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Color.BLACK, surfaceColor(main.get()));
        main.pause().stop().destroy();
    }

    @Test
    public void dynamicColoursAndLanguage() throws Exception {
        openScreen("look_and_feel");
        SwitchPreferenceCompat dynamicColors = preference(R.string.pref_apply_dynamic_colors);
        // The switch starts on, so its summary is the on text; one click turns it off and shows
        // the restart hint in a snackbar.
        assertEquals(activity.getString(R.string.pref_apply_dynamic_colors_description_on), dynamicColors.getSummary().toString());
        dynamicColors.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.pref_apply_dynamic_colors_description_off), dynamicColors.getSummary().toString());
        assertEquals(activity.getString(R.string.pref_apply_dynamic_colors_restart_hint),
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());

        ListPreference language = preference(R.string.pref_language);
        // The system default must be the first entry; the rest are checked as a set, so their
        // order does not matter.
        assertEquals("default", language.getEntryValues()[0].toString());
        assertEquals(Set.of("default", "en", "de"), Stream.of(language.getEntryValues()).map(CharSequence::toString).collect(Collectors.toSet()));
    }

    /** Android recreates the screen in the app language it was given; under Robolectric the test applies it. */
    private void chooseLanguage(String tag) {
        choose(preference(R.string.pref_language), tag);
        // The choice must reach AppCompat's application locales with the exact tag.
        assertEquals(tag, AppCompatDelegate.getApplicationLocales().toLanguageTags());
        // The leading plus adds the language to the current qualifiers instead of replacing them
        // all.
        RuntimeEnvironment.setQualifiers("+" + tag);
        controller.recreate();
        // recreate makes a new activity instance, so the field must be taken again from the
        // controller.
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deutschShowsGermanTextsAndEnglishBringsThemBack() throws Exception {
        openScreen("look_and_feel");
        chooseLanguage("de");
        assertEquals("Aussehen", title());
        assertEquals("Systemstandard", ((ListPreference) preference(R.string.pref_language)).getEntries()[0].toString());
        assertEquals("Sprache", preference(R.string.pref_language).getTitle().toString());
        // Screens built after the language change must show German texts too, in the main screen,
        // its options menu, a board screen and the new-sound dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Erstellen", main.findViewById(R.id.addSoundboard).getContentDescription().toString());
        assertEquals("Von A bis Z sortieren", shadowOf(main).getOptionsMenu().findItem(R.id.sortSoundboardsAtoZ).getTitle().toString());
        SoundboardActivity soundboard = Robolectric.buildActivity(SoundboardActivity.class,
                new Intent(activity, SoundboardActivity.class).putExtras(Soundboard.toBundle(SoundboardScreenTest.storedBoard("Drums")))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wird abgespielt (0)", ((TextView) soundboard.findViewById(R.id.soundsPlaying)).getText().toString());
        soundboard.findViewById(R.id.addSound).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Erweiterte Optionen", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.advancedOptionsCheckBox)).getText().toString());

        // Choosing English must bring the texts back in this same screen.
        chooseLanguage("en");
        assertEquals("Look and feel", title());
        assertEquals("Language", preference(R.string.pref_language).getTitle().toString());
    }

    @Test
    public void soundsAndBehaviourListsShowTheirChoice() throws Exception {
        openScreen("sounds_and_behavior");
        ListPreference orientation = preference(R.string.pref_soundboard_orientation_lock);
        // The orientation entry takes the raw value landscape; the summary then shows the entry's
        // title.
        choose(orientation, "landscape");
        assertEquals("Landscape", orientation.getSummary().toString());
        ListPreference stream = preference(R.string.pref_volume_control_stream);
        choose(stream, activity.getString(R.string.pref_volume_control_stream_alarm_value));
        assertEquals("Alarm", stream.getSummary().toString());

        Soundboard board = SoundboardScreenTest.storedBoard("Drums");
        // A board screen opened afterwards must use both choices: the alarm stream for volume keys
        // and a locked landscape orientation.
        SoundboardActivity soundboard = Robolectric.buildActivity(SoundboardActivity.class,
                new Intent(activity, SoundboardActivity.class).putExtras(Soundboard.toBundle(board))).setup().get();
        assertEquals(AudioManager.STREAM_ALARM, soundboard.getVolumeControlStream());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, soundboard.getRequestedOrientation());
    }

    @Test
    public void lockdownSwitchesAreStoredAndTheStartWarns() throws Exception {
        openScreen("lockdown_mode");
        SwitchPreferenceCompat master = preference(R.string.pref_lockdown_mode_master);
        // The master switch starts off, so one click must store true.
        master.performClick();
        assertTrue(preferences.getBoolean(activity.getString(R.string.pref_lockdown_mode_master), false));
        SwitchPreferenceCompat search = preference(R.string.pref_lockdown_mode_disable_search);
        search.performClick();
        // The default passed is true, so only a stored false passes: the search switch starts on
        // and the click turns it off.
        assertEquals(false, preferences.getBoolean(activity.getString(R.string.pref_lockdown_mode_disable_search), true));

        StartTest.startToMainActivity();
        // With lockdown on, the start must show the lockdown warning toast.
        assertEquals(activity.getString(R.string.pref_lockdown_mode_warning), ShadowToast.getTextOfLatestToast());
    }

    private static void write(File file, int size) throws Exception {
        // Creates the parent directories first; the file holds the given number of zero bytes.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
    }

    @Test
    public void filesAndBackupsChartAndImports() throws Exception {
        // Reports external storage as mounted before the board's directories are used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Soundboard board = SoundboardScreenTest.storedBoard("Drums");
        SoundFileCopier copier = new SoundFileCopier(board, activity);
        // Two downloaded files of 300 bytes, one recording of 200 and one copy of 100: the chart
        // must show three parts with file counts 2, 1 and 1.
        write(new File(copier.getDownloadedDirectory(), "a"), 300);
        write(new File(copier.getDownloadedDirectory(), "b"), 300);
        write(new File(copier.getRecordedDirectory(), "recording_1.m4a"), 200);
        write(new File(copier.getInternalCopiesDirectory(), "c"), 100);

        openScreen("files_and_backups");
        StorageChartPreference chart = preference(R.string.pref_storage_overview);
        // The storage is counted after the screen opens, so the test polls until all three parts
        // are there.
        waitUntil("the storage is counted", () -> chart.getComponents() != null && chart.getComponents().size() == 3);
        List<String> names = chart.getComponents().stream().map(StorageChartView.StorageChartSegment::getName).collect(Collectors.toList());
        // Each name is the string resource with its *c* placeholder replaced by that part's file
        // count.
        assertEquals(List.of(
                activity.getString(R.string.pref_storage_overview_component_downloaded).replace("*c*", "2"),
                activity.getString(R.string.pref_storage_overview_component_recorded_sounds).replace("*c*", "1"),
                activity.getString(R.string.pref_storage_overview_component_copies).replace("*c*", "1")), names);
        // The downloaded part adds up its files: 300 + 300 = 600 bytes.
        assertEquals(600, chart.getComponents().get(0).getSize());

        chart.performClick();
        Intent management = shadowOf(activity).getNextStartedActivity();
        assertEquals(StorageManagementActivity.class.getName(), management.getComponent().getClassName());

        // Importing with files asks for a document with request code 1342.
        preference(R.string.pref_import_soundboard_with_files).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1342, request.requestCode);
        Uri zip = Uri.parse("content://documents/drums.zip");
        // The picker's answer is a zip URI; the screen must pass it on to SoundboardActivity as
        // the intent's data, typed as a zip.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(zip));
        Intent restore = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoundboardActivity.class.getName(), restore.getComponent().getClassName());
        assertEquals(zip, restore.getData());
        assertEquals("application/zip", restore.getType());

        preference(R.string.pref_import_soundboard).performClick();
        // The plain import asks with its own request code, 1341.
        assertEquals(1341, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void aboutScreen() throws Exception {
        openScreen("about");

        // The diagnostics entry first shows a dialog; confirming it asks for a target document
        // with request code 1348.
        preference(R.string.pref_create_diagnostics_file).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1348, request.requestCode);
        File diagnostics = new File(activity.getCacheDir(), "diagnostics.txt");
        // A file in the cache stands as the chosen document, given through its file provider URI
        // so the content resolver can write it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(SoundFileCopier.getFileUri(activity, diagnostics)));
        // The file is written after the result arrives, so the success toast is what the test
        // waits for.
        waitUntil("the diagnostics file is written", () -> activity.getString(R.string.pref_create_diagnostics_file_success).equals(ShadowToast.getTextOfLatestToast()));
        String text = new String(Files.readAllBytes(diagnostics.toPath()));
        // The text must carry the app's version code and the lockdown master switch, still off at
        // its default.
        assertTrue(text, text.contains("versionCode=44") && text.contains("lockdownModeMaster=false"));

        preference(R.string.pref_open_source_licenses).performClick();
        assertEquals(LicenseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        preference(R.string.pref_contact_developer).performClick();
        // With no app able to handle the mail intent, the first click can only show the toast.
        assertEquals(activity.getString(R.string.pref_contact_developer_error_no_email_app), ShadowToast.getTextOfLatestToast());
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // Registers a handler for the mailto SENDTO intent, so the second click can start it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(mail, TestSupport.resolveInfo("com.example.mail"));
        preference(R.string.pref_contact_developer).performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());

        preference(R.string.pref_about).performClick();
        // The about dialog must contain the version name view.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.versionName) != null);
    }

    @Test
    public void changeAdSettingsShowsTheConsentDialog() throws Exception {
        // Port 0 lets the server pick a free port; the map gives the loopback address a country
        // code for the server's answers.
        ConsentApiServer consentApi = new ConsentApiServer(0, "stubs/consentapi/ad_providers.json", java.util.Map.of("127.0.0.1", "de"));
        try {
            // The screen must use the local server, so its base URL is stored before the about
            // screen opens.
            preferences.edit().putString(activity.getString(R.string.pref_consent_api_url), consentApi.getBaseUrl()).commit();
            openScreen("about");
            preference(R.string.pref_change_ad_settings).performClick();
            // The dialog appears only after the server has answered, hence the polling.
            waitUntil("the consent dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Accepting the dialog must store the status FULL.
            assertEquals("FULL", preferences.getString(activity.getString(R.string.pref_consent_status), null));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            consentApi.stop();
        }
    }

    /**
     * Three features with priorities 2, 1 and 0; the expected summary names two of them and counts
     * the rest, giving Folders, Widgets and 1 more feature.
     */
    private static final String FEATURES_JSON = "{\"lastUpdate\":\"01-12-2026-10-30-00\",\"additionalInfo\":\"Thanks\","
            + "\"lowPriorityColor\":\"#00FF00\",\"mediumPriorityColor\":\"#FFFF00\",\"highPriorityColor\":\"#FF0000\","
            + "\"upcomingFeaturesUrl\":\"not a url\",\"newestVersion\":\"44\",\"newestVersionInBeta\":\"false\",\"features\":["
            + "{\"name\":\"Folders\",\"description\":\"Boards in folders\",\"done\":\"null\",\"priority\":2,\"progress\":40,\"userSuggestion\":true},"
            + "{\"name\":\"Widgets\",\"description\":\"A home screen widget\",\"done\":\"null\",\"priority\":1,\"progress\":10,\"userSuggestion\":false},"
            + "{\"name\":\"Cloud\",\"description\":\"Sync\",\"done\":\"null\",\"priority\":0,\"progress\":0,\"userSuggestion\":false}]}";

    private SettingsActivity settingsWithFeaturesAt(String url) {
        // The URL is stored before a new screen is built, so that screen is created with it
        // already set.
        preferences.edit().putString(activity.getString(R.string.pref_upcoming_features_url), url).commit();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void upcomingFeaturesAreFetchedAndListed() throws Exception {
        // Binds the loopback address on port 0, so the system picks a free port, read back from
        // server.getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/features.json", exchange -> {
            byte[] body = FEATURES_JSON.getBytes(StandardCharsets.UTF_8);
            // The length sent in the headers is the exact byte count of the UTF-8 body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            settingsWithFeaturesAt("http://127.0.0.1:" + server.getAddress().getPort() + "/features.json");
            Preference entry = preference(R.string.pref_upcoming_features);
            // The entry is filled in after the download, so the test waits until it is enabled and
            // names a feature.
            waitUntil("the summary", () -> entry.isEnabled() && entry.getSummary() != null && entry.getSummary().toString().contains("Folders"));
            assertEquals("Folders, Widgets and 1 more feature are coming soon.", entry.getSummary().toString());

            // The upcoming features entry is also the key of the screen it opens.
            openScreen(activity.getString(R.string.pref_upcoming_features));
            UpcomingFeaturesPreference features = preference(R.string.pref_upcoming_features);
            RecyclerView list = current().getListView();
            View view = TestSupport.itemView(list, 0);
            // The first row's nested list must begin with the Folders feature.
            assertEquals("Folders", ((TextView) ((ViewGroup) view.findViewById(R.id.upcomingFeaturesList)).getChildAt(0).findViewById(R.id.featureName)).getText().toString());
            features.performClick();
            Intent all = shadowOf(activity).getNextStartedActivity();
            assertEquals(UpcomingFeaturesActivity.class.getName(), all.getComponent().getClassName());
            UpcomingFeaturesActivity allFeatures = Robolectric.buildActivity(UpcomingFeaturesActivity.class, all).setup().get();
            // Three feature rows plus one row for the additional information make four items.
            assertEquals("the three features and the information", 4, ((RecyclerView) allFeatures.findViewById(R.id.featureList)).getAdapter().getItemCount());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aFailedFetchShowsItsError() throws Exception {
        // Points the fetch at a loopback port where this test starts no server, so the download
        // fails.
        settingsWithFeaturesAt("http://127.0.0.1:9/features.json");
        Preference entry = preference(R.string.pref_upcoming_features);
        waitUntil("the error", () -> activity.getString(R.string.pref_upcoming_features_error_while_downloading).equals(String.valueOf(entry.getSummary())));
        // After a failed download the entry shows the error and stays disabled.
        assertFalse(entry.isEnabled());
    }

    @Test
    public void navigateToEachScreenAndBack() throws Exception {
        assertEquals(activity.getString(R.string.title_activity_settings), title());
        // Each pair holds a screen's key and the name of the string resource for its title.
        String[][] screens = {{"sounds_and_behavior", "pref_sounds_and_behavior_title"}, {"look_and_feel", "pref_look_and_feel_title"},
                {"files_and_backups", "pref_files_and_backups_title"}, {"lockdown_mode", "pref_lockdown_mode_title"}, {"about", "pref_about_title"}};
        for (String[] screen : screens) {
            openScreen(screen[0]);
            // getIdentifier turns the resource name into its id at runtime, since the pairs hold
            // names, not ids.
            String expected = activity.getString(activity.getResources().getIdentifier(screen[1], "string", activity.getPackageName()));
            assertEquals(expected, title());
            // Going back must always return to the root screen and its settings title.
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.title_activity_settings), title());
        }
    }
}
