package com.sollenex.android.foundation.http;

/**
 * The secure connection could not be set up.
 */
public class SNBFSSLHandshakeException extends SNBFClientException {
  public SNBFSSLHandshakeException(Throwable cause) {
    super(cause);
  }
}
