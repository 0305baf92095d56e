/*
 * Every thread it makes carries the single name passed in. The second constructor argument is a
 * mode code, not a raw Thread priority.
 */
package com.obdezo.clipboard;

import java.util.concurrent.ThreadFactory;

/**
 * ThreadFactory creating named threads.
 *
 * <ul>
 *   <li><b>0</b> — {@link Thread#MIN_PRIORITY}.</li>
 *   <li>other — {@link Thread#MAX_PRIORITY}.</li>
 * </ul>
 */
public final class PriorityThreadFactory implements ThreadFactory {

  /**
   * Only 0 is special. Passing Thread.NORM_PRIORITY (5) still yields MAX_PRIORITY (10).
   */
  public final int priority;
  public final String name;

  public PriorityThreadFactory(String name, int priority) {
    this.priority = priority;
    this.name = name;
  }

  @Override
  public Thread newThread(Runnable r) {
    switch (priority) {
      case 0: {
        Thread t = new Thread(r, name);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
      }

      default: {
        Thread t = new Thread(r, name);
        t.setPriority(Thread.MAX_PRIORITY);
        return t;
      }
    }
  }
}
