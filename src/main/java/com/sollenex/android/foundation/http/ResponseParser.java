package com.sollenex.android.foundation.http;

/**
 * Turns a response body into the result handed to the callback. A parser may throw an
 * SNBFClientException (e.g. SNBFApiError) to report a failure.
 */
public interface ResponseParser<T> {
  T parse(String body);
}
