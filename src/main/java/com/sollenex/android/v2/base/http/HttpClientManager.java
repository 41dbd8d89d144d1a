/*
 * Holds one process-wide HTTP request queue. configure copies the fields of an HttpWorkConfig,
 * sets up DnsManager, builds the queue and then adds default headers, so it must run before
 * addHeader. The queue gets a failure tracker that clears the shared requestAllowed flag after
 * repeated failures and sets it again on reset, notifying an optional listener both ways.
 */
package com.sollenex.android.v2.base.http;

import android.content.Context;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.sollenex.android.client.ApiCallback;
import com.sollenex.android.client.FailureTracker;
import com.sollenex.android.client.OkHttpStack;
import com.sollenex.android.client.RequestQueue;
import com.sollenex.android.client.SslHelper;
import com.sollenex.android.client.util.LogWriter;
import com.sollenex.android.client.util.NetworkUtils;
import com.sollenex.android.dns.DnsManager;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

public class HttpClientManager {

    private static HttpClientManager instance;
    private RequestQueue requestQueue;
    private boolean requestAllowed = true;
    private Context context;
    private String appName;
    private String environment;
    private List<String> hosts;
    private LogWriter cookieStore;
    private ApiCallback errorHandler;
    private String userAgent;
    private RequestStateListener listener;

    private HttpClientManager() {
    }

    /**
     * Creates the single instance on first use; synchronized so concurrent first calls share one
     * object.
     */
    public synchronized static HttpClientManager getInstance() {
        if (instance == null) {
            instance = new HttpClientManager();
        }
        return instance;
    }

    public void configure(HttpWorkConfig workConfig) {
        context = workConfig.context;
        appName = workConfig.appName;
        environment = workConfig.environment;
        hosts = workConfig.hosts;
        errorHandler = workConfig.errorHandler;
        userAgent = workConfig.userAgent;

        DnsManager.getInstance().init(context);
        DnsManager.getInstance().setEnvironment(environment);
        DnsManager.getInstance().setAppName(appName);
        DnsManager.getInstance().setDnsServer(workConfig.dnsServer);
        initRequestQueue();
        // If building the queue threw, requestQueue keeps its previous value, which is null on a
        // first call, and no default headers are added.
        if (requestQueue == null) {
            return;
        }
        addHeader("User-Agent", userAgent);
        addHeader("Accept-Encoding", "gzip");
        addHeader("Accept-Language", "en-US,en;q=0.8,zh-CN;q=0.6,zh;q=0.4");
    }

    public void addHeader(String key, String value) {
        // Requires a queue already built by configure.
        requestQueue.addHeader(key, value);
    }

    private void initRequestQueue() {
        Proxy proxy = null;
        String host = NetworkUtils.getProxyHost(context);
        File cacheDir = new File(context.getCacheDir(), "volley");
        try {
            SSLSocketFactory factory = SslHelper.createSslSocketFactory(context.getApplicationContext());
            SslHelper.CompositeTrustManager trustManager = SslHelper.createTrustManager(context.getApplicationContext());
            if (host != null) {
                // The proxy host from NetworkUtils is always paired with port 80.
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, 80));
            }
            OkHttpStack okHttpStack = new OkHttpStack(hosts, proxy, factory, trustManager);
            BasicNetwork hurlStack = new BasicNetwork(okHttpStack);
            RequestQueue tmpRequestQueue;
            // The constructor that takes cookieStore is used only when that field is set;
            // otherwise the variant without it is used.
            if (cookieStore != null) {
                tmpRequestQueue = new RequestQueue(hosts, new DiskBasedCache(cacheDir), hurlStack, cookieStore, errorHandler);
            } else {
                tmpRequestQueue = new RequestQueue(hosts, new DiskBasedCache(cacheDir), hurlStack, errorHandler);
            }

            // The tracker field is set when the manager is constructed, so it is ready before any
            // queue is built.
            tmpRequestQueue.setCircuitBreakerListener(circuitBreakerListener);
            // The new queue is fully built before the old one is stopped and replaced, so an
            // exception above leaves the old queue running.
            if (requestQueue != null) {
                requestQueue.stop();
            }
            tmpRequestQueue.start();
            requestQueue = tmpRequestQueue;
        } catch (Exception ex) {
            // Exceptions go to errorHandler, which must be set in the config before configure
            // runs; running out of memory calls onFinish instead.
            errorHandler.onError(ex);
        } catch (OutOfMemoryError e) {
            errorHandler.onFinish();
        }
    }

    // blocks requests after maxFailures failures until reset
    private FailureTracker circuitBreakerListener = new FailureTracker() {
        // With maxFailures 2, the first failure only counts; the second sets failureCount to 2,
        // clears requestAllowed and calls onCircuitOpen.
        private int maxFailures = 2;
        private int failureCount = 0;

        @Override
        public boolean isAvailable() {
            return requestAllowed;
        }

        @Override
        public void reset() {
            failureCount = 0;
            // Reopening the flag lets requests through again, and onRecovered is called even if
            // the breaker was not open.
            requestAllowed = true;
            if (listener != null) {
                listener.onRecovered();
            }
        }

        @Override
        public void onFailure(SNBFClientException error) {
            failureCount++;
            if (failureCount >= maxFailures) {
                // Capping the count at maxFailures means each further failure while open calls the
                // listener again without the count growing.
                failureCount = maxFailures;
                requestAllowed = false;
                if (listener != null) {
                    listener.onCircuitOpen(error);
                }
            }
        }
    };

    /**
     * Callbacks for breaker state changes; it is package-private, so only this package can
     * implement it.
     */
    interface RequestStateListener {
        void onRecovered();

        void onCircuitOpen(SNBFClientException error);
    }
}
