/*
 * Contract that records client request failures, can be reset, and reports availability.
 */
package com.sollenex.android.client;

import com.sollenex.android.foundation.http.SNBFClientException;

public interface FailureTracker {
  boolean isAvailable();

  void reset();

  void onFailure(SNBFClientException e);
}
