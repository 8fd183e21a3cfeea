/*
 * Checks the board storage layer against Robolectric's per-test files. It covers saving boards and
 * reading them back through a fresh SoundboardStorage, validating and renaming names, and XML and
 * ZIP backups that restore into a new board. Each test's board holds one sound whose file is
 * written into the board's copies folder and is referred to by a FileProvider URI, so a backup has
 * a real file to carry. A board restored while its name is still saved comes back under a numbered
 * name.
 */
package me.pelvevio.johannes.customsoundboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import app.soundboard.storage.SoundFileCopier;
import app.soundboard.storage.SoundboardBackup;
import app.soundboard.storage.SoundboardStorage;
import app.util.FileUtils;
import me.pelvevio.johannes.customsoundboard.exception.EmptyNameException;
import me.pelvevio.johannes.customsoundboard.exception.NameAlreadyExistsException;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The sound paths built below are FileProvider URIs, so roots cached by an earlier test's
        // data directory must be dropped first.
        TestSupport.forgetFileProviderRoots();
    }

    /** A board with one file sound whose file lies in the board's copies folder. */
    private Soundboard boardWithSound(String name) throws Exception {
        Soundboard board = new Soundboard(name, new ArrayList<>(), 0, Soundboard.Configuration.createDefault(), 1000);
        Sound sound = new Sound("Kick", Sound.SourceType.FILE, null, 0.5f, 10, 900, 2, 0, 2000);
        sound.setFadeIn(true);
        sound.setFadeInTime(300);
        sound.setColorCode("#3366CC");
        SoundFileCopier copier = new SoundFileCopier(board, context);
        // Files.write creates no parent folders, so the board's folders are made before the copy
        // is written.
        copier.ensureDirectories();
        File file = copier.getCopyFile(sound);
        Files.write(file.toPath(), "RIFF-kick".getBytes(StandardCharsets.US_ASCII));
        // The sound refers to its file by FileProvider URI, the same form the zip test later
        // matches files against.
        sound.setPathOrUrl(SoundFileCopier.getFileUri(context, file).toString());
        board.getSounds().add(sound);
        return board;
    }

    /**
     * The board is saved to disk so that a SoundboardStorage created later can read it.
     */
    private Soundboard savedBoardWithSound(String name) throws Exception {
        SoundboardStorage storage = new SoundboardStorage(context);
        Soundboard board = boardWithSound(name);
        storage.addSoundboard(board);
        storage.save();
        return board;
    }

    @Test
    public void savedSoundboardsAreReadBackWhole() throws Exception {
        Soundboard board = savedBoardWithSound("Drums");

        // A new storage object reads only what save wrote, so this checks the round trip through
        // disk.
        SoundboardStorage reread = new SoundboardStorage(context);
        assertEquals(1, reread.getSoundboards().size());
        Soundboard loaded = reread.getSoundboards().get(0);
        assertEquals(board.getId(), loaded.getId());
        assertEquals("Drums", loaded.getName());
        assertEquals(board.getCreationTimeMillis(), loaded.getCreationTimeMillis());
        Sound sound = loaded.getSounds().get(0);
        // Besides equality, the id and the fade and color fields set in boardWithSound are each
        // checked.
        assertEquals(board.getSounds().get(0), sound);
        assertEquals(board.getSounds().get(0).getId(), sound.getId());
        assertTrue(sound.isFadeIn());
        assertEquals(300, sound.getFadeInTime());
        assertEquals("#3366CC", sound.getColorCode());
        // Configuration.createDefault gives 3 sounds per portrait row, so this shows the
        // configuration was read back.
        assertEquals(3, loaded.getConfiguration().getPortraitConfig().getSoundsPerRow());
    }

    @Test
    public void emptyAndTakenNamesAreRefused() throws Exception {
        SoundboardStorage storage = new SoundboardStorage(context);
        Soundboard drums = boardWithSound("Drums");
        storage.addSoundboard(drums);
        Soundboard voices = new Soundboard("Voices", new ArrayList<>(), 1, Soundboard.Configuration.createDefault(), 1);
        storage.addSoundboard(voices);

        // A name made only of spaces counts as empty.
        assertThrows(EmptyNameException.class, () -> storage.validateName("   "));
        // Names clash regardless of case, so "drums" and "DRUMS" both collide with Drums.
        assertThrows(NameAlreadyExistsException.class, () -> storage.validateName("drums"));
        // A free name is returned unchanged.
        assertEquals("Bass", storage.validateName("Bass"));

        assertThrows(EmptyNameException.class, () -> storage.renameSoundboard(voices, ""));
        assertThrows(NameAlreadyExistsException.class, () -> storage.renameSoundboard(voices, "DRUMS"));
        // renameSoundboard applies the same checks, and after a valid rename findSoundboard
        // returns the new name.
        storage.renameSoundboard(voices, "Vocals");
        assertEquals("Vocals", storage.findSoundboard(voices.getId()).getName());
    }

    @Test
    public void xmlBackupRestoresAnEqualBoardUnderAUniqueName() throws Exception {
        Soundboard board = savedBoardWithSound("Drums");

        new SoundboardBackup(board, SoundboardBackup.BackupType.XML, context).backup();
        File xml = new SoundFileCopier(board, context).getBackupXmlFile();
        SoundboardBackup restore = new SoundboardBackup(SoundFileCopier.getFileUri(context, xml), SoundboardBackup.BackupType.XML, context);
        restore.restore();
        Soundboard restored = restore.getSoundboard();

        // "Drums" is still saved, so the restored board is named "Drums - 1".
        assertEquals("Drums - 1", restored.getName());
        assertEquals(board.getSounds().size(), restored.getSounds().size());
        Sound original = board.getSounds().get(0), copy = restored.getSounds().get(0);
        assertEquals(original.getName(), copy.getName());
        assertEquals(original.getVolume(), copy.getVolume(), 0);
        assertEquals(original.getStopTime(), copy.getStopTime());
        // Settings carry over, but the restored sound gets a new id.
        assertNotEquals(original.getId(), copy.getId());
    }

    @Test
    public void zipBackupRestoresTheSoundFilesIntoTheNewBoard() throws Exception {
        Soundboard board = savedBoardWithSound("Drums");

        File zip = new SoundFileCopier(board, context).getBackupZipFile();
        // The progress callbacks are ignored, and the zip is written to the file named by
        // getBackupZipFile.
        new SoundboardBackup(board, SoundboardBackup.BackupType.ZIP, context).backup((percent, step, max, text) -> { });
        SoundboardBackup restore = new SoundboardBackup(SoundFileCopier.getFileUri(context, zip), SoundboardBackup.BackupType.ZIP, context);
        restore.restore((percent, step, max, text) -> { });
        Soundboard restored = restore.getSoundboard();

        assertEquals("Drums - 1", restored.getName());
        Sound sound = restored.getSounds().get(0);
        // The restored sound must point into the new board's own sounds folder, and the file there
        // must hold the bytes boardWithSound wrote.
        File soundsDirectory = new SoundFileCopier(restored, context).getSoundsDirectory();
        boolean inNewFolder = false;
        for (File file : FileUtils.listFiles(soundsDirectory)) {
            // Only a file whose FileProvider URI equals the sound's path counts as found.
            if (file.isFile() && SoundFileCopier.getFileUri(context, file).toString().equals(sound.getPathOrUrl())) {
                inNewFolder = true;
                assertArrayEquals("RIFF-kick".getBytes(StandardCharsets.US_ASCII), Files.readAllBytes(file.toPath()));
            }
        }
        assertTrue("the restored sound's file lies in the new board's folder", inNewFolder);
    }
}
