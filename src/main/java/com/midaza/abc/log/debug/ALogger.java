/*
 * Writes tagged messages to the Android log and, while observers are registered, hands them to a
 * background thread that forwards queued entries to the observers on the main thread. Nothing is
 * logged until setEnabled(true), which also starts that thread, and setEnabled(false) interrupts
 * it. Callers only offer entries to the bounded queue, so logging calls do not block.
 */
package com.midaza.abc.log.debug;

import android.util.Log;

import com.midaza.abc.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 输出日志，并通过后台线程把日志分发给主线程中的观察者
 */
public class ALogger extends Thread {
  public interface ALogObserver {
    public void onALog(ALog aLog);
  }


  /**
   * Holds at most 10 pending entries. offer drops an entry that finds the queue full, so a burst
   * of logging never fails in the caller; the entry is still printed to the log.
   */
  private static BlockingQueue<ALog> sQueue = new ArrayBlockingQueue<ALog>(10);
  private static ALogger sALogger;
  private static List<ALogObserver> sObservers;
  private static boolean sEnabled;
  static {
    if (sEnabled) {
      sALogger = new ALogger();
      sALogger.start();
    }
  }


  /**
   * Normalizes tags: null becomes an empty string, and a Class becomes its simple name, so
   * MainActivity.class gives "MainActivity". Any other object gives its toString().
   */
  static String getTag(Object tag) {
    String s = "";
    if (null != tag) {
      if (tag instanceof String) {
        s = (String) tag;
      } else if (tag instanceof Class<?>) {
        s = ((Class<?>) tag).getSimpleName();
      } else {
        s = tag.toString();
      }
    }
    return s;
  }


  public static void d(Object tag, String msg) {
    aLog(1, getTag(tag), msg);
  }
  public static void i(Object tag, String msg) {
    aLog(2, getTag(tag), msg);
  }
  public static void w(Object tag, String msg) {
    aLog(3, getTag(tag), msg);
  }
  public static void e(Object tag, Throwable tr) {
    aLog(4, getTag(tag), Log.getStackTraceString(tr));
  }
  public static void e(Object tag, String msg) {
    aLog(4, getTag(tag), msg);
  }

  /**
   * Levels 0 to 4 map to verbose through error. Any other value prints nothing but is still queued
   * for observers.
   */
  static void aLog(int level,String tag,String msg){
    if (!sEnabled) {
      Log.w("ALogger", "ALogger is not enabled!");
      return;
    }

    switch (level) {
      case 0:
        Log.v(tag, msg);
        break;
      case 1:
        Log.d(tag, msg);
        break;
      case 2:
        Log.i(tag, msg);
        break;
      case 3:
        Log.w(tag, msg);
        break;
      case 4:
        Log.e(tag, msg);
        break;
    }

    if (null != sObservers && sObservers.size() > 0) {
      sQueue.offer(new ALog(level, tag, msg));
    }
  }


  @Override
  public void run() {
    // take() blocks until an entry arrives. An interrupt() from setEnabled(false) wakes it with
    // InterruptedException, which ends the loop; otherwise the sEnabled check stops it.
    while (sEnabled) {
      try {
        final ALog log = sQueue.take();
        // The observer list is read on the main thread at delivery time, so an observer removed in
        // the meantime does not receive the entry.
        AndroidUtils.getMainHandler().post(new Runnable() {
          @Override
          public void run() {
            for (ALogObserver o : sObservers) {
              o.onALog(log);
            }
          }
        });
      } catch (InterruptedException e) {
        e.printStackTrace();
        break;
      }
    }
  }


  public static void addObserver(ALogObserver observer) {
    if(null == sObservers ) sObservers = new ArrayList<>(2);
    sObservers.add(observer);
  }
  public static void removeObserver(ALogObserver observer) {
    if( null != observer && null != sObservers ) {
      sObservers.remove( observer );
    }
  }


  /**
   * Enabling twice keeps the one running thread. Disabling drops the reference, so a later enable
   * starts a new thread.
   */
  public static synchronized void setEnabled(boolean b) {
    sEnabled = b;
    if (sEnabled) {//需要打开日志了，就新建线程运行Logger
      if (null == sALogger) {
        sALogger = new ALogger();
        sALogger.start();
      }
    } else {//日志输出已经关掉了，就清掉Logger
      if (null != sALogger) {
        sALogger.interrupt();
        sALogger = null;
      }
    }
  }

}
