package me.pelvevio.johannes.customsoundboard;

import static me.pelvevio.johannes.customsoundboard.TestSupport.itemView;
import static me.pelvevio.johannes.customsoundboard.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.soundboard.storage.SoundFileCopier;
import app.soundboard.storage.SoundboardStorage;
import download.SoundDownloader;
import me.pelvevio.johannes.customsoundboard.activity.SoundboardActivity;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private static final byte[] SOUND = new byte[20000];
    static { Arrays.fill(SOUND, (byte) 7); }

    private final Map<String, Integer> fetches = new ConcurrentHashMap<>();

    private HttpServer server;
    private ActivityController<SoundboardActivity> controller;
    private SoundboardActivity activity;
    private Soundboard board;

    @Before
    public void setUp() throws Exception {
        TestSupport.forgetFileProviderRoots();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_updated_to_new_storage_system), true).commit();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/slow.wav", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                // about ten seconds at most, unless the client goes away
                for (int i = 0; i < 100; i++) {
                    out.write(new byte[51200]);
                    out.flush();
                    Thread.sleep(100);
                }
            } catch (Exception ignored) {
            }
        });
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().endsWith(".wav");
            boolean head = exchange.getRequestMethod().equals("HEAD");
            if (!head) fetches.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
            // a late answer outlasts the five seconds that the queue waits after a download
            if (!head && exchange.getRequestURI().getPath().startsWith("/late")) sleep(6000);
            if (found) exchange.getResponseHeaders().set("Content-Length", Integer.toString(SOUND.length));
            exchange.sendResponseHeaders(found ? 200 : 404, found && !head ? SOUND.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found && !head) out.write(SOUND);
            }
        });
        server.start();

        board = SoundboardScreenTest.storedBoard("Jingles");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoundboardActivity.class).putExtras(Soundboard.toBundle(board));
        controller = Robolectric.buildActivity(SoundboardActivity.class, intent).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() throws InterruptedException {
        server.stop(0);
        TestSupport.awaitAppThreads();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private Sound addUrlSound(String name, String url) {
        activity.findViewById(R.id.addSound).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.soundTypeSpinner)).setSelection(1);
        ((TextView) dialog.findViewById(R.id.soundNameInput)).setText(name);
        ((TextView) dialog.findViewById(R.id.soundUrlInput)).setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Sound sound : activity.getSoundAdapter().getSounds()) if (sound.getName().equals(name)) return sound;
        throw new AssertionError("the sound was not added");
    }

    private File downloaded(Sound sound, boolean partial) {
        return new SoundFileCopier(board, activity).getDownloadFile(sound, partial);
    }

    @Test
    public void urlSoundsAreDownloadedOneAfterTheOtherAndPlay() throws Exception {
        Sound first = addUrlSound("Bell", url("/bell.wav"));
        Sound second = addUrlSound("Horn", url("/horn.wav"));
        assertEquals(Sound.SourceType.URL, first.getType());

        waitUntil("the first download", () -> downloaded(first, false).exists());
        assertArrayEquals(SOUND, Files.readAllBytes(downloaded(first, false).toPath()));
        assertFalse(downloaded(first, true).exists());
        waitUntil("the size is known", () -> first.getFileSize() == SOUND.length);
        waitUntil("the second download", () -> downloaded(second, false).exists());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(downloaded(first, false).getPath())), new ShadowMediaPlayer.MediaInfo(1000, 0));
        RecyclerView list = activity.findViewById(R.id.soundList);
        itemView(list, 0).findViewById(R.id.playSound).performClick();
        waitUntil("the downloaded sound plays", () -> activity.getSoundPlayer().findPlayer(first) != null && activity.getSoundPlayer().findPlayer(first).isPlaying());
    }

    @Test
    public void aSoundAddedRightAfterADownloadEndsIsFetchedOnce() throws Exception {
        Sound first = addUrlSound("Bell", url("/bell.wav"));
        waitUntil("the first download", () -> downloaded(first, false).exists());
        Sound second = addUrlSound("Horn", url("/late-horn.wav"));
        TestSupport.awaitAppThreads();
        assertEquals(Map.of("/bell.wav", 1, "/late-horn.wav", 1), fetches);
        assertArrayEquals(SOUND, Files.readAllBytes(downloaded(second, false).toPath()));
    }

    @Test
    public void failuresEndWithTheirMessageAndNoFile() throws Exception {
        Sound missing = addUrlSound("Missing", url("/missing.mp3"));
        waitUntil("the not-found message", () -> snackbarShows(activity.getString(R.string.new_sound_download_file_not_found)));
        assertFalse(downloaded(missing, false).exists());
        assertFalse(downloaded(missing, true).exists());
    }

    @Test
    public void youtubeLinksAndOtherSchemesAreRefused() throws Exception {
        Sound youtube = addUrlSound("Video", "https://www.youtube.com/watch?v=abc");
        waitUntil("the YouTube message", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString()
                        .equals(activity.getString(R.string.new_sound_download_error_youtube_url_title)));
        assertFalse(downloaded(youtube, false).exists());

        Sound ftp = addUrlSound("Ftp", "ftp://127.0.0.1/sound.wav");
        waitUntil("the failure message", () -> snackbarShows(activity.getString(R.string.new_sound_download_failed)));
        assertFalse(downloaded(ftp, false).exists());
    }

    @Test
    public void aMissingFileIsDownloadedWhenTheSoundIsPlayed() throws Exception {
        Sound sound = new Sound("Bell", Sound.SourceType.URL, url("/bell.wav"), 1f, 0, 0, 0, 0, 5);
        SoundboardStorage storage = new SoundboardStorage(activity);
        storage.addSound(sound, board);
        storage.save();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoundboardActivity.class).putExtras(Soundboard.toBundle(storage.findSoundboard(board.getId())));
        activity = Robolectric.buildActivity(SoundboardActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        itemView(activity.findViewById(R.id.soundList), 0).findViewById(R.id.playSound).performClick();
        waitUntil("the download", () -> downloaded(sound, false).exists());
    }

    @Test
    public void cancelledDownloadsLeaveNoFile() throws Exception {
        Sound slow = addUrlSound("Slow", url("/slow.wav"));
        waitUntil("the download has begun", () -> downloaded(slow, true).exists());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitUntil("the cancelled message", () -> snackbarShows(activity.getString(R.string.new_sound_download_cancelled)));
        waitUntil("the partial file is removed", () -> !downloaded(slow, true).exists());
        assertFalse(downloaded(slow, false).exists());
    }

    @Test
    public void leavingTheScreenCancelsTheDownloads() throws Exception {
        Sound slow = addUrlSound("Slow", url("/slow.wav"));
        waitUntil("the download has begun", () -> downloaded(slow, true).exists());
        activity.finish();
        controller.pause().stop().destroy();
        waitUntil("the partial file is removed", () -> !downloaded(slow, true).exists());
        assertFalse(downloaded(slow, false).exists());
    }

    @Test
    public void aDownloadCancelledBeforeItRunsFetchesNothing() throws Exception {
        Sound sound = new Sound("Bell", Sound.SourceType.URL, url("/bell.wav"), 1f, 0, 0, 0, 0, 5);
        SoundDownloader downloader = new SoundDownloader(board, sound, activity);
        int[] finished = {0};
        downloader.setOnFinished(() -> finished[0]++);
        downloader.cancel();
        downloader.run();
        assertFalse("the sound is not left downloading", sound.isDownloading());
        assertEquals(1, finished[0]);
        assertEquals(SoundDownloader.STATUS_CANCELLED, downloader.getStatus());
        assertTrue(fetches.isEmpty());
    }

    /** Whether one of the snackbars on the screen shows the text. */
    private boolean snackbarShows(String text) {
        return snackbarShows(activity.getWindow().getDecorView(), text);
    }

    private static boolean snackbarShows(View view, String text) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (snackbarShows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
