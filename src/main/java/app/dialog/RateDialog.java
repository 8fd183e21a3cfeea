/*
 * Offers a three-button rating prompt and remembers the answer in the default shared preferences.
 * showIfEligible shows it only after enough launches, while the allowed flag is still set, once
 * the reminder time has passed, and when the store package is installed. Rate now starts the
 * in-app review request and falls back to the store page if the request fails. Both Rate now and
 * No thanks clear the flag so that showIfEligible stops showing the prompt, while Remind me later
 * only pushes the next show time a month ahead. Every choice and each display is logged to
 * analytics.
 */
package app.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import me.pelvevio.johannes.customsoundboard.R;

import com.google.android.play.core.review.ReviewManager;

import com.google.android.gms.tasks.Task;

import app.database.AppUtils;

public class RateDialog {

    private Activity activity;
    private SharedPreferences prefs;
    /**
     * One editor is reused by all the button handlers; apply writes asynchronously.
     */
    private SharedPreferences.Editor prefsEditor;

    private AlertDialog dialog;

    public RateDialog(Activity activity) {
        this.activity = activity;

        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        this.prefsEditor = prefs.edit();

        this.dialog = new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.dialog_rate_title)
                .setMessage(activity.getString(R.string.dialog_rate_message))
                .setCancelable(false)
                .create();

        dialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                activity.getString(R.string.dialog_rate_rate_now),
                (dialog, which) -> onRateNowClicked(activity, dialog, which)
        );
        dialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                activity.getString(R.string.dialog_rate_no_thanks),
                (dialog, which) -> onNoThanksClicked(activity, dialog, which)
        );
        dialog.setButton(
                DialogInterface.BUTTON_NEUTRAL,
                activity.getString(R.string.dialog_rate_remind_me_later),
                (dialog, which) -> onRemindLaterClicked(activity, dialog, which)
        );
    }

    /**
     * reviewInfo and complete are the same finished task. On success its result feeds
     * launchReviewFlow, whose own outcome is not checked; on failure the store page is opened
     * instead.
     */
    private void onReviewInfoReady(ReviewManager manager, Activity activity, Task reviewInfo, Task complete) {
        if (complete.isSuccessful()) {
            manager.launchReviewFlow(activity, (ReviewInfo) reviewInfo.getResult());
        } else {
            openPlayStore();
        }
    }

    private void onRateNowClicked(Activity activity, DialogInterface dialog, int which) {
        FirebaseAnalytics.getInstance(activity).logEvent("rate_now", new Bundle());

        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task reviewInfo = manager.requestReviewFlow();

        reviewInfo.addOnCompleteListener(task -> onReviewInfoReady(manager, activity, reviewInfo, task));

        // The flag is cleared right away, whatever the review request later returns.
        prefsEditor.putBoolean(activity.getString(R.string.pref_allowed_to_show_rate_dialog), false);
        prefsEditor.apply();
    }

    private void onNoThanksClicked(Activity activity, DialogInterface dialog, int which) {
        FirebaseAnalytics.getInstance(activity).logEvent("dont_rate", new Bundle());

        prefsEditor.putBoolean(activity.getString(R.string.pref_allowed_to_show_rate_dialog), false);
        prefsEditor.apply();
    }

    private void onRemindLaterClicked(Activity activity, DialogInterface dialog, int which) {
        FirebaseAnalytics.getInstance(activity).logEvent("rate_later", new Bundle());

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 1); // remind in a month
        // Stored as epoch milliseconds, which showIfEligible compares against the current time.
        prefsEditor.putLong(activity.getString(R.string.pref_next_rate_dialog_time), calendar.getTimeInMillis());
        prefsEditor.apply();
    }

    private void openPlayStore() {
        try {
            // If no app can handle the link, the exception is swallowed and nothing happens.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * The checks run in order, and the first one that fails returns silently. With 20 launches,
     * the flag unset and no reminder stored, the time check compares against the default 0 and
     * passes, so only the store check remains.
     */
    public void showIfEligible() {
        // only show dialog once the app has been launched at least 15 times
        if (prefs.getInt(activity.getString(R.string.pref_launch_count), 0) < 15)
            return;

        // only show dialog is rating hasn't been denied yet
        if (!prefs.getBoolean(activity.getString(R.string.pref_allowed_to_show_rate_dialog), true))
            return;

        // do not show when user decided to not rate yet
        if (Calendar.getInstance().getTimeInMillis() <= prefs.getLong(activity.getString(R.string.pref_next_rate_dialog_time), 0))
            return;

        // don't do anything when google play store is not available
        if (!AppUtils.isPackageInstalled("com.android.vending", activity))
            return;

        FirebaseAnalytics.getInstance(activity).logEvent("show_rate_dialog", new Bundle());
        dialog.show();
    }

}
