package com.sollenex.android.foundation.http;

/**
 * Receives the result of a request on the main thread.
 *
 * Implementers override one success method (onSuccess or onResponse) and one failure method
 * (onFailure, onError or onErrorResponse); the others lead to the overridden one, so a result or
 * error can be handed over under any of these names.
 */
public interface HttpCallback<T> extends SNBFRequestListener<T> {
  default void onSuccess(T result) {
    onResponse(result);
  }

  default void onResponse(T result) {
    onSuccess(result);
  }

  default void onFailure(SNBFClientException error) {
    onError(error);
  }

  default void onError(SNBFClientException error) {
    onErrorResponse(error);
  }

  default void onErrorResponse(SNBFClientException error) {
    onFailure(error);
  }
}
