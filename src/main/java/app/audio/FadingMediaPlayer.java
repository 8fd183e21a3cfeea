/*
 * A MediaPlayer that plays a Sound between its start and stop times and ramps the volume in and
 * out in 50 steps, using tasks on a TimerQueue. playWithFade, pauseWithFade and stopWithFade
 * choose between instant and faded behaviour from the Sound's flags, and the fade tasks finish by
 * calling the plain pause or stop. Volume changes in this class go through setVolume, which stores
 * the unscaled level in currentVolume and multiplies it by the sound's volume and volumeScale. The
 * prepared and released flags gate most player calls, and prepared is set by the caller through
 * setPrepared. A TimerQueue must be set before any fade or tracking starts.
 */
package app.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.TimerTask;

import me.pelvevio.johannes.customsoundboard.Sound;

public class FadingMediaPlayer extends MediaPlayer {
    private Sound sound;
    private PositionListener positionListener;
    private PlayStateListener playStateListener;
    /**
     * Extra multiplier applied after the Sound's own volume; it takes effect only on the next
     * setVolume call, for example through applyVolume.
     */
    private float volumeScale = 1f;
    /**
     * Unscaled level from 0 to 1 last accepted by setVolume; the fade tasks step from this value
     * rather than reading the player's output.
     */
    private float currentVolume = 1f;
    private boolean fadingOut = false;
    private boolean fadingIn = false;
    /**
     * prepared is set only from outside through setPrepared and is cleared by stop and reset;
     * released becomes true in release and is never cleared; started is only stored and read back.
     */
    private boolean prepared = false, started = false, released = false;
    private Uri sourceUri;
    /**
     * Queue shared by position tracking and fade tasks; cancelAllTimers on it stops them on stop,
     * reset, release and when a new queue is set.
     */
    private TimerQueue fadeTimer;

    public interface PlayStateListener {
        void onPlayingChanged(boolean playing);
    }

    public interface PositionListener {
        /**
         * position is measured from the sound's start time, and duration is the playback length
         * rather than the file length.
         */
        void onPositionChanged(Sound sound, int position, int duration);
    }

    public FadingMediaPlayer() {
        super();
    }
    public FadingMediaPlayer(Sound sound) {
        super();
        this.sound = sound;
    }

    public FadingMediaPlayer(Sound sound, PositionListener positionListener, PlayStateListener playStateListener) {
        this(sound);
        this.positionListener = positionListener;
        this.playStateListener = playStateListener;
    }

    public boolean isFadingOut() { return fadingOut; }
    public boolean isPrepared() {
        return prepared;
    }
    public boolean isStarted() {
        return started;
    }
    public boolean isReleased() {
        return released;
    }

    public void applyVolume() {
        setVolumeLevel(getCurrentVolume());
    }
    public void setVolumeScale(float volumeScale) {
        this.volumeScale = volumeScale;
    }
    public void setPlayStateListener(PlayStateListener listener) {
        this.playStateListener = listener;
    }
    public void setPositionListener(PositionListener listener) {
        this.positionListener = listener;
    }
    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }
    public void setStarted(boolean started) {
        this.started = started;
    }
    public void setSound(Sound sound) {
        this.sound = sound;
    }
    public void setVolumeLevel(float vol) {
        setVolume(vol, vol);
    }

    public Uri getSourceUri() {
        return sourceUri;
    }
    public Sound getSound() {
        return sound;
    }
    public TimerQueue getFadeTimer() {
        return this.fadeTimer;
    }
    public float getCurrentVolume() {
        return currentVolume;
    }

    /**
     * True when setDataSource has not recorded a URI yet, or the given URI differs from the
     * recorded one.
     */
    public boolean hasDifferentSource(Uri uri) {
        return sourceUri == null || !uri.equals(sourceUri);
    }

    /**
     * Reports every 50 ms while the player is prepared, unreleased and playing; the first tick
     * that fails any of these checks cancels the task, so tracking has to be restarted after a
     * pause.
     */
    private void startPositionTracking() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                if(!released && prepared && isPlaying() && positionListener != null)
                    positionListener.onPositionChanged(sound, getCurrentPosition() - getStartTime(), getPlaybackLength());
                else
                    cancel();
            }
        };

        fadeTimer.scheduleTimer(true, task, 0, 50);
    }


    /**
     * Fixed number of volume steps per fade, so each tick changes the level by 1/50 = 0.02.
     */
    private int getFadeSteps() {
        return 50;
    }
    private float getVolumeStep() {
        return 1f / getFadeSteps();
    }
    /**
     * Negative start times count as 0.
     */
    private int getStartTime() {
        return sound != null && sound.getStartTime() >= 0 ? sound.getStartTime() : 0;
    }
    /**
     * A stop time of 0 or less means the file's duration, which is itself 0 while the player is
     * unprepared.
     */
    private int getStopTime() {
        return sound == null || sound.getStopTime() <= 0 ? this.getDuration() : sound.getStopTime();
    }
    /**
     * A fade as long as or longer than the playback length is cut to 10 ms less than that length;
     * for example, 5000 ms on a 4000 ms range becomes 3990 ms.
     */
    private double clampFadeTime(double fadeTimeMs) {
        double maxTime = this.getPlaybackLength();
        if (fadeTimeMs >= maxTime) {
            fadeTimeMs = maxTime - 10;
        }
        return fadeTimeMs;
    }

    /**
     * With no fade-in time configured, the fade takes 10% of the playback length, capped at 2500
     * ms; a 10000 ms range gives 1000 ms, which is 20 ms per step.
     */
    private double getFadeInDuration() {
        int fadeInSound = sound.getFadeInTime();
        if (fadeInSound <= 0) {
            return Math.min((double)this.getPlaybackLength() * 0.1, 2500);
        }
        return clampFadeTime(fadeInSound);
    }
    /**
     * May be fractional; callers truncate it to whole milliseconds, so 833 ms / 50 = 16.66 becomes
     * 16 ms and the fade runs about 800 ms.
     */
    private double getFadeInInterval() {
        return getFadeInDuration() / getFadeSteps();
    }
    /**
     * Uses the same default and clamping as the fade-in, but with the sound's fade-out time.
     */
    private double getFadeOutDuration() {
        int fadeOutSound = sound.getFadeOutTime();
        if (fadeOutSound <= 0) {
            return Math.min((double)this.getPlaybackLength() * 0.1, 2500);
        }
        return clampFadeTime(fadeOutSound);
    }
    private double getFadeOutInterval() {
        return getFadeOutDuration() / getFadeSteps();
    }

    public void playWithFade(boolean track) {
        // Fade in when fade-in is enabled and either playback sits within 10 ms of the start time
        // (for example, position 505 with start 500) or fade-in on every play is enabled.
        boolean fadeIn = ( getCurrentPosition() <= getStartTime() + 10 && sound.isFadeIn() ) || (sound.isFadeIn() && sound.isFadeInOnPlay());

        // start reapplies currentVolume before playing, so the level left by a previous fade holds
        // until it is set below.
        this.start();

        int pl = this.getPlaybackLength();
        // The near-end fade-out is scheduled only for ranges of at least 1000 ms, and only when no
        // fade is already running.
        if (sound.isFadeOut() && pl >= 1000 && !fadingOut && !fadingIn) {
            scheduleFadeOutNearEnd();
        }
        // Resuming during an unfinished fade-out restarts that fade with no final action.
        if (fadingOut && !fadingIn) {
            startFadeOut(0);
        }

        // A fade-in already in progress, or a newly eligible one on a range of at least 1000 ms,
        // starts from silence; a running fade-out takes precedence, and every other case plays at
        // full level.
        if ((fadeIn && pl >= 1000 && !fadingIn) || fadingIn) {
            if (!fadingOut) {
                setVolumeLevel(0.0f);
                startFadeIn();
            } else {
                setVolumeLevel(1f);
            }
        } else {
            setVolumeLevel(1f);
        }

        if(track) startPositionTracking();
    }

    /**
     * Clearing fadingIn stops a later playWithFade from treating an interrupted fade-in as still
     * running; the fade-in task itself cancels once it sees the player is not playing.
     */
    public void pauseWithFade() {
        if(fadingIn) {
            fadingIn = false;
        }

        // With fade-out on pause enabled, the pause happens only when the fade-out task reaches
        // zero volume.
        if(sound != null && sound.isFadeOut() && sound.isFadeOutOnPause())
            startFadeOut(1);
        else
            pause();
    }

    /**
     * sound must be set here. A player that is not playing is stopped at once, because the
     * fade-out task would cancel on its first tick without ever stopping it.
     */
    public void stopWithFade() {
        if(sound.isFadeOut() && sound.isFadeOutOnStop()) {
            if(isPlaying()) startFadeOut(2);
            else stop();
        }
        else stop();
    }

    /**
     * Length of the played range; for example, start 2000 and stop 9000 give 7000. If the start
     * lies past the stop, the whole duration is used.
     */
    public int getPlaybackLength() {
        int stopTime = getStopTime(), startTime = getStartTime();
        return startTime > stopTime ? this.getDuration() : (stopTime - startTime);
    }

    // Overrides
    @Override
    public void seekTo(int msec) {
        // A target beyond the duration jumps to 0 instead; while unprepared the duration reads 0,
        // so any positive target goes to 0.
        if(msec <= getDuration())
            super.seekTo(msec);
        else
            super.seekTo(0);
    }
    @Override
    public int getDuration() {
        // Logs the flag state as a crash-report breadcrumb before the guard; the tags (1), (2) and
        // (3) mark which override wrote it.
        FirebaseCrashlytics.getInstance().log("prepared=" + this.prepared + ", released=" + this.released + " (3)");

        // Returns 0 instead of calling the player while unprepared or released, so length and fade
        // calculations see an empty range then.
        if(prepared && !released)
            return super.getDuration();

        return 0;
    }
    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        super.setDataSource(context, uri);
        // The URI is stored only after super succeeds, so a failing source keeps the previous URI
        // for hasDifferentSource.
        this.sourceUri = uri;
    }

    public void setFadeTimer(TimerQueue fadeTimer) {
        // Cancels the tasks on the old queue so they cannot touch this player after the switch.
        if(this.fadeTimer != null)
            this.fadeTimer.cancelAllTimers();
        this.fadeTimer = fadeTimer;
    }

    @Override
    public void setVolume(float left, float right) {
        FirebaseCrashlytics.getInstance().log("prepared=" + this.prepared + ", released=" + this.released + " (2)");

        // Changes are dropped while unprepared or released, and currentVolume then keeps its old
        // value. The right-channel argument is ignored; for example, left 0.5 with sound volume
        // 0.8 and scale 1 outputs 0.4.
        if(prepared && !released) {
            currentVolume = left;
            float vol = left * sound.getVolume() * volumeScale;
            super.setVolume(vol, vol);
        }
    }

    @Override
    public void start() {
        // Pushes currentVolume through the scaling first, so a changed sound volume or volumeScale
        // applies before audio starts.
        applyVolume();
        super.start();
        sound.setPlaying(true);
        playStateListener.onPlayingChanged(true);
    }

    @Override
    public void stop() {
        // Clearing prepared first makes any running timer task cancel on its next tick and makes
        // getDuration return 0 from here on.
        prepared = false;
        sound.setPlaying(false);
        playStateListener.onPlayingChanged(false);
        sound.setLoopsCompleted(0);
        if (fadeTimer != null)
            fadeTimer.cancelAllTimers();
        super.stop();
        // reset repeats the state clearing and returns the player to idle, so it must be prepared
        // again before the next playback.
        reset();

        // Reports position 0; the length is 0 here unless the sound has its own stop time, because
        // getDuration now returns 0.
        if (positionListener != null)
            positionListener.onPositionChanged(sound, getStartTime() - getStartTime(), getPlaybackLength());
    }

    @Override
    public void pause() {
        FirebaseCrashlytics.getInstance().log("prepared=" + this.prepared + ", released=" + this.released + " (1)");

        if(prepared && !released) {
            super.pause();
            sound.setPlaying(false);
            playStateListener.onPlayingChanged(false);
        }
    }

    @Override
    public void release() {
        if (fadeTimer != null)
            fadeTimer.cancelAllTimers();
        // Set before super.release, so reset and the guarded overrides no longer call into the
        // released player.
        released = true;
        super.release();
    }
    @Override
    public void reset() {
        // Any exception, whether from the player or a listener, is recorded as a crash report
        // instead of being thrown.
        try {
            prepared = false;
            fadingIn = false;
            fadingOut = false;
            if(fadeTimer != null)
                fadeTimer.cancelAllTimers();
            sound.setPlaying(false);
            playStateListener.onPlayingChanged(false);

            // After release only the flags are cleared, and super.reset is skipped.
            if (!released)
                super.reset();

        } catch(Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Each tick adds 0.02 until currentVolume reaches 1, then sets it to exactly 1 and cancels;
     * the task also cancels when playback stops or a fade-out begins. The first delay and the
     * period both equal the step interval, for example 20 ms for a 1000 ms fade.
     */
    public void startFadeIn() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if(!released && prepared && isPlaying() && !fadingOut) {
                    if (currentVolume < 1.0f) {
                        float newVol = currentVolume + getVolumeStep();
                        setVolumeLevel(newVol);
                        fadingIn = true;
                    } else {
                        setVolumeLevel(1.0f);
                        fadingIn = false;
                        stopTask();
                    }
                } else {
                    stopTask();
                }
            }
            private void stopTask() {
                cancel();
            }
        };
        int interval = (int)getFadeInInterval();
        FirebaseCrashlytics.getInstance().log("fadeInterval="+interval+
                ", fadeInDuration="+getFadeInDuration()+
                ", fadeInInterval="+getFadeInInterval()+
                ", fadeSteps="+getFadeSteps()+" (2)");

        fadeTimer.scheduleTimer(true, task, interval, interval);
    }

    /**
     * Polls every 15 ms, after a first delay of one fade-out step, until playback reaches the stop
     * time minus the fade-out duration, then starts the fade-out so it ends near the stop time;
     * for example, stop 10000 with a 1000 ms fade starts it at 9000. Nothing is scheduled when
     * playback is already past that point or the fade is longer than the stop time.
     */
    public void scheduleFadeOutNearEnd() {
        int fadeOutStart = this.getStopTime() - (int) getFadeOutDuration();
        if (getCurrentPosition() <= fadeOutStart && fadeOutStart >= 0) {
            TimerTask task = new TimerTask() {
                int stuckTries = 0;
                int lastPosition = 0;
                boolean reachedRealEnd = false;

                @Override
                public void run() {
                    // reachedRealEnd ends the watcher on the tick after the fade-out starts.
                    // stuckTries is never reset, so 25 polls in total without progress also end
                    // it.
                    if (released || !prepared || reachedRealEnd || stuckTries >= 25) {
                        cancel();
                        return;
                    }

                    // count polls where playback position did not advance
                    int pos = getCurrentPosition();
                    if (pos > 0 && pos == lastPosition && !fadingOut)
                        stuckTries++;

                    if (pos >= fadeOutStart) {
                        startFadeOut(0);
                        reachedRealEnd = true;
                    }

                    lastPosition = pos;
                }
            };
            int interval = (int) getFadeOutInterval();
            FirebaseCrashlytics.getInstance().log("fadeInterval="+interval+
                    ", fadeOutDuration=" + getFadeOutDuration() +
                    ", fadeOutInterval="+getFadeOutInterval()+
                    ", fadeSteps="+ getFadeSteps() +" (1)");

            fadeTimer.scheduleTimer(true, task, interval, 15);
        }
    }

    /**
     * stopAction 0, as used by the near-end watcher, leaves playback running at zero volume. The
     * task starts at once and steps down 0.02 per interval, clamped at 0.
     */
    public void startFadeOut(int stopAction) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if(!released && prepared && isPlaying()) {
                    if(currentVolume > 0.0f) {
                        float newVol = Math.max(currentVolume - getVolumeStep(), 0f);
                        setVolumeLevel(newVol);
                        fadingOut = true;
                    } else {
                        setVolumeLevel(0.0f);
                        fadingOut = false;
                        // 1 pauses, 2 stops once the fade-out has finished
                        if(stopAction == 1)
                            pause();
                        else if(stopAction == 2)
                            stop();
                        cancel();
                    }
                } else {
                    // A stopped or released player clears the flag; a merely paused one keeps
                    // fadingOut set so that playWithFade can resume the fade.
                    if(!prepared || released) {
                        setVolumeLevel(0.0f);
                        fadingOut = false;
                    }
                    cancel();
                }
            }
        };
        int interval = (int)getFadeOutInterval();
        FirebaseCrashlytics.getInstance().log("fadeInterval="+interval+
                ", fadeOutDuration="+getFadeOutDuration()+
                ", fadeOutInterval="+getFadeOutInterval()+
                ", fadeSteps="+getFadeSteps()+" (3)");

        fadeTimer.scheduleTimer(true, task, 0, interval);
    }
}
