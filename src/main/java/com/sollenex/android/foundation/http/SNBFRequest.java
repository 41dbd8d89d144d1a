package com.sollenex.android.foundation.http;

/**
 * A request queued by SNBFClient.
 */
public interface SNBFRequest<T> extends HttpRequest<T> {
}
