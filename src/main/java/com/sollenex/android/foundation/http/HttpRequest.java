package com.sollenex.android.foundation.http;

/**
 * A request the caller holds to cancel it or ask about its state.
 */
public interface HttpRequest<T> {
  boolean isCanceled();

  void cancel();

  boolean isFinished();
}
