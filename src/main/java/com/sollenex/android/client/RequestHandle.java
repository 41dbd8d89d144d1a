/*
 * Exposes only cancellation and status queries of a queued HttpRequest, delegating each call
 * straight to it.
 */
package com.sollenex.android.client;

import com.sollenex.android.foundation.http.SNBFRequest;

public class RequestHandle<T> implements SNBFRequest<T> {
  private HttpRequest<T> request = null;

  RequestHandle(HttpRequest<T> request) {
    this.request = request;
  }

  @Override
  public boolean isCanceled() {
    return this.request.isCanceled();
  }

  @Override
  public void cancel() {
    this.request.cancel();
  }

  @Override
  public boolean isFinished() {
    return this.request.isFinished();
  }
}
