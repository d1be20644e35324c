/*
 * Lets callers register listeners per integer message code and delivers each dispatched code, with
 * an optional payload, to that code's listeners on the main thread. addListener and removeListener
 * edit the shared static map under the class lock. dispatch copies the target set under the same
 * lock and posts one Runnable to a main-looper Handler that is created on the first dispatch.
 */
package com.midaza.abc.data.message;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class MessageDispatcher {

  private static Map<Integer, Set<MessageListener>> sMap;
  private static Handler sHandler;


  /**
   * Called on the main thread with the dispatched code and its payload; the payload is null when
   * the one-argument dispatch was used.
   */
  public interface MessageListener {
    public void onMessage(int message, Object obj);
  }


  /**
   * 复制监听器集合后，在主线程中分发消息
   */
  public static boolean dispatch(final int message) {
    return dispatch(message, null);
  }

  /**
   * Returns true once delivery has been posted, not after listeners run, and false when no
   * listener is registered for the code. Because delivery works on a copy, listeners can add or
   * remove themselves while it runs without disturbing the loop.
   */
  public static boolean dispatch(final int message, final Object obj) {
    if (null == sMap || sMap.isEmpty()) return false;
    final Set<MessageListener> listeners;
    synchronized (MessageDispatcher.class) { // 因为sMap被外部线程使用，所以有读写互斥；
      Set<MessageListener> ls = sMap.get(message);
      if( null == ls || ls.isEmpty() ) return false;
      listeners = new HashSet<>( ls );
    }

    if (null == sHandler) {
      sHandler = new Handler(Looper.getMainLooper());
    }
    sHandler.post(new Runnable() {
      @Override
      public void run() {
        for (MessageListener l : listeners) {
          l.onMessage(message, obj);
        }
      }
    });

    return true;
  }
  public static synchronized void addListener(int message, MessageListener messageListener) {
    if(null == sMap) sMap = new HashMap<>();
    Set<MessageListener> listeners = sMap.get(message);
    if(null == listeners ) {
      listeners = new HashSet<>();
      sMap.put(message, listeners);
    }
    // 因为可能listeners的引用在多个线程中被使用，所以先要同步操作
    listeners.add(messageListener);
  }
  public static synchronized void removeListener(int message, MessageListener messageListener) {
    if (null == sMap) return;
    Set<MessageListener> listeners = null;
    listeners = sMap.get(message);// 根据消息名，查到相关消息监听器集合
    if(null != listeners) {
      listeners.remove(messageListener);// 把现在的消息监听器，从集合中删除
      if(listeners.isEmpty()) sMap.remove(message);// 如果消息监听器集合为空，则从ListenerMap里删除此消息名索引
    }
  }

}
