package com.sollenex.android.client;

import android.net.Uri;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.sollenex.android.client.util.LogWriter;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.foundation.http.SNBFTimeoutException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Volley queue of the API client. It adds the common headers (User-Agent, Cookie, ...) to
 * requests for the configured hosts (to all requests when no host is configured), tells the
 * failure tracker of network failures and of the first success after them, and passes every
 * failure to the error handler.
 */
public class RequestQueue extends com.android.volley.RequestQueue {
  private final List<String> hosts;
  private final LogWriter logWriter;
  private final ApiCallback errorHandler;
  private final Map<String, String> headers = new HashMap<>();
  private FailureTracker failureTracker = null;

  public RequestQueue(List<String> hosts, Cache cache, Network network, ApiCallback errorHandler) {
    this(hosts, cache, network, null, errorHandler);
  }

  public RequestQueue(List<String> hosts, Cache cache, Network network, LogWriter logWriter, ApiCallback errorHandler) {
    super(cache, network);
    this.hosts = hosts;
    this.logWriter = logWriter;
    this.errorHandler = errorHandler;
  }

  public void addHeader(String name, String value) {
    synchronized (headers) {
      if (value == null) {
        headers.remove(name);
      } else {
        headers.put(name, value);
      }
    }
  }

  public void setFailureTracker(FailureTracker failureTracker) {
    this.failureTracker = failureTracker;
  }

  public void setCircuitBreakerListener(FailureTracker failureTracker) {
    setFailureTracker(failureTracker);
  }

  @Override
  public <T> Request<T> add(Request<T> request) {
    if (request instanceof HttpRequest) {
      Map<String, String> common = null;
      if (hosts == null || hosts.isEmpty() || hosts.contains(Uri.parse(request.getUrl()).getHost())) {
        synchronized (headers) {
          common = new HashMap<>(headers);
        }
      }
      ((HttpRequest<T>) request).attach(this, common);
    }
    return super.add(request);
  }

  /**
   * Called on the main thread when a request is answered; error is null on success.
   */
  void onRequestDone(HttpRequest<?> request, SNBFClientException error) {
    if (logWriter != null) {
      logWriter.write(request.getUrl() + " " + (error == null ? "ok" : error.toString()));
    }
    if (error == null) {
      if (failureTracker != null && !failureTracker.isAvailable()) {
        failureTracker.reset();
      }
      return;
    }
    if (failureTracker != null && (error instanceof SNBFNetworkException || error instanceof SNBFTimeoutException)) {
      failureTracker.onFailure(error);
    }
    if (errorHandler != null) {
      errorHandler.onError(error);
    }
  }
}
