/*
 * Only keeps a reference to the main activity it was built for, with no other state.
 */
package database;

import me.pelvevio.johannes.customsoundboard.activity.MainActivity;

/**
 * Held by the soundboard list for its activity.
 */
public class DataStore {

    private final MainActivity activity;

    public DataStore(MainActivity activity) {
        this.activity = activity;
    }
}
