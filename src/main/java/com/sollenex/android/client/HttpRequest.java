package com.sollenex.android.client;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.ResponseParser;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.foundation.http.SNBFSSLHandshakeException;
import com.sollenex.android.foundation.http.SNBFTimeoutException;
import com.sollenex.android.foundation.http.body.HttpBody;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLHandshakeException;

/**
 * A Volley request that parses the body with a ResponseParser and hands the result, or the
 * failure as an SNBFClientException kind, to an HttpCallback on the main thread.
 */
public class HttpRequest<T> extends Request<T> {
  private HttpCallback<T> callback = null;
  private ResponseParser parser = null;
  private Map<String, String> params = null;
  private Map<String, String> headers = null;
  private Map<String, String> commonHeaders = null;
  private HttpBody body = null;
  private SNBFRequestPolicy requestPolicy = null;
  private RequestQueue queue = null;
  private volatile boolean finished = false;

  private HttpRequest(int method, String url, Map<String, String> params, HttpCallback<T> callback, ResponseParser parser) {
    super(method, url, null);
    this.params = params;
    this.callback = callback;
    this.parser = parser;
    setShouldCache(false);
    setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
  }

  public static <T> HttpRequest<T> createGet(String url, Map<String, String> params, HttpCallback<T> callback, ResponseParser parser) {
    return new HttpRequest<T>(Method.GET, appendQuery(url, params), null, callback, parser);
  }

  public static <T> HttpRequest<T> createPost(String url, Map<String, String> params, HttpCallback<T> callback, ResponseParser parser) {
    return new HttpRequest<T>(Method.POST, url, params, callback, parser);
  }

  public static <T> HttpRequest<T> createUpload(String url, HttpBody body, HttpCallback<T> callback, ResponseParser parser) {
    HttpRequest<T> request = new HttpRequest<T>(Method.POST, url, null, callback, parser);
    request.body = body;
    return request;
  }

  private static String appendQuery(String url, Map<String, String> params) {
    if (params == null || params.isEmpty()) {
      return url;
    }
    StringBuilder sb = new StringBuilder(url);
    char sep = url.contains("?") ? '&' : '?';
    try {
      for (Map.Entry<String, String> entry : params.entrySet()) {
        if (entry.getValue() == null) {
          continue;
        }
        sb.append(sep).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
            .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        sep = '&';
      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return sb.toString();
  }

  public void setRequestPolicy(SNBFRequestPolicy requestPolicy) {
    this.requestPolicy = requestPolicy;
    if (requestPolicy.isRetryEnabled()) {
      setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
    }
  }

  public void setHeaders(Map<String, String> headers) {
    this.headers = headers;
  }

  void attach(RequestQueue queue, Map<String, String> commonHeaders) {
    this.queue = queue;
    this.commonHeaders = commonHeaders;
  }

  public boolean isFinished() {
    return finished;
  }

  @Override
  protected void onFinish() {
    finished = true;
    super.onFinish();
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    Map<String, String> ret = new HashMap<>();
    if (commonHeaders != null) {
      ret.putAll(commonHeaders);
    }
    if (headers != null) {
      ret.putAll(headers);
    }
    return ret;
  }

  @Override
  protected Map<String, String> getParams() throws AuthFailureError {
    if (params == null) {
      return null;
    }
    // Volley's form encoder does not take null values.
    Map<String, String> ret = new HashMap<>();
    for (Map.Entry<String, String> entry : params.entrySet()) {
      if (entry.getValue() != null) {
        ret.put(entry.getKey(), entry.getValue());
      }
    }
    return ret;
  }

  @Override
  public String getBodyContentType() {
    return body != null ? body.getContentType() : super.getBodyContentType();
  }

  @Override
  public byte[] getBody() throws AuthFailureError {
    return body != null ? body.getBytes() : super.getBody();
  }

  @Override
  public Priority getPriority() {
    if (requestPolicy == null) {
      return Priority.NORMAL;
    }
    switch (requestPolicy.getPriority()) {
      case HIGH:
        return Priority.HIGH;
      case LOW:
        return Priority.LOW;
      default:
        return Priority.NORMAL;
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  protected Response<T> parseNetworkResponse(NetworkResponse response) {
    try {
      return Response.success((T) parser.parse(bodyOf(response)), null);
    } catch (SNBFClientException e) {
      return Response.error(new VolleyError(e));
    } catch (RuntimeException | IOException e) {
      return Response.error(new ParseError(e));
    }
  }

  @Override
  protected void deliverResponse(T result) {
    if (queue != null) {
      queue.onRequestDone(this, null);
    }
    if (isHostGone()) {
      return;
    }
    callback.onResponse(result);
  }

  @Override
  public void deliverError(VolleyError error) {
    SNBFClientException e = toClientException(error);
    if (queue != null) {
      queue.onRequestDone(this, e);
    }
    if (isHostGone()) {
      return;
    }
    callback.onErrorResponse(e);
  }

  private boolean isHostGone() {
    return callback instanceof HostBoundRequest && !((HostBoundRequest) callback).isHostAlive();
  }

  /**
   * A parser's own failure stays as it is; an answer with an error_code becomes an SNBFApiError,
   * and the rest become the network, timeout or SSL kinds.
   */
  static SNBFClientException toClientException(VolleyError error) {
    if (error.getCause() instanceof SNBFClientException) {
      return (SNBFClientException) error.getCause();
    }
    if (error instanceof TimeoutError) {
      return new SNBFTimeoutException(error);
    }
    if (error.getCause() instanceof SSLHandshakeException) {
      return new SNBFSSLHandshakeException(error);
    }
    if (error.networkResponse != null && error.networkResponse.data != null) {
      SNBFApiError apiError = toApiError(error.networkResponse);
      if (apiError != null) {
        return apiError;
      }
      return new SNBFClientException("HTTP " + error.networkResponse.statusCode, error);
    }
    if (error instanceof NetworkError) {
      return new SNBFNetworkException(error);
    }
    return new SNBFClientException(error.getMessage(), error);
  }

  private static SNBFApiError toApiError(NetworkResponse response) {
    try {
      JsonElement element = new JsonParser().parse(bodyOf(response));
      if (!element.isJsonObject() || !element.getAsJsonObject().has("error_code")) {
        return null;
      }
      JsonObject json = element.getAsJsonObject();
      SNBFApiError apiError = new SNBFApiError();
      apiError.setErrorCode(json.get("error_code").getAsString());
      if (json.has("error_description") && !json.get("error_description").isJsonNull()) {
        apiError.setErrorDescription(json.get("error_description").getAsString());
      }
      if (json.has("data") && !json.get("data").isJsonNull()) {
        apiError.setData(json.get("data").toString());
      }
      return apiError;
    } catch (RuntimeException | IOException e) {
      return null;
    }
  }

  /**
   * The body as text, unzipped when the server sent it gzip-encoded (the queues ask for gzip
   * themselves, so OkHttp leaves it zipped).
   */
  private static String bodyOf(NetworkResponse response) throws IOException {
    byte[] data = response.data;
    String encoding = header(response, "Content-Encoding");
    if (encoding != null && encoding.toLowerCase().contains("gzip")) {
      InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int n;
      while ((n = in.read(buffer)) > 0) {
        out.write(buffer, 0, n);
      }
      data = out.toByteArray();
    }
    return new String(data, "UTF-8");
  }

  private static String header(NetworkResponse response, String name) {
    if (response.headers == null) {
      return null;
    }
    for (Map.Entry<String, String> entry : response.headers.entrySet()) {
      if (name.equalsIgnoreCase(entry.getKey())) {
        return entry.getValue();
      }
    }
    return null;
  }
}
