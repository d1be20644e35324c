/*
 * Callback for MessageDispatcher2 messages whose runtime class equals T.
 */
package com.midaza.abc.data.message;

public interface MessageObserver<T> {
  public void onMessage(T t);
}
