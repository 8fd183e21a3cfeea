package me.pelvevio.johannes.customsoundboard;

import static me.pelvevio.johannes.customsoundboard.TestSupport.itemView;
import static me.pelvevio.johannes.customsoundboard.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import app.soundboard.storage.SoundFileCopier;
import app.soundboard.storage.SoundboardStorage;
import me.pelvevio.johannes.customsoundboard.activity.SoundboardActivity;

@RunWith(RobolectricTestRunner.class)
public class SoundboardScreenTest {

    private SoundboardActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.forgetFileProviderRoots();
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_updated_to_new_storage_system), true).commit();
    }

    static Soundboard storedBoard(String name, String... soundNames) throws Exception {
        SoundboardStorage storage = new SoundboardStorage(RuntimeEnvironment.getApplication());
        Soundboard board = new Soundboard(name, new ArrayList<>(), storage.getSoundboards().size(), Soundboard.Configuration.createDefault(), 1);
        SoundFileCopier copier = new SoundFileCopier(board, RuntimeEnvironment.getApplication());
        copier.ensureDirectories();
        for (int i = 0; i < soundNames.length; i++) {
            Sound sound = new Sound(soundNames[i], Sound.SourceType.FILE, null, 1f, 0, 0, 0, i, 100 + i);
            File file = copier.getCopyFile(sound);
            Files.write(file.toPath(), new byte[]{'R', 'I', 'F', 'F'});
            sound.setPathOrUrl(SoundFileCopier.getFileUri(RuntimeEnvironment.getApplication(), file).toString());
            board.getSounds().add(sound);
        }
        storage.addSoundboard(board);
        storage.save();
        return board;
    }

    private ActivityController<SoundboardActivity> open(Soundboard board) {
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
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals("Kick", ((TextView) itemView(list, 0).findViewById(R.id.soundName)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.noSoundsLayout).getVisibility());
    }

    /** A sound file that a document picker hands back. */
    static Intent pickedFile(String name, byte[] content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), content);
        return new Intent().setData(SoundFileCopier.getFileUri(RuntimeEnvironment.getApplication(), file));
    }

    private Sound storedSound(Soundboard board, String name) {
        for (Sound sound : new SoundboardStorage(activity).findSoundboard(board.getId()).getSounds())
            if (sound.getName().equals(name)) return sound;
        return null;
    }

    @Test
    public void addSoundFromAFile() throws Exception {
        Soundboard board = storedBoard("Drums", "Kick");
        open(board);
        activity.findViewById(R.id.addSound).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.selectSoundFile).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1337, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, pickedFile("Clap.wav", new byte[]{'R', 'I', 'F', 'F', 0, 0, 0, 0, 'W', 'A', 'V', 'E'}));
        assertEquals("Clap", ((TextView) dialog.findViewById(R.id.soundNameInput)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the sound is listed", () -> list.getAdapter().getItemCount() == 2);
        waitUntil("the sound is stored", () -> storedSound(board, "Clap") != null);
        assertEquals(Sound.SourceType.FILE, storedSound(board, "Clap").getType());
    }

    @Test
    public void emptySoundNameIsRefused() throws Exception {
        Soundboard board = storedBoard("Drums");
        open(board);
        activity.findViewById(R.id.addSound).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.selectSoundFile).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, pickedFile("Clap.wav", new byte[]{1}));
        ((TextView) dialog.findViewById(R.id.soundNameInput)).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.isShowing());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void emptyBoardShowsTheEmptyView() throws Exception {
        open(storedBoard("Empty"));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noSoundsLayout).getVisibility());
    }
}
