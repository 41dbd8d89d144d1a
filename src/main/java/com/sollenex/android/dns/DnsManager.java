package com.sollenex.android.dns;

import android.content.Context;

/**
 * Says which scheme and host serve the API, and which address a host name resolves to.
 *
 * The API base ("http://127.0.0.1:8080") is a setting: setApiBase, or FoundationHttp.init, sets
 * it before the first request. The DNS setting maps host names to addresses
 * ("host=1.2.3.4,host2=5.6.7.8"); other names go through system DNS.
 */
public class DnsManager {
  private static DnsManager instance = null;

  private String dnsSetting = null;
  private String scheme = "https";
  private String apiHost = "";

  public static synchronized DnsManager getInstance() {
    if (instance == null) {
      instance = new DnsManager();
    }
    return instance;
  }

  /**
   * Nothing here reads the context; the API base and the other settings stay as they were.
   */
  public static void init(Context context) {
  }

  /**
   * baseUrl is "scheme://host[:port]", e.g. "http://127.0.0.1:8080".
   */
  public void setApiBase(String baseUrl) {
    int sep = baseUrl.indexOf("://");
    scheme = baseUrl.substring(0, sep);
    apiHost = baseUrl.substring(sep + 3).replaceAll("/+$", "");
  }

  public String getApiHost() {
    return apiHost;
  }

  public String getScheme() {
    return scheme;
  }

  /**
   * Every API path is served by the one API host.
   */
  public String resolveHost(String path) {
    return apiHost;
  }

  /**
   * The address that the DNS setting names for hostname, or "" when it names none.
   */
  public String resolveAddress(String hostname) {
    if (dnsSetting != null) {
      for (String pair : dnsSetting.split(",")) {
        String[] kv = pair.trim().split("=");
        if (kv.length == 2 && kv[0].equals(hostname)) {
          return kv[1];
        }
      }
    }
    return "";
  }

  /**
   * The environment, app id and app name that the clients pass choose nothing here: one API base
   * serves every path.
   */
  public void setEnvironment(String environment) {
  }

  public void setAppId(String appId) {
  }

  public void setAppName(String appName) {
  }

  public void setDnsSetting(String dnsSetting) {
    this.dnsSetting = dnsSetting;
  }

  public void setDnsServer(String dnsServer) {
    setDnsSetting(dnsServer);
  }

  /**
   * Nothing here reads the cookie or the User-Agent: the client sends them with its own headers.
   */
  public void setCookie(String cookie) {
  }

  public void setUserAgent(String userAgent) {
  }
}
