/*
 * Volley HTTP stack whose connections are opened by an OkHttp URL factory built once in the
 * constructor. The client resolves names through DnsManager, falling back to system DNS. It uses
 * the given proxy and SSL factory when they are present. Hostnames are verified with the platform
 * default verifier, except that hosts matching HostPatterns.pattern are checked against the
 * configured host list instead.
 */
package com.sollenex.android.client;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

import com.android.volley.toolbox.HurlStack;
import com.sollenex.android.dns.DnsManager;
import com.sollenex.android.foundation.util.HostPatterns;

public class OkHttpStack extends HurlStack {
  private List<String> hosts = null;
  private final OkUrlFactory okHttpFactory;

  public OkHttpStack(List<String> hosts, Proxy proxy, SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
    this.hosts = hosts;
    this.okHttpFactory = new OkUrlFactory(createClient(this.hosts, proxy, sslSocketFactory, trustManager));
  }

  private static OkHttpClient createClient(final List<String> hosts, Proxy proxy, final SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
    OkHttpClient.Builder builder = new OkHttpClient.Builder().hostnameVerifier(new HostnameVerifier() {
      @Override
      public boolean verify(String host, SSLSession sslSession) {
        final HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        String ipAddr = host.trim();
        // When the requested host matches HostPatterns.pattern, the certificate is checked not
        // against that host but against each name in hosts, so with a null or empty list such a
        // host is always rejected.
        if (HostPatterns.pattern.matcher(ipAddr).find()) {
          return matchesAnyHost(hosts, defaultHostnameVerifier, sslSession);
        }

        return defaultHostnameVerifier.verify(host, sslSession);
      }
    });

    if (proxy != null) {
      builder.proxy(proxy);
    }

    // Resolve through DnsManager; fall back to system DNS when it gives no IPv4 address
    builder.dns(
      new Dns() {
        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
          String resolvedAddress = DnsManager.getInstance().resolveAddress(hostname);

          if (!resolvedAddress.matches("\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b")) {
            return Dns.SYSTEM.lookup(hostname);
          }
          return Arrays.asList(InetAddress.getAllByName(resolvedAddress));
        }
      }
    );

    // Without a factory OkHttp keeps its default TLS setup; the trust manager is used only
    // together with the factory.
    if (sslSocketFactory != null) {
      builder.sslSocketFactory(sslSocketFactory, trustManager);
    }

    return builder.build();
  }

  @Override
  protected HttpURLConnection createConnection(URL url) {
    // Every Volley connection goes through the one OkHttp client, so its DNS, proxy and verifier
    // rules apply to each request.
    return okHttpFactory.open(url);
  }

  private static boolean matchesAnyHost(List<String> hosts, HostnameVerifier defaultVerifier, SSLSession sslSession) {
    if (hosts == null || hosts.size() == 0) {
      return false;
    }

    for (String host : hosts) {
      if (defaultVerifier.verify(host, sslSession)) {
        return true;
      }
    }

    return false;
  }
}
