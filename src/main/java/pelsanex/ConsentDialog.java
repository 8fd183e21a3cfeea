/*
 * Builds a message from a fixed intro plus each ad provider's name and privacy policy URL, then
 * shows a dialog whose two buttons each set and persist one consent status on the PelsaNex
 * instance.
 */
package pelsanex;

import android.app.Activity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import me.pelvevio.johannes.customsoundboard.R;

/**
 * Lists the ad providers and asks for personalised or non-personalised ads; the answer becomes
 * the saved consent status.
 */
public class ConsentDialog {

    private final Activity activity;
    private final PelsaNex pelsaNex;

    public ConsentDialog(Activity activity, PelsaNex pelsaNex) {
        this.activity = activity;
        this.pelsaNex = pelsaNex;
    }

    public void show() {
        StringBuilder message = new StringBuilder(activity.getString(R.string.consent_dialog_message));
        for (PelsaNex.AdProvider provider : pelsaNex.getAdProviders()) {
            // Each provider adds a blank line, then its name, then its URL on the line below.
            message.append("\n\n").append(provider.getName()).append("\n").append(provider.getPrivacyPolicyUrlString());
        }
        // Not cancellable, so back presses and outside taps cannot close it; only the two buttons
        // do, and each one records an answer.
        new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.consent_dialog_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.consent_dialog_personalized, (dialog, which) -> save(PelsaNex.ConsentStatus.FULL))
                .setNegativeButton(R.string.consent_dialog_non_personalized, (dialog, which) -> save(PelsaNex.ConsentStatus.NON_PERSONALIZED))
                .show();
    }

    /**
     * The status is set before the save, so the save writes the value just chosen.
     */
    private void save(PelsaNex.ConsentStatus status) {
        pelsaNex.setConsentStatus(status);
        pelsaNex.saveConsentStatus();
    }
}
