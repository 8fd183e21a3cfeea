/*
 * Saves one soundboard to a backup, or loads one from it, in one of two formats: a single XML
 * document, or a zip archive that holds that XML together with the sound files. The constructor
 * sets the direction. The Soundboard constructor prepares a file copier for writing, and the Uri
 * constructor refreshes the storage helper for reading. backup() and restore() then dispatch on
 * the BackupType to writeXml/writeZip or readXml/readZip. Restoring rejects a root element that
 * has no version attribute or a version above 8, then renames the board and bumps sound ids until
 * neither collides with stored data.
 */
package app.soundboard.storage;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.database.ExportProgressListener;
import app.util.FileUtils;
import me.pelvevio.johannes.customsoundboard.R;
import me.pelvevio.johannes.customsoundboard.Sound;
import me.pelvevio.johannes.customsoundboard.Soundboard;
import me.pelvevio.johannes.customsoundboard.exception.EmptyNameException;
import me.pelvevio.johannes.customsoundboard.exception.NewBackupException;
import me.pelvevio.johannes.customsoundboard.exception.OldBackupException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class SoundboardBackup {

    /**
     * The board being written, or the board parsed from the backup once restore has run; a
     * Uri-built object holds null here until then.
     */
    private Soundboard soundboard;
    private BackupType type;
    /**
     * Copier bound to the board, giving the local XML, zip and sound file locations; a Uri-built
     * object only gets one inside readZip.
     */
    private SoundFileCopier files;

    /**
     * Helper that builds and parses the XML elements and checks names and sound ids against stored
     * boards.
     */
    private SoundboardStorage xmlHelper;
    /**
     * Format version taken from the root element's version attribute; it keeps -1 when the
     * attribute is absent.
     */
    private int version;
    private Context context;

    /**
     * Destination when writing, source when reading; when it is null, writes go to the external
     * backup directory.
     */
    private Uri uri;

    /**
     * Shared setup for both directions; version starts at -1 so that a missing attribute leaves a
     * recognisable value.
     */
    private SoundboardBackup(BackupType type, Context context) {
        this.type = type;
        this.context = context;
        xmlHelper = new SoundboardStorage(context, false);
        version = -1;
    }

    public SoundboardBackup(Soundboard soundboard, BackupType type, Context context) {
        this(type, context);
        this.soundboard = soundboard;
        files = new SoundFileCopier(soundboard, context);
    }

    /**
     * The helper is refreshed here, before any restore runs its name and id checks through it.
     */
    public SoundboardBackup(Uri uri, BackupType type, Context context) {
        this(type, context);
        this.uri = uri;

        xmlHelper.refresh();
    }

    /**
     * Serialises the board as an indented document whose root carries version 8 and the backup
     * type. The result goes either to the copier's local backup XML file, which is created along
     * with its directory if absent, or to the content resolver's output stream for uri.
     */
    private void writeXml(BackupType backupType) throws IOException, ParserConfigurationException, TransformerException {
        Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

        dom.setXmlStandalone(true);

        Element root = xmlHelper.createSoundboardElement(soundboard, dom);
        root.setAttribute("version", Integer.toString(8));
        root.setAttribute("type", backupType.toString());
        dom.appendChild(root);

        Transformer tr = TransformerFactory.newInstance().newTransformer();
        tr.setOutputProperty(OutputKeys.INDENT, "yes");
        tr.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

        OutputStream outputStream = null;

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        crashlytics.log("backup type=" + backupType);

        StreamResult result;

        // The ZIP type writes locally even when uri is set, because writeZip reads the XML back
        // from this file and puts the archive, not the XML, at uri.
        if (backupType == BackupType.ZIP || uri == null) {
            File backupDir = SoundFileCopier.getExternalBackupDirectory(context);

            crashlytics.log("backupDir=" + backupDir + ", exists=" + backupDir.exists());

            //noinspection ResultOfMethodCallIgnored
            if (!backupDir.exists()) backupDir.mkdirs();

            crashlytics.log("after creation (dir): exists=" + backupDir.exists());

            File backupFile = files.getBackupXmlFile();

            crashlytics.log("backupFile.exists()=" + backupFile.exists());
            //noinspection ResultOfMethodCallIgnored
            if (!backupFile.exists()) backupFile.createNewFile();
            crashlytics.log("after creation (xml): exists=" + backupFile.exists());

            result = new StreamResult(backupFile.getAbsolutePath());
        }
        else {
            crashlytics.log("getting path from given backup uri");

            // A null stream from the resolver becomes a RuntimeException rather than a silent
            // no-op.
            outputStream = context.getContentResolver().openOutputStream(uri);

            if (outputStream == null) {
                throw new RuntimeException("OutputStream is null");
            }

            result = new StreamResult(outputStream);
        }

        DOMSource source = new DOMSource(dom);
        tr.transform(source, result);
        // Only the stream opened by this method is closed here; the path-based result holds no
        // stream of its own in this method.
        if (outputStream != null) outputStream.close();

        crashlytics.log("xml backup done");
    }

    /**
     * Writes the XML into the archive first, then one entry per sound. Progress counts one step
     * for the XML plus one per sound, so three sounds give progressMax 4 and steps of 25 percent.
     * The archive goes to the copier's zip file without a uri, or to the resolver's stream with
     * one.
     */
    private void writeZip(ExportProgressListener listener) throws IOException, ParserConfigurationException, TransformerException {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        int soundCount = soundboard.getSounds().size();
        // Starts at 1 because the XML step is already counted before the sound loop begins.
        int done = 1;
        int progressMax = soundCount + 1; // 1 for the xml backup

        if (listener != null) {
            listener.onProgress(0, 0, progressMax, context.getString(R.string.dialog_zip_backup_saving_xml));
        }

        File xmlFile;

        try {
            crashlytics.log("Creating xml backup");

            // Passing ZIP forces the local-file branch of writeXml, so the file read back just
            // below exists.
            writeXml(BackupType.ZIP);

            xmlFile = files.getBackupXmlFile();

            crashlytics.log("xml file=" + xmlFile);
        }
        catch (Exception e) {
            crashlytics.log("Error while creating xml backup (or while getting the file for it)");

            crashlytics.recordException(e);

            e.printStackTrace();

            // The exception is rethrown after logging, so a failed XML step aborts the whole zip
            // backup before any archive is opened.
            throw e;
        }

        ZipOutputStream zipOutputStream;

        if (uri == null) {
            File zipFile = files.getBackupZipFile();

            crashlytics.log("zipFile.exists()=" + zipFile.exists());
            //noinspection ResultOfMethodCallIgnored
            if (!zipFile.exists()) zipFile.createNewFile();
            crashlytics.log("zipFile after creation: exists=" + zipFile.exists());

            zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));
        }
        else {
            OutputStream outputStream = context.getContentResolver().openOutputStream(uri);

            if (outputStream == null) {
                throw new RuntimeException("OutputStream is null");
            }

            zipOutputStream = new ZipOutputStream(outputStream);
        }

        // The XML entry takes the local file's name.
        ZipEntry entry = new ZipEntry(xmlFile.getName());

        zipOutputStream.putNextEntry(entry);

        FileInputStream fis = new FileInputStream(xmlFile);

        byte buffer[] = new byte[2048];

        int count;

        while ((count = fis.read(buffer)) != -1) {
            zipOutputStream.write(buffer, 0, count);
        }

        fis.close();
        zipOutputStream.closeEntry();

        // The local XML copy is no longer needed once it is inside the archive; the result of the
        // delete is ignored.
        crashlytics.log("Deleting the xml backup #1");

        //noinspection ResultOfMethodCallIgnored
        xmlFile.delete();

        if (listener != null) {
            // Reports step 1 of progressMax, for example 1 of 4 gives 25 percent.
            listener.onProgress((int)((((double)1) / progressMax) * 100), 1, progressMax, context.getString(R.string.dialog_zip_backup_saving_xml));
        }


        // FILE sounds are read through their stored uri, and other sounds through their downloaded
        // copy; each goes into the archive under its sound file name.
        for (Sound sound : soundboard.getSounds()) {
            String name = SoundFileCopier.getSoundFileName(sound);

            InputStream inputStream = null;

            try {
                if (sound.getType() == Sound.SourceType.FILE) {
                    inputStream = context.getContentResolver().openInputStream(Uri.parse(sound.getPathOrUrl()));
                }
                else {
                    File downloadedFile = files.getDownloadFile(sound, false);
                    Uri uri = SoundFileCopier.getFileUri(context, downloadedFile);
                    inputStream = context.getContentResolver().openInputStream(uri);
                }
            }
            catch (Exception e) {
                // A sound whose stream can't be opened counts as done and is skipped.
                // FileNotFoundException is only logged; other failures are also recorded.
                crashlytics.log("Error while getting the InputStream for the sound");

                if (e instanceof FileNotFoundException) {
                    crashlytics.log("FileNotFoundException, not logging to Firebase, e.toString()=" + e.toString() + ", e.getMessage()=" + e.getMessage());
                }
                else {
                    crashlytics.recordException(e);
                }

                done++;

                if (listener != null) {
                    listener.onProgress((int) ((((double) done) / progressMax) * 100), done, progressMax, "");
                }

                continue; // Continue in the for loop
            }

            // The *c* placeholder in the progress text is replaced with the sound's name.
            String fileName = context.getString(R.string.dialog_zip_backup_saving_other);
            fileName = fileName.replace("*c*", sound.getName());

            if (listener != null) {
                listener.onProgress((int) ((((double) done) / progressMax) * 100), done, progressMax, fileName);
            }

            // A null stream from the resolver skips the sound without advancing done.
            if (inputStream == null) continue;


            ZipEntry zipEntry = new ZipEntry(name);

            try {
                // ZipOutputStream refuses a second entry with the same name; such a sound is
                // skipped without advancing done.
                zipOutputStream.putNextEntry(zipEntry);
            }
            catch (ZipException e) {
                // A file that is already in the zip file is skipped
                String message = e.getMessage();

                if (message.contains("duplicate")) {
                    continue; // Continue in the for loop
                }
                else {
                    crashlytics.log("Error occured while putting the next entry into the zip file");

                    crashlytics.recordException(e);
                }
            }

            // Copies the sound in 4096-byte chunks until read returns -1.
            byte[] buf = new byte[4096];
            int len;

            while ((len = inputStream.read(buf)) != -1) {
                zipOutputStream.write(buf, 0, len);
            }

            inputStream.close();
            zipOutputStream.closeEntry();

            done++;

            if (listener != null) {
                listener.onProgress((int) ((((double) done) / progressMax) * 100), done, progressMax, fileName);
            }
        }

        zipOutputStream.close();

        if (listener != null) {
            // The final report always gives 100 percent and progressMax, even when skipped sounds
            // left done below it.
            listener.onProgress(100, progressMax, progressMax, "");
        }

        crashlytics.log("zip backup done");
    }

    /**
     * Returns the builder used by both restore paths, set to fail on any document that contains a
     * DOCTYPE declaration. A factory that doesn't support this feature throws
     * ParserConfigurationException from setFeature; the exception is ignored and the builder is
     * created without the feature.
     */
    private DocumentBuilder createDocumentBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        try {
            // Refuse DOCTYPE declarations so that no external entities get resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        }
        catch (ParserConfigurationException ignored) {}

        return factory.newDocumentBuilder();
    }

    private void readXml() throws IOException, ParserConfigurationException, EmptyNameException, NewBackupException, OldBackupException, SAXException {
        // A restore needs a uri; without one, it stops before any parsing.
        if (uri == null) {
            throw new RuntimeException("Invalid backup URI");
        }

        DocumentBuilder documentBuilder = createDocumentBuilder();

        Document dom;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            dom = documentBuilder.parse(in);
        }

        Node versionAttribute = dom.getDocumentElement().getAttributes().getNamedItem("version");

        if (versionAttribute != null) {
            // A version attribute that isn't a number throws NumberFormatException out of restore.
            version = Integer.parseInt(versionAttribute.getNodeValue());
        }

        // Legacy means no version attribute at all, so version is still -1 whenever this check
        // fails.
        if (isLegacyFormat(dom.getDocumentElement())) {
            throw new OldBackupException();
        }

        // Backups written with a format newer than 8 are refused.
        if (version > 8) {
            throw new NewBackupException();
        }

        // The helper receives the version so that it can parse according to that format.
        soundboard = xmlHelper.parseSoundboard(dom.getDocumentElement(), version);

        if (soundboard.getName().isEmpty()) throw new EmptyNameException();

        // Renaming happens before the ids are checked, and only after the empty-name check.
        ensureUniqueName();

        for (Sound sound : soundboard.getSounds()) {
            ensureUniqueId(sound);
        }
    }

    /**
     * Extracts every archive entry into a temporary board's imported directory, parses the one XML
     * entry, then moves the temporary sounds directory onto the restored board's own. The archive
     * is opened twice: once only to count entries for progress, then again to extract them.
     */
    private void readZip(ExportProgressListener listener) throws IOException, ParserConfigurationException, EmptyNameException, NewBackupException, OldBackupException, SAXException {
        // A throwaway board named temp gives the copier somewhere to put extracted files before
        // the real name is known.
        Soundboard tempSoundboard = new Soundboard();
        tempSoundboard.setName("temp");

        SoundFileCopier tempCopier = new SoundFileCopier(tempSoundboard, context);

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        if (!SoundFileCopier.ensureExternalBackupDirectory(context)) {
            crashlytics.log("Backup directory doesn't exist, not loading soundboard");

            throw new RuntimeException("Backup directory doesn't exist");
        }

        if (listener != null) {
            // Sent before the entry count is known, so the total is passed as -1.
            listener.onProgress(-1, 0, -1, context.getString(R.string.dialog_zip_backup_initializing));
        }

        ZipInputStream countingInputStream = new ZipInputStream(context.getContentResolver().openInputStream(uri));

        ZipEntry zipEntry = countingInputStream.getNextEntry();

        int entryCount = 0;

        while (zipEntry != null) {
            entryCount++;

            zipEntry = countingInputStream.getNextEntry();
        }

        countingInputStream.closeEntry();
        countingInputStream.close();

        ZipInputStream zis = new ZipInputStream(context.getContentResolver().openInputStream(uri));

        zipEntry = zis.getNextEntry();

        ArrayList<File> fileList = new ArrayList<>();

        tempCopier.ensureDirectories();

        int xmlFileIndex = -1;

        int i = 0;

        while (zipEntry != null) {
            String fileName = zipEntry.getName();

            // If several entries end in .xml, the last one wins.
            if (fileName.endsWith(".xml")) {
                xmlFileIndex = i;
            }

            String progressText = context.getString(R.string.dialog_zip_backup_extracting_file).replace("*c*", fileName);

            if (listener != null) {
                // Reports i of entryCount; for example, the third entry of 8 starts at 2/8, which
                // gives 25 percent.
                int progress = ((int) ((((double) i) / entryCount) * 100));
                listener.onProgress(progress, i, entryCount, progressText);
            }

            File importedDirectory = tempCopier.getImportedDirectory();
            // Entry names are resolved against the imported directory as they stand.
            File entryFile = new File(importedDirectory, fileName);

            // Entries must not point outside of the import directory
            if (!entryFile.getCanonicalPath().startsWith(importedDirectory.getCanonicalPath() + File.separator)) {
                // Closing before the throw releases the archive; entries already extracted remain
                // on disk.
                zis.close();
                throw new IOException("Invalid zip entry: " + fileName);
            }

            // fileList keeps archive order, so xmlFileIndex addresses the XML file within it.
            fileList.add(entryFile);

            try (FileOutputStream fos = new FileOutputStream(entryFile)) {
                byte[] buf = new byte[4096];
                int len;

                while ((len = zis.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
            }

            i++;

            if (listener != null) {
                listener.onProgress(((int) ((((double) i) / entryCount) * 100)), i, entryCount, progressText);
            }

            zipEntry = zis.getNextEntry();
        }

        zis.closeEntry();
        zis.close();

        if (xmlFileIndex != -1) {
            File xmlFile = fileList.get(xmlFileIndex);

            // The extracted XML is read back through a file uri and the content resolver.
            Uri xmlUri = SoundFileCopier.getFileUri(context, xmlFile);

            DocumentBuilder documentBuilder = createDocumentBuilder();

            Document dom;
            try (InputStream inputStream = context.getContentResolver().openInputStream(xmlUri)) {
                dom = documentBuilder.parse(inputStream);
            }

            // Unlike readXml, the legacy check runs before the version is read; both orders throw
            // OldBackupException when the attribute is missing.
            if (isLegacyFormat(dom.getDocumentElement())) {
                throw new OldBackupException();
            }

            Node versionAttribute = dom.getDocumentElement()
                    .getAttributes()
                    .getNamedItem("version");

            if (versionAttribute != null) {
                version = Integer.parseInt(versionAttribute.getNodeValue());
            }

            if (version > 8) {
                throw new NewBackupException();
            }

            soundboard = xmlHelper.parseSoundboard(dom.getDocumentElement(), version);

            if (soundboard.getName().isEmpty()) throw new EmptyNameException();

            ensureUniqueName();

            // Rebuilt after ensureUniqueName may have changed the name and id, so its sounds
            // directory is the board's final location.
            files = new SoundFileCopier(soundboard, context);

            // The XML file is removed from disk but stays in fileList.
            crashlytics.log("Deleting the xml backup #2");

            //noinspection ResultOfMethodCallIgnored
            fileList.get(xmlFileIndex).delete();

            File tempSounds = tempCopier.getSoundsDirectory();
            File main = files.getSoundsDirectory();

            // The whole temp sounds directory is moved in one rename; if renameTo returns false,
            // the restore aborts with a RuntimeException.
            if (tempSounds.renameTo(main)) {
                // Sounds are matched to moved files by name without extension, so a sound file
                // name x.mp3 matches a file x.wav. On a match, the id is made unique, the file is
                // renamed to that id, and the sound's path becomes the file's uri.
                for (Sound sound : soundboard.getSounds()) {
                    String soundName = SoundFileCopier.getSoundFileName(sound);

                    boolean foundMatch = false;

                    for (File tempFile : FileUtils.listFiles(main)) {
                        String baseMainFileName = FileUtils.removeExtension(soundName);
                        String baseTempFileName = FileUtils.removeExtension(tempFile.getName());

                        if (baseMainFileName.equals(baseTempFileName)) {
                            ensureUniqueId(sound);

                            // The new name is the bare id without an extension; if the rename
                            // fails, the original file is used under its old name.
                            File renamedTempFile = new File(tempFile.getParent(), sound.getId());

                            File soundFile = tempFile.renameTo(renamedTempFile) ? renamedTempFile : tempFile;

                            sound.setPathOrUrl(SoundFileCopier.getFileUri(context, soundFile).toString());

                            foundMatch = true;

                            fileList.remove(tempFile);

                            break;
                        }
                    }

                    // A matched URL sound now plays from the extracted copy, so it is switched to
                    // FILE.
                    if (foundMatch && sound.getType() == Sound.SourceType.URL) {
                        sound.setType(Sound.SourceType.FILE);
                    }

                    // A sound without a file in the archive needs a free id as well.
                    if (!foundMatch) {
                        ensureUniqueId(sound);
                    }
                }
            }
            else {
                crashlytics.log("Error while renaming temp dir");

                throw new RuntimeException("Error while renaming temp dir");
            }

            if (listener != null) {
                // Completion is reported with 0 and -1 in place of a count and total.
                listener.onProgress(100, 0, -1, "");
            }
        }
        else {
            crashlytics.log(".xml file not found in the .zip backup");

            throw new RuntimeException(".xml file not found in the .zip backup");
        }
    }

    /**
     * Adds one to the creation time and recalculates the id for as long as the helper reports the
     * id as taken, so the loop ends at the first later time whose id is free.
     */
    private void ensureUniqueId(Sound sound) {
        while (!xmlHelper.isSoundIdAvailable(sound.getId())) {
            sound.setCreationTimeMillis(sound.getCreationTimeMillis() + 1);
            sound.recalculateId();
        }
    }

    /**
     * First lets the helper validate the name against the board's id, adopting whatever name it
     * returns and regenerating the id. If that throws, it tries "Name - 1", "Name - 2" and so on,
     * regenerating the id each time, until validateSoundboard stops throwing. There is no upper
     * bound on the counter.
     */
    private void ensureUniqueName() {
        String oldName = soundboard.getName();

        try {
            String name = xmlHelper.validateNameAndId(oldName, soundboard.getId());

            soundboard.setName(name);
            soundboard.generateId();
        }
        catch (Exception e) {
            boolean validSoundboard = false;

            int i = 1;

            while (!validSoundboard) {
                soundboard.setName(oldName + " - " + i);
                soundboard.generateId();

                try {
                    xmlHelper.validateSoundboard(soundboard);

                    validSoundboard = true;
                }
                catch (Exception ignored) {}

                i++;
            }
        }
    }

    /**
     * Dispatches on the type fixed at construction; only ZIP reports progress, and the listener
     * may be null.
     */
    public void backup(ExportProgressListener listener) throws IOException, ParserConfigurationException, TransformerException {
        switch (type) {
            case XML: {
                writeXml(BackupType.XML);

                break;
            }
            case ZIP:

                writeZip(listener);
                break;
        }
    }

    /**
     * A root element without a version attribute marks the old format.
     */
    private boolean isLegacyFormat(Element rootElement) {
        return rootElement.getAttributes().getNamedItem("version") == null;
    }

    /**
     * Same as backup with no progress listener.
     */
    public void backup() throws IOException, ParserConfigurationException, TransformerException {
        backup(null);
    }

    /**
     * Returns null for a Uri-built backup until a restore has succeeded.
     */
    public Soundboard getSoundboard() {
        return soundboard;
    }

    /**
     * Same as restore with no progress listener.
     */
    public void restore() throws IOException, ParserConfigurationException, EmptyNameException, NewBackupException, OldBackupException, SAXException {
        restore(null);
    }

    public void restore(ExportProgressListener listener) throws IOException, ParserConfigurationException, EmptyNameException, NewBackupException, OldBackupException, SAXException {
        switch (type) {
            case XML: {
                readXml();

                break;
            }
            case ZIP: {
                readZip(listener);

                break;
            }
        }
    }

    /**
     * Redirects later writes and reads; a null uri sends writes to local files and makes readXml
     * throw.
     */
    public void setUri(Uri backupUri) {
        uri = backupUri;
    }

    public enum BackupType {
          XML
        , ZIP
    }
}
