package app.audio;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each scheduled task gets its own Timer; timers are cancelled in the order they were scheduled.
 */
public class TimerQueue {

    private LinkedList<Timer> arr = new LinkedList<>();

    public void cancelAllTimers() {
        while (!arr.isEmpty()) {
            Timer t = arr.poll();
            t.cancel();
            t.purge();
        }
    }

    public void cancelOldestTimer() {
        if (!arr.isEmpty()) {
            Timer t = arr.poll();
            t.cancel();
            t.purge();
        }
    }

    /**
     * Daemon timers do not keep the process alive.
     */
    public void scheduleTimer(boolean isDaemon, TimerTask timerTask, long delay, long interval) {
        Timer t = new Timer(isDaemon);
        long period = interval;
        if (interval <= 0) {
            period = 1; // Minimum period as 0 will cause an exception
        }
        t.scheduleAtFixedRate(timerTask, delay, period);
        arr.offer(t);
    }

}
