/*
 * Maps one soundboard to folders and files under the app's private files dir, keyed by the board
 * id, and to backup and copy locations under the external files dir. Most methods only build File
 * objects; getSharingDirectory, ensureDirectories, createRecordingFile and the copy methods also
 * create folders. A sound's source is copied into the copies folder either inline or on a worker
 * thread that then repoints the sound at the copy and saves the storage. refreshSoundFiles
 * compares the stored sounds against the files on disk and deletes the ones nothing refers to.
 */
package app.soundboard.storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util.FileUtils;
import app.util.StringUtils;
import me.pelvevio.johannes.customsoundboard.R;
import me.pelvevio.johannes.customsoundboard.Sound;
import me.pelvevio.johannes.customsoundboard.Soundboard;

/**
 * The file layout of a soundboard: its sounds folder (named after the board's id) holds the
 * downloaded, recorded, imported, copied and shared files. Backups lie in the external files dir.
 */
public class SoundFileCopier {

    /**
     * The prefix and extension are shared by createRecordingFile and getBackupNamePattern, so
     * changing either changes which existing recordings the pattern matches.
     */
    private static final String RECORDING_PREFIX = "recording_";
    private static final String RECORDING_EXTENSION = ".m4a";

    private final Soundboard soundboard;
    private final Context context;

    public SoundFileCopier(Soundboard soundboard, Context context) {
        this.soundboard = soundboard;
        this.context = context;
    }

    /**
     * The name-based folder of storage versions up to 6.
     */
    public File getBaseDirectory(boolean create) {
        // Built from the sanitised board name, so renaming the board changes the folder; the
        // result of mkdirs is ignored, so the same File comes back whether or not the folder could
        // be made.
        File directory = new File(context.getFilesDir(), StringUtils.sanitizeFileName(soundboard.getName()));
        if (create) directory.mkdirs();
        return directory;
    }

    /**
     * Keyed by the id, not the name, so a renamed board keeps its folder; nothing is created here.
     */
    public File getSoundsDirectory() {
        return new File(context.getFilesDir(), soundboard.getId());
    }

    public File getDownloadedDirectory() {
        return new File(getSoundsDirectory(), "downloaded");
    }

    public File getRecordedDirectory() {
        return new File(getSoundsDirectory(), "recorded");
    }

    public File getImportedDirectory() {
        return new File(getSoundsDirectory(), "imported");
    }

    public File getInternalCopiesDirectory() {
        return new File(getSoundsDirectory(), "copies");
    }

    public File getSharingDirectory() {
        // Unlike the other subfolder getters, this one creates the folder and its parent on every
        // call.
        File directory = new File(getSoundsDirectory(), "sharing");
        directory.mkdirs();
        return directory;
    }

    /**
     * The sharing folder is not listed, so ensureDirectories never creates it and
     * refreshSoundFiles never scans it.
     */
    public List<File> getAllDirectories() {
        List<File> directories = new ArrayList<>();
        directories.add(getDownloadedDirectory());
        directories.add(getRecordedDirectory());
        directories.add(getImportedDirectory());
        directories.add(getInternalCopiesDirectory());
        return directories;
    }

    public void ensureDirectories() {
        for (File directory : getAllDirectories()) {
            directory.mkdirs();
        }
    }

    /**
     * The downloaded file of a URL sound; the partial one is written while downloading.
     */
    public File getDownloadFile(Sound sound, boolean partial) {
        // For sound id abc the finished file is downloaded/abc and the partial one
        // downloaded/abc.dl, so a half-written download never carries the finished name.
        return new File(getDownloadedDirectory(), sound.getId() + (partial ? ".dl" : ""));
    }

    public File getCopyFile(Sound sound) {
        return new File(getInternalCopiesDirectory(), sound.getId());
    }

    /**
     * Copies the sound's source into the board's copies folder.
     */
    public void copySound(Sound sound) {
        File copyFile = getCopyFile(sound);
        // The copies folder is created first, because FileOutputStream fails when the parent
        // folder is missing.
        copyFile.getParentFile().mkdirs();
        // The source is opened through the content resolver, so the stored path or URL must parse
        // as a URI the resolver can open.
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(sound.getPathOrUrl()));
             OutputStream out = new FileOutputStream(copyFile)) {
            // Copies 8 KB at a time until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException | NullPointerException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Copies the sound, then points it at its copy and saves the storage.
     */
    public void copySoundInBackground(Sound sound, SoundboardStorage storage) {
        new Thread(() -> {
            copySound(sound);
            File copyFile = getCopyFile(sound);
            // The sound is repointed only if the copy file exists, so a copy that failed before
            // creating it leaves both the sound and the storage untouched.
            if (copyFile.exists()) {
                // Stored as a FileProvider content URI rather than a plain path, the same form
                // refreshSoundFiles builds when it decides which files are still in use.
                sound.setPathOrUrl(getFileUri(context, copyFile).toString());
                // The storage is saved from this worker thread, after the sound has been changed.
                storage.trySave();
            }
        }, "Sound copier thread").start();
    }

    /**
     * A new file for a recording, named recording_N.m4a with the first free N.
     */
    public File createRecordingFile() {
        File directory = getRecordedDirectory();
        directory.mkdirs();
        // Probes upward from 1: with recording_1.m4a and recording_2.m4a present it checks 1, 2, 3
        // and returns recording_3.m4a; the file itself is not created here.
        int number = 1;
        File file;
        do {
            file = new File(directory, RECORDING_PREFIX + number++ + RECORDING_EXTENSION);
        } while (file.exists());
        return file;
    }

    public File getBackupXmlFile() {
        // The XML and ZIP backups differ only in extension and sit side by side in the external
        // backups folder.
        return new File(getExternalBackupDirectory(context), StringUtils.sanitizeFileName(soundboard.getName()) + ".xml");
    }

    public File getBackupZipFile() {
        return new File(getExternalBackupDirectory(context), StringUtils.sanitizeFileName(soundboard.getName()) + ".zip");
    }

    public static String getBackupNamePattern() {
        // Yields the regex recording_\d+\.m4a, where the backslash makes the extension's dot
        // literal, so it matches recording_12.m4a but not recording_12xm4a.
        return RECORDING_PREFIX + "\\d+\\" + RECORDING_EXTENSION;
    }

    public static String getSoundFileName(Sound sound) {
        // A sound's file name is its id, the same name that copies and finished downloads use.
        return sound.getId();
    }

    public static File getExternalBackupDirectory(Context context) {
        return new File(context.getExternalFilesDir(null), "backups");
    }

    public static File getExternalCopiesDirectory(Context context) {
        return new File(context.getExternalFilesDir(null), "copies");
    }

    public static boolean ensureExternalBackupDirectory(Context context) {
        File directory = getExternalBackupDirectory(context);
        // True if the folder exists or could be created; a plain file at that path makes both
        // checks fail.
        return directory.isDirectory() || directory.mkdirs();
    }

    public static Uri getFileUri(Context context, File file) {
        // The authority is the package name plus .fileprovider; FileProvider throws if the file
        // lies outside the roots configured for that provider.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static boolean needsCopy(Context context) {
        // False unless the user has turned the preference on.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_create_copy_of_sound_files_when_adding), false);
    }

    public static void launchCreateDocument(Activity activity, int requestCode, String mimeType, String fileName) {
        // Asks the system picker for a new openable document; the chosen URI returns to the
        // activity's onActivityResult under the given request code.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Deletes the files in the board's sounds folder that no stored sound of the board uses any
     * more; a board that is no longer stored loses its whole folder.
     */
    public static void refreshSoundFiles(Activity activity, Soundboard soundboard) {
        // The saved boards are read afresh, so the passed board only supplies its id and the
        // folder names.
        SoundboardStorage storage = new SoundboardStorage(activity);
        SoundFileCopier copier = new SoundFileCopier(soundboard, activity);
        Soundboard stored = storage.findSoundboard(soundboard.getId());
        if (stored == null) {
            // A board no longer in storage loses its whole id-named sounds folder.
            FileUtils.deleteRecursively(copier.getSoundsDirectory());
            return;
        }
        // Holds each sound's stored path or URL plus the content URI its finished download would
        // have, so a downloaded file counts as used even while the sound keeps its web URL.
        Set<String> used = new HashSet<>();
        for (Sound sound : stored.getSounds()) {
            used.add(sound.getPathOrUrl());
            used.add(getFileUri(activity, copier.getDownloadFile(sound, false)).toString());
        }
        for (File directory : copier.getAllDirectories()) {
            if (!directory.isDirectory()) continue;
            for (File file : FileUtils.listFiles(directory)) {
                // Files are compared by their FileProvider URI, the form copySoundInBackground
                // stores, so a sound pointing at its copy keeps it; partial .dl downloads never
                // match and are deleted.
                if (file.isFile() && !used.contains(getFileUri(activity, file).toString())) {
                    file.delete();
                }
            }
        }
    }
}
