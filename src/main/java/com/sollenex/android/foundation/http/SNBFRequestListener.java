package com.sollenex.android.foundation.http;

/**
 * The type a request's callback is also handed over as: every HttpCallback is one.
 */
public interface SNBFRequestListener<T> {
}
