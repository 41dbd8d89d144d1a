package com.sollenex.android.client;

/**
 * Interface to indicate if host is alive
 */
public interface HostLiveness {
  /**
   * Return true if object is alive.
   */
  boolean isAlive();
}
