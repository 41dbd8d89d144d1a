package com.sollenex.android.foundation.http;

/**
 * Per-request settings; a HIGH request is taken from the queue before NORMAL and LOW ones.
 */
public class SNBFRequestPolicy {
  public enum Priority {
    LOW, NORMAL, HIGH
  }

  private Priority priority = Priority.NORMAL;

  public Priority getPriority() {
    return priority;
  }

  public SNBFRequestPolicy setPriority(Priority priority) {
    this.priority = priority;
    return this;
  }
}
