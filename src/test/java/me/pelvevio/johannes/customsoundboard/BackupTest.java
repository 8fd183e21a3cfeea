/*
 * Robolectric tests of backing up, sharing and importing soundboards through SoundboardActivity.
 * Each test stores a board with SoundboardScreenTest.storedBoard or writes a backup file, opens
 * the activity with an intent, drives menu items and picker results through the activity shadow,
 * and then polls with waitUntil for a toast or for the stored boards to change, because the
 * results do not arrive within the same call. setUp calls TestSupport.forgetFileProviderRoots and
 * saves the new-storage-system flag before any activity opens.
 */
package me.pelvevio.johannes.customsoundboard;

import static me.pelvevio.johannes.customsoundboard.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.soundboard.storage.SoundFileCopier;
import app.soundboard.storage.SoundboardBackup;
import app.soundboard.storage.SoundboardStorage;
import me.pelvevio.johannes.customsoundboard.activity.SoundboardActivity;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private SoundboardActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.forgetFileProviderRoots();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_updated_to_new_storage_system), true).commit();
    }

    private void open(Intent intent) {
        // setup takes the activity to resumed, then idling the main looper runs whatever it posted
        // during startup.
        activity = Robolectric.buildActivity(SoundboardActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open(Soundboard board) {
        // A stored board is opened with an explicit intent that carries Soundboard.toBundle's
        // extras.
        open(new Intent(RuntimeEnvironment.getApplication(), SoundboardActivity.class).putExtras(Soundboard.toBundle(board)));
    }

    /** The document a "create document" picker hands back: an empty file in the cache. */
    private Uri backUpTo(int menuItem, int requestCode, String fileName) {
        // The click must start a create-document request; the test then answers RESULT_OK with a
        // FileProvider URI for a cache file, which the activity writes to.
        shadowOf(activity).clickMenuItem(menuItem);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Callers pass 1346 for the XML backup and 1347 for the ZIP one, so a mismatch fails here
        // before anything is written.
        assertEquals(requestCode, request.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        File document = new File(activity.getCacheDir(), fileName);
        // getUriForFile throws unless the cache dir is among the FileProvider's configured roots.
        Uri uri = SoundFileCopier.getFileUri(activity, document);
        // receiveResult delivers the answer to the activity's onActivityResult, as the real picker
        // would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return uri;
    }

    private static List<String> zipEntries(byte[] zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Collects entry names in archive order without reading their data.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) names.add(entry.getName());
        }
        return names;
    }

    @Test
    public void backUpAsXmlAndAsZip() throws Exception {
        // A stored board named Drums with two sounds, Kick and Snare.
        Soundboard board = SoundboardScreenTest.storedBoard("Drums", "Kick", "Snare");
        open(board);
        File xml = new File(activity.getCacheDir(), "drums.xml");
        backUpTo(R.id.createBackupXml, 1346, "drums.xml");
        // The backup is written after the click returns, so the test waits for the success toast
        // before reading the file.
        waitUntil("the backup is written", () -> activity.getString(R.string.menu_soundboard_create_backup_success).equals(ShadowToast.getTextOfLatestToast()));
        String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        // The text doubles as the failure message; the XML must hold the board name, format
        // version 8 and a sound's name.
        assertTrue(text, text.contains("name=\"Drums\"") && text.contains("version=\"8\"") && text.contains("name=\"Snare\""));

        // Clears the first toast so the second wait cannot pass on the XML backup's message.
        ShadowToast.reset();
        File zip = new File(activity.getCacheDir(), "drums.zip");
        backUpTo(R.id.createBackupZip, 1347, "drums.zip");
        waitUntil("the backup is written", () -> activity.getString(R.string.menu_soundboard_create_backup_success).equals(ShadowToast.getTextOfLatestToast()));
        List<String> entries = zipEntries(Files.readAllBytes(zip.toPath()));
        // Three entries for two sounds: the XML description first, then one file per sound, named
        // by getSoundFileName, which is the sound id.
        assertEquals(3, entries.size());
        assertTrue(entries.get(0), entries.get(0).endsWith(".xml"));
        assertTrue(entries.contains(SoundFileCopier.getSoundFileName(board.getSounds().get(0))));
    }

    @Test
    public void shareTheSoundboardAsZip() throws Exception {
        // External storage is reported as mounted before the activity opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open(SoundboardScreenTest.storedBoard("Drums", "Kick"));
        shadowOf(activity).clickMenuItem(R.id.shareSoundboardZip);
        // A one-element array lets the lambda store the intent it finds, since locals used in a
        // lambda must be effectively final.
        Intent[] chooser = new Intent[1];
        waitUntil("the share sheet opens", () -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // The started activity is a chooser; the actual send intent travels in its EXTRA_INTENT.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/zip", send.getType());
        Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // One sound gives two entries: the XML and that sound's file.
        assertEquals(2, zipEntries(activity.getContentResolver().openInputStream(zip).readAllBytes()).size());
    }

    private void importBackup(Uri backup, String type) throws Exception {
        // An import is an intent with data and MIME type rather than board extras.
        open(new Intent(RuntimeEnvironment.getApplication(), SoundboardActivity.class).setDataAndType(backup, type));
    }

    @Test
    public void importAZipBackupIntoANewBoard() throws Exception {
        Soundboard board = SoundboardScreenTest.storedBoard("Drums", "Kick", "Snare");
        // Snare's file is gone, so the archive holds no file for it
        new SoundFileCopier(board, RuntimeEnvironment.getApplication()).getCopyFile(board.getSounds().get(1)).delete();
        open(board);
        File zip = new File(activity.getCacheDir(), "drums.zip");
        Uri uri = backUpTo(R.id.createBackupZip, 1347, "drums.zip");
        // Both the toast and a non-empty archive are required before importing it.
        waitUntil("the backup is written", () -> zip.length() > 0 && activity.getString(R.string.menu_soundboard_create_backup_success).equals(ShadowToast.getTextOfLatestToast()));

        importBackup(uri, "application/zip");
        // Success is the storage holding two boards, the original and the import.
        waitUntil("the import is saved", () -> new SoundboardStorage(activity).getSoundboards().size() == 2);
        Soundboard restored = new SoundboardStorage(activity).getSoundboards().get(1);
        // The name clash with the stored Drums yields Drums - 1, which the toolbar also shows as
        // its title.
        assertEquals("Drums - 1", restored.getName());
        assertEquals("Drums - 1", activity.getSupportActionBar().getTitle().toString());
        Sound sound = restored.getSounds().get(0);
        // The imported sound gets a new id, so its files cannot collide with the original's.
        assertTrue(!sound.getId().equals(board.getSounds().get(0).getId()));
        // Its bytes, read back through the stored URI, equal the WAV data stored for the original.
        assertArrayEquals(SoundboardScreenTest.WAV, activity.getContentResolver().openInputStream(Uri.parse(sound.getPathOrUrl())).readAllBytes());
        // The stored path contains the new board's id, so the file lies in the new board's own
        // folder.
        assertTrue(sound.getPathOrUrl(), sound.getPathOrUrl().contains(restored.getId()));
        assertTrue("a sound without its file gets a free id too", !restored.getSounds().get(1).getId().equals(board.getSounds().get(1).getId()));
    }

    private Uri backupFile(String name, String content) throws Exception {
        // Writes the content to a cache file and returns its FileProvider URI, as a picker would
        // hand it over.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return SoundFileCopier.getFileUri(RuntimeEnvironment.getApplication(), file);
    }

    @Test
    public void anOldBackupIsReadTheOldWay() throws Exception {
        // An XML backup with no version attribute and no configuration element; its sound carries
        // type, loopCount and fadeIn as attributes.
        importBackup(backupFile("old.xml", "<soundboard name=\"Oldies\"><sounds>"
                + "<sound name=\"Horn\" type=\"URL\" pathOrUrl=\"http://127.0.0.1/horn.wav\" loopCount=\"2\" fadeIn=\"true\"/>"
                + "</sounds></soundboard>"), "text/xml");
        waitUntil("the import is saved", () -> new SoundboardStorage(activity).getSoundboards().size() == 1);
        Soundboard restored = new SoundboardStorage(activity).getSoundboards().get(0);
        assertEquals("Oldies", restored.getName());
        Sound horn = restored.getSounds().get(0);
        assertEquals(Sound.SourceType.URL, horn.getType());
        assertEquals(2, horn.getLoopCount());
        assertTrue(horn.isFadeIn());
    }

    @Test
    public void aFileThatIsNoBackupIsRefused() throws Exception {
        // Plain text, not XML at all.
        importBackup(backupFile("notes.txt", "hello"), "text/plain");
        waitUntil("the refusal", () -> activity.getString(R.string.soundboard_error_loading_soundboard).equals(ShadowToast.getTextOfLatestToast()));
        // On this refusal the activity finishes itself and nothing is stored.
        assertTrue(activity.isFinishing());
        assertEquals(0, new SoundboardStorage(RuntimeEnvironment.getApplication()).getSoundboards().size());
    }

    @Test
    public void aBackupFromANewerVersionIsRefused() throws Exception {
        // Version 9 is above the 8 that backUpAsXmlAndAsZip sees in a freshly written backup, so
        // it is refused with the too-new message.
        importBackup(backupFile("new.xml", "<soundboard version=\"9\" name=\"Future\"><configuration/><sounds/></soundboard>"), "text/xml");
        waitUntil("the refusal", () -> activity.getString(R.string.soundboard_import_error_backup_too_new).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new SoundboardStorage(RuntimeEnvironment.getApplication()).getSoundboards().size());
    }

    @Test
    public void aBackupWithoutANameIsRefused() throws Exception {
        // A board with an empty name is backed up as XML through SoundboardBackup into the
        // external backups folder.
        Soundboard blank = new Soundboard("", new ArrayList<>(), 0, Soundboard.Configuration.createDefault(), 1);
        new SoundboardBackup(blank, SoundboardBackup.BackupType.XML, RuntimeEnvironment.getApplication()).backup();
        // The import reads the same file that backup() wrote, found again through
        // getBackupXmlFile.
        importBackup(SoundFileCopier.getFileUri(RuntimeEnvironment.getApplication(), new SoundFileCopier(blank, RuntimeEnvironment.getApplication()).getBackupXmlFile()), "text/xml");
        waitUntil("the refusal", () -> activity.getString(R.string.soundboard_import_error_name_empty).equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the storage still holds no board.
        assertEquals(0, new SoundboardStorage(RuntimeEnvironment.getApplication()).getSoundboards().size());
    }
}
