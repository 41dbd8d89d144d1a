package com.sollenex.android.foundation.http;

/**
 * Per-request settings; a HIGH request is taken from the queue before NORMAL and LOW ones, and a
 * request with retry enabled is sent once more when it times out.
 */
public class SNBFRequestPolicy {
  public enum Priority {
    LOW, NORMAL, HIGH
  }

  private Priority priority = Priority.NORMAL;
  private boolean retryEnabled = false;

  public Priority getPriority() {
    return priority;
  }

  public SNBFRequestPolicy setPriority(Priority priority) {
    this.priority = priority;
    return this;
  }

  public boolean isRetryEnabled() {
    return retryEnabled;
  }

  public SNBFRequestPolicy setRetryEnabled(boolean retryEnabled) {
    this.retryEnabled = retryEnabled;
    return this;
  }
}
