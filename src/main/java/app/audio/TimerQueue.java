/*
 * Keeps a FIFO queue of java.util.Timer objects, one per scheduled repeating task, so a player can
 * cancel either its oldest timer or all of them.
 */
package app.audio;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class TimerQueue {

    private LinkedList<Timer> timers = new LinkedList<>();

    /**
     * Cancelling ends each timer's thread, and purge drops its cancelled tasks; an empty queue is
     * a no-op.
     */
    public void cancelAllTimers() {
        while (!timers.isEmpty()) {
            Timer timer = timers.poll();
            timer.cancel();
            timer.purge();
        }
    }

    public void cancelOldestTimer() {
        if (!timers.isEmpty()) {
            Timer timer = timers.poll();
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Each task gets its own Timer and thread, queued at the tail.
     */
    public void scheduleTimer(boolean isDaemon, TimerTask timerTask, long delay, long interval) {
        Timer timer = new Timer(isDaemon);
        long period = interval;
        if (interval <= 0) {
            period = 1; // Minimum period as 0 will cause an exception
        }
        timer.scheduleAtFixedRate(timerTask, delay, period);
        timers.offer(timer);
    }

}
