/*
 * Drives the storage-management screen under Robolectric with three real files: a sound's copy, a
 * file in the copies folder that no sound uses, and a recording. setUp passes two chart segments
 * to the screen through the intent. Each test then selects rows by clicking their item views and
 * acts through the options menu. It checks the files on disk, the toasts, the title and the list.
 * Exports are answered by feeding results to the pending activity request, and the tests poll for
 * the success toast because the copy runs off the main thread.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Color;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import app.soundboard.storage.SoundFileCopier;
import me.pelvevio.johannes.customsoundboard.activity.StorageManagementActivity;
import me.pelvevio.johannes.customsoundboard.view.StorageChartView.StorageChartSegment;

@RunWith(RobolectricTestRunner.class)
public class StorageManagementTest {

    private StorageManagementActivity activity;
    private RecyclerView list;
    /**
     * The list holds a header at 0, kick at 1 and loose at 2, then a second header at 3 and
     * recording at 4.
     */
    private File kick, loose, recording;

    @Before
    public void setUp() throws Exception {
        // Each Robolectric test has its own data directory, so FileProvider roots cached by an
        // earlier test would point at the wrong place.
        TestSupport.forgetFileProviderRoots();
        Soundboard board = SoundboardScreenTest.storedBoard("Drums", "Kick");
        SoundFileCopier copier = new SoundFileCopier(board, RuntimeEnvironment.getApplication());
        kick = copier.getCopyFile(board.getSounds().get(0));
        // This file sits in the copies folder but belongs to no sound, so its row shows the
        // no-sound-attached text.
        loose = new File(copier.getInternalCopiesDirectory(), "loose");
        Files.write(loose.toPath(), new byte[]{1});
        recording = copier.createRecordingFile();
        Files.write(recording.toPath(), SoundboardScreenTest.WAV);

        ArrayList<StorageChartSegment> segments = new ArrayList<>();
        segments.add(segment("Copies (2)", kick, loose));
        segments.add(segment("Recorded sounds (1)", recording));
        // The segments travel as an ArrayList extra under "components". The list shows one header
        // row per segment, followed by that segment's files.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StorageManagementActivity.class).putExtra("components", segments);
        activity = Robolectric.buildActivity(StorageManagementActivity.class, intent).setup().get();
        // Lets the work the activity posted during setup run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.fileList);
    }

    private static StorageChartSegment segment(String name, File... files) {
        StorageChartSegment segment = new StorageChartSegment();
        segment.setName(name);
        segment.setColor(Color.GRAY);
        ArrayList<File> list = new ArrayList<>();
        for (File file : files) list.add(file);
        segment.setFiles(list);
        return segment;
    }

    /**
     * itemView lays the list out first, so the row at this position has a view to read the
     * TextView from.
     */
    private String text(int position, int id) {
        return ((TextView) itemView(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsEachSegmentWithItsFiles() {
        assertEquals(activity.getString(R.string.title_activity_storage_management), activity.getTitle().toString());
        // Five rows: two headers and three files.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Copies (2)", text(0, R.id.fileTypeHeader));
        assertEquals("Kick", text(1, R.id.soundName));
        assertEquals(kick.getName(), text(1, R.id.fileName));
        assertEquals(activity.getString(R.string.storage_management_no_sound_attached), text(2, R.id.soundName));
        assertEquals("Recorded sounds (1)", text(3, R.id.fileTypeHeader));
    }

    @Test
    public void selectAndDeleteFiles() {
        // With nothing selected, delete only shows a toast and removes no file.
        shadowOf(activity).clickMenuItem(R.id.deleteIcon);
        assertEquals(activity.getString(R.string.storage_management_no_files_selected), ShadowToast.getTextOfLatestToast());

        itemView(list, 2).performClick();
        itemView(list, 4).performClick();
        // The number of selected rows replaces *c* in the title, and a selection also makes the
        // delete and export items visible.
        assertEquals(activity.getString(R.string.storage_management_files_selected).replace("*c*", "2"), activity.getTitle().toString());
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.deleteIcon).isVisible());
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.exportIcon).isVisible());

        shadowOf(activity).clickMenuItem(R.id.deleteIcon);
        assertFalse(loose.exists());
        assertFalse(recording.exists());
        assertTrue(kick.exists());
        assertEquals(activity.getString(R.string.storage_management_files_deleted).replace("*c*", "2"), ShadowToast.getTextOfLatestToast());
        // Only the Copies header and kick remain. The Recorded sounds segment lost its only file,
        // so its header goes too, and the Copies count drops to 1.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Copies (1)", text(0, R.id.fileTypeHeader));

        itemView(list, 1).performClick();
        shadowOf(activity).clickMenuItem(R.id.deleteIcon);
        // Deleting the last file leaves the list empty, and the activity finishes.
        assertTrue("with nothing left the screen closes", activity.isFinishing());
    }

    @Test
    public void exportOneFileNamedAfterItsSound() throws Exception {
        // An ID3 header makes kick read as MP3, so the suggested title gets ".mp3". A WAV gets no
        // extension, as aWavFileIsOfferedUnderItsSoundNameAlone shows.
        byte[] mp3 = {'I', 'D', '3', 4, 0, 0, 0, 0, 0, 0};
        Files.write(kick.toPath(), mp3);
        itemView(list, 1).performClick();
        shadowOf(activity).clickMenuItem(R.id.exportIcon);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // A single selected file is exported under request code 1350 as one document titled after
        // its sound; a folder export uses 1349.
        assertEquals(1350, request.requestCode);
        assertEquals("Kick.mp3", request.intent.getStringExtra(Intent.EXTRA_TITLE));

        File document = new File(activity.getCacheDir(), "exported");
        // The picked document is a FileProvider URI to a cache file, so the written bytes can be
        // read straight back from disk.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(SoundFileCopier.getFileUri(activity, document)));
        waitUntil("the export", () -> activity.getString(R.string.storage_management_export_success).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(mp3, Files.readAllBytes(document.toPath()));
    }

    /**
     * With two rows selected, export first shows a dialog. Its positive button must be pressed and
     * the looper idled before the folder request is started.
     */
    private ShadowActivity.IntentForResult askForAFolder(int first, int second) {
        itemView(list, first).performClick();
        itemView(list, second).performClick();
        shadowOf(activity).clickMenuItem(R.id.exportIcon);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1349, request.requestCode);
        return request;
    }

    private void exportFirstAndLastIntoAFolder() throws Exception {
        // Rows 1 and 4 are kick and recording. pickableFolder must have run first, since the tree
        // URI names that provider's authority.
        ShadowActivity.IntentForResult request = askForAFolder(1, 4);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri(FolderDocumentsProvider.AUTHORITY, "root")));
        waitUntil("the export", () -> activity.getString(R.string.storage_management_export_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    private void pickableFolder() {
        // The provider's folder is a static field, so it is set before the provider is created and
        // registered under its authority.
        FolderDocumentsProvider.folder = new File(activity.getCacheDir(), "export");
        FolderDocumentsProvider.folder.mkdirs();
        ProviderInfo info = new ProviderInfo();
        info.authority = FolderDocumentsProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(info);
    }

    @Test
    public void aWavFileIsOfferedUnderItsSoundNameAlone() {
        // kick holds WAV bytes, and a WAV is offered under the bare sound name.
        itemView(list, 1).performClick();
        shadowOf(activity).clickMenuItem(R.id.exportIcon);
        assertEquals("Kick", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void aCancelledExportLeavesItsFilesOutOfTheNextDelete() {
        // Rows 2 and 4 (loose and recording) are selected, and then the folder picker is
        // cancelled.
        ShadowActivity.IntentForResult request = askForAFolder(2, 4);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // If the cancel had left loose and recording selected, this delete would remove them too.
        // Only kick goes.
        itemView(list, 1).performClick();
        shadowOf(activity).clickMenuItem(R.id.deleteIcon);
        assertFalse(kick.exists());
        assertTrue(loose.exists());
        assertTrue(recording.exists());
    }

    @Test
    public void exportSeveralFilesIntoAFolder() throws Exception {
        pickableFolder();
        exportFirstAndLastIntoAFolder();
        // Both files land in the folder, and kick is saved under its sound name "Kick" with its
        // bytes unchanged.
        String[] exported = FolderDocumentsProvider.folder.list();
        assertEquals(2, exported.length);
        assertArrayEquals(SoundboardScreenTest.WAV, Files.readAllBytes(new File(FolderDocumentsProvider.folder, "Kick").toPath()));
    }

    @Test
    public void aFileThatCannotBeExportedIsNamedInAToast() throws Exception {
        pickableFolder();
        // A file already named Kick in the folder makes kick's export fail.
        assertTrue(new File(FolderDocumentsProvider.folder, "Kick").createNewFile());
        exportFirstAndLastIntoAFolder();
        // The error toast names the copy's file name, not the sound name.
        String error = activity.getString(R.string.storage_management_export_error_while_exporting_file).replace("*c*", kick.getName());
        assertTrue(ShadowToast.showedToast(error));
    }
}
