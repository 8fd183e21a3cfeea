/*
 * Models a soundboard (its id, name, list of sounds, position, layout settings for portrait and
 * landscape, and creation time) and moves it in and out of an Android Bundle using matching keys
 * in toBundle and fromBundle. Two deprecated import paths share work. importFromZip extracts every
 * ZIP entry into a working folder, then passes the XML entry to importFromXml. importFromXml fills
 * sounds from XML attributes by reflection over database column metadata and makes the name unique
 * against stored soundboards. The id is created lazily from a SHA-256 hash of name and creation
 * time, so it depends on the name held at the first getId call.
 */
package me.pelvevio.johannes.customsoundboard;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import app.database.ExportProgressListener;
import app.database.SoundboardDatabaseHelper;
import app.soundboard.storage.SoundFileCopier;
import app.soundboard.storage.SoundboardStorage;
import app.util.FileUtils;
import util.HexUtils;
import app.util.StringUtils;

/**
 * Represents a soundboard
 */

public class Soundboard implements Serializable {

    /**
     * Stays null until setId, or until getId generates it; fromBundle rejects a bundle whose id is
     * null or empty.
     */
    private String id;
    private String name;
    private ArrayList<Sound> sounds;
    /**
     * The no-argument constructor sets -1, and fromBundle falls back to -3 when the key is absent.
     */
    private int position;                           // The position of the soundboard
    private Configuration configuration;
    private long creationTimeMillis;                // The system time in milliseconds when this soundboard was created

    /**
     * Holds independent layout settings for each screen orientation, each clamped against its own
     * row limit.
     */
    public static class Configuration implements Serializable {

        private PortraitConfig portraitConfig;
        private LandscapeConfig landscapeConfig;

        public Configuration(PortraitConfig portraitConfig, LandscapeConfig landscapeConfig) {
            this.portraitConfig = portraitConfig;
            this.landscapeConfig = landscapeConfig;
        }

        public static Configuration createDefault() {
            return new Configuration(PortraitConfig.createDefault(), LandscapeConfig.createDefault());
        }

        public static class PortraitConfig extends ConfigurationBase {

            public PortraitConfig(boolean consistentSoundSize, int maximumNameLength, int soundsPerRow) {
                super(consistentSoundSize, maximumNameLength, soundsPerRow);
            }

            public static PortraitConfig createDefault() {
                // Portrait defaults: uniform sound size, names up to 30 characters, 3 sounds per
                // row.
                return new PortraitConfig(true, 30, 3);
            }

            @Override
            public int getMaxSoundsPerRow() {
                // Upper bound used by setSoundsPerRow in portrait, so a request for 12 per row is
                // stored as 9.
                return 9;
            }

        }

        public static class LandscapeConfig extends ConfigurationBase {

            public LandscapeConfig(boolean consistentSoundSize, int maximumNameLength, int soundsPerRow) {
                super(consistentSoundSize, maximumNameLength, soundsPerRow);
            }

            public static LandscapeConfig createDefault() {
                // Landscape defaults differ from portrait only in allowing 5 sounds per row.
                return new LandscapeConfig(true, 30, 5);
            }

            @Override
            public int getMaxSoundsPerRow() {
                // Landscape upper bound, so 20 per row is stored as 15.
                return 15;
            }

        }

        /**
         * The constructor calls setSoundsPerRow, which calls the abstract getMaxSoundsPerRow
         * before the subclass constructor body runs; this works because both subclasses return
         * constants. maximumNameLength is assigned directly here, so only the setter applies the
         * 1..100 range.
         */
        private static abstract class ConfigurationBase implements Serializable {
            private boolean consistentSoundSize;
            private int maximumNameLength;
            private int soundsPerRow;

            public ConfigurationBase(boolean consistentSoundSize, int maximumNameLength, int soundsPerRow) {
                this.consistentSoundSize = consistentSoundSize;
                this.maximumNameLength = maximumNameLength;
                this.setSoundsPerRow(soundsPerRow);
            }

            public void setMaximumNameLength(int maximumNameLength) {
                // Clamps into 1..100, for example 0 becomes 1 and 250 becomes 100.
                this.maximumNameLength = Math.min(Math.max(maximumNameLength, 1), 100);
            }

            public void setSoundsPerRow(int soundsPerRow) {
                // Clamps into 1..getMaxSoundsPerRow(), for example 0 becomes 1.
                this.soundsPerRow = Math.min(Math.max(soundsPerRow, 1), getMaxSoundsPerRow());
            }

            public int getMaximumNameLength() {
                return this.maximumNameLength;
            }

            public abstract int getMaxSoundsPerRow();

            public int getSoundsPerRow() {
                return this.soundsPerRow;
            }

            public boolean isConsistentSoundSize() {
                return this.consistentSoundSize;
            }

            public void setConsistentSoundSize(boolean consistentSoundSize) {
                this.consistentSoundSize = consistentSoundSize;
            }

            @Override
            public String toString() {
                return "ConfigurationBase{" +
                        "consistentSoundSize=" + consistentSoundSize +
                        ", maximumNameLength=" + maximumNameLength +
                        ", soundsPerRow=" + soundsPerRow +
                        '}';
            }
        }

        public LandscapeConfig getLandscapeConfig() {
            return this.landscapeConfig;
        }

        public PortraitConfig getPortraitConfig() {
            return this.portraitConfig;
        }

        public void setLandscapeConfig(LandscapeConfig landscapeConfig) {
            this.landscapeConfig = landscapeConfig;
        }

        public void setPortraitConfig(PortraitConfig portraitConfig) {
            this.portraitConfig = portraitConfig;
        }

        @Override
        public String toString() {
            return "Configuration{" +
                    "portraitConfig=" + this.portraitConfig +
                    ", landscapeConfig=" + this.landscapeConfig +
                    '}';
        }
    }

    /**
     * Call this when importing a soundboard from a soundboard file or a ZIP file
     */
    public Soundboard() {
        // No id is set here; the first getId call hashes whatever name is held at that moment
        // together with this creation time.
        this.name = "";
        this.sounds = new ArrayList<>();
        this.position = -1;
        this.configuration = Configuration.createDefault();
        this.creationTimeMillis = System.currentTimeMillis();
    }

    /**
     * Rebuilds a soundboard from the keys written by toBundle. It returns null when the id is
     * missing or empty, when the name is missing, or when any exception is thrown while reading.
     */
    public static Soundboard fromBundle(Bundle bundle) {
        try {
            String id = bundle.getString("id", null);
            if (id == null || id.isEmpty()) return null;
            String name = bundle.getString("name", null);
            @SuppressWarnings("unchecked")
            ArrayList<Sound> sounds = (ArrayList<Sound>) bundle.getSerializable("sounds");
            // -3 is the fallback when no position was stored.
            int position = bundle.getInt("position", -3);

            // A missing key yields null, which is stored unchanged.
            Configuration configuration = (Configuration) bundle.getSerializable("configuration");
            // Falls back to 0 when no creation time was stored.
            long creationTimeMillis = bundle.getLong("creationTimeMillis");

            Soundboard soundboard = new Soundboard();
            soundboard.setId(id);
            soundboard.setName(name);
            soundboard.setSounds(sounds);
            soundboard.setPosition(position);
            soundboard.setConfiguration(configuration);
            soundboard.setCreationTimeMillis(creationTimeMillis);

            // Checked after the setters because setName accepts null.
            if (soundboard.getName() == null) return null;
            return soundboard;
        } catch (Exception e) {
            // A NullPointerException may occur
            return null;
        }
    }

    @Deprecated
    public static Soundboard importFromXml(Uri uri, Activity activity) throws IOException, ParserConfigurationException, SAXException {
        /*
         * This is an old method to import a soundboard from a file
         */

        Soundboard soundboard = new Soundboard();

        // If the parser does not support the DOCTYPE feature, setFeature throws; the exception is
        // ignored and parsing continues without that setting.
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            // Reject DOCTYPE declarations so no external entities get resolved
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {}
        DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
        Document document = builder.parse(activity.getContentResolver().openInputStream(uri));

        Element root = document.getDocumentElement();
        // DOM getAttribute returns an empty string for a missing attribute, which triggers the
        // empty-name exception below.
        soundboard.setName(root.getAttribute("name"));

        // Collects every element named "sounds" at any depth. Only their direct children named
        // "sound" become Sound objects, so text and whitespace nodes are skipped.
        NodeList soundsNodeList = document.getElementsByTagName("sounds");
        for (int nodeListIterator = 0; nodeListIterator < soundsNodeList.getLength(); nodeListIterator++) {
            Node node = soundsNodeList.item(nodeListIterator);
            for (int sIterator = 0; sIterator < node.getChildNodes().getLength(); sIterator++) {
                Node soundNode = node.getChildNodes().item(sIterator);
                if (!soundNode.getNodeName().equals("sound")) continue;

                Sound sound = new Sound();
                NamedNodeMap namedNodeMap = soundNode.getAttributes();

                // Each database column names the XML attribute, Java type, setter and optional
                // converter used to copy one field onto the Sound; absent attributes leave the
                // Sound's own default.
                ArrayList<SoundboardDatabaseHelper.Column> columnsWithId = SoundboardDatabaseHelper.getColumnsWithId();
                for (int i = 0; i < columnsWithId.size(); i++) {
                    try {
                        SoundboardDatabaseHelper.Column column = columnsWithId.get(i);
                        Node attribute = namedNodeMap.getNamedItem(column.attributeName);
                        if(attribute != null) {
                            // Starts from the column default and replaces it with the attribute's
                            // text when that text is non-null or when there is no default.
                            Object value = column.defaultValue;
                            if(attribute.getNodeValue() != null || column.defaultValue == null) {
                                value = attribute.getNodeValue();
                            }

                            // When the value's class differs from the column type, the converter
                            // is invoked with the sound as target, but only if its first parameter
                            // type matches the value's class; otherwise the value is passed on
                            // unconverted.
                            if(value != null && !column.javaType.equals(value.getClass())) {
                                Method convertMethod = column.convertMethod;
                                if(convertMethod == null) {
                                    // Thrown without a converter so the catch below skips just
                                    // this attribute.
                                    throw new RuntimeException();
                                }
                                if(convertMethod.getParameterTypes()[0].equals(value.getClass())) {
                                    value = column.convertMethod.invoke(sound, value);
                                }
                            }
                            // The setter is found by column.setterName() and column.javaType; any
                            // failure in one column is printed and the loop moves on, so a bad
                            // attribute never drops the whole sound.
                            Sound.class.getMethod(column.setterName(), column.javaType).invoke(sound, value);
                        }
                    } catch (Exception e) {
                        // The this attribute either doesn't exist or is not valid
                        e.printStackTrace();
                    }
                }

                // Added even when none of its attributes could be applied.
                soundboard.getSounds().add(sound);
            }
        }

        if(soundboard.getName().isEmpty()) {
            throw new RuntimeException("The soundboard's name is empty");
        }

        // Now check if the soundboard's name is available
        String name = soundboard.getName();
        // Compares case-insensitively with all stored names and appends " - n" to the original
        // name until no match remains. For example, with "Party" and "party - 1" stored, "Party"
        // becomes "Party - 1" and then "Party - 2".
        boolean taken;
        SoundboardStorage storage = new SoundboardStorage(activity);
        int iterator = 0;
        do {
            taken = false;
            // Storage is queried again on every pass because the candidate name changes.
            for(Soundboard storedSoundboard:storage.getSoundboards()) {
                if(storedSoundboard.getName().equalsIgnoreCase(soundboard.getName())) {
                    taken = true;
                    break;
                }
            }

            if(taken) {
                iterator++;
                soundboard.setName(name + " - " + iterator);
            }
        } while (taken);

        return soundboard;
    }

    @Deprecated
    public static Soundboard importFromZip(Uri uri, Activity activity, ExportProgressListener exportProgressListener) throws IOException, ParserConfigurationException, SAXException {
        /*
         * Unzips a zipped soundboard and then imports it.
         */

        Soundboard soundboard = new Soundboard(); // Its name is not known yet
        // Placeholder name set before the copier is built from this soundboard; its sounds
        // directory is later renamed to the directory of the final soundboard's copier.
        soundboard.setName("imported");
        SoundFileCopier soundFileCopier = new SoundFileCopier(soundboard, activity);

        // Returns null before any stream is opened when the backup directory cannot be ensured.
        if (!SoundFileCopier.ensureExternalBackupDirectory(activity)) {
            return null;
        }

        // -1 for percentage and total marks the phase before the entry count is known.
        exportProgressListener.onProgress(-1, 0, -1, activity.getString(R.string.dialog_zip_backup_initializing));

        // This first pass only counts entries to give the progress a denominator; ZipInputStream
        // cannot rewind, so the URI is opened again for extraction. An empty archive skips both
        // loops, so no division by zero occurs.
        ZipInputStream zipInputStream = new ZipInputStream(activity.getContentResolver().openInputStream(uri));
        ZipEntry zipEntry = zipInputStream.getNextEntry();
        int zipEntries = 0;
        while (zipEntry != null) {
            zipEntries++;
            zipEntry = zipInputStream.getNextEntry();
        }
        zipInputStream.closeEntry();
        zipInputStream.close();
        zipInputStream = new ZipInputStream(activity.getContentResolver().openInputStream(uri));
        zipEntry = zipInputStream.getNextEntry();

        // If several entries end in ".xml", the last one wins; the index matches extractedFiles
        // because each entry adds exactly one file.
        int xmlIndex = -1; // The index of the xml file in extractedFiles
        ArrayList<File> extractedFiles = new ArrayList<>();

        soundFileCopier.ensureDirectories();
        int zipProgressIterator = 0;
        while (zipEntry != null) {

            String fileName = zipEntry.getName();

            if(fileName.endsWith(".xml")) {
                xmlIndex = zipProgressIterator;
            }

            // For example, entry 3 of 8 reports 25% before writing and 37% after, since the cast
            // truncates 37.5.
            double percentage = (double) zipProgressIterator / zipEntries * 100;
            // "*c*" in the localized text is replaced by the entry name.
            String infoText = activity.getString(R.string.dialog_zip_backup_extracting_file).replace("*c*", fileName);

            exportProgressListener.onProgress((int) percentage, zipProgressIterator, zipEntries, infoText);

            File outFile = new File(soundFileCopier.getImportedDirectory(), fileName);
            // Entries must not point outside of the target directory
            if(!outFile.getCanonicalPath().startsWith(soundFileCopier.getImportedDirectory().getCanonicalPath() + File.separator)) {
                zipInputStream.close();
                throw new IOException("Invalid ZIP entry: " + fileName);
            }
            extractedFiles.add(outFile);
            try(FileOutputStream outputStream = new FileOutputStream(outFile)) {
                byte[] buffer = new byte[4096];
                int len;
                // read returns -1 at the end of the current entry, not the archive, so each file
                // receives only its own entry's bytes in 4096-byte chunks.
                while((len = zipInputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
            }

            zipProgressIterator++;
            percentage = (double) zipProgressIterator / zipEntries * 100;
            exportProgressListener.onProgress((int) percentage, zipProgressIterator, zipEntries, infoText);
            zipEntry = zipInputStream.getNextEntry();
        }
        zipInputStream.closeEntry();
        zipInputStream.close();
        // Without an XML entry there is no metadata, so null is returned after extraction.
        if(xmlIndex == -1) {
            return null;
        }

        // Now import this soundboard
        Soundboard importedSoundboard = Soundboard.importFromXml(SoundFileCopier.getFileUri(activity, extractedFiles.get(xmlIndex)), activity);
        // A second copier, built from the final soundboard, supplies the destination directory for
        // the rename.
        SoundFileCopier importedFileCopier = new SoundFileCopier(importedSoundboard, activity);

        // Now delete this XML file because we don't need it anymore
        extractedFiles.get(xmlIndex).delete();

        // Now we can rename the "imported" folder to this soundboard's name.
        File fromFile = soundFileCopier.getSoundsDirectory();
        File toFile = importedFileCopier.getSoundsDirectory();
        // A failed rename returns null, leaving the files in the placeholder folder.
        if(!fromFile.renameTo(toFile)) {
            return null;
        }

        // Matches each sound to an extracted file by name without extension, so "beep.wav" matches
        // "beep.mp3". The first match wins, and the matched file is removed from extractedFiles.
        for(Sound sound:importedSoundboard.getSounds()) {
            // Now get the URI of the corresponding files and set the URI's
            String soundFileName = SoundFileCopier.getSoundFileName(sound);

            boolean uriFound = false;

            for(File file:FileUtils.listFiles(toFile)) {
                if(FileUtils.removeExtension(soundFileName).equals(FileUtils.removeExtension(file.getName()))) {
                    // Found a file
                    uriFound = true;
                    sound.setPathOrUrl(SoundFileCopier.getFileUri(activity, file).toString());
                    extractedFiles.remove(file);
                    break;
                }
            }

            // Only URL-typed sounds switch to FILE; sounds without a matching file keep their
            // original path and type.
            if(uriFound && sound.getType() == Sound.SourceType.URL) {
                sound.setType(Sound.SourceType.FILE);
            }
        }

        // Reports completion with total -1 and empty text.
        exportProgressListener.onProgress(100, 0, -1, "");
        return importedSoundboard;
    }

    /**
     * Calls getId, so building a bundle also generates an id when none exists yet.
     */
    public static Bundle toBundle(Soundboard soundboard) {
        Bundle bundle = new Bundle();
        bundle.putString("id", soundboard.getId());
        bundle.putString("name", soundboard.getName());
        bundle.putSerializable("sounds", soundboard.getSounds());
        bundle.putInt("position", soundboard.getPosition());
        bundle.putSerializable("configuration", soundboard.getConfiguration());
        bundle.putLong("creationTimeMillis", soundboard.getCreationTimeMillis());
        return bundle;
    }

    /**
     * Generates the id lazily on first access; if SHA-256 is unavailable, the null or empty value
     * is returned as is.
     */
    public String getId() {
        if(id == null || id.isEmpty()) {
            generateId();
        }
        return id;
    }

    /**
     * For example, name "Party" and creation time 12345 hash the string "Party12345", so equal
     * name and time always give the same id. The hex string of the 32-byte digest is stored.
     */
    public void generateId() {
        // Derives the ID from a SHA-256 hash of the name and the creation time
        String string = this.name + this.creationTimeMillis;
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(bytes);
            id = HexUtils.toHexString(digest.digest());
        }catch (NoSuchAlgorithmException ignored) {}
    }

    /**
     * Reads the id field directly rather than calling getId, so it prints null before an id
     * exists. true concatenates every sound's toString with no separator, while false prints only
     * the count.
     */
    public String describe(boolean sounds) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Soundboard{").append("id=\"").append(this.id).append("\", name=\"").append(this.name);

        if(sounds) {
            stringBuilder.append("\", sounds=[");
            for(Sound sound:this.sounds) {
                stringBuilder.append(sound.toString());
            }
            stringBuilder.append("]");
        } else {
            stringBuilder.append("\", sounds=").append(this.sounds.size());
        }

        stringBuilder.append(", position=").append(this.position)
                .append(", configuration=").append(this.configuration.toString())
                .append("}");

        return stringBuilder.toString();
    }

    /**
     * Creates a new soundboard
     * @param name The soundboard's name
     * @param sounds The sounds of this soundboard
     * @param position The position of the soundboard
     * @param configuration The configuration of this soundboard
     * @param creationTimeMillis The system time in milliseconds when this soundboard was created.
     */
    public Soundboard(String name, ArrayList<Sound> sounds, int position, Configuration configuration, long creationTimeMillis) {
        // Strips every square bracket, so "[Fun] Mix" becomes "Fun Mix"; a null name throws here.
        // setName does not strip brackets.
        this.name = name.replaceAll("\\[", "").replaceAll("]", "");
        this.sounds = sounds;
        this.position = position;
        this.configuration = configuration;
        this.creationTimeMillis = creationTimeMillis;
    }

    public static String sanitizeName(String string) {
        return StringUtils.truncate(string, string.length());
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public long getCreationTimeMillis() {
        return creationTimeMillis;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Returns the live list; importFromXml adds sounds through it.
     */
    public ArrayList<Sound> getSounds() {
        return sounds;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public void setCreationTimeMillis(long creationTimeMillis) {
        this.creationTimeMillis = creationTimeMillis;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Does not regenerate an id that was already created from the old name.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSounds(ArrayList<Sound> sounds) {
        this.sounds = sounds;
    }

    @Override
    public String toString() {
        // Includes the full list of sounds via describe(true).
        return describe(true);
    }
}
