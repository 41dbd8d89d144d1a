/*
 * HTTP client that turns relative paths into full URLs through DnsManager, appends an optional _t
 * token, and queues GET, POST and upload requests on a RequestQueue, returning a RequestHandle for
 * each. The constructor configures DnsManager, then builds the queue over an OkHttpStack with SSL,
 * an optional proxy and a disk cache, then installs default headers. Headers added later go to the
 * queue, and Cookie and User-Agent are also passed to DnsManager. The embedded failure tracker
 * writes the shared networkAvailable flag.
 */
package com.sollenex.android.client;

import android.content.Context;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.sollenex.android.client.util.LogWriter;
import com.sollenex.android.client.util.NetworkUtils;
import com.sollenex.android.dns.DnsManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.ResponseParser;
import com.sollenex.android.foundation.http.SNBFClient;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFRequest;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.foundation.http.body.HttpBody;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public class SNBFClientImpl implements SNBFClient {
  /**
   * Replaced whenever setUpQueue succeeds; stays null if the first setup throws.
   */
  private RequestQueue requestQueue = null;
  private LogWriter extraStack = null;
  /**
   * When null, appendToken leaves URLs unchanged.
   */
  private SNBFClient.TokenSupplier tokenSupplier = null;
  private SNBFClient.NetworkStatusCallback callback = null;

  private Context context = null;
  private String appId = null;
  private String environment = null;
  private List<String> hosts = null;
  private ApiCallback errorHandler = null;
  private String userAgent = null;
  private boolean networkAvailable = true;

  public SNBFClientImpl(Builder builder) {
    this.context = builder.context;
    this.appId = builder.appId;
    this.environment = builder.environment;
    this.hosts = builder.hosts;
    this.errorHandler = builder.errorHandler;
    this.userAgent = builder.userAgent;

    // DnsManager must be initialised and configured before setUpQueue, because the stack's DNS
    // lookup and buildUrl both read its singleton.
    DnsManager.init(this.context);
    DnsManager.getInstance().setEnvironment(this.environment);
    DnsManager.getInstance().setAppId(this.appId);
    DnsManager.getInstance().setDnsSetting(builder.dnsSetting);

    setUpQueue();

    // Headers are added only after setUpQueue, since addHeader writes into requestQueue.
    addHeader("User-Agent", this.userAgent);
    addHeader("Accept-Encoding", "gzip");
    addHeader("Accept-Language", "en-US,en;q=0.8,zh-CN;q=0.6,zh;q=0.4");
  }

  /**
   * The shorter overloads all delegate to the six-argument get, passing null for the missing
   * headers or policy.
   */
  @Override @SuppressWarnings("unchecked")
  public <T> SNBFRequest<T> get(String url, Map<String, String> params, HttpCallback<T> callback, ResponseParser parser) {
    return get(url, params, null, null, callback, parser);
  }

  @Override
  public <T> SNBFRequest<T> get(String url, Map<String, String> params, Map<String, String> headers, HttpCallback<T> callback, ResponseParser parser) {
    return get(url, params, headers, null, callback, parser);
  }

  @Override
  public <T> SNBFRequest<T> get(String url, Map<String, String> params, SNBFRequestPolicy policy, HttpCallback<T> callback, ResponseParser parser) {
    return get(url, params, null, policy, callback, parser);
  }

  /**
   * Relative URLs are expanded first and the token is appended afterwards, so _t is joined after
   * any query already in the path. The request is queued before the handle is returned, so it may
   * already be running when the caller gets it.
   */
  public <T> SNBFRequest<T> get(String url, Map<String, String> params, Map<String, String> headers, SNBFRequestPolicy requestPolicy, HttpCallback<T> callback, ResponseParser parser) {
    if (isRelativeUrl(url)) {
      url = buildUrl(url);
    }

    url = appendToken(url);
    HttpRequest<T> request = HttpRequest.createGet(url, params, callback, parser);
    if (requestPolicy != null) {
      request.setRequestPolicy(requestPolicy);
    }

    if (headers != null && headers.size() > 0) {
      request.setHeaders(headers);
    }

    this.requestQueue.add(request);

    return new RequestHandle<T>(request);
  }

  @Override @SuppressWarnings("unchecked")
  public <T> SNBFRequest<T> post(String url, Map<String, String> params, HttpCallback<T> callback, ResponseParser parser) {
    return post(url, params, null, null, callback, parser);
  }

  @Override
  public <T> SNBFRequest<T> post(String url, Map<String, String> params, Map<String, String> headers, HttpCallback<T> callback, ResponseParser parser) {
    return post(url, params, headers, null, callback, parser);
  }

  @Override
  public <T> SNBFRequest<T> post(String url, Map<String, String> params, SNBFRequestPolicy policy, HttpCallback<T> callback, ResponseParser parser) {
    return post(url, params, null, policy, callback, parser);
  }

  /**
   * Same flow as the six-argument get, but the request comes from HttpRequest.createPost.
   */
  public <T> SNBFRequest<T> post(String url, Map<String, String> params, Map<String, String> headers, SNBFRequestPolicy requestPolicy, HttpCallback<T> callback, ResponseParser parser) {
    if (isRelativeUrl(url)) {
      url = buildUrl(url);
    }

    url = appendToken(url);

    HttpRequest<T> request = HttpRequest.createPost(url, params, callback, parser);
    if (requestPolicy != null) {
      request.setRequestPolicy(requestPolicy);
    }

    if (headers != null && headers.size() > 0) {
      request.setHeaders(headers);
    }

    this.requestQueue.add(request);

    return new RequestHandle<T>(request);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> SNBFRequest<T> upload(String url, HttpBody body, Map<String, String> headers, HttpCallback<T> callback, ResponseParser<T> parser) {
    if (isRelativeUrl(url)) {
      url = buildUrl(url);
    }

    url = appendToken(url);
    HttpRequest<T> request = HttpRequest.createUpload(url, body, callback, parser);
    if (headers != null && headers.size() > 0) {
      request.setHeaders(headers);
    }

    this.requestQueue.add(request);
    return new RequestHandle<T>(request);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> SNBFRequest<T> upload(String url, HttpBody body, HttpCallback<T> callback, ResponseParser<T> parser) {
    return upload(url, body, null, callback, parser);
  }

  @Override
  public void setTokenSupplier(SNBFClient.TokenSupplier tokenSupplier) {
    this.tokenSupplier = tokenSupplier;
  }

  @Override
  public void addHeader(String name, String value) {
    // Cookie and User-Agent values are also handed to DnsManager; other names go only to the
    // queue.
    this.requestQueue.addHeader(name, value);

    if ("Cookie".equals(name)) {
      DnsManager.getInstance().setCookie(value);
    } else if ("User-Agent".equals(name)) {
      DnsManager.getInstance().setUserAgent(value);
    }
  }

  /**
   * Builds the SSL factory and trust manager from the application context and wraps them, with any
   * proxy, in an OkHttpStack. The queue gets a disk cache in the cache directory's volley folder.
   */
  private void setUpQueue() {
    String proxyHost = NetworkUtils.getProxyHost(this.context);
    File file = new File(this.context.getCacheDir(), "volley");

    try {
      SSLSocketFactory sslSocketFactory = SslHelper.createSslSocketFactory(this.context.getApplicationContext());
      SslHelper.AppTrustManager trustManager = SslHelper.createTrustManager(this.context.getApplicationContext());

      Proxy proxy = null;
      // A system proxy host is always used as an HTTP proxy on port 80.
      if (proxyHost != null) {
        proxy = new Proxy(
            Proxy.Type.HTTP,
            new InetSocketAddress(proxyHost, 80));
      }

      OkHttpStack stack = new OkHttpStack(this.hosts, proxy, sslSocketFactory, trustManager);

      BasicNetwork network = new BasicNetwork(stack);
      RequestQueue ret;

      if (this.extraStack != null) {
        ret = new RequestQueue(
            this.hosts,
            new DiskBasedCache(file),
            network,
            this.extraStack,
            this.errorHandler);
      } else {
        ret = new RequestQueue(
            this.hosts,
            new DiskBasedCache(file),
            network,
            this.errorHandler);
      }

      // failureTracker is already set even when this runs from the constructor, because field
      // initialisers run before the constructor body.
      ret.setFailureTracker(failureTracker);

      // The previous queue is stopped before the new one starts, and the field is switched only
      // after start returns.
      if (requestQueue != null) {
        requestQueue.stop();
      }
      ret.start();

      requestQueue = ret;
    } catch (Exception e) {
      // A setup exception goes to onError and leaves requestQueue unchanged; an OutOfMemoryError
      // only triggers onFinish.
      errorHandler.onError(e);
    } catch (OutOfMemoryError oom) {
      errorHandler.onFinish();
    }
  }

  private String appendToken(String originalUrl) {
    String ret = originalUrl;

    if (tokenSupplier == null) {
      return ret;
    }

    try {
      // The separator depends on whether a query exists: a/b.json becomes a/b.json?_t=..., and
      // a/b?x=1 becomes a/b?x=1&_t=.... The token is form-encoded, so a space becomes +.
      String sep = originalUrl.contains("?") ? "&" : "?";
      String encodedToken = tokenSupplier.getToken();
      String encodedParam = URLEncoder.encode("_t", "UTF-8")
          + "="
          + URLEncoder.encode(encodedToken, "UTF-8");
      ret = originalUrl + sep + encodedParam;
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return ret;
  }

  private boolean isRelativeUrl(String url) {
    // The check is case-sensitive, so a URL starting with HTTP: is treated as relative and
    // rebuilt.
    return !url.startsWith("http:") && !url.startsWith("https:");
  }

  private String buildUrl(String url) {
    if (!url.startsWith("/")) {
      url = "/" + url;
    }

    String path =
        String.format("%s%s",
            url,
            !url.endsWith(".json")
                && !url.contains("?")
                && !isExcludedPath(url) ? ".json" : "");
    String host = DnsManager.getInstance().resolveHost(path);
    url = String.format("%s://%s%s",
        DnsManager.getInstance().getScheme(),
        host,
        path);
    return url;
  }

  /**
   * Keeps code outside this class from creating instances without a Builder.
   */
  private SNBFClientImpl() {}

  private boolean isExcludedPath(String url) {
    // Paths containing any of these fragments keep their form in buildUrl, with no .json suffix.
    boolean ret =
        url.contains("/promotion/click_log")
      || url.contains("/provider/oauth/token")
      || url.contains("/app/mobile_module")
      || url.contains("/upload/mobile/offlineFile")
      || url.contains("/api/margin-rate")
      || url.contains("/provider/oauth/get_gee_test");
    return ret;
  }

  public static final class Builder {
    private Context context = null;
    private String appId = null;
    private String environment = null;
    private List<String> hosts = null;
    private ApiCallback errorHandler = null;
    private String userAgent = null;
    private String dnsSetting = null;

    /**
     * Defaults are a fixed app id, the production environment and an empty host list; the user
     * agent and error handler stay null until set.
     */
    public Builder(Context context) {
      this.context = context;

      this.appId = "xueqiu";
      this.environment = "production";
      this.hosts = new ArrayList<>();
    }

    public Builder setAppId(String appId) {
      this.appId = appId;

      return this;
    }

    public Builder setEnvironment(String environment) {
      this.environment = environment;

      return this;
    }

    public Builder setHosts(List<String> hosts) {
      this.hosts = hosts;

      return this;
    }

    public Builder setUserAgent(String userAgent) {
      this.userAgent = userAgent;

      return this;
    }

    public Builder setErrorHandler(ApiCallback errorHandler) {
      this.errorHandler = errorHandler;

      return this;
    }


    public SNBFClientImpl build() {
      SNBFClientImpl mgr = new SNBFClientImpl(this);

      return mgr;
    }
  }

  /**
   * Counts failures since the last reset. Trace with maxFailures 2: on the first failure the count
   * is 1 and nothing happens. On the second the count is 2, networkAvailable becomes false and
   * onUnavailable fires. A third failure clamps the count back to 2 and fires onUnavailable again.
   */
  private FailureTracker failureTracker = new FailureTracker() {
    private int maxFailures = 2;
    private int failureCount = 0;

    @Override
    public boolean isAvailable() {
      return networkAvailable;
    }

    @Override
    public void reset() {
      // reset always marks the network available and calls onAvailable when a status callback
      // exists, even if the network was already available.
      failureCount = 0;
      networkAvailable = true;
      if (callback != null) {
        callback.onAvailable();
      }
    }

    @Override
    public void onFailure(SNBFClientException e) {
      failureCount++;

      if (failureCount >= maxFailures) {
        // Clamping stops the counter from growing past the limit, so it cannot overflow however
        // many failures arrive.
        failureCount = maxFailures;
        networkAvailable = false;

        if (callback != null) {
          callback.onUnavailable(e);
        }
      }
    }
  };
}
