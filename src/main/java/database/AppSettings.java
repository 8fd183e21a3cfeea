/*
 * Answers lockdown questions from the default shared preferences; every switch goes through
 * isLocked, which checks the master switch first, so with the master off every getter returns
 * false whatever the single switches hold.
 */
package database;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import me.pelvevio.johannes.customsoundboard.R;

/**
 * Reads the lockdown mode: each of its switches takes effect only while the master switch is on.
 */
public class AppSettings {

    private final Context context;
    private final SharedPreferences preferences;

    public AppSettings(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isLockdownModeEnabled() {
        return preferences.getBoolean(context.getString(R.string.pref_lockdown_mode_master), false);
    }

    /**
     * The default applies only while a switch was never saved: with the master on and nothing
     * saved, sound adding, the menu, search, the drawer and long press are locked, while the
     * master volume stays visible.
     */
    private boolean isLocked(int keyResource, boolean defaultValue) {
        return isLockdownModeEnabled() && preferences.getBoolean(context.getString(keyResource), defaultValue);
    }

    public boolean isAddButtonHidden() {
        return isLocked(R.string.pref_lockdown_mode_disable_sound_adding, true);
    }

    public boolean isMasterVolumeHidden() {
        return isLocked(R.string.pref_lockdown_mode_disable_master_volume, false);
    }

    public boolean isOptionsMenuHidden() {
        return isLocked(R.string.pref_lockdown_mode_disable_top_right_menu, true);
    }

    public boolean isSearchHidden() {
        return isLocked(R.string.pref_lockdown_mode_disable_search, true);
    }

    public boolean isDrawerDisabled() {
        return isLocked(R.string.pref_lockdown_mode_disable_side_menu, true);
    }

    /**
     * A long press leads to editing and selecting sounds, so either switch blocks it.
     */
    public boolean isLongClickBlocked() {
        // Both switches default to true, so with the master on and neither one saved a long press
        // is blocked, and turning off only one still blocks it.
        return isLocked(R.string.pref_lockdown_mode_disable_soundboard_editing, true)
                || isLocked(R.string.pref_lockdown_mode_disable_sound_selection, true);
    }
}
