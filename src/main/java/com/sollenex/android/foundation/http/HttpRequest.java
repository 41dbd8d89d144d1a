package com.sollenex.android.foundation.http;

/**
 * A request the caller holds to cancel it or ask about its state.
 *
 * Implementers override isCanceled or isCancelled, and isFinished or isDone; each of a pair leads
 * to the other, so the state can be asked under either name.
 */
public interface HttpRequest<T> {
  default boolean isCanceled() {
    return isCancelled();
  }

  default boolean isCancelled() {
    return isCanceled();
  }

  void cancel();

  default boolean isFinished() {
    return isDone();
  }

  default boolean isDone() {
    return isFinished();
  }
}
