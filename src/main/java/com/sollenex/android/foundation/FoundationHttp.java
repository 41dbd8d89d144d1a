package com.sollenex.android.foundation;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.sollenex.android.base.AppInfo;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.client.ApiCallback;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.dns.DnsManager;
import com.sollenex.android.foundation.http.SNBFClient;

import java.util.Collections;

/**
 * Holds the app's one API client. The application calls init with its context and the API base
 * URL (a setting, e.g. "http://127.0.0.1:8080") before the first request; the client is built on
 * the first getHttpClient, and appends the signed-in user's access token to each request.
 */
public class FoundationHttp {
  private static final String TAG = "FoundationHttp";
  private static FoundationHttp instance = null;

  private Context context = null;
  private SNBFClient httpClient = null;

  public static synchronized FoundationHttp getInstance() {
    if (instance == null) {
      instance = new FoundationHttp();
    }
    return instance;
  }

  public synchronized void init(Context context, String apiBase) {
    this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    DnsManager.getInstance().setApiBase(apiBase);
    httpClient = null;
  }

  public synchronized SNBFClient getHttpClient() {
    if (httpClient == null) {
      httpClient = new SNBFClientImpl.Builder(context)
          .setHosts(Collections.singletonList(Uri.parse(DnsManager.getInstance().getScheme() + "://"
              + DnsManager.getInstance().getApiHost()).getHost()))
          .setUserAgent(String.format("Acmefin Android %s", AppInfo.getInstance().getVersionName(context)))
          .setErrorHandler(new ApiCallback() {
            @Override
            public void onError(Exception e) {
              Log.w(TAG, "request failed: " + e);
            }

            @Override
            public void onFinish() {
              Log.w(TAG, "request queue not set up: out of memory");
            }
          })
          .build();
      httpClient.setTokenSupplier(new SNBFClient.TokenSupplier() {
        @Override
        public String getToken() {
          String token = UserSession.getInstance().getAccessToken();
          return token != null ? token : "";
        }
      });
    }
    return httpClient;
  }
}
