package com.sollenex.android.foundation.http;

/**
 * Any failure of a request: the kinds below tell the network, timeout and SSL cases apart, and
 * SNBFApiError carries the API's own error code.
 */
public class SNBFClientException extends RuntimeException {
  public SNBFClientException() {
  }

  public SNBFClientException(String message) {
    super(message);
  }

  public SNBFClientException(String message, Throwable cause) {
    super(message, cause);
  }

  public SNBFClientException(Throwable cause) {
    super(cause);
  }
}
