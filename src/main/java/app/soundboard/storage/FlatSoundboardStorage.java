/*
 * Turns the soundboards loaded by the parent storage into plain lists of ids or of names for
 * callers that need no more than that.
 */
package app.soundboard.storage;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.pelvevio.johannes.customsoundboard.Soundboard;

/**
 * Reads only the ids and names of the stored soundboards.
 */
public class FlatSoundboardStorage extends SoundboardStorage {

    public FlatSoundboardStorage(Context context, boolean refresh) {
        super(context, refresh);
    }

    /**
     * Each call walks getSoundboards() afresh and copies one field per board into a new list, so
     * the caller may change the result freely.
     */
    public List<String> getSoundboardIds() {
        List<String> ids = new ArrayList<>();
        for (Soundboard soundboard : getSoundboards()) ids.add(soundboard.getId());
        return ids;
    }

    public List<String> getSoundboardNames() {
        List<String> names = new ArrayList<>();
        for (Soundboard soundboard : getSoundboards()) names.add(soundboard.getName());
        return names;
    }
}
