package com.sollenex.android.foundation.http;

import com.sollenex.android.foundation.http.body.HttpBody;

import java.util.Map;

/**
 * The API client. A url is either absolute or a path ("statuses/show") that the client turns into
 * a URL of the API host; the parser turns the body into the callback's result.
 */
public interface SNBFClient {
  <T> SNBFRequest<T> get(String url, Map<String, String> params, HttpCallback<T> callback, ResponseParser parser);

  default <T> SNBFRequest<T> request(String url, Map<String, String> params, HttpCallback<T> callback, ResponseParser parser) {
    return get(url, params, callback, parser);
  }

  <T> SNBFRequest<T> get(String url, Map<String, String> params, Map<String, String> headers, HttpCallback<T> callback, ResponseParser parser);

  <T> SNBFRequest<T> get(String url, Map<String, String> params, SNBFRequestPolicy policy, HttpCallback<T> callback, ResponseParser parser);

  <T> SNBFRequest<T> get(String url, Map<String, String> params, Map<String, String> headers, SNBFRequestPolicy requestPolicy, HttpCallback<T> callback, ResponseParser parser);

  <T> SNBFRequest<T> post(String url, Map<String, String> params, HttpCallback<T> callback, ResponseParser parser);

  <T> SNBFRequest<T> post(String url, Map<String, String> params, Map<String, String> headers, HttpCallback<T> callback, ResponseParser parser);

  <T> SNBFRequest<T> post(String url, Map<String, String> params, SNBFRequestPolicy policy, HttpCallback<T> callback, ResponseParser parser);

  <T> SNBFRequest<T> post(String url, Map<String, String> params, Map<String, String> headers, SNBFRequestPolicy requestPolicy, HttpCallback<T> callback, ResponseParser parser);

  <T> SNBFRequest<T> upload(String url, HttpBody body, Map<String, String> headers, HttpCallback<T> callback, ResponseParser<T> parser);

  <T> SNBFRequest<T> upload(String url, HttpBody body, HttpCallback<T> callback, ResponseParser<T> parser);

  void setTokenSupplier(TokenSupplier tokenSupplier);

  void addHeader(String name, String value);

  /**
   * Gives the access token that is appended to each request as "_t".
   */
  interface TokenSupplier {
    String getToken();
  }

  /**
   * Told when the network is taken to be unavailable after repeated failures, and when it is back.
   */
  interface NetworkStatusCallback {
    void onAvailable();

    void onUnavailable(SNBFClientException e);
  }
}
