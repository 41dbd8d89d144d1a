/*
 * Builds requests on the shared FoundationHttp client for a fund's details, its growth figures and
 * its net-value history. GsonParser parses each response into a JsonObject for the caller's
 * callback, and each method returns the HttpRequest for its call.
 */
package com.sollenex.android.base.http;

import com.google.gson.JsonObject;
import com.sollenex.android.client.parser.GsonParser;
import com.sollenex.android.foundation.FoundationHttp;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseParser;

import java.util.HashMap;
import java.util.Map;

public class FundApi {
  public HttpRequest<JsonObject> getFund(String code, HttpCallback<JsonObject> callback) {
    // The fund code is inserted into the path as given, and no query parameters are sent.
    return FoundationHttp.getInstance().getHttpClient().request(String.format("/dj/open/fund/%1$s", code), (Map<String, String>)null, callback, (ResponseParser)new GsonParser(JsonObject.class));
  }
  
  public HttpRequest<JsonObject> getGrowth(String tag, int dayTag, HttpCallback<JsonObject> callback) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("day", String.valueOf(dayTag));
    return FoundationHttp.getInstance().getHttpClient().request(String.format("/dj/open/fund/growth/%1$s", tag), params, callback, new GsonParser(JsonObject.class));
  }
  
  public HttpRequest<JsonObject> getNavHistory(String code, int pageNum, HttpCallback<JsonObject> callback) {
    // History is fetched 20 rows per page; pageNum is sent unchanged as page, so its starting
    // value is whatever the server expects.
    int PAGE_SIZE = 20;
    Map<String, String> params = new HashMap<String, String>();
    params.put("page", String.valueOf(pageNum));
    params.put("size",
        String.valueOf(PAGE_SIZE));
    return FoundationHttp.getInstance().getHttpClient().request(String.format("/dj/open/fund/nav/history/%1$s", code), params, callback, new GsonParser(JsonObject.class));
  }
}
