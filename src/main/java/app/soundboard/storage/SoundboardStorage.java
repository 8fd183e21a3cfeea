package app.soundboard.storage;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import me.pelvevio.johannes.customsoundboard.Sound;
import me.pelvevio.johannes.customsoundboard.Soundboard;
import me.pelvevio.johannes.customsoundboard.exception.EmptyNameException;
import me.pelvevio.johannes.customsoundboard.exception.InvalidIdException;
import me.pelvevio.johannes.customsoundboard.exception.NameAlreadyExistsException;
import me.pelvevio.johannes.customsoundboard.exception.StorageUpdateFailedException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import app.util.FileUtils;

public class SoundboardStorage {

    protected Context context;

    private ArrayList<Soundboard> soundboards;

    /**
     * The version of the loaded storage file, -1 if no file was loaded yet.
     */
    private int version;

    public SoundboardStorage(Context context) {
        this(context, true);
    }

    private void upgrade()
            throws ParserConfigurationException, TransformerException, StorageUpdateFailedException {
        int previousVersion = version;
        // Logged before the switch, so an attempt is recorded even when the version has no upgrade
        // path.
        FirebaseCrashlytics.getInstance().log("Storage update: version " + version + " to 8");

        // log analytics event
        Bundle bundle = new Bundle();
        bundle.putInt("oldVersion", version);
        bundle.putInt("newVersion", 8);
        FirebaseAnalytics.getInstance(context).logEvent("storage_system_update", bundle);

        // Cases fall through on purpose: a file at version N runs every step from its own case
        // down to case 7. New steps must be appended in version order, and no case may end with
        // break.
        switch (previousVersion) {
            case 0:
            case 1:

                // positions update
                for (int s = 0; s < soundboards.size(); s++) {
                    // Load skipped sorting for versions below 2, so the list is still in document
                    // order. Three boards get positions 0, 1 and 2 in that order.
                    Soundboard soundboard = soundboards.get(s);
                    soundboard.setPosition(s);
                }

            case 2:
                // configuration update
                for (Soundboard soundboard : soundboards) {
                    // From here on, every file below version 5 gets default configurations. This
                    // replaces whatever parseSoundboard read from version 3 and 4 files.
                    soundboard.setConfiguration(Soundboard.Configuration.createDefault());
                }

            case 3:
                for (Soundboard soundboard : soundboards) {
                    soundboard.setConfiguration(Soundboard.Configuration.createDefault());
                }

            case 4:
                // force set default configurations
                for (Soundboard soundboard : soundboards) {
                    soundboard.setConfiguration(Soundboard.Configuration.createDefault());
                }

            case 5:
                // volume per sound update
                for (Soundboard soundboard : soundboards) {
                    for (Sound sound : soundboard.getSounds()) {
                        // Volume was not stored before version 6. parseSoundboard already defaults
                        // it to 1 for those files, and this step sets it again for every sound.
                        sound.setVolume(1f);
                    }
                }

            case 6:

                for (Soundboard soundboard : soundboards) {

                    // generate soundboard id
                    soundboard.generateId();

                    // rename base directory to sounds directory
                    SoundFileCopier fileCopier = new SoundFileCopier(soundboard, context);
                    File baseDir = fileCopier.getBaseDirectory(false);
                    File destinationDir = fileCopier.getSoundsDirectory();
                    // A failed rename throws before save(), so the storage file keeps its old
                    // version.
                    if (!baseDir.renameTo(destinationDir)) {
                        throw new StorageUpdateFailedException();
                    }

                    ArrayList<File> files = new ArrayList<>();
                    // Files are listed only after the rename has succeeded.
                    for (File directory : fileCopier.getAllDirectories()) {
                        FileUtils.listFilesRecursive(directory, files);
                    }

                    // iterate found files
                    for (File file : files) {
                        // Every file is tested against every sound, so a sound matching several
                        // files ends with the URI of the last match in listing order.
                        for (Sound sound : soundboard.getSounds()) {
                            String sPathOrUrl = sound.getPathOrUrl();
                            try {
                                // Stored paths may be URL-encoded, and decoding lets a file name
                                // with escaped characters still match. The Java platform always
                                // supports UTF-8, so the fallback is not expected to run.
                                sPathOrUrl = URLDecoder.decode(sPathOrUrl, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                // unable to decode, use original value as fallback
                            }

                            // A sound matches when its decoded path contains the file name, or
                            // when the file is named exactly after the sound id.
                            if (sPathOrUrl.contains(file.getName()) || file.getName().equals(sound.getId())) {
                                // update source with new uri
                                sound.setPathOrUrl(SoundFileCopier.getFileUri(context, file).toString());
                            }
                        }
                    }
                }

            case 7:
                for (Soundboard soundboard : soundboards) {
                    // Creation times were first stored in version 8, so older boards get the time
                    // of the upgrade instead.
                    soundboard.setCreationTimeMillis(System.currentTimeMillis());
                }

                // Only reached after falling through every step. Any version outside 0 to 7, such
                // as -1 or 9, skips the switch and leaves previousVersion unchanged.
                previousVersion = 8;
        }

        // Versions with no upgrade path end here, before save(), so the file on disk keeps its old
        // content.
        if (previousVersion != 8) {
            throw new StorageUpdateFailedException();
        }

        // write the upgraded storage
        save();
    }

    /**
     * Loads the current soundboard storage from the soundboard file to the internal soundboard list.
     * If no file exists, nothing is loaded.
     *
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws TransformerException
     * @throws StorageUpdateFailedException
     * @throws SAXException
     */
    public void load()
            throws IOException, ParserConfigurationException, TransformerException,
            StorageUpdateFailedException, SAXException {

        // A missing file leaves both the list and version untouched, so a storage that never saved
        // keeps version -1.
        if (!soundboardFileExists()) {

            // no soundboard file yet
            return;
        }

        // load file with xml document
        File file = getFile();
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document document = builder.parse(context.getContentResolver().openInputStream(SoundFileCopier.getFileUri(context, file)));
        Element root = document.getDocumentElement();

        // check whether root tag is valid
        // should contain another tag "soundboard" for every soundboard
        String rootTag = root.getTagName();
        // This check and the version parse below both run before the list is cleared. A rejected
        // root tag, or a missing or non-numeric version attribute, leaves previously loaded
        // soundboards in place.
        if (!rootTag.equals("soundboards")) {
            throw new RuntimeException("Root tag is not valid");
        }

        // store version until upgrades finished
        version = Integer.parseInt(root.getAttribute("version"));

        // clear soundboard list
        soundboards.clear();

        // parse soundboards
        NodeList soundboardNodes = root.getElementsByTagName("soundboard");
        // getElementsByTagName matches soundboard elements at any depth, in document order.
        for (int s = 0; s < soundboardNodes.getLength(); s++) {
            Node soundboardNode = soundboardNodes.item(s);
            // If parsing fails here, the exception propagates and the list holds only the boards
            // parsed so far.
            soundboards.add(parseSoundboard(soundboardNode, version));
        }

        // sort soundboards by position
        if (version >= 2) {
            // Files below version 2 keep document order, and upgrade then assigns positions from
            // that order.
            sortSoundboards();
        }

        // upgrade storage if it was written in another version
        if (version != 8) {

            // upgrade to up-to-date storage
            upgrade();
        }
    }

    public void renameSoundboard(Soundboard soundboard, String name)
            throws EmptyNameException, InvalidIdException, NameAlreadyExistsException {

        // An unchanged name returns early, because validateName compares against every board,
        // including this one, and would reject its own name.
        if (soundboard.getName().equals(name)) {
            return;
        }

        // The duplicate check ignores case, so a change only in letter case, such as "Drums" to
        // "drums", throws NameAlreadyExistsException. The sanitized name is stored.
        // updateSoundboard replaces by id, so the board must already be in the list.
        soundboard.setName(validateName(name));
        updateSoundboard(soundboard);
    }

    public void addSound(Sound sound, String soundboardId) {
        // The soundboard id must exist: findSoundboard returns null otherwise, and this line
        // throws NullPointerException. Nothing is saved here.
        findSoundboard(soundboardId).getSounds().add(sound);

        // log analytics event
        Bundle bundle = new Bundle();
        bundle.putString("type", sound.getType().toString());
        FirebaseAnalytics.getInstance(context).logEvent("add_sound", bundle);
    }

    public void addSound(Sound sound, Soundboard soundboard) {

        addSound(sound, soundboard.getId());
    }

    public void addSoundboard(Soundboard soundboard) {
        soundboards.add(soundboard);
    }

    /**
     * Checks whether an equivalent sound to the sound argument already exists. Equivalent means that
     * all sounds are recognised as equal by their sound ids.
     *
     * @param sound sound to be searched for
     * @return {@code true} when equivalent sound exists, {@code false} if not
     */
    public boolean containsSound(Sound sound) {
        return containsSoundId(sound.getId());
    }

    /**
     * Checks whether a sound with soundId exists
     *
     * @param soundId sound id to be searched for
     * @return {@code true} when any sound with soundId exists, {@code false} if not
     */
    public boolean containsSoundId(String soundId) {
        // Null and empty ids are rejected first because findSound calls equalsIgnoreCase on the id
        // itself. Matching ignores case, unlike isSoundIdAvailable.
        return soundId != null && !soundId.isEmpty() && findSound(soundId) != null;
    }

    public Element createSoundboardElement(Soundboard soundboard, Document doc) {
        if (doc == null) {
            throw new NullPointerException("doc can't be null");
        }

        // soundboard element
        Element soundboardElement = doc.createElement("soundboard");
        soundboardElement.setAttribute("name", soundboard.getName());
        soundboardElement.setAttribute("position", Integer.toString(soundboard.getPosition()));
        soundboardElement.setAttribute("id", soundboard.getId());
        soundboardElement.setAttribute("creationTimeMillis", Long.toString(soundboard.getCreationTimeMillis()));

        // configuration element
        Element configurationElement = doc.createElement("configuration");

        // main configurations
        Element mainConfiguration = doc.createElement("main");
        // The main element is always written empty; parseSoundboard reads only the portrait and
        // landscape children.
        configurationElement.appendChild(mainConfiguration);

        // portrait configurations
        Element portraitConfiguration = doc.createElement("portrait");

        // Written as maxNameLength. parseSoundboard reads maxSoundSize instead only for version 4
        // files.
        portraitConfiguration.setAttribute("consistentSoundSize", Boolean.toString(soundboard.getConfiguration().getPortraitConfig().isConsistentSoundSize()));
        portraitConfiguration.setAttribute("maxNameLength", Integer.toString(soundboard.getConfiguration().getPortraitConfig().getMaximumNameLength()));
        portraitConfiguration.setAttribute("soundsPerRow", Integer.toString(soundboard.getConfiguration().getPortraitConfig().getSoundsPerRow()));
        configurationElement.appendChild(portraitConfiguration);

        // landscape configurations
        Element landscapeConfiguration = doc.createElement("landscape");
        landscapeConfiguration.setAttribute("consistentSoundSize", Boolean.toString(soundboard.getConfiguration().getLandscapeConfig().isConsistentSoundSize()));
        landscapeConfiguration.setAttribute("maxNameLength", Integer.toString(soundboard.getConfiguration().getLandscapeConfig().getMaximumNameLength()));
        landscapeConfiguration.setAttribute("soundsPerRow", Integer.toString(soundboard.getConfiguration().getLandscapeConfig().getSoundsPerRow()));
        configurationElement.appendChild(landscapeConfiguration);

        // add configuration to soundboard
        soundboardElement.appendChild(configurationElement);

        // sounds container
        Element soundsContainerElement = doc.createElement("sounds");

        // sounds
        for (Sound sound : soundboard.getSounds()) {

            // sound element
            Element soundElement = doc.createElement("sound");
            soundElement.setAttribute("name", sound.getName());
            soundElement.setAttribute("creationTimeMillis", Long.toString(sound.getCreationTimeMillis()));
            soundElement.setAttribute("id", sound.getId());
            soundElement.setAttribute("position", Integer.toString(sound.getPosition()));

            // sound sources container
            Element soundSourcesContainer = doc.createElement("sources");

            // Exactly one source element is written per sound.
            Element soundSourceElement = doc.createElement("source");
            soundSourceElement.setAttribute("type", sound.getType().toString());
            // The attribute name depends on the source type: FILE sounds use path, every other
            // type uses url. parseSoundboard picks the same name from the type.
            soundSourceElement.setAttribute(sound.getType() == Sound.SourceType.FILE ? "path" : "url",
                    sound.getPathOrUrl());
            soundSourceElement.setAttribute("volume", Float.toString(sound.getVolume()));

            // fade options
            Element fadeOptionsElement = doc.createElement("fadeOptions");
            fadeOptionsElement.setAttribute("fadeIn", Boolean.toString(sound.isFadeIn()));
            fadeOptionsElement.setAttribute("fadeInOnPlay", Boolean.toString(sound.isFadeInOnPlay()));
            fadeOptionsElement.setAttribute("fadeInTime", Integer.toString(sound.getFadeInTime()));
            fadeOptionsElement.setAttribute("fadeOut", Boolean.toString(sound.isFadeOut()));
            fadeOptionsElement.setAttribute("fadeOutOnPause", Boolean.toString(sound.isFadeOutOnPause()));
            fadeOptionsElement.setAttribute("fadeOutOnStop", Boolean.toString(sound.isFadeOutOnStop()));
            fadeOptionsElement.setAttribute("fadeOutTime", Integer.toString(sound.getFadeOutTime()));
            soundSourceElement.appendChild(fadeOptionsElement);

            // loop options
            Element loopOptionsElement = doc.createElement("loopOptions");
            loopOptionsElement.setAttribute("count", Integer.toString(sound.getLoopCount()));
            // Space is always written as 0, but parseSoundboard still requires it to parse as an
            // integer.
            loopOptionsElement.setAttribute("space", Integer.toString(0));
            soundSourceElement.appendChild(loopOptionsElement);

            // time options
            Element timeOptionsElement = doc.createElement("timeOptions");
            timeOptionsElement.setAttribute("startTime", Integer.toString(sound.getStartTime()));
            timeOptionsElement.setAttribute("stopTime", Integer.toString(sound.getStopTime()));
            soundSourceElement.appendChild(timeOptionsElement);

            soundSourcesContainer.appendChild(soundSourceElement);
            soundElement.appendChild(soundSourcesContainer);

            // sound color
            Element colorElement = doc.createElement("color");
            colorElement.setAttribute("code", sound.getColorCode());
            soundElement.appendChild(colorElement);

            // sound thumbnail
            Element thumbnailElement = doc.createElement("thumbnail");
            thumbnailElement.setAttribute("path", sound.getThumbnailPath());
            soundElement.appendChild(thumbnailElement);

            soundsContainerElement.appendChild(soundElement);
        }

        soundboardElement.appendChild(soundsContainerElement);
        return soundboardElement;
    }

    /**
     * With refresh, a load failure is only logged by refresh(). The instance then holds whatever
     * load had reached, and the constructor does not throw.
     */
    public SoundboardStorage(Context context, boolean refresh) {
        this.context = context;
        this.soundboards = new ArrayList<Soundboard>();
        // -1 marks that no file has been loaded; load overwrites it from the file's version
        // attribute.
        this.version = -1;

        if (refresh) {
            refresh();
        }
    }

    /**
     * Writes the data stored in this SoundboardStorage to the storage file.
     *
     * @return {@code true} when save was successful, {@code false} when unsuccessful
     */
    public boolean trySave() {
        // Catches every exception, including unchecked ones, records it in Crashlytics and reports
        // false.
        try {
            save();
            return true;

        } catch (Exception e) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log("save failed");
            crashlytics.recordException(e);

            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the data stored in this SoundboardStorage to the storage file.
     */
    public synchronized void save() throws ParserConfigurationException, TransformerException {

        // Synchronized on this instance, but the methods that change the list are not.
        Document doc =
                DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        doc.setXmlStandalone(true); // standalone document

        // write soundboards element
        Element soundboardsElement = doc.createElement("soundboards");
        // Always written as 8. load compares against this value to decide whether to upgrade, so
        // raising the format also needs a new upgrade case.
        soundboardsElement.setAttribute("version", Integer.toString(8));

        for (Soundboard soundboard : soundboards) {

            soundboardsElement.appendChild(createSoundboardElement(soundboard, doc));
        }

        doc.appendChild(soundboardsElement);

        // write doc to soundboard file
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        // Overwrites the storage file in place.
        transformer.transform(new DOMSource(doc), new StreamResult(getFile()));
    }

    public boolean refresh() {

        try {
            // Any exception from load, including an invalid root tag or a parse error, is logged
            // and turned into false.
            load();
            return true;

        } catch (Exception e) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log("refresh failed");
            crashlytics.recordException(e);

            e.printStackTrace();
            return false;
        }
    }

    /**
     * Finds & returns a Sound object in one of the stored Soundboards by its id.
     *
     * @param soundId the id of the searched sound
     * @return Sound found in the SoundboardStorage that fits the soundId, or null if not found
     */
    public synchronized Sound findSound(String soundId) {

        // Searches boards in list order and returns the first id match, ignoring case. A null
        // soundId throws NullPointerException.
        for (Soundboard soundboard : getSoundboards()) {

            for (Sound sound : soundboard.getSounds()) {

                if (soundId.equalsIgnoreCase(sound.getId())) {

                    return sound;
                }
            }
        }

        return null;
    }

    /**
     * Finds a Sound by its id within a certain Soundboard.
     *
     * @param soundId   the identifier of the Sound to be found
     * @param soundboard the Soundboard which probably contains the Sound to be found
     * @return Sound found in given Soundboard by id argument, or null if Sound unknown in this
     * Soundboard
     */
    public synchronized Sound findSound(String soundId, Soundboard soundboard) {

        // check empty soundboard
        if (soundboard == null) {

            // A null board gives null, so the result of findSoundboard can be passed in directly.
            return null;

        } else if (soundboard.getSounds() == null) {

            return null;
        }

        // search sound in soundboard
        for (Sound sound : soundboard.getSounds()) {

            if (soundId.equalsIgnoreCase(sound.getId())) {

                return sound;
            }
        }

        return null;
    }

    /**
     * Finds a Soundboard by its id within a set of Soundboards.
     *
     * @param soundboardId the id of the Soundboard that should be found
     * @return Soundboard object found in storage by soundboardId argument, or null if Soundboard
     * unknown in storage
     */
    public Soundboard findSoundboard(String soundboardId) {
        // The id comparison ignores case. Boards loaded from files below version 7 have ids only
        // after upgrade has run.
        for (Soundboard soundboard : soundboards) {
            if (soundboard.getId().equalsIgnoreCase(soundboardId)) {
                return soundboard;
            }
        }

        return null;
    }

    /**
     * Returns the live list, so changes made through it change this storage directly.
     */
    public ArrayList<Soundboard> getSoundboards() {
        return soundboards;
    }

    /**
     * Gets the amount of stored sounds through this instance of SoundboardStorage
     *
     * @return the sum of the number of sounds of all soundboards included
     */
    public int getSoundCount() {

        int soundCount = 0;

        for (Soundboard soundboard : soundboards) {
            soundCount += soundboard.getSounds().size();
        }

        return soundCount;
    }

    /**
     * Checks all soundboards in this <code>SoundboardStorage</code> whether a <code>Sound</code>
     * with the same <code>id</code> exists.
     *
     * @param id id to be checked for availability
     * @return {@code true}, if id is not used by any other <code>Sound</code> in this <code>
     * SoundboardStorage, </code>{@code false} if id is already used
     */
    public boolean isSoundIdAvailable(String id) {

        // find sound with given id
        int matchingSoundsCount = 0;
        for (Soundboard soundboard : getSoundboards()) {
            for (Sound sound : soundboard.getSounds()) {

                // Exact, case-sensitive comparison, unlike findSound. A null id throws
                // NullPointerException.
                if (id.equals(sound.getId())) {

                    matchingSoundsCount++;
                }
            }
        }

        return matchingSoundsCount == 0;
    }

    /**
     * Checks whether a soundboard with the same name as name already exists in this {@code
     * SoundboardStorage}. Comparison ignores case.
     *
     * @param name Name to be checked
     * @throws EmptyNameException         if name is empty or consists of spaces only
     * @throws InvalidIdException         see {@link #validateNameAndId(String, String)}
     * @throws NameAlreadyExistsException if name validation failed with given name
     */
    public String validateName(String name)
            throws EmptyNameException, InvalidIdException, NameAlreadyExistsException {

        // Passing null as the id skips the id comparison, since equals(null) is always false.
        return validateNameAndId(name, null);
    }

    /**
     * Checks whether new <code>Soundboard</code> can be added/updated to this <code>
     * SoundboardStorage</code>. Comparison ignores case.
     *
     * @param soundboard Soundboard to be checked
     * @throws EmptyNameException         if name is empty or consists of spaces only
     * @throws InvalidIdException         if id is already used by another soundboard
     * @throws NameAlreadyExistsException if the name is already used by any soundboard
     */
    public String validateSoundboard(Soundboard soundboard)
            throws EmptyNameException, InvalidIdException, NameAlreadyExistsException {
        // A soundboard already in the list matches its own name and id, so validation passes only
        // for boards not yet added.
        return validateNameAndId(soundboard.getName(), soundboard.getId());
    }

    /**
     * Checks whether new name or id validates for this {@code SoundboardStorage}. Comparison of
     * names ignores case. Pass null as id to skip the id check.
     *
     * @param name               Name of either Soundboard or Sound to be validated
     * @param id       id of either Soundboard or Sound to be validated, or null if not
     *                           needed
     * @return sanitized name of either Soundboard or Sound dependent on validation
     * @throws EmptyNameException         if name is null, empty or only consists of spaces
     * @throws InvalidIdException         if id is already used by any soundboard
     * @throws NameAlreadyExistsException if name is already used by any soundboard
     */
    public String validateNameAndId(String name, String id)
            throws EmptyNameException, InvalidIdException, NameAlreadyExistsException {

        // check name
        if (name == null || name.replaceAll("\\s", "").isEmpty()) {

            // Null, empty and whitespace-only names all end here.
            throw new EmptyNameException();
        }

        // Duplicates are compared using the sanitized name, and the sanitized form is what is
        // returned.
        name = Soundboard.sanitizeName(name);

        // check name and id for duplicates
        for (Soundboard board : soundboards) {

            // name
            if (board.getName().equalsIgnoreCase(name)) {

                // The name is tested before the id, so a board matching both throws
                // NameAlreadyExistsException.
                throw new NameAlreadyExistsException();
            }

            // id
            if (board.getId().equals(id)) {

                throw new InvalidIdException();
            }
        }

        return name;
    }

    public boolean soundboardFileExists() {
        return getFile().exists();
    }

    public File getFile() {
        // Always the same file in app-private storage; load and save both go through here.
        return new File(context.getFilesDir(), "soundboards.xml");
    }

    /**
     * Parses a Soundboard object from a node inside a storage document. This requires the node to be
     * well formatted: Recognizes all attributes of the node (soundboard name...) and reads the
     * sounds within this node into the new Soundboard object.
     *
     * @param soundboardNode xml Node inside storage document which contains the soundboard
     * @param version        version from the stored file, requires the readability of stored elements
     * @return Soundboard object which contains the data saved in this node
     */
    public Soundboard parseSoundboard(Node soundboardNode, int version) {

        // create soundboard
        Soundboard soundboard = new Soundboard();

        // get attributes
        String name = soundboardNode.getAttributes().getNamedItem("name").getNodeValue();
        // Name and position are read at every version. A missing required attribute makes
        // getNamedItem return null, and the call throws NullPointerException.
        int position = Integer.parseInt(soundboardNode.getAttributes().getNamedItem("position").getNodeValue());

        soundboard.setName(name);
        soundboard.setPosition(position);

        // store attributes
        if (version >= 7) {
            // Ids exist from version 7; older boards get one during upgrade.
            String id = soundboardNode.getAttributes().getNamedItem("id").getNodeValue();
            soundboard.setId(id);
        }

        // store creation time added in version 8
        if (version >= 8) {
            long creationTimeMillis = Long.parseLong(soundboardNode.getAttributes().getNamedItem("creationTimeMillis").getNodeValue());
            soundboard.setCreationTimeMillis(creationTimeMillis);
        }

        // sounds & configurations under this soundboard
        for (int se = 0; se < soundboardNode.getChildNodes().getLength(); se++) {

            Node soundsOrConfigurationsNode = soundboardNode.getChildNodes().item(se);

            // Whitespace text between elements appears as child nodes and is skipped.
            if (soundsOrConfigurationsNode.getNodeType() != Node.ELEMENT_NODE) {

                continue;
            }

            // Unknown element names match no case and are ignored, as in the nested switches
            // below.
            switch (soundsOrConfigurationsNode.getNodeName()) {

                case "sounds":

                    // sounds under this soundboard
                    for (int s = 0; s < soundsOrConfigurationsNode.getChildNodes().getLength(); s++) {
                        Node soundNode = soundsOrConfigurationsNode.getChildNodes().item(s);

                        // Every element child of sounds is read as a sound, whatever its tag name.
                        if (soundNode.getNodeType() == Node.ELEMENT_NODE) {
                            String sName = soundNode.getAttributes().getNamedItem("name").getNodeValue();
                            // creationTimeMillis and id are required on sounds at every version.
                            long sCreationTimeMillis = Long.parseLong(soundNode.getAttributes().getNamedItem("creationTimeMillis").getNodeValue());
                            String sId = soundNode.getAttributes().getNamedItem("id").getNodeValue();
                            int sPosition = Integer.parseInt(soundNode.getAttributes().getNamedItem("position").getNodeValue());
                            Sound sound = new Sound();
                            sound.setName(sName);
                            sound.setPosition(sPosition);
                            sound.setId(sId);
                            sound.setCreationTimeMillis(sCreationTimeMillis);

                            // information under sound
                            for (int si = 0; si < soundNode.getChildNodes().getLength(); si++) {
                                Node soundInfoNode = soundNode.getChildNodes().item(si);

                                if (soundInfoNode.getNodeType() == Node.ELEMENT_NODE) {

                                    // attributes
                                    NamedNodeMap attributes = soundInfoNode.getAttributes();

                                    // check node name
                                    switch (soundInfoNode.getNodeName()) {

                                        case "sources":

                                            // source information
                                            for (int sn = 0; sn < soundInfoNode.getChildNodes().getLength(); sn++) {

                                                // Each source element overwrites the previous one's
                                                // values, so the last source wins.
                                                Node sourceNode = soundInfoNode.getChildNodes().item(sn);

                                                if (sourceNode.getNodeType() == Node.ELEMENT_NODE) {

                                                    // attributes
                                                    NamedNodeMap sAttributes = sourceNode.getAttributes();

                                                    // create sound source of sound
                                                    sound.setType(sAttributes.getNamedItem("type")
                                                            .getNodeValue().equalsIgnoreCase("file")
                                                            ? Sound.SourceType.FILE : Sound.SourceType.URL);

                                                    // path or url
                                                    String path = sAttributes
                                                            .getNamedItem(sound.getType() == Sound.SourceType.FILE
                                                                    ? "path" : "url")
                                                            .getNodeValue();
                                                    // Any type value other than "file", in any letter
                                                    // case, becomes URL. The path is read from the
                                                    // attribute that matches the type, as
                                                    // createSoundboardElement writes it.
                                                    sound.setPathOrUrl(path);

                                                    // volume didnt exist before storage version 6
                                                    float volume = version >= 6 ? Float.parseFloat(sAttributes.getNamedItem("volume")
                                                            .getNodeValue()) : 1f;
                                                    sound.setVolume(volume);

                                                    // sound sourceInfo:
                                                    for (int i = 0; i < sourceNode.getChildNodes().getLength(); i++) {

                                                        Node sourceInfoNode =
                                                                sourceNode.getChildNodes().item(i);

                                                        // check whether node is an element
                                                        if (sourceInfoNode.getNodeType() == Node.ELEMENT_NODE) {

                                                            // attributes
                                                            NamedNodeMap dAttributes =
                                                                    sourceInfoNode.getAttributes();

                                                            // check node name
                                                            switch (sourceInfoNode.getNodeName()) {

                                                                case "loopOptions":

                                                                    // get loop options
                                                                    int loopCount =
                                                                            Integer.parseInt(dAttributes.getNamedItem("count").getNodeValue());

                                                                    // space is parsed but not used
                                                                    int loopSpace = Integer.parseInt(dAttributes
                                                                            .getNamedItem("space")
                                                                            .getNodeValue());

                                                                    // apply loop options to sound
                                                                    sound.setLoopCount(loopCount);
                                                                    break;

                                                                case "timeOptions":

                                                                    // get time options
                                                                    int startTime =
                                                                            Integer.parseInt(dAttributes.getNamedItem("startTime").getNodeValue());
                                                                    int stopTime =
                                                                            Integer.parseInt(dAttributes.getNamedItem("stopTime").getNodeValue());

                                                                    // apply time options to sound
                                                                    sound.setStartTime(startTime);
                                                                    sound.setStopTime(stopTime);
                                                                    break;

                                                                case "fadeOptions":

                                                                    // get fade options
                                                                    boolean fadeIn =
                                                                            Boolean.parseBoolean(dAttributes.getNamedItem("fadeIn").getNodeValue());
                                                                    boolean fadeInOnPlay = Boolean.parseBoolean(dAttributes.getNamedItem("fadeInOnPlay").getNodeValue());
                                                                    int fadeInTime =
                                                                            Integer.parseInt(dAttributes.getNamedItem("fadeInTime").getNodeValue());
                                                                    boolean fadeOut =
                                                                            Boolean.parseBoolean(dAttributes.getNamedItem("fadeOut").getNodeValue());
                                                                    boolean fadeOutOnPause =
                                                                            Boolean.parseBoolean(dAttributes.getNamedItem("fadeOutOnPause").getNodeValue());
                                                                    boolean fadeOutOnStop =
                                                                            Boolean.parseBoolean(dAttributes.getNamedItem("fadeOutOnStop").getNodeValue());
                                                                    int fadeOutTime =
                                                                            Integer.parseInt(dAttributes.getNamedItem("fadeOutTime").getNodeValue());

                                                                    // apply fade options to sound
                                                                    sound.setFadeIn(fadeIn);
                                                                    sound.setFadeInOnPlay(fadeInOnPlay);
                                                                    sound.setFadeInTime(fadeInTime);
                                                                    sound.setFadeOut(fadeOut);
                                                                    sound.setFadeOutOnPause(fadeOutOnPause);
                                                                    sound.setFadeOutOnStop(fadeOutOnStop);
                                                                    sound.setFadeOutTime(fadeOutTime);
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            break;

                                        case "color":

                                            // get color code
                                            String colorCode = attributes.getNamedItem("code").getNodeValue();
                                            sound.setColorCode(colorCode);
                                            break;

                                        case "thumbnail":

                                            // get thumbnail path
                                            String thumbnailPath = attributes.getNamedItem("path").getNodeValue();
                                            sound.setThumbnailPath(thumbnailPath);
                                            break;
                                    }
                                }
                            }

                            soundboard.getSounds().add(sound);
                        }
                    }
                    break;

                // Versions below 3 keep the configuration the new Soundboard starts with; upgrade
                // later replaces it with defaults.
                case "configuration":

                    // configuration
                    if (version == 3) {
                        // version 3 stored sounds per row as attributes of the configuration node
                        NamedNodeMap attributes = soundsOrConfigurationsNode.getAttributes();

                        // read soundsPerRowLandscape and soundsPerRowPortrait, copy to
                        // configurations
                        int soundsPerRowPortrait = Integer.parseInt(
                                attributes.getNamedItem("soundsPerRowPortrait").getNodeValue());
                        int soundsPerRowLandscape = Integer.parseInt(
                                attributes.getNamedItem("soundsPerRowLandscape").getNodeValue());

                        // create PortraitConfiguration & LandscapeConfiguration with copied values
                        Soundboard.Configuration.PortraitConfig portraitConfig =
                                new Soundboard.Configuration.PortraitConfig(false, 100,
                                        soundsPerRowPortrait);
                        // Version 3 stored no consistent-size or name-length setting, so both
                        // orientations get false and 100.
                        Soundboard.Configuration.LandscapeConfig landscapeConfig =
                                new Soundboard.Configuration.LandscapeConfig(false, 100,
                                        soundsPerRowLandscape);

                        // create configuration and set new configurations
                        Soundboard.Configuration configuration =
                                new Soundboard.Configuration(portraitConfig, landscapeConfig);
                        soundboard.setConfiguration(configuration);

                    } else if (version >= 4) {
                        // Starts from the default, so a missing portrait or landscape element
                        // keeps its default values.
                        Soundboard.Configuration configuration =
                                Soundboard.Configuration.createDefault();

                        for (int c = 0; c < soundsOrConfigurationsNode.getChildNodes().getLength(); c++) {
                            Node configurationNode = soundsOrConfigurationsNode.getChildNodes().item(c);

                            if (configurationNode.getNodeType() == Node.ELEMENT_NODE) {

                                // attributes of portrait or landscape node
                                NamedNodeMap attributes = configurationNode.getAttributes();

                                // check node name
                                switch (configurationNode.getNodeName()) {

                                    case "portrait":
                                    case "landscape":

                                        boolean consistentSoundSize = Boolean.parseBoolean(attributes
                                                .getNamedItem("consistentSoundSize").getNodeValue());

                                        // version 4 stored this value as maxSoundSize
                                        int maxNameLength = Integer.parseInt(attributes
                                                .getNamedItem(version == 4 ? "maxSoundSize"
                                                        : "maxNameLength").getNodeValue());
                                        int soundsPerRow = Integer
                                                .parseInt(attributes.getNamedItem("soundsPerRow").getNodeValue());

                                        // Both orientations share the parsing above and differ
                                        // only in the config class built here.
                                        if (configurationNode.getNodeName().equals("portrait")) {
                                            configuration.setPortraitConfig(
                                                    new Soundboard.Configuration.PortraitConfig(
                                                            consistentSoundSize, maxNameLength, soundsPerRow));

                                        } else {
                                            configuration.setLandscapeConfig(
                                                    new Soundboard.Configuration.LandscapeConfig(
                                                            consistentSoundSize, maxNameLength, soundsPerRow));
                                        }
                                        break;
                                }
                            }
                        }

                        // set configuration in soundboard
                        soundboard.setConfiguration(configuration);
                    }

                    break;
            }
        }

        // sort sounds from list by position
        Collections.sort(soundboard.getSounds(), (s1, s2) -> compareSoundsByPosition(s1, s2));

        return soundboard;
    }

    public void removeSound(Sound sound, Soundboard soundboard) {

        removeSound(sound.getId(), soundboard.getId());
    }

    /**
     * Removes a Sound from the Soundboard that contains the sound.
     *
     * @param soundId      the id of the sound to be removed
     * @param soundboardId id of the soundboard that contains the sound
     */
    public void removeSound(String soundId, String soundboardId) {

        // An unknown soundboard id makes the remove line throw NullPointerException. An unknown
        // sound id removes nothing.
        Soundboard soundboard = findSoundboard(soundboardId);
        Sound sound = findSound(soundId, soundboard);
        soundboard.getSounds().remove(sound);
    }

    public void removeSoundboard(Soundboard soundboard) {

        // Looks up by id, so a different instance with the same id is removed. An unknown id
        // removes nothing.
        soundboards.remove(findSoundboard(soundboard.getId()));
    }

    public void updateSound(Sound sound, Soundboard soundboard) {

        updateSound(sound, soundboard.getId());
    }

    /**
     * Updates a Sound from the Soundboard that contains the sound.
     *
     * @param sound        the sound to be updated
     * @param soundboardId id of the soundboard that contains sound
     */
    public void updateSound(Sound sound, String soundboardId) {

        Soundboard soundboard = findSoundboard(soundboardId);
        Sound oldSound = findSound(sound.getId(), soundboard);
        // Replaces at the old index, keeping the order. An unknown sound gives index -1, and set
        // throws IndexOutOfBoundsException.
        int index = soundboard.getSounds().indexOf(oldSound);
        soundboard.getSounds().set(index, sound);
    }

    public void updateSoundboard(Soundboard soundboard) {

        Soundboard oldSoundboard = findSoundboard(soundboard.getId());
        // Replaces at the old index, keeping the order. An unknown id gives index -1, and set
        // throws IndexOutOfBoundsException.
        int index = soundboards.indexOf(oldSoundboard);
        soundboards.set(index, soundboard);
    }

    /**
     * Sort the list of soundboards carried by this {@code SoundboardStorage} by position.
     */
    private void sortSoundboards() {

        Collections.sort(soundboards,
                (soundboard1, soundboard2) -> compareSoundboardsByPosition(soundboard1, soundboard2));
    }

    /**
     * Sorts by ascending position. Collections.sort is stable, so sounds with equal positions keep
     * document order.
     */
    private static int compareSoundsByPosition(Sound sound1, Sound sound2) {

        return sound1.getPosition() - sound2.getPosition();
    }

    private static int compareSoundboardsByPosition(Soundboard soundboard1, Soundboard soundboard2) {

        // Sorts by ascending position. Collections.sort is stable, so boards with equal positions
        // keep document order.
        return soundboard1.getPosition() - soundboard2.getPosition();
    }
}
