/*
 * Tests the screen of one sound board: listing, playing, adding, recording, editing, selecting,
 * deleting, sharing, sorting and searching sounds, and the board's own settings. storedBoard saves
 * a board with real sound files through SoundboardStorage, and open starts SoundboardActivity with
 * that board as intent extras. playable registers media info with Robolectric's media player so
 * the sounds can be played; time-based behaviour is driven with ShadowLooper.idleMainLooper, and
 * waitUntil polls for work that finishes later. Results are checked in the adapter, in the players
 * and in a fresh SoundboardStorage read by board id. Before each test the migrated flag is stored
 * as true.
 */
package me.pelvevio.johannes.customsoundboard;

import static me.pelvevio.johannes.customsoundboard.TestSupport.itemView;
import static me.pelvevio.johannes.customsoundboard.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.audio.FadingMediaPlayer;
import com.google.android.gms.ads.AdView;
import me.pelvevio.johannes.customsoundboard.view.MasterVolumeView;

import app.soundboard.storage.SoundFileCopier;
import app.soundboard.storage.SoundboardStorage;
import me.pelvevio.johannes.customsoundboard.activity.SoundboardActivity;

@RunWith(RobolectricTestRunner.class)
public class SoundboardScreenTest {

    /**
     * Both are set by open and used by the helpers that find views and players.
     */
    private SoundboardActivity activity;
    private RecyclerView list;
    /**
     * Saved at construction and restored after each test, because editASound changes the JVM-wide
     * default time zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        TestSupport.forgetFileProviderRoots();
        // Stores the migrated flag as true before each test, so the tests run against the XML
        // storage and not the database.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_updated_to_new_storage_system), true).commit();
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * The content written into every sound file, later compared with copies and shared files.
     */
    static final byte[] WAV = {'R', 'I', 'F', 'F', 4, 0, 0, 0, 'W', 'A', 'V', 'E'};

    /**
     * Each new board's position is the count of boards already stored, so boards are added in
     * order, starting at 0.
     */
    static Soundboard storedBoard(String name, String... soundNames) throws Exception {
        SoundboardStorage storage = new SoundboardStorage(RuntimeEnvironment.getApplication());
        Soundboard board = new Soundboard(name, new ArrayList<>(), storage.getSoundboards().size(), Soundboard.Configuration.createDefault(), 1);
        SoundFileCopier copier = new SoundFileCopier(board, RuntimeEnvironment.getApplication());
        // Creates the board's directories first, so the copy files below can be written.
        copier.ensureDirectories();
        for (int i = 0; i < soundNames.length; i++) {
            Sound sound = new Sound(soundNames[i], Sound.SourceType.FILE, null, 1f, 0, 0, 0, i, 100 + i);
            File file = copier.getCopyFile(sound);
            // Every sound gets a real file at its copy location, and its path is set to that
            // file's provider URI before the board is saved.
            Files.write(file.toPath(), WAV);
            sound.setPathOrUrl(SoundFileCopier.getFileUri(RuntimeEnvironment.getApplication(), file).toString());
            board.getSounds().add(sound);
        }
        storage.addSoundboard(board);
        storage.save();
        // The returned board carries the same id as the stored one, so tests can find it again in
        // storage.
        return board;
    }

    private ActivityController<SoundboardActivity> open(Soundboard board) {
        // The board travels to the screen as intent extras made by Soundboard.toBundle.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoundboardActivity.class).putExtras(Soundboard.toBundle(board));
        ActivityController<SoundboardActivity> controller = Robolectric.buildActivity(SoundboardActivity.class, intent).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.soundList);
        return controller;
    }

    @Test
    public void openBoardShowsItsSounds() throws Exception {
        open(storedBoard("Drums", "Kick", "Snare"));
        assertEquals("Drums", activity.getSupportActionBar().getTitle().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        // Three columns come from the default configuration that storedBoard gives every board.
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals("Kick", ((TextView) itemView(list, 0).findViewById(R.id.soundName)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.noSoundsLayout).getVisibility());
    }

    /** A sound file that a document picker hands back. */
    static Intent pickedFile(String name, byte[] content) throws Exception {
        // Written to the cache directory and handed back as a file provider URI, in the form a
        // document picker's result has.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), content);
        return new Intent().setData(SoundFileCopier.getFileUri(RuntimeEnvironment.getApplication(), file));
    }

    private Sound storedSound(Soundboard board, String name) {
        // Reads a fresh storage each time, so it sees what the screen has saved; returns null when
        // no sound has the name.
        for (Sound sound : new SoundboardStorage(activity).findSoundboard(board.getId()).getSounds())
            if (sound.getName().equals(name)) return sound;
        return null;
    }

    /** Opens the new-sound dialog and picks a file in it. */
    private AlertDialog newSoundWithPickedFile(String name) throws Exception {
        AlertDialog dialog = openNewSoundDialog();
        dialog.findViewById(R.id.selectSoundFile).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Picking one file uses request code 1337.
        assertEquals(1337, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, pickedFile(name, WAV));
        return dialog;
    }

    @Test
    public void addSoundFromAFile() throws Exception {
        Soundboard board = storedBoard("Drums", "Kick");
        open(board);
        AlertDialog dialog = newSoundWithPickedFile("Clap.wav");
        // The name field takes the picked file's name without its extension.
        assertEquals("Clap", ((TextView) dialog.findViewById(R.id.soundNameInput)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list and the storage are updated separately, so the test waits for each.
        waitUntil("the sound is listed", () -> list.getAdapter().getItemCount() == 2);
        waitUntil("the sound is stored", () -> storedSound(board, "Clap") != null);
        assertEquals(Sound.SourceType.FILE, storedSound(board, "Clap").getType());
    }

    @Test
    public void addedFilesAreCopiedWhenTheSettingSaysSo() throws Exception {
        setPreference(R.string.pref_create_copy_of_sound_files_when_adding, true);
        Soundboard board = storedBoard("Drums");
        open(board);
        newSoundWithPickedFile("Clap.wav").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the sound is stored", () -> storedSound(board, "Clap") != null);

        Sound clap = storedSound(board, "Clap");
        File copy = new SoundFileCopier(board, activity).getCopyFile(clap);
        // With copying on, the stored path points at the board's own copy, and that copy holds the
        // picked file's bytes unchanged.
        assertEquals(SoundFileCopier.getFileUri(activity, copy).toString(), clap.getPathOrUrl());
        assertArrayEquals(WAV, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void drawerPlaysARandomSoundAndResetsAll() throws Exception {
        Soundboard board = storedBoard("Drums", "Kick");
        playable(board, 4000);
        open(board);
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
        // With one sound on the board, the random choice can only be Kick.
        drawer.performIdentifierAction(R.id.playRandomSound, 0);
        waitUntil("the sound plays", () -> player(0) != null && player(0).isPlaying());

        drawer.performIdentifierAction(R.id.resetAllSounds, 0);
        // Advances the main looper by a second, so delayed work started by the reset has run
        // before the check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(player(0).isPlaying());
    }

    @Test
    public void emptySoundNameIsRefused() throws Exception {
        Soundboard board = storedBoard("Drums");
        open(board);
        AlertDialog dialog = newSoundWithPickedFile("Clap.wav");
        ((TextView) dialog.findViewById(R.id.soundNameInput)).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // An empty name keeps the dialog open and adds no sound.
        assertTrue(dialog.isShowing());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** Lets Robolectric's media player play each of the board's sounds for the given time. */
    private static void playable(Soundboard board, int durationMillis) {
        for (Sound sound : board.getSounds()) {
            // Registers a duration and no preparation delay for each sound's URI, so Robolectric's
            // media player can load that source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(sound.getPathOrUrl())),
                    new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
        }
    }

    private FadingMediaPlayer player(int position) {
        // Finds the player for the adapter's sound at the position; before that sound first plays
        // it can be null.
        return activity.getSoundPlayer().findPlayer(activity.getSoundAdapter().getSounds().get(position));
    }

    @Test
    public void playPauseAndStopASound() throws Exception {
        Soundboard board = storedBoard("Drums", "Kick", "Snare");
        playable(board, 4000);
        open(board);

        View card = itemView(list, 0);
        card.findViewById(R.id.playSound).performClick();
        waitUntil("the sound plays", () -> player(0) != null && player(0).isPlaying());

        card.findViewById(R.id.playSound).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second press on a playing sound pauses it, and the counter of playing sounds drops to
        // 0.
        assertFalse("a second press pauses", player(0).isPlaying());
        assertEquals("Playing (0)", ((TextView) activity.findViewById(R.id.soundsPlaying)).getText().toString());

        card.findViewById(R.id.playSound).performClick();
        waitUntil("the sound plays again", () -> player(0).isPlaying());
        card.findViewById(R.id.stopSound).performClick();
        // A second of looper time lets the stop finish before it is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse("stop ends the playback", player(0).isPlaying());
    }

    @Test
    public void cancellingTheEditorLeavesThePlayingSound() throws Exception {
        Soundboard board = storedBoard("Drums", "Kick");
        playable(board, 4000);
        open(board);
        itemView(list, 0).findViewById(R.id.playSound).performClick();
        waitUntil("the sound plays", () -> player(0) != null && player(0).isPlaying());
        Sound kick = activity.getSoundAdapter().getSounds().get(0);
        FadingMediaPlayer playing = player(0);

        // The positive button of the long-press dialog opens the sound's editor, which the next
        // line cancels.
        longPressAndChoose(0, DialogInterface.BUTTON_POSITIVE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Compared with ==: the player must still hold the very Sound object the adapter had, not
        // one rebuilt by the editor.
        assertTrue(playing.getSound() == kick);
    }

    @Test
    public void aFinishedSoundReleasesItsPlayerWhenSoundsPlayTogether() throws Exception {
        setPreference(R.string.pref_enable_simultaneous_playback, true);
        Soundboard board = storedBoard("Drums", "Kick");
        playable(board, 1000);
        open(board);
        itemView(list, 0).findViewById(R.id.playSound).performClick();
        waitUntil("the sound plays", () -> player(0) != null && player(0).isPlaying());
        FadingMediaPlayer first = player(0);
        // The sound lasts 1000 ms, so 1100 ms of looper time passes its end.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        waitUntil("the finished sound's player is released", first::isReleased);
    }

    @Test
    public void loopCountReplaysTheSound() throws Exception {
        Soundboard board = storedBoard("Drums", "Kick");
        board.getSounds().get(0).setLoopCount(2);
        SoundboardStorage storage = new SoundboardStorage(RuntimeEnvironment.getApplication());
        // The loop count is saved before the screen opens, so the screen reads a sound set to loop
        // twice.
        storage.updateSound(board.getSounds().get(0), board);
        storage.save();
        playable(board, 1000);
        open(board);

        itemView(list, 0).findViewById(R.id.playSound).performClick();
        waitUntil("the sound plays", () -> player(0) != null && player(0).isPlaying());
        Sound sound = activity.getSoundAdapter().getSounds().get(0);
        // Each 1100 ms passes the end of a 1000 ms play: a loop count of 2 means three plays,
        // after which the count of completed loops is 0 again and playback stops.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        waitUntil("the first loop", () -> sound.getLoopsCompleted() == 1 && player(0).isPlaying());
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        waitUntil("the second loop", () -> sound.getLoopsCompleted() == 2 && player(0).isPlaying());
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        waitUntil("the end after three plays", () -> sound.getLoopsCompleted() == 0 && !player(0).isPlaying());
    }

    private void longPressAndChoose(int position, int button) {
        // A long press opens a dialog of choices: the positive button opens the editor and the
        // negative one starts selection.
        assertTrue("the long press is consumed, so no click plays the sound", itemView(list, position).findViewById(R.id.soundCard).performLongClick());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File copyFile(int position) {
        // The copy location that SoundFileCopier gives the adapter's sound at the position, on the
        // open board.
        return new SoundFileCopier(activity.getSoundboard(), activity).getCopyFile(activity.getSoundAdapter().getSounds().get(position));
    }

    private void deleteFirstTwoSounds() {
        // Turns on copying of added files before deleting; the long press selects the first sound,
        // a click adds the second, and the delete icon removes both.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.pref_create_copy_of_sound_files_when_adding), true).commit();
        longPressAndChoose(0, DialogInterface.BUTTON_NEGATIVE);
        itemView(list, 1).findViewById(R.id.soundCard).performClick();
        activity.findViewById(R.id.deleteIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteSelectedSoundsAndUndo() throws Exception {
        Soundboard board = storedBoard("Drums", "Kick", "Snare", "Hat");
        open(board);
        File kick = copyFile(0);
        deleteFirstTwoSounds();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, new SoundboardStorage(activity).findSoundboard(board.getId()).getSounds().size());
        // Hat, once third, is now the only sound and stored at position 0.
        assertEquals(0, storedSound(board, "Hat").getPosition());

        // The snackbar's action undoes the delete; a second of looper time lets it finish.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(3, list.getAdapter().getItemCount());
        List<String> storedOrder = new ArrayList<>();
        for (Sound sound : new SoundboardStorage(activity).findSoundboard(board.getId()).getSounds()) storedOrder.add(sound.getName());
        // Restored sounds come after the one that stayed, so the stored order is Hat, Kick, Snare.
        assertEquals(List.of("Hat", "Kick", "Snare"), storedOrder);
        assertTrue("undo keeps the sound's file", kick.exists());
    }

    @Test
    public void aDownloadingSoundIsNotSelected() throws Exception {
        open(storedBoard("Drums", "Kick", "Snare"));
        // A sound marked as downloading cannot be selected: the long press shows a toast and the
        // card stays unselected.
        activity.getSoundAdapter().getSounds().get(0).setDownloading(true);
        longPressAndChoose(0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.action_mode_cant_select_while_downloading), ShadowToast.getTextOfLatestToast());
        assertFalse(itemView(list, 0).findViewById(R.id.soundCard).isSelected());
    }

    @Test
    public void deletedSoundsLoseTheirFilesWhenTheSnackbarTimesOut() throws Exception {
        open(storedBoard("Drums", "Kick", "Snare", "Hat"));
        File kick = copyFile(0), hat = copyFile(2);
        deleteFirstTwoSounds();
        // Ten seconds let the snackbar time out; only then are the deleted sounds' files removed,
        // while the kept sound's file stays.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(kick.exists());
        assertTrue(hat.exists());
    }

    /** Opens the board and the editor of its first sound. */
    private AlertDialog openSoundEditor(Soundboard board) {
        open(board);
        longPressAndChoose(0, DialogInterface.BUTTON_POSITIVE);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void editASound() throws Exception {
        // in a zone half an hour off a whole hour, the minute fields still start at 00
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        Soundboard board = storedBoard("Drums", "Kick");
        AlertDialog dialog = openSoundEditor(board);
        // The minute field must show 00 whatever the default time zone's offset.
        assertEquals("00", ((TextView) dialog.findViewById(R.id.startTimeSettingMinuteInput)).getText().toString());
        assertEquals("Kick", ((TextView) dialog.findViewById(R.id.soundNameInput)).getText().toString());
        ((TextView) dialog.findViewById(R.id.soundNameInput)).setText("Big kick");
        ((SeekBar) dialog.findViewById(R.id.volumeSeekBar)).setProgress(40);
        ((TextView) dialog.findViewById(R.id.loopCountInput)).setText("3");
        ((TextView) dialog.findViewById(R.id.startTimeSettingSecondInput)).setText("1");
        ((TextView) dialog.findViewById(R.id.stopTimeSettingSecondInput)).setText("2");
        ((CheckBox) dialog.findViewById(R.id.fadeInCheckBox)).setChecked(true);
        ((TextView) dialog.findViewById(R.id.fadeInTimeInput)).setText("250");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Big kick", ((TextView) itemView(list, 0).findViewById(R.id.soundName)).getText().toString());
        Sound stored = new SoundboardStorage(activity).findSoundboard(board.getId()).getSounds().get(0);
        assertEquals("Big kick", stored.getName());
        assertEquals(0.4f, stored.getVolume(), 0.001);
        assertEquals(3, stored.getLoopCount());
        assertEquals(1000, stored.getStartTime());
        assertEquals(2000, stored.getStopTime());
        assertTrue(stored.isFadeIn());
        assertEquals(250, stored.getFadeInTime());
    }

    private void selectFirstTwoSounds() {
        // The negative button starts selection with the first sound; a plain click then adds the
        // second.
        longPressAndChoose(0, DialogInterface.BUTTON_NEGATIVE);
        itemView(list, 1).findViewById(R.id.soundCard).performClick();
    }

    @Test
    public void copySelectedSoundsToAnotherBoard() throws Exception {
        // Drums is saved first, at position 0, so the storage lists it first; Voices is the board
        // that is opened.
        storedBoard("Drums", "Kick");
        Soundboard voices = storedBoard("Voices", "Hello", "Bye", "Yes");
        open(voices);
        selectFirstTwoSounds();
        activity.findViewById(R.id.copyToOtherSoundboardIcon).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView boards = dialog.findViewById(R.id.soundboardList);
        // The dialog lists only the other boards, so exactly one entry is expected.
        waitUntil("the other boards are listed", () -> boards.getAdapter() != null && boards.getAdapter().getItemCount() == 1);
        itemView(boards, 0).performClick();
        waitUntil("the copy ends", () -> !dialog.isShowing());

        Soundboard drums = new SoundboardStorage(activity).getSoundboards().get(0);
        // Kick plus the two copied sounds make three, with Hello as the first copy after Kick.
        assertEquals(3, drums.getSounds().size());
        Sound copy = drums.getSounds().get(1);
        assertEquals("Hello", copy.getName());
        File copyFile = new SoundFileCopier(drums, activity).getCopyFile(copy);
        assertEquals(SoundFileCopier.getFileUri(activity, copyFile).toString(), copy.getPathOrUrl());
        // The copy's path points into the Drums board's own copies, and that file exists.
        assertTrue("the copy has its own file", copyFile.exists());
    }

    @Test
    public void bulkEditChangesOnlyTheCheckedSections() throws Exception {
        Soundboard board = storedBoard("Drums", "Kick", "Snare", "Hat");
        open(board);
        selectFirstTwoSounds();
        activity.findViewById(R.id.editMultipleIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.loopCountSectionCheckBox)).setChecked(true);
        ((TextView) dialog.findViewById(R.id.loopCountInput)).setText("99999999999");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("a number too large keeps the dialog open", dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.loopCountInput)).setText("4");
        ((SeekBar) dialog.findViewById(R.id.volumeSeekBar)).setProgress(25);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        List<Sound> stored = new SoundboardStorage(activity).findSoundboard(board.getId()).getSounds();
        assertEquals(4, stored.get(0).getLoopCount());
        assertEquals(4, stored.get(1).getLoopCount());
        assertEquals("an unselected sound stays", 0, stored.get(2).getLoopCount());
        assertEquals("an unchecked section stays", 1f, stored.get(0).getVolume(), 0);
    }

    @Test
    public void shareSelectedSoundsAsCopiesNamedAfterThem() throws Exception {
        open(storedBoard("Drums", "Kick", "Snare"));
        selectFirstTwoSounds();
        activity.findViewById(R.id.shareIcon).performClick();
        // A one-element array lets the lambda keep the started intent, since captured locals must
        // be effectively final.
        Intent[] chooser = new Intent[1];
        waitUntil("the share sheet opens", () -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        // Each shared file is a copy named after its sound, with the extension matched by the
        // pattern.
        assertTrue(streams.get(0).getLastPathSegment(), streams.get(0).getLastPathSegment().matches("(Kick|Snare)\\.pcm_s16le"));
        assertArrayEquals(WAV, activity.getContentResolver().openInputStream(streams.get(1)).readAllBytes());
    }

    private List<String> storedSoundNames(Soundboard board) {
        List<String> names = new ArrayList<>();
        for (Sound sound : new SoundboardStorage(activity).findSoundboard(board.getId()).getSounds()) names.add(sound.getName());
        return names;
    }

    @Test
    public void sortSoundsAndSearchThem() throws Exception {
        // The names mix upper and lower case, so the expected orders show that sorting ignores
        // case: Snap comes before snare.
        Soundboard board = storedBoard("Drums", "snare", "Kick", "Hat", "Snap");
        open(board);
        shadowOf(activity).clickMenuItem(R.id.rearrangeSoundsAtoZ);
        waitUntil("the order is saved", () -> storedSoundNames(board).equals(List.of("Hat", "Kick", "Snap", "snare")));
        assertEquals("Hat", ((TextView) itemView(list, 0).findViewById(R.id.soundName)).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.rearrangeSoundsZtoA);
        waitUntil("the order is saved", () -> storedSoundNames(board).equals(List.of("snare", "Snap", "Kick", "Hat")));

        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.search).getActionView();
        // Search also ignores case: SN matches snare and Snap, kick matches Kick, and bass matches
        // nothing.
        search.setQuery("SN", true);
        assertEquals("2 sounds found", ShadowToast.getTextOfLatestToast());
        search.setQuery("kick", true);
        assertEquals(activity.getString(R.string.menu_soundboard_search_sound_found), ShadowToast.getTextOfLatestToast());
        search.setQuery("bass", true);
        assertEquals("No sound found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editTheSoundboard() throws Exception {
        storedBoard("Voices");
        Soundboard board = storedBoard("Drums", "Kick");
        open(board);
        shadowOf(activity).clickMenuItem(R.id.editSoundboard);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.soundboardNameInput)).setText("voices");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("a taken name keeps the dialog open", dialog.isShowing());

        ((TextView) dialog.findViewById(R.id.soundboardNameInput)).setText("Percussion");
        ((SeekBar) dialog.findViewById(R.id.portraitSoundsPerRowSlider)).setProgress(5);
        ((SeekBar) dialog.findViewById(R.id.portraitMaxNameLengthSlider)).setProgress(12);
        ((CheckBox) dialog.findViewById(R.id.portraitConsistentSoundSize)).setChecked(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals("Percussion", activity.getSupportActionBar().getTitle().toString());
        Soundboard stored = new SoundboardStorage(activity).findSoundboard(board.getId());
        assertEquals("Percussion", stored.getName());
        Soundboard.Configuration.PortraitConfig portrait = stored.getConfiguration().getPortraitConfig();
        assertEquals(12, portrait.getMaximumNameLength());
        assertFalse(portrait.isConsistentSoundSize());
        assertEquals(portrait.getSoundsPerRow(), ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertTrue(portrait.getSoundsPerRow() != 3);
    }

    private AlertDialog openNewSoundDialog() {
        activity.findViewById(R.id.addSound).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void recordASound() throws Exception {
        Soundboard board = storedBoard("Voices");
        open(board);
        AlertDialog dialog = openNewSoundDialog();
        dialog.findViewById(R.id.recordAudio).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Recording asks for the microphone permission with request code 1343.
        assertEquals(1343, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The permission is granted first, then the result is delivered by calling
        // onRequestPermissionsResult directly.
        activity.onRequestPermissionsResult(1343, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.new_sound_record_audio_stop_recording), ((Button) dialog.findViewById(R.id.recordAudio)).getText().toString());

        dialog.findViewById(R.id.recordAudio).performClick();
        // Stopping the recording fills in the name recording_1.
        assertEquals("recording_1", ((TextView) dialog.findViewById(R.id.soundNameInput)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the recording is stored", () -> storedSound(board, "recording_1") != null);

        File recorded = new File(new SoundFileCopier(board, activity).getRecordedDirectory(), "recording_1.m4a");
        // The recording is saved in the board's recorded directory as recording_1.m4a, and the
        // sound points at that file's provider URI.
        assertEquals(SoundFileCopier.getFileUri(activity, recorded).toString(), storedSound(board, "recording_1").getPathOrUrl());
    }

    @Test
    public void recordingWithoutPermissionOnlyToasts() throws Exception {
        open(storedBoard("Voices"));
        AlertDialog dialog = openNewSoundDialog();
        dialog.findViewById(R.id.recordAudio).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(1343, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.new_sound_record_audio_error_no_permission), ShadowToast.getTextOfLatestToast());
        // After a refusal the button keeps its record label, so no recording has started.
        assertEquals(activity.getString(R.string.new_sound_record_audio), ((Button) dialog.findViewById(R.id.recordAudio)).getText().toString());
    }

    @Test
    public void addSeveralFilesAtOnce() throws Exception {
        Soundboard board = storedBoard("Drums");
        open(board);
        shadowOf(activity).clickMenuItem(R.id.selectMultipleSoundFiles);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Picking several files uses request code 1338, and the result carries the URIs as
        // ClipData items.
        assertEquals(1338, request.requestCode);
        Intent result = new Intent();
        result.setClipData(ClipData.newRawUri("sounds", pickedFile("Clap.wav", WAV).getData()));
        result.getClipData().addItem(new ClipData.Item(pickedFile("Ride.wav", WAV).getData()));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        waitUntil("both sounds are listed", () -> list.getAdapter().getItemCount() == 2);
        // Names come from the file names without extensions, kept in the order the picker returned
        // them.
        assertEquals(List.of("Clap", "Ride"), storedSoundNames(board));
    }

    private void setPreference(int key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(key), value).commit();
    }

    @Test
    public void lockdownModeHidesWhatItsSwitchesSay() throws Exception {
        setPreference(R.string.pref_lockdown_mode_master, true);
        setPreference(R.string.pref_lockdown_mode_disable_sound_adding, true);
        setPreference(R.string.pref_lockdown_mode_disable_search, true);
        // The menu switch stays off, so editSoundboard stays in the menu while search is removed.
        setPreference(R.string.pref_lockdown_mode_disable_top_right_menu, false);
        setPreference(R.string.pref_lockdown_mode_disable_sound_selection, true);
        open(storedBoard("Drums", "Kick"));

        assertTrue(activity.findViewById(R.id.addSound).getVisibility() != View.VISIBLE);
        assertEquals(null, shadowOf(activity).getOptionsMenu().findItem(R.id.search));
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.editSoundboard) != null);
        itemView(list, 0).findViewById(R.id.soundCard).performLongClick();
        // With selection disabled a long press opens no dialog at all.
        assertEquals("a long press opens nothing", null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void masterVolumeIsSavedAndApplied() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putFloat(RuntimeEnvironment.getApplication().getString(R.string.pref_master_volume), 0.4f).commit();
        open(storedBoard("Drums", "Kick"));
        MasterVolumeView view = (MasterVolumeView) shadowOf(activity).getOptionsMenu().findItem(R.id.masterVolume).getActionView();
        SeekBar slider = view.findViewById(R.id.masterVolumeSlider);
        // The stored volume of 0.4 shows as slider progress 40.
        assertEquals(40, slider.getProgress());

        slider.setProgress(70);
        // setProgress does not end a touch, so the test calls onStopTrackingTouch itself; the new
        // value is then stored and passed to the player.
        view.onStopTrackingTouch(slider);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.7f, PreferenceManager.getDefaultSharedPreferences(activity).getFloat(activity.getString(R.string.pref_master_volume), 0), 0.001);
        assertEquals(0.7f, activity.getSoundPlayer().getVolume(), 0.001);
    }

    @Test
    public void adsLoadNoneAndTheScreenRunsOn() throws Exception {
        open(storedBoard("Drums", "Kick"));
        ViewGroup ads = activity.findViewById(R.id.adViewContainer);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        // The ad view is added but gets no height when no ad loads, and the sound list still shows
        // its sound.
        assertEquals(0, ads.getChildAt(0).getHeight());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void thumbnailAndColourOfASound() throws Exception {
        Soundboard board = storedBoard("Drums", "Kick");
        AlertDialog dialog = openSoundEditor(board);

        dialog.findViewById(R.id.selectThumbnail).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Picking a thumbnail uses request code 1339.
        assertEquals(1339, request.requestCode);
        Intent picked = pickedFile("cover.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, picked);

        dialog.findViewById(R.id.selectColor).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepts the colour picker with its preselected colour.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Sound stored = storedSound(board, "Kick");
        assertEquals(picked.getData().toString(), stored.getThumbnailPath());
        // The stored colour is a # followed by six upper-case hexadecimal digits.
        assertTrue(stored.getColorCode(), stored.getColorCode().matches("#[0-9A-F]{6}"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDarkThumbnailGivesLightText() throws Exception {
        Soundboard board = storedBoard("Drums", "Kick");
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dark.png");
        Bitmap dark = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        dark.eraseColor(Color.BLACK);
        try (OutputStream out = new FileOutputStream(cover)) {
            dark.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The thumbnail is set only on the board in memory; it reaches the screen through the
        // intent extras that open builds.
        board.getSounds().get(0).setThumbnailPath(SoundFileCopier.getFileUri(RuntimeEnvironment.getApplication(), cover).toString());
        open(board);
        waitUntil("the name is white on the dark thumbnail", () -> ((TextView) itemView(list, 0).findViewById(R.id.soundName)).getCurrentTextColor() == Color.WHITE);
    }

    @Test
    public void emptyBoardShowsTheEmptyView() throws Exception {
        open(storedBoard("Empty"));
        assertEquals(0, list.getAdapter().getItemCount());
        // A board with no sounds shows the empty view in place of the list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noSoundsLayout).getVisibility());
    }
}
