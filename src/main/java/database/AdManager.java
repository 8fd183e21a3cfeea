/*
 * Keeps, per main activity, whether the ad setting is REMOVED, reading it in the constructor and
 * again only when refresh is called.
 */
package database;

import app.database.AdPersonalization;
import app.database.AppUtils;
import me.pelvevio.johannes.customsoundboard.activity.MainActivity;

/**
 * Knows whether the user has removed the ads; refresh() reads it again.
 */
public class AdManager {

    private final MainActivity activity;
    /**
     * Stays as it was until refresh is called after the setting changes.
     */
    private boolean adsRemoved;

    public AdManager(MainActivity activity) {
        this.activity = activity;
        refresh();
    }

    public void refresh() {
        adsRemoved = AppUtils.getAdPersonalization(activity) == AdPersonalization.REMOVED;
    }

    public boolean isAdsRemoved() {
        return adsRemoved;
    }
}
