/*
 * Delegates to AppSettings, so the dialog is required exactly when the lockdown master switch is
 * on, whatever its single switches hold.
 */
package database;

import android.content.Context;

/**
 * Decides whether the start warns that lockdown mode is on.
 */
public class ConsentDialogHelper {

    private final AppSettings appSettings;

    public ConsentDialogHelper(Context context) {
        appSettings = new AppSettings(context);
    }

    public boolean isDialogRequired() {
        return appSettings.isLockdownModeEnabled();
    }
}
