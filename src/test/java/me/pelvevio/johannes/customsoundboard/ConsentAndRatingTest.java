package me.pelvevio.johannes.customsoundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Map;

import app.database.AdPersonalization;
import app.database.AppUtils;
import consentapi.ConsentApiServer;
import me.pelvevio.johannes.customsoundboard.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ConsentAndRatingTest {

    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private ConsentApiServer consentApi;

    @Before
    public void setUp() throws Exception {
        TestSupport.forgetFileProviderRoots();
    }

    @After
    public void stopServer() {
        if (consentApi != null) consentApi.stop();
    }

    private MainActivity startWithConsentApiIn(String country) throws Exception {
        consentApi = new ConsentApiServer(0, "stubs/consentapi/ad_providers.json", Map.of("127.0.0.1", country));
        preferences.edit().putString(string(R.string.pref_consent_api_url), consentApi.getBaseUrl()).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StartTest.startToMainActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void consentIsAskedInTheEeaAndTheAnswerChoosesTheAds() throws Exception {
        startWithConsentApiIn("de");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Google AdMob"));

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NON_PERSONALIZED", preferences.getString(string(R.string.pref_consent_status), null));
        assertEquals(AdPersonalization.NON_PERSONALIZED, AppUtils.getAdPersonalization(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void noConsentIsAskedOutsideTheEea() throws Exception {
        startWithConsentApiIn("us");

        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals("NOT_REQUIRED", preferences.getString(string(R.string.pref_consent_status), null));
        assertEquals(AdPersonalization.PERSONALIZED, AppUtils.getAdPersonalization(RuntimeEnvironment.getApplication()));
    }

    private static ShadowTelephonyManager phone() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
    }

    @Test
    public void consentIsAskedWhenNoCountryIsKnown() throws Exception {
        // Android gives "" for a missing SIM or network, and the country lookup fails
        phone().setSimCountryIso("");
        phone().setNetworkCountryIso("");
        consentApi = new ConsentApiServer(0, "stubs/consentapi/ad_providers.json", Map.of());
        preferences.edit().putString(string(R.string.pref_consent_api_url), consentApi.getBaseUrl()).commit();
        consentApi.stop();
        StartTest.startToMainActivity();
        assertEquals("REQUIRED", preferences.getString(string(R.string.pref_consent_status), null));
    }

    @Test
    public void aFailedHashRequestKeepsTheAnswer() throws Exception {
        phone().setSimCountryIso("de");
        startWithConsentApiIn("de");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String hash = preferences.getString(string(R.string.pref_ad_providers_hash), null);
        consentApi.stop();

        StartTest.startToMainActivity();
        assertEquals(hash, preferences.getString(string(R.string.pref_ad_providers_hash), null));
        startWithConsentApiIn("de");
        assertEquals("NON_PERSONALIZED", preferences.getString(string(R.string.pref_consent_status), null));
    }

    private AlertDialog rateDialogAtLaunch(int launch) throws Exception {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        preferences.edit().putInt(string(R.string.pref_launch_count), launch - 1).commit();
        startWithConsentApiIn("us");
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    @Test
    public void ratePromptWaitsForTheFifteenthLaunch() throws Exception {
        assertEquals(null, rateDialogAtLaunch(14));
    }

    @Test
    public void ratePromptRemindsLaterOrStops() throws Exception {
        AlertDialog dialog = rateDialogAtLaunch(15);
        assertEquals(string(R.string.dialog_rate_title), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preferences.getLong(string(R.string.pref_next_rate_dialog_time), 0) > System.currentTimeMillis() + 27L * 24 * 3600 * 1000);
        assertTrue(preferences.getBoolean(string(R.string.pref_allowed_to_show_rate_dialog), true));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(preferences.getBoolean(string(R.string.pref_allowed_to_show_rate_dialog), true));
    }
}
