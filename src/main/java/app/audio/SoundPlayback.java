/*
 * Plays soundboard sounds through FadingMediaPlayer instances in one of two modes chosen by a
 * preference read once at construction: one shared player that is pointed at each pressed sound in
 * turn, or one player per sound kept in a list so several can play together. playSound toggles a
 * sound: a press on a playing sound pauses or stops it, and any other press starts it, preparing
 * the player asynchronously when needed so that onPrepared finishes the start. Stop times are
 * enforced by a polling TimerTask held in each player's TimerQueue, which posts completion back
 * through the UiScheduler. Completion handling drives loop repeats and reports play state through
 * PlayStateListener, using the sound's index in the Soundboard list.
 */
package app.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import app.soundboard.storage.SoundFileCopier;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.TimerTask;

import me.pelvevio.johannes.customsoundboard.R;
import me.pelvevio.johannes.customsoundboard.Sound;
import me.pelvevio.johannes.customsoundboard.Soundboard;
import me.pelvevio.johannes.customsoundboard.activity.SoundboardActivity;

public class SoundPlayback {

    /**
     * Receives UI play-state changes; soundIndex is the sound's position in the Soundboard list
     * and is -1 when indexOf finds no match.
     */
    public interface PlayStateListener {
        void setSoundPlaying(boolean playing, int soundIndex);
    }

    /**
     * Runs a task on the UI side; the stop timer uses it to move completion handling off its own
     * timer thread.
     */
    public interface UiScheduler {
        void post(Runnable task);
    }

    /**
     * Told when a non-file sound's downloaded copy does not exist, just before that press gives
     * up.
     */
    public interface SoundMissingListener {
        void onSoundMissing(Sound sound);
    }

    private Context context;
    private Soundboard soundStore;
    private FadingMediaPlayer.PositionListener playerListener;
    private PlayStateListener stateListener;
    private UiScheduler uiScheduler;
    private SoundMissingListener missingListener;
    private FadingMediaPlayer.PlayStateListener errorCallback;

    /**
     * These four flags are assigned only in the constructor, so preference changes take effect
     * only for a new instance.
     */
    private boolean simultaneousPlayback;
    private boolean showSoundTime;
    private boolean playStopButton;
    private boolean resetAfterEnd;

    /**
     * Single player used when simultaneous playback is off; it is reused for every sound and
     * retargeted with setSound.
     */
    private FadingMediaPlayer currentPlayer;
    /**
     * Master volume scale, 1 by default; each player's scale is set from it before playing and
     * whenever it changes.
     */
    private float volume = 1;
    /**
     * Players for simultaneous mode; playSound adds a player only when it begins preparing it, and
     * completion removes and releases it.
     */
    private ArrayList<FadingMediaPlayer> activePlayers = new ArrayList<>();

    public SoundPlayback(Context context, Soundboard soundStore, FadingMediaPlayer.PositionListener playerListener, PlayStateListener stateListener, UiScheduler uiScheduler, SoundMissingListener missingListener, FadingMediaPlayer.PlayStateListener errorCallback) {
        this.context = context;
        this.soundStore = soundStore;
        this.playerListener = playerListener;
        this.stateListener = stateListener;
        this.uiScheduler = uiScheduler;
        this.missingListener = missingListener;
        this.errorCallback = errorCallback;

        // Each preference defaults to false when it has never been set.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        simultaneousPlayback = prefs.getBoolean(context.getString(R.string.pref_enable_simultaneous_playback), false);
        showSoundTime = prefs.getBoolean(context.getString(R.string.pref_show_sound_time), false);
        playStopButton = prefs.getBoolean(context.getString(R.string.pref_enable_play_stop_button), false);
        resetAfterEnd = prefs.getBoolean(context.getString(R.string.pref_reset_after_end), false);
    }

    /**
     * Called by MediaPlayer when playback of the sound at index ends, or from the stop timer when
     * the stop time is reached; index is the value captured when the listener was created.
     */
    private void onPlaybackCompleted(int index, MediaPlayer mediaPlayer) {
        Sound sound = soundStore.getSounds().get(index);
        FadingMediaPlayer player = (FadingMediaPlayer) mediaPlayer;

        // A loop count of 0 means no repeats; loopsCompleted counts the replays already started.
        boolean loopsDone = sound.getLoopsCompleted() == sound.getLoopCount();

        // Parsed as (loops still pending) OR (reset preference off); in that case pending timers
        // are cancelled and the player is reset and marked unprepared, so the next playSound sets
        // its data source again. Only with the preference on and no loop pending is the player
        // merely stopped.
        if (sound.getLoopCount() != 0 && !loopsDone || !resetAfterEnd) {
            player.getFadeTimer().cancelAllTimers();
            player.setPrepared(false);
            player.reset();
        } else {
            player.stop();
        }

        // A finished player leaves the list and is released; the next press makes a new one.
        if (simultaneousPlayback) {
            activePlayers.remove(player);
            player.release();
        }

        stateListener.setSoundPlaying(false, index);

        // Replay the sound until the configured number of loops is reached
        if (sound.getLoopCount() > 0) {
            if (loopsDone) {
                sound.setLoopsCompleted(0);
            } else {
                sound.setLoopsCompleted(sound.getLoopsCompleted() + 1);
                playSound(sound);
            }
        }
    }

    /**
     * Returning false makes MediaPlayer call the completion listener next, so onPlaybackCompleted
     * still runs for the failed sound. Error code -38 is only logged, while every other code is
     * also recorded as a non-fatal exception.
     */
    private static boolean onPlaybackError(Context context, MediaPlayer mediaPlayer, int what, int extra) {
        ((FadingMediaPlayer) mediaPlayer).setStarted(false);
        Toast.makeText(context, R.string.media_player_cant_play_sound_not_a_sound_file, Toast.LENGTH_LONG).show();

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("media player error, what=" + what + ", extra=" + extra);
        if (what != -38) {
            crashlytics.recordException(new Exception());
        }

        return false;
    }

    /**
     * Finishes a start that playSound began with prepareAsync: clears the started flag, marks the
     * player prepared, arms the stop timer, seeks to the start time and starts playback through
     * applyLooping.
     */
    private void onPrepared(Sound sound, MediaPlayer mediaPlayer) {
        FadingMediaPlayer player = (FadingMediaPlayer) mediaPlayer;
        player.setStarted(false);
        player.setPrepared(true);

        // The stop timer is armed only when the stop time is positive, after the start time and
        // within the duration; e.g. start 1000, stop 4000, duration 6000 arms it, while stop 7000
        // cancels all timers instead. The oldest queued timer is dropped first, and the new one
        // polls every 5 ms with no delay.
        if (sound.getStopTime() > 0 && sound.getStopTime() > sound.getStartTime() && sound.getStopTime() <= player.getDuration()) {
            player.getFadeTimer().cancelOldestTimer();
            player.getFadeTimer().scheduleTimer(true, createStopTimer(sound, player), 0, 5);
        } else {
            player.getFadeTimer().cancelAllTimers();
        }

        // A start time beyond the duration is ignored and no seek happens.
        if (sound.getStartTime() > 0 && sound.getStartTime() <= player.getDuration()) {
            player.seekTo(sound.getStartTime());
        }

        applyLooping(player);
    }

    /**
     * Attributes are set only when the context is a SoundboardActivity, using the activity's
     * volume-control stream as the legacy stream type; other contexts keep the player's defaults.
     */
    private void applyAudioAttributes(FadingMediaPlayer player) {
        if (context instanceof SoundboardActivity) {
            SoundboardActivity activity = (SoundboardActivity) context;
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setLegacyStreamType(activity.getVolumeControlStream())
                    .build());
        }
    }

    /**
     * Volume is applied immediately only to prepared players that hold a sound; the others just
     * get the new scale stored. Depending on the mode, either the list or the shared player is
     * touched, never both.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        if (simultaneousPlayback) {
            for (FadingMediaPlayer player : activePlayers) {
                if (player != null) {
                    player.setVolumeScale(volume);
                    if (player.getSound() != null && player.isPrepared()) {
                        player.applyVolume();
                    }
                }
            }
        } else if (currentPlayer != null) {
            currentPlayer.setVolumeScale(volume);
            if (currentPlayer.getSound() != null && currentPlayer.isPrepared()) {
                currentPlayer.applyVolume();
            }
        }
    }

    /**
     * Muting scales the output to 0; unmuting restores the master volume.
     */
    public void setMuted(boolean muted) {
        if (currentPlayer != null) {
            currentPlayer.setVolumeScale(muted ? 0 : volume);
            currentPlayer.applyVolume();
        }
        // Unlike setVolume, both the shared player and every listed player are updated regardless
        // of mode, and applyVolume is called even on unprepared players.
        for (FadingMediaPlayer player : activePlayers) {
            if (player != null) {
                player.setVolumeScale(muted ? 0 : volume);
                player.applyVolume();
            }
        }
    }

    /**
     * Stops without a fade, and only players that are prepared and hold a sound; the play-state
     * listener is not notified here.
     */
    public void stopAll() {
        if (currentPlayer != null) {
            if (currentPlayer.getSound() != null && currentPlayer.isPrepared()) {
                currentPlayer.stop();
            }
        }
        for (FadingMediaPlayer player : activePlayers) {
            if (player != null && player.getSound() != null && player.isPrepared()) {
                player.stop();
            }
        }
    }

    /**
     * Unlike stopAll, this fades out and updates the UI state first; nothing happens for a
     * released or unprepared player.
     */
    public void stopSound(Sound sound) {
        FadingMediaPlayer target = findPlayer(sound);
        if (target != null && !target.isReleased()) {
            if (target.isPrepared()) {
                stateListener.setSoundPlaying(false, soundStore.getSounds().indexOf(sound));
                target.stopWithFade();
            }
        }
    }

    /**
     * FILE sounds use their stored path as-is without an existence check; other sounds use their
     * downloaded copy, and a missing copy is reported to missingListener and yields null, which
     * playSound treats as unplayable.
     */
    public Uri getSoundUri(Sound sound) {
        Uri sourceUri = null;
        if (sound.getType() == Sound.SourceType.FILE) {
            sourceUri = Uri.parse(sound.getPathOrUrl());
        } else {
            File downloadFile = new SoundFileCopier(soundStore, context).getDownloadFile(sound, false);
            if (downloadFile.exists()) {
                sourceUri = Uri.parse(downloadFile.getPath());
            } else {
                missingListener.onSoundMissing(sound);
            }
        }
        return sourceUri;
    }

    /**
     * Searches only the list in simultaneous mode and only the shared player otherwise, matching
     * with sound.equals, so sound must be non-null; the first matching list entry wins.
     */
    public FadingMediaPlayer findPlayer(Sound sound) {
        if (simultaneousPlayback) {
            for (FadingMediaPlayer fp : activePlayers) {
                if (fp != null) {
                    Sound ps = fp.getSound();
                    if (sound.equals(ps)) {
                        return fp;
                    }
                }
            }
        } else if (currentPlayer != null) {
            Sound ps = currentPlayer.getSound();
            if (sound.equals(ps)) {
                return currentPlayer;
            }
        }
        return null;
    }

    /**
     * A press on a player that is prepared and playing pauses it, or stops it with a fade when the
     * play/stop preference is on; any other press starts it. The UI is told the new state before
     * the work runs, and is told false again if it fails.
     */
    public void playSound(Sound sound) {
        Uri sourceUri = getSoundUri(sound);

        if (sourceUri == null) {
            Toast.makeText(context, R.string.media_player_cant_play_sound, Toast.LENGTH_LONG).show();
            return;
        }

        ArrayList<Sound> sounds = soundStore.getSounds();
        // prev stays -1 unless the shared player already held a sound; in simultaneous mode an
        // unknown index (-1) keeps the stop timer from being re-armed.
        int prev = -1;
        int index = sounds.indexOf(sound);

        if (simultaneousPlayback) {
            FadingMediaPlayer activePlayer = findPlayer(sound);
            // A released player cannot be reused, so a fresh one is made; it enters the list only
            // when preparation starts below.
            if (activePlayer == null || activePlayer.isReleased()) {
                activePlayer = new FadingMediaPlayer(sound, playerListener, errorCallback);
            }
            activePlayer.setVolumeScale(volume);
            applyAudioAttributes(activePlayer);
            // A player needs a TimerQueue before stop timers can be scheduled on it.
            if (activePlayer.getFadeTimer() == null) {
                activePlayer.setFadeTimer(new TimerQueue());
            }

            if (activePlayer.isPrepared() && activePlayer.isPlaying()) {
                if (playStopButton) {
                    startPlayer(activePlayer);
                } else {
                    pausePlayer(activePlayer);
                }
                stateListener.setSoundPlaying(false, index);
            } else {
                stateListener.setSoundPlaying(true, index);
                try {
                    // Already prepared: resume in place, seeking forward only if the position is
                    // before the start time; e.g. position 300 with start 1000 seeks to 1000,
                    // while position 2500 stays put.
                    if (activePlayer.isPrepared()) {
                        if (sound.getStartTime() > 0 && activePlayer.getCurrentPosition() < sound.getStartTime()) {
                            activePlayer.seekTo(sound.getStartTime());
                        }
                        // Timers are dropped when the stop time is unset, before the start or past
                        // the duration; this mirrors the arming test below, except that stop ==
                        // start neither cancels nor arms.
                        if (sound.getStopTime() <= 0 || sound.getStopTime() < sound.getStartTime() || sound.getStopTime() > activePlayer.getDuration()) {
                            activePlayer.getFadeTimer().cancelAllTimers();
                        }
                        if (sourceUri.equals(activePlayer.getSourceUri()) && -1 != index) {
                            activePlayer.getFadeTimer().cancelOldestTimer();
                            if (sound.getStopTime() > 0 && sound.getStopTime() > sound.getStartTime() && sound.getStopTime() <= activePlayer.getDuration()) {
                                activePlayer.getFadeTimer().scheduleTimer(true, createStopTimer(sound, activePlayer), 0, 5);
                            }
                        }
                        applyLooping(activePlayer);
                    } else {
                        // Not prepared: set the source and listeners, then prepare asynchronously
                        // so that onPrepared starts playback. setDataSource throws if the player
                        // is not idle, which lands in the catch below.
                        activePlayer.setDataSource(context, sourceUri);
                        activePlayer.setOnPreparedListener(preparedListener(sound));
                        // The completion listener captures the current index, so after the sound
                        // list is reordered it still points at the old position.
                        activePlayer.setOnCompletionListener(completionListener(index));
                        activePlayer.setOnErrorListener(errorListener(context));
                        activePlayer.setStarted(true);
                        activePlayer.prepareAsync();
                        activePlayers.add(activePlayer);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (sound.getType() == Sound.SourceType.FILE) {
                        Toast.makeText(context, R.string.media_player_cant_play_sound_file_not_found, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, R.string.media_player_cant_play_sound, Toast.LENGTH_LONG).show();
                    }
                    activePlayer.reset();
                    stateListener.setSoundPlaying(false, index);
                    FirebaseCrashlytics c = FirebaseCrashlytics.getInstance();
                    c.log("Error while playing sound (1), e.toString()=" + e + ", e.getMessage()=" + e.getMessage());
                    c.recordException(e);
                }
            }
        } else {
            // Shared-player mode: the previous sound is marked not playing, and its index is kept
            // in prev before the player is pointed at the new sound.
            if (currentPlayer == null) {
                currentPlayer = new FadingMediaPlayer(sound, playerListener, errorCallback);
            } else {
                Sound ps = currentPlayer.getSound();
                if (ps != null) {
                    ps.setPlaying(false);
                }
                prev = sounds.indexOf(ps);
                currentPlayer.setSound(sound);
            }
            currentPlayer.setVolumeScale(volume);
            applyAudioAttributes(currentPlayer);
            // When the source changes, every other sound's row is shown as stopped at its start
            // position with length 0, and the player is reset for the new source.
            if (currentPlayer.hasDifferentSource(sourceUri)) {
                currentPlayer.setPrepared(false);
                for (int i = 0; i < sounds.size(); i++) {
                    if (i != index) {
                        stateListener.setSoundPlaying(false, i);
                        if (null != playerListener) {
                            Sound prevSound = sounds.get(i);
                            int startPosition = getStartPosition(prevSound);
                            playerListener.onPositionChanged(prevSound, startPosition, 0);
                        }
                    }
                }
                currentPlayer.reset();
            }
            // Same source and a prepared player, but a different sound entry than before: the
            // player is paused or stopped, rewound to the new sound's start time (0 if unset), and
            // the other rows are refreshed with the player's playback length.
            if (sourceUri.equals(currentPlayer.getSourceUri()) && prev != index && currentPlayer.isPrepared()) {
                if (playStopButton) {
                    startPlayer(currentPlayer);
                } else {
                    pausePlayer(currentPlayer);
                }
                currentPlayer.seekTo(sound.getStartTime() > 0 ? sound.getStartTime() : 0);
                for (int i = 0; i < sounds.size(); i++) {
                    if (i != index) {
                        stateListener.setSoundPlaying(false, i);
                        if (null != playerListener) {
                            Sound prevSound = sounds.get(i);
                            int startPosition = getStartPosition(prevSound);
                            playerListener.onPositionChanged(prevSound, startPosition, currentPlayer.getPlaybackLength());
                        }
                    }
                }
            }
            if (currentPlayer.getFadeTimer() == null) {
                currentPlayer.setFadeTimer(new TimerQueue());
            }
            // From here the toggle matches the simultaneous branch, except that the stop-timer
            // test uses prev != index and no list is kept.
            if (currentPlayer.isPrepared() && currentPlayer.isPlaying()) {
                stateListener.setSoundPlaying(false, index);
                if (playStopButton) {
                    startPlayer(currentPlayer);
                } else {
                    pausePlayer(currentPlayer);
                }
            } else {
                stateListener.setSoundPlaying(true, index);
                try {
                    if (currentPlayer.isPrepared()) {
                        if (sound.getStartTime() > 0 && currentPlayer.getCurrentPosition() < sound.getStartTime()) {
                            currentPlayer.seekTo(sound.getStartTime());
                        }
                        if (sound.getStopTime() <= 0 || sound.getStopTime() < sound.getStartTime() || sound.getStopTime() > currentPlayer.getDuration()) {
                            currentPlayer.getFadeTimer().cancelAllTimers();
                        }
                        if (sourceUri.equals(currentPlayer.getSourceUri()) && prev != index) {
                            currentPlayer.getFadeTimer().cancelOldestTimer();
                            if (sound.getStopTime() > 0 && sound.getStopTime() > sound.getStartTime() && sound.getStopTime() <= currentPlayer.getDuration()) {
                                currentPlayer.getFadeTimer().scheduleTimer(true, createStopTimer(sound, currentPlayer), 0, 5);
                            }
                        }
                        applyLooping(currentPlayer);
                    } else {
                        currentPlayer.setDataSource(context, sourceUri);
                        currentPlayer.setOnPreparedListener(preparedListener(sound));
                        currentPlayer.setOnCompletionListener(completionListener(index));
                        currentPlayer.setOnErrorListener(errorListener(context));
                        currentPlayer.setStarted(true);
                        currentPlayer.prepareAsync();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (sound.getType() == Sound.SourceType.FILE) {
                        Toast.makeText(context, R.string.media_player_cant_play_sound_file_not_found, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, R.string.media_player_cant_play_sound, Toast.LENGTH_LONG).show();
                    }
                    currentPlayer.reset();
                    stateListener.setSoundPlaying(false, index);
                    FirebaseCrashlytics c = FirebaseCrashlytics.getInstance();
                    // The log line is skipped when the message is null or contains that status
                    // text; the exception is recorded either way.
                    if (e.getMessage() != null && !e.getMessage().contains("status=0x80000000")) {
                        c.log("Error while playing sound (2)");
                    }
                    c.recordException(e);
                }
            }
        }
    }

    /**
     * Fades out every non-released player that is playing, in either mode.
     */
    public void pauseAll() {
        if (currentPlayer != null && !currentPlayer.isReleased() && currentPlayer.isPlaying()) {
            currentPlayer.pauseWithFade();
        }
        for (FadingMediaPlayer player : activePlayers) {
            if (player != null && !player.isReleased() && player.isPlaying()) {
                player.pauseWithFade();
            }
        }
    }

    /**
     * Replaces the shared player with a fresh one that carries over the sound it held, then
     * reapplies the volume, the audio attributes and both listeners.
     */
    public void createPlayer() {
        if (currentPlayer == null) {
            currentPlayer = new FadingMediaPlayer();
        } else {
            currentPlayer = new FadingMediaPlayer(currentPlayer.getSound());
        }
        currentPlayer.setVolumeScale(volume);
        applyAudioAttributes(currentPlayer);
        currentPlayer.setPositionListener(playerListener);
        currentPlayer.setPlayStateListener(errorCallback);
    }

    /**
     * Releases every player but keeps the references, so findPlayer can still return a released
     * player; playSound, stopSound and resetSound check isReleased.
     */
    public void releaseAll() {
        if (currentPlayer != null) {
            currentPlayer.release();
        }
        for (FadingMediaPlayer positionPlayer : activePlayers) {
            if (positionPlayer != null) {
                positionPlayer.release();
            }
        }
    }

    /**
     * Resets only players that hold a sound, returning them to the idle state without notifying
     * the UI.
     */
    public void resetAll() {
        if (currentPlayer != null && currentPlayer.getSound() != null) {
            currentPlayer.reset();
        }
        for (FadingMediaPlayer positionPlayer : activePlayers) {
            if (positionPlayer != null && positionPlayer.getSound() != null) {
                positionPlayer.reset();
            }
        }
    }

    /**
     * Like stopSound, but resets the player at once instead of fading, so the next playSound
     * prepares it again.
     */
    public void resetSound(Sound sound) {
        FadingMediaPlayer target = findPlayer(sound);
        if (target != null && !target.isReleased()) {
            if (target.isPrepared()) {
                stateListener.setSoundPlaying(false, soundStore.getSounds().indexOf(sound));
                target.reset();
            }
        }
    }

    /**
     * Starts or resumes playback with a fade, passing the show-sound-time preference on to the
     * player.
     */
    private void applyLooping(FadingMediaPlayer player) {
        player.playWithFade(showSoundTime);
    }

    /**
     * Used for presses on a playing sound when the play/stop preference is on; it ends playback
     * with a fade.
     */
    private void startPlayer(FadingMediaPlayer player) {
        player.stopWithFade();
    }

    /**
     * Null sounds and negative start times map to 0; e.g. -5 gives 0 and 1200 gives 1200.
     */
    private int getStartPosition(Sound sound) {
        return sound == null || sound.getStartTime() < 0 ? 0 : sound.getStartTime();
    }

    /**
     * These three factories wrap the handlers as MediaPlayer listeners, capturing the index,
     * context or sound at the time of the call.
     */
    private MediaPlayer.OnCompletionListener completionListener(int index) {
        return media -> onPlaybackCompleted(index, media);
    }

    private MediaPlayer.OnErrorListener errorListener(Context context) {
        return (media, what, extra) -> onPlaybackError(context, media, what, extra);
    }

    private MediaPlayer.OnPreparedListener preparedListener(Sound sound) {
        return media -> onPrepared(sound, media);
    }

    // Polls the player and finishes playback once the sound's stop time is reached
    private TimerTask createStopTimer(Sound sound, FadingMediaPlayer player) {
        // The task runs on its timer's own thread every 5 ms, so it only checks the position and
        // hands completion to uiScheduler; cancelling itself after the first hit makes completion
        // fire once per arming.
        return new TimerTask() {
            // Finds the sound by case-insensitive name, taking the first match, instead of using a
            // captured index, so it follows the sound if the list was reordered; a name that is
            // not found is logged and recorded rather than completed.
            private void completeIfFound(Sound sound, FadingMediaPlayer player) {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                int index = -1;
                for (int i2 = 0; i2 < soundStore.getSounds().size(); i2++) {
                    if (soundStore.getSounds().get(i2).getName().equalsIgnoreCase(sound.getName())) {
                        index = i2;
                        break;
                    }
                }
                if (index == -1) {
                    crashlytics.log("Sound not found, index == -1");
                    crashlytics.recordException(new Exception());
                } else {
                    crashlytics.log("Sound found");
                    completionListener(index).onCompletion(player);
                }
            }

            @Override
            public void run() {
                if (player != null && player.isPrepared()) {
                    // While a fade-out is running the check keeps waiting, so completion is posted
                    // only after the fade ends or never, if the player stops being prepared.
                    if (player.getCurrentPosition() >= sound.getStopTime() && !player.isFadingOut()) {
                        uiScheduler.post(() -> completeIfFound(sound, player));
                        this.cancel();
                    }
                }
            }
        };
    }

    /**
     * Pauses with a fade when a player is found; no play-state update is sent.
     */
    public void pauseSound(Sound sound) {
        FadingMediaPlayer player = findPlayer(sound);
        if (player != null)
            pausePlayer(player);
    }

    private void pausePlayer(FadingMediaPlayer player) {
        player.pauseWithFade();
    }

    /**
     * Replaces only the shared player reference; the simultaneous-mode list is unaffected.
     */
    public void setCurrentPlayer(FadingMediaPlayer currentPlayer) {
        this.currentPlayer = currentPlayer;
    }

    /**
     * Whether any of this instance's players is playing.
     */
    public boolean isPlaying() {
        // Checks both the shared player and the list regardless of mode.
        if (currentPlayer != null && currentPlayer.isPlaying()) return true;
        for (FadingMediaPlayer player : activePlayers) {
            if (player.isPlaying()) return true;
        }
        return false;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it affect this instance's
     * bookkeeping.
     */
    public ArrayList<FadingMediaPlayer> getActivePlayers() {
        return activePlayers;
    }
}
