/*
 * Tests how sound board data from before the XML storage reaches the app: a SQLite database of
 * boards, and a storage file of an older format version. Each test writes the old data directly,
 * then either runs the app's start or builds a SoundboardStorage, and checks what a fresh storage
 * object reports. oldInstall creates the database board and also raises the launch count
 * preference, so the start sees an install that has been launched before. Each test begins with
 * TestSupport's file provider roots cleared, so file URIs built in one test never depend on
 * another.
 */
package me.pelvevio.johannes.customsoundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.database.SoundboardDatabaseHelper;
import app.soundboard.storage.SoundFileCopier;
import app.soundboard.storage.SoundboardStorage;
import me.pelvevio.johannes.customsoundboard.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class OldStorageTest {

    /**
     * The application context from Robolectric; the database helper, the storage and the
     * preferences all go through it, so they see the same files.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts without file provider roots recorded by an
        // earlier test.
        TestSupport.forgetFileProviderRoots();
    }

    /** An install from before the XML storage: one board in soundboards.db, launched before. */
    private void oldInstall() {
        SoundboardDatabaseHelper database = new SoundboardDatabaseHelper(context);
        // The board sits at position 0 with the default configuration; the migration test later
        // finds it under the name Oldies.
        Soundboard board = new Soundboard("Oldies", new ArrayList<>(), 0, Soundboard.Configuration.createDefault(), 1);
        database.createTable(board);
        // The stop time of 900 and the fade-in set on the next line are the per-sound values the
        // migration test checks after the move.
        Sound sound = new Sound("Horn", Sound.SourceType.URL, "http://127.0.0.1/horn.wav", 1f, 100, 900, 1, 0, 0);
        sound.setFadeIn(true);
        database.insertSoundInBoard(sound, board, true);
        database.close();
        // commit writes synchronously, so the launch count is stored before the start reads it; 3
        // stands for an install that has been launched before.
        preferences.edit().putInt(context.getString(R.string.pref_launch_count), 3).commit();
    }

    @Test
    public void anOldInstallIsMigratedAtStart() throws Exception {
        oldInstall();
        // Runs the app's start; the assertions below expect it to have set the migrated flag and
        // written the storage file.
        StartTest.startToMainActivity();

        assertTrue(preferences.getBoolean(context.getString(R.string.pref_updated_to_new_storage_system), false));
        // A new SoundboardStorage reads what the start saved, so these checks go through the
        // stored file and not an object held in memory.
        SoundboardStorage storage = new SoundboardStorage(context);
        assertEquals(1, storage.getSoundboards().size());
        Soundboard board = storage.getSoundboards().get(0);
        assertEquals("Oldies", board.getName());
        Sound horn = board.getSounds().get(0);
        assertEquals("Horn", horn.getName());
        assertEquals(Sound.SourceType.URL, horn.getType());
        assertEquals(900, horn.getStopTime());
        // The type, stop time and fade-in all came from oldInstall, so this shows per-sound fields
        // survive the move, not only the board's name.
        assertTrue(horn.isFadeIn());
    }

    @Test
    public void anInstallThatKeepsTheDatabaseReadsFromIt() throws Exception {
        oldInstall();
        // With the flag stored as false, the test expects the screen to keep reading the database
        // and to leave the storage file unwritten.
        preferences.edit().putBoolean(context.getString(R.string.pref_updated_to_new_storage_system), false).commit();

        // startToMainActivity returns the intent that the main screen is then built from; idling
        // the looper lets posted work fill the list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StartTest.startToMainActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = main.findViewById(R.id.soundboardOverviewList);
        assertEquals(1, list.getAdapter().getItemCount());
        // The board is listed while no storage file exists, so the one entry must come from the
        // database.
        assertFalse(new SoundboardStorage(context).soundboardFileExists());
    }

    @Test
    public void aVersion8DatabaseWithTwoBoardsIsMigrated() throws Exception {
        oldInstall();
        // A second board at position 1 with one sound, so the upgraded database holds two tables.
        SoundboardDatabaseHelper helper = new SoundboardDatabaseHelper(context);
        Soundboard voices = new Soundboard("Voices", new ArrayList<>(), 1, Soundboard.Configuration.createDefault(), 2);
        helper.createTable(voices);
        helper.insertSoundInBoard(new Sound("Hello", Sound.SourceType.URL, "http://127.0.0.1/hello.wav", 1f, 0, 0, 0, 0, 0), voices, true);
        helper.close();
        // Opens the database file directly, outside the helper, to reshape its tables into the
        // older layout.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(context.getDatabasePath("soundboards.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (String table : new String[]{"Oldies", "Voices"}) {
            // Table names are board names, so they are quoted in double quotes; both fade time
            // columns are removed from each table.
            database.execSQL("ALTER TABLE \"" + table + "\" DROP COLUMN fadeInTime");
            database.execSQL("ALTER TABLE \"" + table + "\" DROP COLUMN fadeOutTime");
        }
        // Stores schema version 8 in the file; the start must then read both boards from that
        // layout.
        database.setVersion(8);
        database.close();

        StartTest.startToMainActivity();
        List<String> names = new ArrayList<>();
        for (Soundboard board : new SoundboardStorage(context).getSoundboards()) names.add(board.getName());
        // Oldies comes before Voices, following their positions 0 and 1.
        assertEquals(List.of("Oldies", "Voices"), names);
    }

    @Test
    public void aStorageFileWithoutItsRecordIsKeptAtStart() throws Exception {
        // A storage file is saved with no database and no migrated flag, while the launch count
        // still says the app has run before.
        SoundboardStorage storage = new SoundboardStorage(context);
        storage.addSoundboard(new Soundboard("Drums", new ArrayList<>(), 0, Soundboard.Configuration.createDefault(), 1));
        storage.save();
        preferences.edit().putInt(context.getString(R.string.pref_launch_count), 3).commit();

        StartTest.startToMainActivity();
        // The start must keep the file's one board and not replace it with an empty set of boards.
        assertEquals(1, new SoundboardStorage(context).getSoundboards().size());
    }

    private void writeStorage(String xml) throws Exception {
        // Overwrites the storage file in the files directory with the given XML, encoded as UTF-8.
        Files.write(new File(context.getFilesDir(), "soundboards.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void anOlderStorageFileIsUpgradedToVersion8() throws Exception {
        // version 5: no ids or creation times of boards, no volume, files in a folder named after the board
        File oldFolder = new File(context.getFilesDir(), "Oldies/copies");
        // mkdirs returns false when the folder already exists, so the assertion also proves the
        // test starts from an empty files directory.
        assertTrue(oldFolder.mkdirs());
        Files.write(new File(oldFolder, "horn.wav").toPath(), SoundboardScreenTest.WAV);
        // The sound's path is a content URI that names the board folder under an unrelated
        // authority; the upgrade must map it to the moved file.
        writeStorage("<soundboards version=\"5\"><soundboard name=\"Oldies\" position=\"0\">"
                + "<configuration><portrait consistentSoundSize=\"false\" maxNameLength=\"20\" soundsPerRow=\"4\"/>"
                + "<landscape consistentSoundSize=\"true\" maxNameLength=\"30\" soundsPerRow=\"6\"/></configuration>"
                + "<sounds><sound name=\"Horn\" creationTimeMillis=\"7\" id=\"h1\" position=\"0\"><sources>"
                + "<source type=\"FILE\" path=\"content://old.provider/Oldies/horn.wav\"/></sources></sound></sounds>"
                + "</soundboard></soundboards>");

        // Only constructing the storage is needed: the assertions below expect the upgrade, the
        // file move and the save to have happened by then.
        SoundboardStorage storage = new SoundboardStorage(context);
        Soundboard board = storage.getSoundboards().get(0);
        assertEquals("Oldies", board.getName());
        assertEquals(6, board.getConfiguration().getLandscapeConfig().getSoundsPerRow());
        // The expected new location is the board's internal copies directory as SoundFileCopier
        // reports it.
        File moved = new File(new SoundFileCopier(board, context).getInternalCopiesDirectory(), "horn.wav");
        assertTrue("the board's files moved to its sounds folder", moved.exists());
        // The sound's path is rewritten to the file provider URI of the moved file.
        assertEquals(SoundFileCopier.getFileUri(context, moved).toString(), board.getSounds().get(0).getPathOrUrl());
        // The old format has no volume, so the sound must come out at full volume, 1.
        assertEquals(1f, board.getSounds().get(0).getVolume(), 0);

        String saved = new String(Files.readAllBytes(new File(context.getFilesDir(), "soundboards.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("version=\"8\""));
        // A second load yields the same board id, so the id made during the upgrade was saved and
        // not made anew on each read.
        assertEquals(board.getId(), new SoundboardStorage(context).getSoundboards().get(0).getId());
    }
}
