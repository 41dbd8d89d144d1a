package com.sollenex.android.client;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS setup of the request queues: a socket factory that trusts what the platform trusts.
 */
public class SslHelper {
  public static SSLSocketFactory createSslSocketFactory(Context context) throws GeneralSecurityException {
    SSLContext sslContext = SSLContext.getInstance("TLS");
    sslContext.init(null, new TrustManager[]{createTrustManager(context)}, null);
    return sslContext.getSocketFactory();
  }

  public static AppTrustManager createTrustManager(Context context) throws GeneralSecurityException {
    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    factory.init((KeyStore) null);
    List<X509TrustManager> managers = new ArrayList<>();
    for (TrustManager manager : factory.getTrustManagers()) {
      if (manager instanceof X509TrustManager) {
        managers.add((X509TrustManager) manager);
      }
    }
    return new AppTrustManager(managers);
  }

  /**
   * The trust manager type as HttpClientManager holds it.
   */
  public abstract static class CompositeTrustManager implements X509TrustManager {
  }

  /**
   * Trusts a server chain that any of the given trust managers trusts.
   */
  public static class AppTrustManager extends CompositeTrustManager {
    private final List<X509TrustManager> managers;

    AppTrustManager(List<X509TrustManager> managers) {
      this.managers = managers;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      managers.get(0).checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      CertificateException last = new CertificateException("No trust manager");
      for (X509TrustManager manager : managers) {
        try {
          manager.checkServerTrusted(chain, authType);
          return;
        } catch (CertificateException e) {
          last = e;
        }
      }
      throw last;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      List<X509Certificate> ret = new ArrayList<>();
      for (X509TrustManager manager : managers) {
        for (X509Certificate cert : manager.getAcceptedIssuers()) {
          ret.add(cert);
        }
      }
      return ret.toArray(new X509Certificate[0]);
    }
  }
}
