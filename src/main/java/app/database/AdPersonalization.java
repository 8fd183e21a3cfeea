/*
 * Three ad modes, of which only REMOVED turns ads off, so areAdsEnabled is true for the other two.
 */
package app.database;

/**
 * Which ads the app shows: personalised, non-personalised, or none once ads are removed.
 */
public enum AdPersonalization {
    PERSONALIZED,
    NON_PERSONALIZED,
    REMOVED;

    public boolean areAdsEnabled() {
        return this != REMOVED;
    }
}
