/*
 * Runs sound downloads one at a time from a FIFO queue and reports progress and results through
 * one shared indefinite snackbar. enqueue adds a sound and starts it when it is the only one;
 * startDownload builds a SoundDownloader whose finish callback, onDownloadFinished, shows the
 * result, drops the head of the queue and, after a five second pause, starts the next sound. The
 * first download of a batch gets its own thread, stored in downloadThread; each later one runs on
 * whatever thread delivered the previous finish, and downloadThread is cleared once the queue
 * empties. currentIndex and queueSize fill the "*x*" and "*y*" placeholders and go back to zero
 * when the queue empties or everything is cancelled. Cancelling goes through background threads
 * that call cancel on the current downloader and delete its partial file.
 */
package download;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.LinkedList;

import me.pelvevio.johannes.customsoundboard.R;
import me.pelvevio.johannes.customsoundboard.Sound;
import me.pelvevio.johannes.customsoundboard.activity.SoundboardActivity;

import app.database.AppUtils;
import app.soundboard.storage.SoundFileCopier;
import app.util.StringUtils;

public class DownloadQueue {

    private Snackbar snackbar;
    private SoundboardActivity activity;
    private SoundDownloader downloader;
    private Thread downloadThread;
    /**
     * The head is the sound being downloaded and stays there until onDownloadFinished polls it, so
     * a size of 1 right after adding means nothing was running.
     */
    private LinkedList<Sound> queue;
    /**
     * Position of the current download within the batch, starting at 1, incremented by
     * startDownload.
     */
    private int currentIndex;
    /**
     * Count of sounds enqueued since the queue last emptied, not the current list length, so it
     * does not shrink as downloads finish.
     */
    private int queueSize;
    /**
     * Set by cancelAll and cleared again by onDownloadFinished once it has picked the "cancelled
     * all" message.
     */
    private boolean cancelledAll;

    public DownloadQueue(final SoundboardActivity activity) {
        this.activity = activity;

        queue = new LinkedList<>();
        currentIndex = 0;
        queueSize = 0;

        // Created once and reused; its text and action are swapped in place for each download.
        snackbar = AppUtils.createSnackbarFromResource(activity.findViewById(R.id.mainLayout), R.string.new_sound_downloading_queue, Snackbar.LENGTH_INDEFINITE);
    }

    private String replaceQueuePlaceholders(String string) {
        // adds current index and queue size to given string
        return string.replace("*x*", Integer.toString(currentIndex)).replace("*y*", Integer.toString(queueSize));
    }

    private void showDownloadProgress(final Sound sound, final SoundDownloader downloader, final boolean progressUpdate) {
        // runs on a separate thread since SoundDownloader.fetchFileSize may send an HTTP HEAD request
        new Thread() {

            @Override
            public void run() {
                // The text without sizes is shown at once for a fresh download; progress ticks
                // skip it and keep the previous text until the sized text is ready.
                String currently = queueSize > 1 ? activity.getString(R.string.new_sound_downloading_queue_no_file_info) : activity.getString(R.string.new_sound_downloading_no_file_info);

                currently = replaceQueuePlaceholders(currently);

                if(!progressUpdate) showSnackbarText(currently);

                // With a null downloader, as passed by enqueue, this is 0, so only the text
                // without sizes appears; fetchFileSize still runs and caches the size on the sound
                // when the server reports one.
                long bytesDownloaded = downloader != null ? downloader.getBytesDownloaded() : 0;
                long fileSize = SoundDownloader.fetchFileSize(sound);

                // fetchFileSize yields 0 or less when the size is unknown, in which case the text
                // without sizes stays.
                if(bytesDownloaded > 0 && fileSize > 0) {
                    currently = queueSize > 1 ? activity.getString(R.string.new_sound_downloading_queue) : activity.getString(R.string.new_sound_downloading);

                    currently = replaceQueuePlaceholders(currently);
                    currently = currently.replace("*a*", StringUtils.formatSize(bytesDownloaded));
                    currently = currently.replace("*b*", StringUtils.formatSize(fileSize));

                    showSnackbarText(currently);
                }
            }
        }.start();
    }

    private void cancelAllAsync() {
        Thread canceller = new Thread() {

            @Override
            public void run() {
                cancelAll();
            }
        };

        // Cancelling runs off the calling thread because cancel can run the finish callback
        // synchronously, and that callback sleeps for five seconds; as a daemon it does not keep
        // the process alive.
        canceller.setDaemon(true);
        canceller.setName("Custom Soundboard - Download canceller thread (all)");
        canceller.start();
    }

    private void cancelCurrentAsync() {
        Thread canceller = new Thread() {

            @Override
            public void run() {
                cancelCurrent();
            }
        };

        canceller.setDaemon(true);
        canceller.setName("Custom Soundboard - Download canceller thread (current)");
        canceller.start();
    }

    /**
     * deletePartialFile waits 500 ms first, so it runs on its own daemon thread instead of
     * blocking the caller.
     */
    private void deletePartialAsync(final Sound soundToDelete) {
        Thread deleter = new Thread(() -> deletePartialFile(soundToDelete));

        deleter.setDaemon(true);
        deleter.setName("Custom Soundboard - Partial download deleter thread");
        deleter.start();
    }

    private void startDownload(final Sound sound) {
        // Incremented before anything is shown so the text gives this download's position, e.g. 1
        // for the first sound of a batch.
        currentIndex++;
        downloader = new SoundDownloader(activity.getSoundboard(), sound, activity);

        // Snackbar changes must happen on the UI thread, while startDownload may run on the
        // caller's thread or on a download thread.
        activity.runOnUiThread(() -> showDownloadSnackbar(sound));

        downloader.setOnProgress(new Runnable() {

            @Override
            public void run() {
                // Called on the download thread after every 1500 reads; it re-shows the snackbar
                // if it was dismissed, then refreshes the size text.
                if(!snackbar.isShown())
                    snackbar.show();

                showDownloadProgress(sound, downloader, true);
            }
        });

        downloader.setOnFinished(this::onDownloadFinished);

        // Only the first download of a batch gets a new thread; later ones are started from
        // onDownloadFinished and run synchronously on the thread that reported the previous
        // finish.
        if(downloadThread == null) {
            downloadThread = new Thread(downloader);

            downloadThread.setName("Custom Soundboard - Downloader thread");
            downloadThread.setDaemon(false);

            downloadThread.start();
        } else
            downloader.run();
    }

    private void deletePartialFile(Sound sound) {
        try {
            // give downloader some leeway to close the file

            Thread.sleep(500L);

            // The partial file (flag true) is the one SoundDownloader writes before renaming it;
            // any error, including interruption of the sleep, is ignored.
            File partialFile = (new SoundFileCopier(activity.getSoundboard(), activity)).getDownloadFile(sound, true);

            if(partialFile.exists())
                partialFile.delete();
        } catch(Exception ignored) {}
    }

    private void onCancelClicked(View view) {
        // With more than one sound in the batch the user picks all, current or none; a single
        // download is cancelled directly.
        if(queueSize > 1) {
            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(activity);

            alertDialogBuilder.setTitle(R.string.new_sound_download_cancel_all_title);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(R.string.new_sound_download_cancel_all, this::onCancelAllConfirmed);
            alertDialogBuilder.setNegativeButton(R.string.new_sound_download_cancel_current, this::onCancelCurrentConfirmed);
            // A null listener means the neutral button just closes the dialog.
            alertDialogBuilder.setNeutralButton(R.string.new_sound_download_cancel_none, null);
            alertDialogBuilder.show();
        } else
            cancelCurrentAsync();
    }

    private void showDownloadSnackbar(final Sound sound) {
        showDownloadProgress(sound, downloader, false);
        snackbar.setAction(R.string.new_sound_cancel_download, this::onCancelClicked);

        if(!snackbar.isShown()) {
            snackbar.show();
        }
    }

    private void onDownloadFinished() {
        // The progress snackbar is dismissed only after the last sound of the batch; for earlier
        // ones it stays up for the next download.
        if(currentIndex == queueSize)
            if(snackbar != null && snackbar.isShown())
                snackbar.dismiss();

        String message = null;
        Snackbar resultBar = null;

        // Each status picks the queue wording, with "*x*"/"*y*" filled in, when queueSize is above
        // 1. STATUS_YOUTUBE shows a dialog instead and leaves message null, so no result snackbar
        // appears.
        switch(downloader.getStatus()) {
            case SoundDownloader.STATUS_FINISHED:
                message = queueSize > 1 ? replaceQueuePlaceholders(activity.getString(R.string.new_sound_download_finished_queue)) :
                        activity.getString(R.string.new_sound_download_finished);
                break;
            case SoundDownloader.STATUS_CANCELLED:
                // cancelAll has already zeroed queueSize, so this flag is what tells the two
                // cancel messages apart.
                if(cancelledAll) {
                    cancelledAll = false;
                    message = activity.getString(R.string.new_sound_download_cancelled_all);
                } else {
                    message = queueSize > 1 ? replaceQueuePlaceholders(activity.getString(R.string.new_sound_download_cancelled_queue)) :
                            activity.getString(R.string.new_sound_download_cancelled);
                }

                break;
            case SoundDownloader.STATUS_NOT_FINISHED:
            case SoundDownloader.STATUS_IO_ERROR:
                message = queueSize > 1 ? replaceQueuePlaceholders(activity.getString(R.string.new_sound_download_failed_queue)) :
                        activity.getString(R.string.new_sound_download_failed);
                break;
            case SoundDownloader.STATUS_INVALID_URL:
                message = queueSize > 1 ? replaceQueuePlaceholders(activity.getString(R.string.new_sound_download_invalid_url_queue)) :
                        activity.getString(R.string.new_sound_download_invalid_url);
                break;
            case SoundDownloader.STATUS_FILE_NOT_FOUND:
                message = queueSize > 1 ? replaceQueuePlaceholders(activity.getString(R.string.new_sound_download_file_not_found_queue)) :
                        activity.getString(R.string.new_sound_download_file_not_found);
                break;
            case SoundDownloader.STATUS_NO_INTERNET:
                message = queueSize > 1 ? replaceQueuePlaceholders(activity.getString(R.string.new_sound_download_no_internet_queue)) :
                        activity.getString(R.string.new_sound_download_no_internet);
                break;
            case SoundDownloader.STATUS_YOUTUBE:

                MaterialAlertDialogBuilder youtubeAlert = new MaterialAlertDialogBuilder(activity);

                youtubeAlert.setCancelable(false);
                youtubeAlert.setTitle(R.string.new_sound_download_error_youtube_url_title);
                youtubeAlert.setMessage(R.string.new_sound_download_error_youtube_url);
                youtubeAlert.setPositiveButton(R.string.new_sound_download_error_youtube_url_okay, null);

                activity.runOnUiThread(youtubeAlert::show);
        }

        if(message != null) {
            resultBar = AppUtils.createSnackbar(activity.findViewById(R.id.addSound), message, Snackbar.LENGTH_LONG);

            resultBar.show();
        }

        // After cancelAll the queue is already empty and poll returns null, so emptied is true.
        queue.poll();
        boolean emptied = queue.size() < 1;

        // Resetting here makes the next enqueue start a new batch at index 1 on a fresh thread.
        if(emptied) {
            currentIndex = 0;
            queueSize = 0;
            downloadThread = null;
        }

        // The result stays visible for five seconds before the next download starts on this same
        // thread. Sounds enqueued after the queue emptied already run on their own fresh thread.
        try {
            Thread.sleep(5000L);
        } catch(Exception ignored) {} finally {
            if(resultBar != null) {
                resultBar.dismiss();
            }
        }

        // The size is checked again because cancelAll may clear the queue during the five second
        // pause.
        if(!emptied && queue.size() > 0)
            startDownload(queue.peek());
    }

    public void enqueue(Sound sound) {
        // Duplicates are found with queue.contains, so Sound equality decides; a sound already
        // queued or downloading only gets a toast.
        if(isQueued(sound))
            Toast.makeText(activity, R.string.new_sound_download_already_queued, Toast.LENGTH_LONG).show();
        else if(queue.offer(sound)) {
            queueSize++;

            if(queue.size() == 1)
                startDownload(sound);

            // Refreshes the snackbar text so the grown queueSize shows up.
            showDownloadProgress(sound, null, false);

            if(!snackbar.isShown())
                snackbar.show();
        }
    }

    public void cancelAll() {
        // Flag, counters and queue are all set before cancel, because cancel may run the finish
        // callback synchronously and that callback reads them.
        cancelledAll = true;
        currentIndex = 0;
        queueSize = 0;

        queue.clear();
        // Requires a downloader, which exists only after the first startDownload.
        downloader.cancel();

        // cancel records CANCELLED only if no other result was reported yet, so the file of a
        // finished download is not deleted.
        if(downloader.getStatus() == SoundDownloader.STATUS_CANCELLED)
            deletePartialAsync(downloader.getSound());
    }

    public void cancelCurrent() {
        // Deletion is unconditional here; its 500 ms wait gives the read loop time to see the
        // cancel and close the file.
        deletePartialAsync(downloader.getSound());
        downloader.cancel();
    }

    private void showSnackbarText(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                snackbar.setText(text);
            }
        });
    }

    private void onCancelAllConfirmed(DialogInterface dialog, int which) {
        cancelAllAsync();
    }

    private void onCancelCurrentConfirmed(DialogInterface dialog, int which) {
        cancelCurrentAsync();
    }

    /**
     * Leaving the screen: the downloads are cancelled off the UI thread and the progress hidden.
     */
    public void release() {
        cancelAllAsync();
        if (snackbar != null)
            snackbar.dismiss();
    }

    public boolean isQueued(Sound sound) {
        // Includes the sound currently downloading, since it stays at the head until it finishes.
        return queue.contains(sound);
    }
}
