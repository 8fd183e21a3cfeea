/*
 * A preferences screen of about-related entries, each wired in onCreatePreferences to a click
 * handler. The handlers open an email composer, a license screen, an about dialog, a
 * diagnostics-file confirmation or a consent settings dialog. Every handler returns true, so the
 * click counts as handled. All handlers use settingsActivity, which is cast from the host activity
 * when preferences are created, so they assume a SettingsActivity host and an attached fragment.
 * The consent flow runs asynchronously and uses adSettingsLoading to ignore repeat taps until it
 * completes.
 */
package me.pelvevio.johannes.customsoundboard.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.dialog.AboutDialog;
import app.soundboard.storage.SoundFileCopier;

import pelsanex.PelsaNex;
import pelsanex.ConsentDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlinx.coroutines.Dispatchers;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlin.Unit;

import me.pelvevio.johannes.customsoundboard.R;
import me.pelvevio.johannes.customsoundboard.activity.LicenseActivity;
import me.pelvevio.johannes.customsoundboard.activity.SettingsActivity;

public class AboutFragment extends PreferenceFragmentCompat implements FragmentActionBarTitle {

    private SettingsActivity settingsActivity;
    /**
     * Set while a consent update is in flight so further taps on the ad settings entry return at
     * once; cleared in the continuation's resumeWith.
     */
    private boolean adSettingsLoading = false;

    private boolean onContactDeveloperClicked(Preference preference) {
        final String emailAddress = "contact@mail.example";

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Custom Soundboard");

        // ACTION_SENDTO with a bare mailto: URI narrows the handlers to email apps;
        // resolveActivity returns null when none is installed, and then a toast replaces
        // startActivity, which would otherwise throw ActivityNotFoundException.
        if (intent.resolveActivity(settingsActivity.getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(settingsActivity, R.string.pref_contact_developer_error_no_email_app, Toast.LENGTH_SHORT).show();
        }

        return true;
    }

    private void onCreateDiagnosticsConfirmed(DialogInterface dialogInterface, int which) {
        // logging the analytics event
        final Bundle bundle = new Bundle();
        // Logged with an empty bundle as soon as the user confirms, before the file location is
        // chosen, so the event is recorded even if no file is written.
        FirebaseAnalytics.getInstance(settingsActivity).logEvent("create_diagnostics_file", bundle);

        // choosing location
        SoundFileCopier.launchCreateDocument(settingsActivity, 1348, "text/plain", "diagnostics.txt");
    }

    /**
     * Nothing is written here; only the positive button leads on to onCreateDiagnosticsConfirmed,
     * and setCancelable(false) means the dialog closes only through one of its two buttons.
     */
    private boolean onCreateDiagnosticsClicked(Preference preference) {
        // showing confirmation dialog
        new MaterialAlertDialogBuilder(settingsActivity)
                .setMessage(R.string.diagnostics_file_dialog_info)
                .setPositiveButton(R.string.diagnostics_file_dialog_create, this::onCreateDiagnosticsConfirmed)
                .setNegativeButton(R.string.diagnostics_file_dialog_cancel, null)
                .setCancelable(false)
                .show();

        return true;
    }

    private boolean onOpenSourceLicensesClicked(Preference preference) {
        final Intent intent = new Intent(getActivity(), LicenseActivity.class);
        startActivity(intent);

        return true;
    }

    private boolean onChangeAdSettingsClicked(Preference preference) {
        // return, if the ad settings are already loading
        if(adSettingsLoading) {
            return true;
        }

        // load and show the ad settings
        adSettingsLoading = true;
        final PelsaNex consent = new PelsaNex(settingsActivity);
        // getContext returns the IO dispatcher, so resumeWith can be called off the main thread;
        // that is why the dialog is posted with runOnUiThread. The result object is not inspected,
        // so the dialog appears whether or not the update succeeded.
        consent.updateConsentStatus(new Continuation<Unit>() {
            @Override
            public void resumeWith(Object result) {
                // make sure no crash occurs, if the settings activity is closed
                if (!settingsActivity.isFinishing()) {
                    // Skipped when the activity is finishing, because showing a dialog on a
                    // finishing activity can crash.
                    settingsActivity.runOnUiThread(() -> showConsentDialog(consent));
                }

                // Cleared on every outcome, including a finishing activity, so a later tap can
                // start a new update.
                adSettingsLoading = false;
            }

            private void showConsentDialog(PelsaNex consent) {
                new ConsentDialog(settingsActivity, consent).show();
            }

            @Override
            public CoroutineContext getContext() {
                return Dispatchers.getIO();
            }
        });

        return true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences_about);
        // Cast before any click handler can run; a host activity other than SettingsActivity
        // throws ClassCastException here.
        settingsActivity = (SettingsActivity) getActivity();
        // findPreference returns null for a key missing from preferences_about, so each of these
        // keys must exist in that XML or setting its listener throws.
        findPreference(getString(R.string.pref_create_diagnostics_file))
                .setOnPreferenceClickListener(this::onCreateDiagnosticsClicked);
        findPreference(getString(R.string.pref_open_source_licenses))
                .setOnPreferenceClickListener(this::onOpenSourceLicensesClicked);
        findPreference(getString(R.string.pref_change_ad_settings))
                .setOnPreferenceClickListener(this::onChangeAdSettingsClicked);
        findPreference(getString(R.string.pref_contact_developer))
                .setOnPreferenceClickListener(this::onContactDeveloperClicked);
        findPreference(getString(R.string.pref_about))
                .setOnPreferenceClickListener(this::onAboutClicked);
    }

    private boolean onAboutClicked(Preference preference) {
        new AboutDialog(settingsActivity).show();
        return true;
    }

    @Override
    public String getTitle() {
        return getString(R.string.pref_about_title);
    }

}
