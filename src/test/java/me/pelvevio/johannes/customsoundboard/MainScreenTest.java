package me.pelvevio.johannes.customsoundboard;

import static me.pelvevio.johannes.customsoundboard.TestSupport.answerLatestDialog;
import static me.pelvevio.johannes.customsoundboard.TestSupport.itemView;
import static me.pelvevio.johannes.customsoundboard.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.List;

import app.soundboard.storage.SoundFileCopier;
import app.soundboard.storage.SoundboardStorage;
import app.soundboard.ui.SoundboardAdapter;
import me.pelvevio.johannes.customsoundboard.activity.MainActivity;
import me.pelvevio.johannes.customsoundboard.activity.SettingsActivity;
import me.pelvevio.johannes.customsoundboard.activity.SoundboardActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity main;
    private RecyclerView list;

    @Before
    public void start() throws Exception {
        TestSupport.forgetFileProviderRoots();
    }

    private void startWith(String... names) throws Exception {
        if (names.length > 0) {
            SoundboardStorage storage = new SoundboardStorage(RuntimeEnvironment.getApplication());
            for (int i = 0; i < names.length; i++)
                storage.addSoundboard(new Soundboard(names[i], new ArrayList<>(), i, Soundboard.Configuration.createDefault(), i));
            storage.save();
        }
        main = Robolectric.buildActivity(MainActivity.class, StartTest.startToMainActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list = main.findViewById(R.id.soundboardOverviewList);
    }

    private List<String> storedNames() {
        List<String> names = new ArrayList<>();
        for (Soundboard board : new SoundboardStorage(RuntimeEnvironment.getApplication()).getSoundboards()) names.add(board.getName());
        return names;
    }

    private String shownName(int position) {
        return ((TextView) itemView(list, position).findViewById(R.id.soundboardName)).getText().toString();
    }

    private void create(String name, int count) throws Exception {
        main.findViewById(R.id.addSoundboard).performClick();
        answerLatestDialog(R.id.soundboardNameInput, name, DialogInterface.BUTTON_POSITIVE);
        waitUntil("the board is listed", () -> list.getAdapter().getItemCount() == count);
    }

    @Test
    public void createSoundboard() throws Exception {
        startWith();
        create("Drums", 1);

        assertEquals("Drums", shownName(0));
        assertEquals(List.of("Drums"), storedNames());
        Soundboard stored = new SoundboardStorage(main).getSoundboards().get(0);
        assertTrue(new SoundFileCopier(stored, main).getRecordedDirectory().isDirectory());

        main.findViewById(R.id.addSoundboard).performClick();
        answerLatestDialog(R.id.soundboardNameInput, " ", DialogInterface.BUTTON_POSITIVE);
        waitUntil("the empty-name toast", () -> main.getString(R.string.new_soundboard_error_empty_name).equals(ShadowToast.getTextOfLatestToast()));

        main.findViewById(R.id.addSoundboard).performClick();
        answerLatestDialog(R.id.soundboardNameInput, "drums", DialogInterface.BUTTON_POSITIVE);
        waitUntil("the taken-name toast", () -> main.getString(R.string.new_soundboard_error_name_already_exists).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(List.of("Drums"), storedNames());
    }

    @Test
    public void renameSoundboard() throws Exception {
        startWith("Drums", "Voices");
        itemView(list, 1).findViewById(R.id.editSoundboardName).performClick();
        answerLatestDialog(R.id.soundboardNameInput, "", DialogInterface.BUTTON_POSITIVE);
        waitUntil("the empty-name toast", () -> main.getString(R.string.rename_soundboard_error_empty_name).equals(ShadowToast.getTextOfLatestToast()));

        itemView(list, 1).findViewById(R.id.editSoundboardName).performClick();
        answerLatestDialog(R.id.soundboardNameInput, "DRUMS", DialogInterface.BUTTON_POSITIVE);
        waitUntil("the taken-name toast", () -> main.getString(R.string.rename_soundboard_error_name_already_exists).equals(ShadowToast.getTextOfLatestToast()));

        itemView(list, 1).findViewById(R.id.editSoundboardName).performClick();
        answerLatestDialog(R.id.soundboardNameInput, "Vocals", DialogInterface.BUTTON_POSITIVE);
        waitUntil("the new name shows", () -> "Vocals".equals(shownName(1)));
        assertEquals(List.of("Drums", "Vocals"), storedNames());
    }

    private void deleteFirstTwo() throws Exception {
        itemView(list, 0).findViewById(R.id.soundboardCard).performLongClick();
        itemView(list, 0).findViewById(R.id.soundboardCard).performClick();
        itemView(list, 1).findViewById(R.id.soundboardCard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.deleteIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteSoundboardsAndUndo() throws Exception {
        startWith("Drums", "Voices", "Jingles");
        deleteFirstTwo();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(List.of("Jingles"), storedNames());

        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(List.of(shownName(0), shownName(1), shownName(2)), storedNames());
    }

    @Test
    public void deletedSoundboardsLoseTheirFilesWhenTheSnackbarTimesOut() throws Exception {
        startWith("Drums", "Voices", "Jingles");
        File drumsFolder = new SoundFileCopier(new SoundboardStorage(main).getSoundboards().get(0), main).getSoundsDirectory();
        new File(drumsFolder, "copies").mkdirs();
        deleteFirstTwo();
        assertTrue(drumsFolder.exists());

        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        waitUntil("the deleted board's files are removed", () -> !drumsFolder.exists());
    }

    @Test
    public void createAfterDeleteAndRenameKeepsTheBoardsAsLeft() throws Exception {
        startWith("Alpha", "Beta");
        create("Gamma", 3);
        deleteFirstTwo();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        create("Delta", 2);
        assertEquals(List.of("Gamma", "Delta"), storedNames());

        itemView(list, 0).findViewById(R.id.editSoundboardName).performClick();
        answerLatestDialog(R.id.soundboardNameInput, "Forest", DialogInterface.BUTTON_POSITIVE);
        waitUntil("the new name is saved", () -> storedNames().contains("Forest"));
        create("Rain", 3);
        assertEquals(List.of("Forest", "Delta", "Rain"), storedNames());
        TestSupport.awaitAppThreads();
        assertEquals(List.of("Forest", "Delta", "Rain"), List.of(shownName(0), shownName(1), shownName(2)));

        main.finish();
        startWith();
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void openSoundboard() throws Exception {
        startWith("Drums", "Voices");
        itemView(list, 1).findViewById(R.id.soundboardCard).performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SoundboardActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Voices", Soundboard.fromBundle(started.getExtras()).getName());
    }

    @Test
    public void sortSoundboards() throws Exception {
        startWith("b", "C", "a");
        shadowOf(main).clickMenuItem(R.id.sortSoundboardsAtoZ);
        waitUntil("the order is saved", () -> storedNames().equals(List.of("a", "b", "C")));
        assertEquals("a", shownName(0));

        shadowOf(main).clickMenuItem(R.id.sortSoundboardsZToA);
        waitUntil("the order is saved", () -> storedNames().equals(List.of("C", "b", "a")));

        // a drag from the first place to the last, as the item touch helper reports it
        shadowOf(main).clickMenuItem(R.id.sortSoundboardsManually);
        ((SoundboardAdapter) list.getAdapter()).moveSoundboard(0, 2);
        main.findViewById(R.id.doneRearranging).performClick();
        assertEquals(List.of("b", "a", "C"), storedNames());

        main.finish();
        startWith();
        assertEquals("b", shownName(0));
        assertEquals("C", shownName(2));
    }

    @Test
    public void sortingWithoutSoundboardsOnlyToasts() throws Exception {
        startWith();
        shadowOf(main).clickMenuItem(R.id.sortSoundboardsAtoZ);
        assertEquals(main.getString(R.string.action_mode_cant_rearrange_without_soundboards), ShadowToast.getTextOfLatestToast());
        shadowOf(main).clickMenuItem(R.id.sortSoundboardsManually);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void resumeReloadsTheSoundboardsAndRemovesPartialDownloads() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, StartTest.startToMainActivity()).setup();
        main = controller.get();
        list = main.findViewById(R.id.soundboardOverviewList);
        SoundboardStorage storage = new SoundboardStorage(main);
        storage.addSoundboard(new Soundboard("Drums", new ArrayList<>(), 0, Soundboard.Configuration.createDefault(), 1));
        storage.save();
        File partial = new File(new SoundFileCopier(storage.getSoundboards().get(0), main).getDownloadedDirectory(), "sound.dl");
        partial.getParentFile().mkdirs();
        assertTrue(partial.createNewFile());

        controller.pause().resume();
        waitUntil("the stored board is listed", () -> list.getAdapter().getItemCount() == 1);
        waitUntil("the partial download is removed", () -> !partial.exists());
    }

    @Test
    public void menu() throws Exception {
        startWith();
        shadowOf(main).clickMenuItem(R.id.settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.versionName) != null);

        shadowOf(main).clickMenuItem(R.id.removeAds);
        waitUntil("the billing answer", () -> main.getString(R.string.menu_main_remove_ads_purchase_cancelled).equals(ShadowToast.getTextOfLatestToast()));
    }
}
