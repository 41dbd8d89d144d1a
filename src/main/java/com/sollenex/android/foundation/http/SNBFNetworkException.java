package com.sollenex.android.foundation.http;

/**
 * No connection could be made, or it broke off.
 */
public class SNBFNetworkException extends SNBFClientException {
  public SNBFNetworkException(Throwable cause) {
    super(null, cause);
  }
}
