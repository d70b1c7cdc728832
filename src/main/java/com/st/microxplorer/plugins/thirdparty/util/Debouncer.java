package com.st.microxplorer.plugins.thirdparty.util;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/*
 * A Debouncer delays the call to a method by the given delay.
 * If a new call to executeAfterDelay() is made before the previous delay expires, then the previous
 * call is skipped, and the delay restarted.
 */
public class Debouncer {
  private final static Logger LOGGER = LogManager.getLogger(Debouncer.class);
  private final ScheduledThreadPoolExecutor sched = new ScheduledThreadPoolExecutor(1);
  private final DebouncedTask callback;
  private final int delay;
  private final Object lock = new Object();
  private long dueTime;

  public Debouncer(int delay, DebouncedTask callback) {
      this.callback = callback;
      this.delay = delay;
      // the scheduler thread ends when idle: a discarded debouncer leaves none behind
      sched.allowCoreThreadTimeOut(true);
  }

  /**
   * Each call moves the due time and schedules its own task; earlier tasks that wake before the
   * due time do nothing, so only the last request in a burst reaches the callback.
   */
  public void executeAfterDelay() {
      synchronized (lock) {
          dueTime = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(delay);
      }
      TimerTask task = new TimerTask(this);
      sched.schedule(task, delay, TimeUnit.MILLISECONDS);
  }

  public void executeWithoutDelay() {
    // Runs the callback on the calling thread at once; tasks already scheduled still fire once
    // their due time is reached.
    callback.call();
  }  

  public static abstract class DebouncedTask {
    /** 
     * The callback to execute when the delay has expired with no
     * subsequent interruption.
     */
    public abstract void call();
  }

  /**
   * Scheduled task; only calls the callback if no newer request has moved the due time.
   */
  private class TimerTask implements Runnable {
    private int id;

    public TimerTask(Debouncer debouncer) {
      this.id = System.identityHashCode(debouncer);
      LOGGER.debug("Schedule debouncer " + id);
    }
    
    @Override
    public void run() {
        synchronized (lock) {
            // Comparing by subtraction stays correct if System.nanoTime wraps.
            long remaining = dueTime - System.nanoTime();
            if (remaining <= 0L) {
              LOGGER.debug("Call debouncer " + id);
              // The callback runs on the Swing event thread, not on the scheduler thread.
              SwingUtilities.invokeLater(callback::call);
            }
        }
    }
  }
}
