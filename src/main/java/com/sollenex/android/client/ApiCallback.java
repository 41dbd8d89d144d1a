package com.sollenex.android.client;

/**
 * The app-wide error handler of a request queue: told of a failure to set the queue up and of
 * every failed request; onFinish when the queue could not be set up for lack of memory.
 */
public interface ApiCallback {
  void onError(Exception e);

  void onFinish();
}
