/*
 * Downloads one sound's URL into a partial file, renames it to its final file at the end, and
 * reports one outcome status through the onFinished callback. run works on whatever thread calls
 * it and calls onProgress every 1500 reads; cancel may come from another thread and clears the
 * volatile running flag that the read loop checks. finishWithStatus lets only the first status
 * through, so a later report, such as the FINISHED sent from the finally block, is ignored once an
 * error or cancel was recorded. setOnFinished must be called before run or cancel, since the
 * callback is invoked without a null check.
 */
package download;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import me.pelvevio.johannes.customsoundboard.Sound;
import me.pelvevio.johannes.customsoundboard.Soundboard;

import app.soundboard.storage.SoundFileCopier;
import app.util.HttpUtils;

public class SoundDownloader implements Runnable {

    /**
     * Negative codes are failures and 0 is success; NOT_FINISHED also serves as the "no result
     * yet" marker that finishWithStatus tests.
     */
    public static final int STATUS_INVALID_URL = -2;
    public static final int STATUS_NO_INTERNET = -7;
    public static final int STATUS_YOUTUBE = -5;
    public static final int STATUS_FILE_NOT_FOUND = -6;
    public static final int STATUS_NOT_FINISHED = -4;
    public static final int STATUS_CANCELLED = -3;
    public static final int STATUS_IO_ERROR = -1;
    public static final int STATUS_FINISHED = 0;

    private Soundboard soundboard;
    private Context context;
    private Sound sound;
    /**
     * volatile so a cancel from another thread is seen by the read loop.
     */
    private volatile boolean running;
    private Runnable onProgress;
    private Runnable onFinished;
    /**
     * Reset to 0 once the stream is open and grown by each read.
     */
    private long bytesDownloaded;
    private int status;

    public SoundDownloader(final Soundboard soundboard, final Sound sound, final Context context) {
        this.soundboard = soundboard;
        this.sound = sound;
        this.context = context;

        status = SoundDownloader.STATUS_NOT_FINISHED;
        running = true;
    }

    private void finishWithStatus(int newStatus) {
        // only the first reported status counts
        if(status == STATUS_NOT_FINISHED) {
            status = newStatus;
            sound.setDownloading(false);
            onFinished.run();
        }
    }

    public static long fetchFileSize(Sound sound) {
        // A size already cached on the sound is returned without any network access.
        if(sound.getFileSize() > 0)
            return sound.getFileSize();

        long fileSize = 0L;
        URLConnection conn = null;

        try {
            URL url = HttpUtils.toHttpUrl(sound.getPathOrUrl());
            // The connection comes back connected, as a HEAD request after any redirects.
            conn = HttpUtils.openConnection(url);

            conn.getInputStream();

            // getContentLength gives -1 when the server sends no length, and an exception leaves
            // 0; neither is cached, so callers test for a positive value.
            fileSize = conn.getContentLength();
        } catch(Exception ignored) {} finally {
            try {
                ((HttpURLConnection)conn).disconnect();
            } catch (Exception ignored) {}
        }

        if(fileSize > 0)
            sound.setFileSize(fileSize);

        return fileSize;
    }

    public  void cancel() {
        // The flag is cleared first so a running loop stops at its next read; CANCELLED is
        // reported at once on this thread, and the loop's own later CANCELLED report is then
        // ignored.
        running = false;

        finishWithStatus(STATUS_CANCELLED);
    }

    @Override
    public void run() {
        if(sound == null) {
            finishWithStatus(STATUS_IO_ERROR);
            return;
        }

        // A download cancelled before it ran has already reported CANCELLED.
        if(!running)
            return;

        sound.setDownloading(true);

        // Any path containing "v=" or "youtu.be" is refused before any network use.
        if(isYoutubeUrl(sound)) {
            finishWithStatus(STATUS_YOUTUBE);
            return;
        }

        if(!HttpUtils.isInternetAvailable()) {
            finishWithStatus(STATUS_NO_INTERNET);
            return;
        }

        InputStream input = null;

        try {
            URL url = HttpUtils.toHttpUrl(sound.getPathOrUrl());

            if(url == null)
                throw new MalformedURLException();

            // number of reads between two progress reports
            final int downloadThreshold = 1500;

            // The opened connection has followed redirects, so getURL gives the final address,
            // which openStream then opens again for the body.
            url = HttpUtils.openConnection(url).getURL();

            if(url == null)
                throw new MalformedURLException();

            input = url.openStream();

            // With 512-byte reads and a threshold of 1500, progress is reported after at most 1500
            // × 512 = 768,000 bytes; short reads shrink that gap.
            byte[] buffer = new byte[512];
            bytesDownloaded = 0L;
            FileOutputStream output;
            int read;
            int count;
            SoundFileCopier fileCopier = new SoundFileCopier(soundboard, context);

            File partialFile = fileCopier.getDownloadFile(sound, true);

            // false overwrites any partial file left from an earlier attempt.
            output = new FileOutputStream(partialFile, false);

            while(true) {
                count = 0;

                do {
                    read = input.read(buffer);

                    if(read == -1) {
                        output.close();

                        File targetFile = fileCopier.getDownloadFile(sound, false);

                        // An existing target is never overwritten: the download fails with
                        // IO_ERROR and the partial file stays in place.
                        if(targetFile.exists()) {
                            finishWithStatus(STATUS_IO_ERROR);
                            return;
                        }

                        if(!partialFile.renameTo(targetFile)) {
                            finishWithStatus(STATUS_IO_ERROR);
                        }
                        // Success reports nothing here; the finally block closes the input and
                        // reports FINISHED.
                        return;
                    }

                    if(!running) {
                        output.close();
                        finishWithStatus(STATUS_CANCELLED);
                        return;
                    }

                    output.write(buffer, 0, read);

                    bytesDownloaded += read;
                } while(++count != downloadThreshold);

                onProgress.run();
            }
        } catch(MalformedURLException | UnknownHostException e) {
            finishWithStatus(STATUS_INVALID_URL);
        } catch(FileNotFoundException e) {
            // Thrown by URL.openStream for an HTTP 404, and also by FileOutputStream when the
            // partial file cannot be created.
            finishWithStatus(STATUS_FILE_NOT_FOUND);
        } catch(Exception e) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log("RESULT_FAIL");
            crashlytics.recordException(e);

            finishWithStatus(STATUS_IO_ERROR);
        } finally {
            if(input != null)
                try {
                    input.close();

                    // Reached on every path where the stream opened, failures included; under the
                    // first-status rule FINISHED only stands if nothing was reported earlier.
                    finishWithStatus(STATUS_FINISHED);
                } catch(IOException ex) {
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    crashlytics.log("Error while closing InputStream");
                    crashlytics.recordException(ex);

                    finishWithStatus(STATUS_IO_ERROR);
                }
        }
    }

    public static boolean isYoutubeUrl(Sound sound) {
        return sound.getPathOrUrl().contains("v=") || sound.getPathOrUrl().contains("youtu.be");
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public int getStatus() {
        return status;
    }

    public Sound getSound() {
        return sound;
    }

    public void setOnFinished(Runnable onFinished) {
        this.onFinished = onFinished;
    }

    public void setOnProgress(Runnable onProgress) {
        this.onProgress = onProgress;
    }
}
