// Stand-in for the app's API host, which can't be had: a loopback HTTP server answering ApiService's paths from seed.json.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's API host, which can't be had: a loopback HTTP server that answers the
 * paths that ApiService requests from seed.json, and keeps in memory what a user writes
 * (statuses, comments, likes, follows, watch-list changes, simulated orders and transfers) so it
 * is read back. It does no more than the app's calls need.
 *
 * seed.json holds "me" (the signed-in user's id), collections (arrays of objects; a "$month" anywhere in them is
 * this month, yyyyMM, whenever the server starts, a "$day" today in Shanghai, yyyy-MM-dd, and a "$day.ms" that day's
 * start in ms), "days": {collection: {"date": field, "by": field2}} (that collection gets a row a trading day between
 * its seed rows of one field2 value, as everyDay tells) and "routes":
 * path (".json" dropped, "{name}" matches one segment) to one rule:
 *   "body": T               answers T
 *   "list": C, "where": {field: param}, "join": {"collection": C2, "on": field, "to": field2}
 *                           answers the items of C whose field equals the param, or one of its
 *                           comma-separated values (a param not sent matches all), each with the
 *                           fields of the item of C2 whose field2 equals its field ("as": name
 *                           puts that item under name; "as_list": name and a "where" of its own,
 *                           the list of such items, each joined by its own "join" (with a "page_size" of its own, one
 *                           page of it, as a list's); "fields": {name: field2} copies only those
 *                           fields, under those names; "count_as": name sets name to the number of such items;
 *                           "on" and "to" may name several fields, comma-separated ("on": "L.field" joins each object of
 *                           the item's list L instead, by its field); without "on", every item of C2
 *                           that the join's "where" and "like" keep, where a param "$item.NAME" is the item's field)
 *   "item": C, "where"      answers the first such item
 *   "means": {param: {value: T}} with a "where": that value of the param stands for T (null: matches all)
 *   "below": {field: param} with a list or item: keeps only the items whose field is below the param's number
 *                           (or a calc EXPR's value, as below, over the params and the item's fields)
 *   "above": {field: param} likewise, the items whose field is above it
 *   "like": {"f1,f2": param} with a list or item: keeps only the items one of whose fields holds
 *                           the param's text (case aside; a param not sent matches all)
 *   "in": {field: {"collection": C2, "where", "take": field2, "with": T}} with a list or item: keeps
 *                           only the items whose field is the field2 of one of C2's items that match
 *                           (or T's value); with "needs": param, only when that param is sent and its "means" is not null
 *   "flag": {field: {"collection": C2, "where", "take": field2, "on": field3}}: sets field to
 *                           whether the item's field3 is the field2 of one of C2's matching items
 *                           ("L.field": on each object of the item's list L instead)
 *   "add": C, "fields": T, "split": param, "split_as": field
 *                           adds an item made of the params, T and an id (one per
 *                           comma-separated value of split, none when it is sent empty, set as split_as; split and split_as may
 *                           name several, comma-separated: one per combination; with "each": param, one
 *                           per object of that JSON array param, with its fields) and answers it ("$" in T is its id);
 *                           "pair": {param: field} sets field to the value of param at the same place;
 *                           "calc": {field: EXPR} sets field of each added item to EXPR (as an "update"'s, over the params and its fields);
 *                           "unless": {"collection": C2, "where", "take": field2} adds none for a split value that
 *                           is the field2 of one of C2's matching items (it is held already; "take": "f1,f2", none for
 *                           a combination of the first split values that one item holds in those fields)
 *   "update": C, "where", "fields": T, "inc": {field: param}, "minus_when": {param: value}
 *                           sets T (but the fields whose params are not sent) on the matching items, adds each inc param's number (or the
 *                           item's own field of that name, or a number) to its field (subtracts it
 *                           when a minus_when param has that value) and answers the first;
 *                           "position": {field: param} sets field to the place of the item's id
 *                           among the param's comma-separated values;
 *                           "calc": {field: EXPR} sets field to EXPR (+ - * / % and parentheses over numbers, params
 *                           and, where no param so named holds a number, the item's fields as they were before the update; 0 where
 *                           neither is); inc and calc keep a field that holds a number as text ("48000.00") a text with as many decimals
 *   "calc": {field: EXPR} with a list or item: sets field of each answered item (after its joins) to EXPR, as above
 *                           but over the item's fields as the calc's earlier fields have set them
 *   "avg": {field: L} with an item: sets field to the means of the numbers of the objects of the item's list L, by name
 *   "first": {"L.field": param} with an item: puts the objects of the item's list L whose field is the param first
 *   "periods": {"param": P, "field": F, "name": N, "as": A} with a list: sets the param A to the distinct periods
 *                           (F, newest first, as "value", with their N as "name") of the items that match but for
 *                           the param P ("$json.A" in a template), and P, when not sent, to the newest of them
 *   "remove": C, "where"    removes the matching items
 *   "absent": {param: {"collection": C2, "where", "take": field2, "value": V}} with any rule: first sets the
 *                           param to true when no matching item of C2 holds V in field2, else to false ("$json.NAME" reads it)
 *   "error": {"code", "description"}, "status"   answers an API error (also as an "else")
 *   "delay_ms": n           answers after n ms
 *   "local_first": true     answers once the app's own work under way at the request has ended (the host
 *                           says what that is: setLocalFirst), as a device ends its asset reads and its
 *                           next frame before a network answer comes
 *   "candles": {"day": field, "minutes": field} with an item: answers the K-line of the "period"
 *                           param (week, month, quarter, year made from the item's day candles,
 *                           "Nm" from its intraday points; 1d/5d: those points of the last days),
 *                           at most "count" of them before "begin" (count < 0) or after it; "session":
 *                           {param: {value: field}} takes the intraday points from that field for that value;
 *                           with "level": field2 it answers the item, its "minutes" points a minute apart
 *                           through the sessions, field2 (levels, comma-separated) interpolated between them
 *   "growth": {"of": field, "as": field2, "percent_as": field3} with a list: sets field2 of each item
 *                           of the page to the growth of its field since the first item's (a fraction; field3 in percent)
 *   "sort": {"by": param, "order": param} with a list orders it by the field the param names
 *                           ("field": name instead of "by": always by that field; "as": {value: field}
 *                           names the field for a value of the param, "-field" in descending order; several keys,
 *                           comma-separated, sort by the next one on a tie; a key may be an EXPR over the fields, as in "calc")
 *   "html": field with an item: answers the item's field as a web page (text/html), for the pages
 *                           that the app's web views load
 *   "fee": {"rate": field, "min": field} with an item: answers the commission on the "price" times
 *                           "quantity" sent at the item's rate, no less than its minimum
 *   "lookup": {param: {"collection": C, "where", "on": field, "take": field2, "with": T}} with any rule:
 *                           first sets the param to the field2 of each of C's matching items whose field is
 *                           one of its comma-separated values (and T's value), once each (without "on": of each)
 * A list answers one page: the items with ids below "max_id" and above "since_id", from "offset"
 * or page "page" (from 1) on, "count" or "size" of them ("page_size": n when the app sends none).
 * "fresh": [param] with a list: when one of the params is sent (and its "means" is not null), "since_id" is not
 * applied (the app puts the page above the rows it holds).
 * then "key_by": field turns a list into an object by that field (to the items' "key_value" field
 * when given), "group_by": field into an object of lists by that field ("$keys" in "wrap" lists
 * its keys in order; "group_chars": n keys by the field's first n characters), "pluck": field answers that field of each item in its place (of each group's items too), and "wrap": T
 * wraps the answer ("map": T answers T for each item of a list, "$" being the item). "join" may be a list of joins;
 * with an "add", it joins the added items in the answer only.
 * "else": R answers by rule R when a param that "needs": [param] names is not sent, or when an
 * item, list or update matches nothing (a param sent empty counts as not sent); "then": R also applies rule R to the same request (and with
 * "then_answers": true answers what R answers).
 * In a template T, "$" is the answer ("$.NAME" one of its fields), "$count" its size ("$count.NAME" that of its list NAME), "$me"
 * the signed-in user ("$me.id" one of its fields), "$[F=V]" the answer's items whose field F is V, "$sum.EXPR" the sum over
 * the answer's items of EXPR ("a*b-c": products of their fields added or subtracted; "EXPR/EXPR2" the ratio of two such
 * sums, 0 when the second is; a number in EXPR stands for itself: "$sum.1" counts the items; "$sum[F=V].EXPR" over the items whose F is V), "$now" the time in ms ("$date" as a date text, "$month" as yyyyMM), "$total" the size of
 * the last list before its page was taken, "$next_max_id" the id of its page's last item (-1 when no item follows), "$param.NAME" a
 * request parameter, "$header.NAME" a request header (as the client sent it: "$header.User-Agent") and "$json.NAME" one read as JSON; "{param.NAME}" in a template's text, or in a
 * text that "$.NAME" answers, is replaced by that parameter ("{.NAME}" in a template's text by the answer's field).
 * A path without a route answers an API error (status 404, error_code "404"), as the real host does.
 * A "where" param written "A|B" stands for the first of those params that is sent.
 * A "$.NAME" may hold "{param.NAME2}", replaced by that parameter before the field is read.
 * A "where" or "like" param "$me.NAME" stands for that field of the signed-in user, whatever the request sends;
 * a "where" param written "!NAME" keeps the items whose field is not its value.
 * An uploaded file (multipart) is kept: the request gets the params "filename" (its name) and
 * "files_url" (where it is served back, GET files_url/filename, a "!..." suffix aside).
 */
public class ApiStandInServer {
  private static final Gson GSON = new Gson();

  private final HttpServer server;
  private final JsonObject db;
  private final JsonObject routes;
  private long nextId = 900000;
  private int total;
  private long nextMaxId;
  private final Map<String, byte[]> files = new HashMap<>();
  private volatile Runnable localWork = () -> { };

  private ApiStandInServer(int port) throws IOException {
    try (InputStream in = ApiStandInServer.class.getResourceAsStream("/seed.json")) {
      db = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }
    routes = db.remove("routes").getAsJsonObject();
    thisMonth(db);
    everyDay(db, db.has("days") ? db.remove("days").getAsJsonObject() : new JsonObject());
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.setExecutor(Executors.newCachedThreadPool());
  }

  /** Sets each "$month" that the seed holds to this month (yyyyMM), "$day" to today in Shanghai (yyyy-MM-dd) and "$day.ms" to its start (ms), whenever it runs. */
  private static void thisMonth(JsonElement seed) {
    for (Map.Entry<String, JsonElement> entry : seed.isJsonObject() ? seed.getAsJsonObject().entrySet() : new JsonObject().entrySet()) {
      if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsString().equals("$month")) {
        entry.setValue(new JsonPrimitive(java.time.format.DateTimeFormatter.ofPattern("yyyyMM").format(java.time.LocalDate.now())));
      }
      if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsString().startsWith("$day")) {
        java.time.LocalDate day = java.time.LocalDate.now(java.time.ZoneId.of("Asia/Shanghai"));
        entry.setValue(entry.getValue().getAsString().equals("$day") ? new JsonPrimitive(day.toString())
            : new JsonPrimitive(day.atStartOfDay(java.time.ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli()));
      }
      thisMonth(entry.getValue());
    }
    for (JsonElement element : seed.isJsonArray() ? seed.getAsJsonArray() : new JsonArray()) {
      thisMonth(element);
    }
  }

  /**
   * Makes each collection that "days" names hold a row a trading day (Monday to Friday in Shanghai) from the first of its
   * seed rows of one "by" value to the last, oldest first, the numbers of the two seed rows around it interpolated (whole
   * where both are) and its "date" field (ms) that day.
   */
  private static void everyDay(JsonObject seed, JsonObject days) {
    for (Map.Entry<String, JsonElement> spec : days.entrySet()) {
      String date = spec.getValue().getAsJsonObject().get("date").getAsString();
      String by = spec.getValue().getAsJsonObject().get("by").getAsString();
      List<JsonObject> rows = new java.util.ArrayList<>();
      seed.getAsJsonArray(spec.getKey()).forEach(row -> rows.add(row.getAsJsonObject()));
      rows.sort(java.util.Comparator.comparing((JsonObject row) -> row.get(by).getAsString()).thenComparingLong(row -> row.get(date).getAsLong()));
      JsonArray filled = new JsonArray();
      for (int i = 0; i < rows.size(); i++) {
        JsonObject b = rows.get(i);
        JsonObject a = i > 0 && rows.get(i - 1).get(by).equals(b.get(by)) ? rows.get(i - 1) : b;
        List<Long> between = new java.util.ArrayList<>();
        for (long t = a == b ? b.get(date).getAsLong() : a.get(date).getAsLong() + 86400000L; t <= b.get(date).getAsLong(); t += 86400000L) {
          if (java.time.Instant.ofEpochMilli(t).atZone(java.time.ZoneId.of("Asia/Shanghai")).getDayOfWeek().getValue() <= 5 || t == b.get(date).getAsLong()) {
            between.add(t);
          }
        }
        for (int k = 0; k < between.size(); k++) {
          double f = (k + 1) / (double) between.size();
          JsonObject row = b.deepCopy();
          for (Map.Entry<String, JsonElement> field : b.entrySet()) {
            JsonElement was = a.get(field.getKey());
            if (field.getValue().isJsonPrimitive() && field.getValue().getAsJsonPrimitive().isNumber() && was != null && was.isJsonPrimitive() && was.getAsJsonPrimitive().isNumber()) {
              double value = was.getAsDouble() + f * (field.getValue().getAsDouble() - was.getAsDouble());
              row.addProperty(field.getKey(), was.getAsDouble() % 1 == 0 && field.getValue().getAsDouble() % 1 == 0 ? (Number) Math.round(value) : (Number) (Math.round(value * 100) / 100.0));
            }
          }
          row.addProperty(date, between.get(k));
          filled.add(row);
        }
      }
      seed.add(spec.getKey(), filled);
    }
  }

  public static ApiStandInServer start(int port) throws IOException {
    ApiStandInServer ret = new ApiStandInServer(port);
    ret.server.start();
    return ret;
  }

  public int port() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
    ((ExecutorService) server.getExecutor()).shutdownNow();
  }

  /**
   * Sets the rule of a path (as in seed.json), e.g. to answer an API error or late in a test.
   */
  public void setRoute(String path, String rule) {
    synchronized (db) {
      routes.add(path, new JsonParser().parse(rule));
    }
  }

  /**
   * Sets the wait of a "local_first" route: it runs on the request's thread before the answer.
   */
  public void setLocalFirst(Runnable wait) {
    localWork = wait;
  }

  private void handle(HttpExchange exchange) throws IOException {
    Map<String, String> params = new HashMap<>();
    readParams(exchange.getRequestURI().getRawQuery(), params);
    exchange.getRequestHeaders().forEach((name, values) -> params.put("$header." + name.toLowerCase(), values.get(0)));
    byte[] body = readAll(exchange.getRequestBody());
    String type = exchange.getRequestHeaders().getFirst("Content-Type");
    if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
      readParams(new String(body, StandardCharsets.UTF_8), params);
    }
    if (type != null && type.startsWith("multipart/form-data")) {
      keepFile(exchange, body, params);
    }
    String path = exchange.getRequestURI().getPath().replaceAll("\\.json$", "");
    if (path.startsWith("/files/")) {
      byte[] file;
      synchronized (db) {
        file = files.get(path.substring(7).replaceAll("!.*$", ""));
      }
      exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
      try (OutputStream os = exchange.getResponseBody()) {
        if (file != null) {
          os.write(file);
        }
      }
      return;
    }
    JsonObject route;
    synchronized (db) {
      route = findRoute(path, params);
    }
    if (route == null) {
      route = new JsonParser().parse("{\"status\":404,\"error\":{\"code\":\"404\"}}").getAsJsonObject();
      route.getAsJsonObject("error").addProperty("description", "no such path: " + path);
    }

    int status = 200;
    JsonElement out;
    try {
      if (route.has("delay_ms")) {
        Thread.sleep(route.get("delay_ms").getAsLong());
      }
      if (route.has("local_first")) {
        localWork.run();
      }
      synchronized (db) {
        out = answer(route, params);
      }
    } catch (ApiError e) {
      status = e.route.has("status") ? e.route.get("status").getAsInt() : 400;
      JsonObject error = new JsonObject();
      error.add("error_code", e.route.getAsJsonObject("error").get("code"));
      error.add("error_description", e.route.getAsJsonObject("error").get("description"));
      out = error;
    } catch (RuntimeException | InterruptedException e) {
      status = 500;
      out = new JsonPrimitive(String.valueOf(e));
    }

    boolean html = status == 200 && route.has("html") && out.isJsonObject();
    byte[] bytes = (html ? out.getAsJsonObject().get(route.get("html").getAsString()).getAsString() : GSON.toJson(withCamelCase(out))).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", html ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream os = exchange.getResponseBody()) {
      os.write(bytes);
    }
  }

  private JsonObject findRoute(String path, Map<String, String> params) {
    if (routes.has(path)) {
      return routes.getAsJsonObject(path);
    }
    String[] parts = path.split("/");
    for (Map.Entry<String, JsonElement> entry : routes.entrySet()) {
      String[] pattern = entry.getKey().split("/");
      if (pattern.length != parts.length || !entry.getKey().contains("{")) {
        continue;
      }
      Map<String, String> vars = new HashMap<>();
      int i = 0;
      for (; i < parts.length; i++) {
        if (pattern[i].startsWith("{")) {
          vars.put(pattern[i].substring(1, pattern[i].length() - 1), parts[i]);
        } else if (!pattern[i].equals(parts[i])) {
          break;
        }
      }
      if (i == parts.length) {
        params.putAll(vars);
        return entry.getValue().getAsJsonObject();
      }
    }
    return null;
  }

  private JsonElement answer(JsonObject route, Map<String, String> params) {
    absent(route, params);
    for (Map.Entry<String, JsonElement> lookup : route.has("lookup") ? route.getAsJsonObject("lookup").entrySet() : new JsonObject().entrySet()) {
      JsonObject spec = lookup.getValue().getAsJsonObject();
      java.util.Set<String> found = new java.util.LinkedHashSet<>();
      if (spec.has("with")) {
        found.add(fill(spec.get("with"), null, params).getAsString());
      }
      java.util.List<String> values = Arrays.asList(params.getOrDefault(lookup.getKey(), "").split(","));
      for (JsonElement item : select(collection(spec.get("collection").getAsString()), spec, params, false)) {
        JsonElement on = spec.has("on") ? item.getAsJsonObject().get(spec.get("on").getAsString()) : null;
        if (!spec.has("on") || on != null && values.contains(on.getAsString())) {
          found.add(item.getAsJsonObject().get(spec.get("take").getAsString()).getAsString());
        }
      }
      params.put(lookup.getKey(), String.join(",", found));
    }
    if (route.has("periods")) {
      JsonObject spec = route.getAsJsonObject("periods");
      String param = spec.get("param").getAsString();
      Map<String, String> others = new HashMap<>(params);
      others.remove(param);
      JsonObject newest = new JsonObject();
      newest.add("sort", new JsonParser().parse("{\"field\":\"-" + spec.get("field").getAsString() + "\"}"));
      JsonArray periods = new JsonArray();
      java.util.Set<String> seen = new java.util.HashSet<>();
      for (JsonElement item : sort(newest, others, select(collection(route.get("list").getAsString()), route, others, false))) {
        JsonObject period = new JsonObject();
        period.add("value", item.getAsJsonObject().get(spec.get("field").getAsString()));
        period.add("name", item.getAsJsonObject().get(spec.get("name").getAsString()));
        if (seen.add(period.get("value").getAsString())) {
          periods.add(period);
        }
      }
      params.put(spec.get("as").getAsString(), periods.toString());
      if (params.getOrDefault(param, "").isEmpty() && periods.size() > 0) {
        params.put(param, periods.get(0).getAsJsonObject().get("value").getAsString());
      }
    }
    if (route.has("error")) {
      throw new ApiError(route);
    }
    if (route.has("needs")) {
      for (JsonElement need : route.getAsJsonArray("needs")) {
        if (params.getOrDefault(need.getAsString(), "").isEmpty()) {
          return answer(route.getAsJsonObject("else"), params);
        }
      }
    }
    JsonElement result;
    if (route.has("body")) {
      result = fill(route.get("body"), null, params);
    } else if (route.has("list")) {
      JsonArray all = calc(route, params, sort(route, params, flag(route, params, join(route, params, select(collection(route.get("list").getAsString()), route, params, false)))));
      if (all.size() == 0 && route.has("else")) {
        return answer(route.getAsJsonObject("else"), params);
      }
      total = all.size();
      Map<String, String> paging = new HashMap<>(params);
      for (JsonElement fresh : route.has("fresh") ? route.getAsJsonArray("fresh") : new JsonArray()) {
        String value = params.getOrDefault(fresh.getAsString(), "");
        JsonObject means = route.has("means") ? route.getAsJsonObject("means").getAsJsonObject(fresh.getAsString()) : null;
        if (!value.isEmpty() && !(means != null && means.has(value) && means.get(value).isJsonNull())) {
          paging.remove("since_id");
        }
      }
      result = page(route, paging, all);
      JsonElement last = result.getAsJsonArray().size() > 0 ? result.getAsJsonArray().get(result.getAsJsonArray().size() - 1) : null;
      nextMaxId = last != null && !last.equals(all.get(all.size() - 1)) && last.getAsJsonObject().has("id")
          ? number(last.getAsJsonObject().get("id").getAsString()) : -1;
      for (int i = 0; route.has("growth") && i < result.getAsJsonArray().size(); i++) {
        JsonObject spec = route.getAsJsonObject("growth");
        JsonObject item = result.getAsJsonArray().get(i).getAsJsonObject().deepCopy();
        double grown = item.get(spec.get("of").getAsString()).getAsDouble()
            / result.getAsJsonArray().get(0).getAsJsonObject().get(spec.get("of").getAsString()).getAsDouble() - 1;
        item.addProperty(spec.get("as").getAsString(), Math.round(grown * 10000) / 10000.0);
        item.addProperty(spec.get("percent_as").getAsString(), Math.round(grown * 10000) / 100.0);
        result.getAsJsonArray().set(i, item);
      }
    } else if (route.has("item")) {
      JsonArray items = first(route, params, avg(route, calc(route, params, flag(route, params, join(route, params, select(collection(route.get("item").getAsString()), route, params, false))))));
      if (items.size() == 0 && route.has("else")) {
        return answer(route.getAsJsonObject("else"), params);
      }
      result = items.size() > 0 ? items.get(0) : JsonNull.INSTANCE;
      if (route.has("candles") && result.isJsonObject()) {
        result = Candles.answer(result.getAsJsonObject(), route.getAsJsonObject("candles"), params);
      }
      if (route.has("fee") && result.isJsonObject()) {
        JsonObject fee = route.getAsJsonObject("fee");
        double amount = Double.parseDouble(params.get("price")) * Double.parseDouble(params.get("quantity"));
        JsonObject charged = new JsonObject();
        charged.addProperty("calculate_amount", Math.max(result.getAsJsonObject().get(fee.get("min").getAsString()).getAsDouble(),
            Math.round(amount * result.getAsJsonObject().get(fee.get("rate").getAsString()).getAsDouble() * 100) / 100.0));
        result = charged;
      }
    } else if (route.has("add")) {
      JsonArray added = new JsonArray();
      String[] splits = route.has("split") ? route.get("split").getAsString().split(",") : new String[0];
      String[] splitAs = route.has("split_as") ? route.get("split_as").getAsString().split(",") : splits;
      java.util.List<String[]> values = new java.util.ArrayList<>();
      values.add(new String[splits.length]);
      for (int s = 0; s < splits.length; s++) {
        java.util.List<String[]> combined = new java.util.ArrayList<>();
        for (String[] combination : values) {
          String sent = params.get(splits[s]);
          for (String one : sent == null ? new String[]{null} : sent.isEmpty() ? new String[0] : sent.split(",")) {
            String[] next = combination.clone();
            next[s] = one;
            combined.add(next);
          }
        }
        values = combined;
      }
      JsonArray rows = route.has("each") ? new JsonParser().parse(params.get(route.get("each").getAsString())).getAsJsonArray() : null;
      for (int n = 0; n < (rows != null ? rows.size() : values.size()); n++) {
        String value = rows != null || splits.length == 0 ? null : values.get(n)[0];
        if (value != null && route.has("unless") && taken(route.getAsJsonObject("unless"), params).contains(
            String.join(",", Arrays.copyOf(values.get(n), route.getAsJsonObject("unless").get("take").getAsString().split(",").length)))) {
          continue;
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", nextId++);
        item.addProperty("created_at", System.currentTimeMillis());
        for (Map.Entry<String, String> param : params.entrySet()) {
          if (!param.getKey().equals("_t") && !param.getKey().startsWith("$header.")) {
            item.add(param.getKey(), param.getValue().matches("-?\\d+\\.\\d+") ? new JsonPrimitive(new java.math.BigDecimal(param.getValue())) : new JsonPrimitive(param.getValue()));
          }
        }
        for (int s = 0; rows == null && s < splits.length; s++) {
          if (values.get(n)[s] != null) {
            item.addProperty(splitAs[s], values.get(n)[s]);
          }
        }
        if (value != null) {
          if (route.has("pair")) {
            for (Map.Entry<String, JsonElement> pair : route.getAsJsonObject("pair").entrySet()) {
              String[] paired = params.getOrDefault(pair.getKey(), "").split(",", -1);
              item.addProperty(pair.getValue().getAsString(), n < paired.length ? paired[n] : "");
            }
          }
        }
        for (Map.Entry<String, JsonElement> field : rows != null ? rows.get(n).getAsJsonObject().entrySet() : new JsonObject().entrySet()) {
          item.add(field.getKey(), field.getValue());
        }
        if (route.has("fields")) {
          for (Map.Entry<String, JsonElement> field : fill(route.get("fields"), item.get("id"), params).getAsJsonObject().entrySet()) {
            item.add(field.getKey(), field.getValue());
          }
        }
        for (Map.Entry<String, JsonElement> calc : route.has("calc") ? route.getAsJsonObject("calc").entrySet() : new JsonObject().entrySet()) {
          item.add(calc.getKey(), new JsonPrimitive(new Calc(calc.getValue().getAsString(), item, params).sum()));
        }
        collection(route.get("add").getAsString()).add(item);
        added.add(item);
      }
      added = join(route, params, added);
      result = added.size() == 1 && rows == null ? added.get(0) : added;
    } else if (route.has("update")) {
      JsonArray items = select(collection(route.get("update").getAsString()), route, params, false);
      if (items.size() == 0 && route.has("else")) {
        return answer(route.getAsJsonObject("else"), params);
      }
      int sign = 1;
      if (route.has("minus_when")) {
        for (Map.Entry<String, JsonElement> cond : route.getAsJsonObject("minus_when").entrySet()) {
          if (cond.getValue().getAsString().equals(params.get(cond.getKey()))) {
            sign = -1;
          }
        }
      }
      for (JsonElement item : items) {
        JsonObject was = item.getAsJsonObject().deepCopy();
        for (Map.Entry<String, JsonElement> field : fill(route.get("fields"), null, params).getAsJsonObject().entrySet()) {
          if (!field.getValue().isJsonNull()) {
            item.getAsJsonObject().add(field.getKey(), field.getValue());
          }
        }
        for (Map.Entry<String, JsonElement> position : route.has("position") ? route.getAsJsonObject("position").entrySet() : new JsonObject().entrySet()) {
          item.getAsJsonObject().addProperty(position.getKey(), Arrays.asList(params.getOrDefault(position.getValue().getAsString(), "").split(","))
              .indexOf(item.getAsJsonObject().get("id").getAsString()));
        }
        if (route.has("inc")) {
          for (Map.Entry<String, JsonElement> inc : route.getAsJsonObject("inc").entrySet()) {
            JsonElement old = item.getAsJsonObject().get(inc.getKey());
            String by = inc.getValue().getAsString();
            item.getAsJsonObject().add(inc.getKey(), sameForm(old, (old == null ? 0 : old.getAsDouble()) + sign * (params.containsKey(by)
                ? Double.parseDouble(params.get(by)) : item.getAsJsonObject().has(by) ? item.getAsJsonObject().get(by).getAsDouble() : Double.parseDouble(by))));
          }
        }
        for (Map.Entry<String, JsonElement> calc : route.has("calc") ? route.getAsJsonObject("calc").entrySet() : new JsonObject().entrySet()) {
          item.getAsJsonObject().add(calc.getKey(), sameForm(was.get(calc.getKey()), new Calc(calc.getValue().getAsString(), was, params).sum()));
        }
      }
      result = items.size() > 0 ? items.get(0) : JsonNull.INSTANCE;
    } else if (route.has("remove")) {
      select(collection(route.get("remove").getAsString()), route, params, true);
      result = common(new JsonObject());
    } else {
      throw new ApiError(new JsonParser().parse("{\"status\":500,\"error\":{\"code\":\"500\",\"description\":\"a rule without an answer\"}}").getAsJsonObject());
    }
    if (route.has("key_by") && result.isJsonArray()) {
      JsonObject byKey = new JsonObject();
      for (JsonElement item : result.getAsJsonArray()) {
        byKey.add(item.getAsJsonObject().get(route.get("key_by").getAsString()).getAsString(),
            route.has("key_value") ? item.getAsJsonObject().get(route.get("key_value").getAsString()) : item);
      }
      result = byKey;
    }
    if (route.has("group_by") && result.isJsonArray()) {
      JsonObject groups = new JsonObject();
      for (JsonElement item : result.getAsJsonArray()) {
        String key = item.getAsJsonObject().get(route.get("group_by").getAsString()).getAsString();
        if (route.has("group_chars") && key.length() > route.get("group_chars").getAsInt()) {
          key = key.substring(0, route.get("group_chars").getAsInt());
        }
        if (!groups.has(key)) {
          groups.add(key, new JsonArray());
        }
        groups.getAsJsonArray(key).add(item);
      }
      result = groups;
    }
    if (route.has("map") && result.isJsonArray()) {
      JsonArray mapped = new JsonArray();
      for (JsonElement item : result.getAsJsonArray()) {
        mapped.add(fill(route.get("map"), item, params));
      }
      result = mapped;
    }
    if (route.has("pluck")) {
      String field = route.get("pluck").getAsString();
      if (result.isJsonArray()) {
        JsonArray plucked = new JsonArray();
        for (JsonElement item : result.getAsJsonArray()) {
          plucked.add(item.getAsJsonObject().get(field));
        }
        result = plucked;
      } else if (result.isJsonObject()) {
        for (Map.Entry<String, JsonElement> entry : result.getAsJsonObject().entrySet()) {
          JsonArray plucked = new JsonArray();
          for (JsonElement item : entry.getValue().isJsonArray() ? entry.getValue().getAsJsonArray() : new JsonArray()) {
            plucked.add(item.getAsJsonObject().get(field));
          }
          entry.setValue(entry.getValue().isJsonArray() ? plucked : entry.getValue().getAsJsonObject().get(field));
        }
      }
    }
    if (route.has("then")) {
      JsonElement then = answer(route.getAsJsonObject("then"), params);
      result = route.has("then_answers") ? then : result;
    }
    return route.has("wrap") ? fill(route.get("wrap"), result, params) : result;
  }

  /**
   * The items whose "where" fields equal the request's params (a param not sent matches all) and
   * whose "like" fields hold its text; with remove, they are taken out of the collection.
   */
  private JsonArray select(JsonArray items, JsonObject route, Map<String, String> params, boolean remove) {
    JsonArray ret = new JsonArray();
    Iterator<JsonElement> it = items.iterator();
    while (it.hasNext()) {
      JsonObject item = it.next().getAsJsonObject();
      boolean match = true;
      if (route.has("where")) {
        for (Map.Entry<String, JsonElement> cond : route.getAsJsonObject("where").entrySet()) {
          boolean not = cond.getValue().getAsString().startsWith("!");
          String name = cond.getValue().getAsString().substring(not ? 1 : 0);
          String value = name.startsWith("$me.") ? fill(new JsonPrimitive(name), null, params).getAsString() : null;
          for (String one : name.startsWith("$me.") ? new String[0] : name.split("\\|")) {
            value = value == null ? params.get(one) : value;
          }
          JsonElement means = route.has("means") && value != null && route.getAsJsonObject("means").has(cond.getValue().getAsString())
              ? route.getAsJsonObject("means").getAsJsonObject(cond.getValue().getAsString()).get(value) : null;
          if (means != null) {
            value = means.isJsonNull() ? null : fill(means, null, params).getAsString();
          }
          JsonElement field = item.get(cond.getKey());
          boolean in = field != null && field.isJsonPrimitive() && value != null && Arrays.asList(value.split(",")).contains(field.getAsString());
          if (value != null && in == not) {
            match = false;
          }
        }
      }
      if (route.has("like")) {
        for (Map.Entry<String, JsonElement> cond : route.getAsJsonObject("like").entrySet()) {
          String value = cond.getValue().getAsString().startsWith("$me.")
              ? fill(cond.getValue(), null, params).getAsString() : params.get(cond.getValue().getAsString());
          boolean found = value == null;
          for (String name : cond.getKey().split(",")) {
            JsonElement field = item.get(name);
            found = found || field != null && field.isJsonPrimitive()
                && field.getAsString().toLowerCase().contains(value.toLowerCase());
          }
          match &= found;
        }
      }
      for (Map.Entry<String, JsonElement> cond : route.has("below") ? route.getAsJsonObject("below").entrySet() : new JsonObject().entrySet()) {
        String name = cond.getValue().getAsString();
        String value = name.matches(".*[-+*/%()].*") ? String.valueOf(new Calc(name, item, params).sum()) : params.get(name);
        match &= value == null || item.has(cond.getKey()) && item.get(cond.getKey()).getAsDouble() < Double.parseDouble(value);
      }
      for (Map.Entry<String, JsonElement> cond : route.has("above") ? route.getAsJsonObject("above").entrySet() : new JsonObject().entrySet()) {
        String value = params.get(cond.getValue().getAsString());
        match &= value == null || item.has(cond.getKey()) && item.get(cond.getKey()).getAsDouble() > Double.parseDouble(value);
      }
      if (route.has("in")) {
        for (Map.Entry<String, JsonElement> cond : route.getAsJsonObject("in").entrySet()) {
          JsonObject spec = cond.getValue().getAsJsonObject();
          String need = spec.has("needs") ? params.getOrDefault(spec.get("needs").getAsString(), "") : null;
          JsonElement means = need != null && spec.has("means") ? spec.getAsJsonObject("means").getAsJsonObject(spec.get("needs").getAsString()).get(need) : null;
          match &= need != null && (need.isEmpty() || means != null && means.isJsonNull())
              || item.has(cond.getKey()) && taken(spec, params).contains(item.get(cond.getKey()).getAsString());
        }
      }
      if (match) {
        ret.add(item);
        if (remove) {
          it.remove();
        }
      }
    }
    return ret;
  }

  /**
   * With "sort": {"by": param, "order": param}, the items in the order of the field that the "by"
   * param names (numbers by value), descending when the "order" param is "desc".
   */
  private static JsonArray sort(JsonObject route, Map<String, String> params, JsonArray items) {
    JsonObject spec = route.has("sort") ? route.getAsJsonObject("sort") : new JsonObject();
    String sent = spec.has("field") ? spec.get("field").getAsString() : spec.has("by") ? params.get(spec.get("by").getAsString()) : null;
    if (sent == null || sent.isEmpty()) {
      return items;
    }
    String named = spec.has("as") && spec.getAsJsonObject("as").has(sent) ? spec.getAsJsonObject("as").get(sent).getAsString() : sent;
    java.util.List<JsonElement> sorted = new java.util.ArrayList<>();
    items.forEach(sorted::add);
    // The sort is stable: the last of several comma-separated keys sorts first, the first decides.
    String[] keys = named.split(",");
    for (int k = keys.length - 1; k >= 0; k--) {
      String by = keys[k].replaceFirst("^-", "");
      boolean desc = keys[k].startsWith("-") || spec.has("order") && "desc".equals(params.get(spec.get("order").getAsString()));
      sorted.sort((a, b) -> {
        JsonElement x = by.matches("[^-+*/%()]+") ? a.getAsJsonObject().get(by) : new JsonPrimitive(new Calc(by, a.getAsJsonObject(), params).sum());
        JsonElement y = by.matches("[^-+*/%()]+") ? b.getAsJsonObject().get(by) : new JsonPrimitive(new Calc(by, b.getAsJsonObject(), params).sum());
        int c = x == null || y == null ? (x == null ? (y == null ? 0 : -1) : 1)
            : x.getAsJsonPrimitive().isNumber() && y.getAsJsonPrimitive().isNumber()
            ? Double.compare(x.getAsDouble(), y.getAsDouble()) : x.getAsString().compareTo(y.getAsString());
        return desc ? -c : c;
      });
    }
    JsonArray ret = new JsonArray();
    sorted.forEach(ret::add);
    return ret;
  }

  /**
   * The page of a list that the paging params ask for (see the top comment); ids and sizes of 0 or
   * less count as not sent.
   */
  private static JsonArray page(JsonObject route, Map<String, String> params, JsonArray items) {
    long maxId = number(params.get("max_id"));
    long sinceId = number(params.get("since_id"));
    String sized = params.getOrDefault("count", params.getOrDefault("size", route.has("page_size") ? route.get("page_size").getAsString() : null));
    // a negative count (the app's "so many before") asks as many as a positive one
    long size = number(sized == null ? null : sized.replaceFirst("^-", ""));
    long skip = params.containsKey("offset") ? number(params.get("offset"))
        : number(params.get("page")) > 1 && size <= 0 ? Long.MAX_VALUE
        : (Math.max(number(params.get("page")), 1) - 1) * size;
    JsonArray ret = new JsonArray();
    for (JsonElement item : items) {
      long id = number(item.getAsJsonObject().has("id") ? item.getAsJsonObject().get("id").getAsString() : null);
      if ((maxId <= 0 || id < maxId) && (sinceId <= 0 || id > sinceId) && skip-- <= 0 && (size <= 0 || ret.size() < size)) {
        ret.add(item);
      }
    }
    return ret;
  }

  /** The value of a "calc" expression (see the top comment). */
  private static final class Calc {
    private final String text;
    private final JsonObject item;
    private final Map<String, String> params;
    private int at;

    Calc(String text, JsonObject item, Map<String, String> params) {
      this.text = text.replace(" ", "");
      this.item = item;
      this.params = params;
    }

    double sum() {
      double value = product();
      while (at < text.length() && (text.charAt(at) == '+' || text.charAt(at) == '-')) {
        value = text.charAt(at++) == '+' ? value + product() : value - product();
      }
      return value;
    }

    private double product() {
      double value = atom();
      while (at < text.length() && (text.charAt(at) == '*' || text.charAt(at) == '/' || text.charAt(at) == '%')) {
        char op = text.charAt(at++);
        value = op == '*' ? value * atom() : op == '/' ? value / atom() : value % atom();
      }
      return value;
    }

    private double atom() {
      if (text.charAt(at) == '(') {
        at++;
        double value = sum();
        at++;
        return value;
      }
      int start = at;
      while (at < text.length() && "+-*/%()".indexOf(text.charAt(at)) < 0) {
        at++;
      }
      String name = text.substring(start, at);
      return params.getOrDefault(name, "").matches("-?[\\d.]+") ? Double.parseDouble(params.get(name))
          : item.has(name) && item.get(name).isJsonPrimitive() ? item.get(name).getAsDouble() : name.matches("[\\d.]+") ? Double.parseDouble(name) : 0;
    }
  }

  /**
   * Sets each "calc" field of copies of a list's or item's items (see the top comment).
   */
  private static JsonArray calc(JsonObject route, Map<String, String> params, JsonArray items) {
    if (!route.has("calc")) {
      return items;
    }
    JsonArray ret = new JsonArray();
    for (JsonElement element : items) {
      JsonObject item = element.getAsJsonObject().deepCopy();
      for (Map.Entry<String, JsonElement> calc : route.getAsJsonObject("calc").entrySet()) {
        item.add(calc.getKey(), sameForm(item.get(calc.getKey()), new Calc(calc.getValue().getAsString(), item, params).sum()));
      }
      ret.add(item);
    }
    return ret;
  }

  /**
   * Sets each "avg" field of copies of the items to the means of the numbers of the item's list that it names.
   */
  private static JsonArray avg(JsonObject route, JsonArray items) {
    if (!route.has("avg")) {
      return items;
    }
    JsonArray ret = new JsonArray();
    for (JsonElement element : items) {
      JsonObject item = element.getAsJsonObject().deepCopy();
      for (Map.Entry<String, JsonElement> avg : route.getAsJsonObject("avg").entrySet()) {
        JsonArray list = item.get(avg.getValue().getAsString()) instanceof JsonArray ? item.getAsJsonArray(avg.getValue().getAsString()) : new JsonArray();
        JsonObject means = new JsonObject();
        for (JsonElement member : list) {
          for (Map.Entry<String, JsonElement> field : member.getAsJsonObject().entrySet()) {
            if (field.getValue().isJsonPrimitive() && field.getValue().getAsJsonPrimitive().isNumber()) {
              means.addProperty(field.getKey(), (means.has(field.getKey()) ? means.get(field.getKey()).getAsDouble() : 0) + field.getValue().getAsDouble() / list.size());
            }
          }
        }
        item.add(avg.getKey(), means);
      }
      ret.add(item);
    }
    return ret;
  }

  /**
   * Puts, in copies of the items, the objects of each "first" list whose field is the param's value before the others.
   */
  private static JsonArray first(JsonObject route, Map<String, String> params, JsonArray items) {
    if (!route.has("first")) {
      return items;
    }
    JsonArray ret = new JsonArray();
    for (JsonElement element : items) {
      JsonObject item = element.getAsJsonObject().deepCopy();
      for (Map.Entry<String, JsonElement> first : route.getAsJsonObject("first").entrySet()) {
        String[] at = first.getKey().split("\\.");
        JsonArray list = item.get(at[0]) instanceof JsonArray ? item.getAsJsonArray(at[0]) : new JsonArray();
        JsonArray ordered = new JsonArray();
        for (boolean matching : new boolean[] {true, false}) {
          for (JsonElement member : list) {
            JsonElement field = member.getAsJsonObject().get(at[1]);
            if (matching == (field != null && field.getAsString().equals(params.get(first.getValue().getAsString())))) {
              ordered.add(member);
            }
          }
        }
        item.add(at[0], ordered);
      }
      ret.add(item);
    }
    return ret;
  }

  /**
   * A number as the field held its old value: a text such as "48000.00" stays a text with as many
   * decimals, anything else becomes a number.
   */
  private static JsonElement sameForm(JsonElement old, double value) {
    if (old != null && old.isJsonPrimitive() && old.getAsJsonPrimitive().isString() && old.getAsString().matches("-?\\d+(\\.\\d+)?")) {
      int decimals = old.getAsString().contains(".") ? old.getAsString().length() - old.getAsString().indexOf('.') - 1 : 0;
      return new JsonPrimitive(String.format(java.util.Locale.ROOT, "%." + decimals + "f", value));
    }
    return new JsonPrimitive(value);
  }

  private static long number(String value) {
    return value != null && value.matches("\\d+") ? Long.parseLong(value) : 0;
  }

  /**
   * Sets each "absent" param to whether no matching item of its collection holds its value (see the top comment).
   */
  private void absent(JsonObject route, Map<String, String> params) {
    for (Map.Entry<String, JsonElement> absent : route.has("absent") ? route.getAsJsonObject("absent").entrySet() : new JsonObject().entrySet()) {
      JsonObject spec = absent.getValue().getAsJsonObject();
      params.put(absent.getKey(), String.valueOf(!taken(spec, params).contains(spec.get("value").getAsString())));
    }
  }

  /**
   * The "take" field of the items of a collection that match the spec's "where".
   */
  private java.util.Set<String> taken(JsonObject spec, Map<String, String> params) {
    java.util.Set<String> ret = new java.util.HashSet<>();
    if (spec.has("with")) {
      ret.add(fill(spec.get("with"), null, params).getAsString());
    }
    for (JsonElement item : select(collection(spec.get("collection").getAsString()), spec, params, false)) {
      java.util.List<String> value = new java.util.ArrayList<>();
      for (String take : spec.get("take").getAsString().split(",")) {
        JsonElement field = item.getAsJsonObject().get(take);
        if (field != null && field.isJsonPrimitive()) {
          value.add(field.getAsString());
        }
      }
      if (value.size() == spec.get("take").getAsString().split(",").length) {
        ret.add(String.join(",", value));
      }
    }
    return ret;
  }

  /**
   * Sets each "flag" field of copies of the items (see the top comment).
   */
  private JsonArray flag(JsonObject route, Map<String, String> params, JsonArray items) {
    if (!route.has("flag")) {
      return items;
    }
    JsonArray ret = new JsonArray();
    for (JsonElement element : items) {
      JsonObject item = element.getAsJsonObject().deepCopy();
      for (Map.Entry<String, JsonElement> flag : route.getAsJsonObject("flag").entrySet()) {
        String[] key = flag.getKey().split("\\.");
        JsonArray targets = new JsonArray();
        if (key.length == 1) {
          targets.add(item);
        } else if (item.get(key[0]) instanceof JsonArray) {
          targets = item.getAsJsonArray(key[0]);
        }
        for (JsonElement target : targets) {
          JsonElement on = target.getAsJsonObject().get(flag.getValue().getAsJsonObject().get("on").getAsString());
          target.getAsJsonObject().addProperty(key[key.length - 1], on != null && taken(flag.getValue().getAsJsonObject(), params).contains(on.getAsString()));
        }
      }
      ret.add(item);
    }
    return ret;
  }

  /**
   * Copies into each item the fields of the item of another collection whose "to" field equals
   * its "on" field; with "as", puts that item under that field instead, and with "as_list", the
   * list of such items (those of them its "where" keeps).
   */
  private JsonArray join(JsonObject route, Map<String, String> params, JsonArray items) {
    if (route.has("join") && route.get("join").isJsonArray()) {
      for (JsonElement join : route.getAsJsonArray("join")) {
        JsonObject one = new JsonObject();
        one.add("join", join);
        items = join(one, params, items);
      }
      return items;
    }
    if (!route.has("join")) {
      return items;
    }
    JsonObject join = route.getAsJsonObject("join");
    String[] on = join.has("on") ? join.get("on").getAsString().split(",") : new String[0];
    String[] to = join.has("to") ? join.get("to").getAsString().split(",") : on;
    JsonArray ret = new JsonArray();
    for (JsonElement element : items) {
      JsonObject item = element.getAsJsonObject().deepCopy();
      String[] list = on.length == 1 ? on[0].split("\\.", 2) : new String[0];
      if (list.length == 2) {
        JsonObject inner = new JsonObject();
        inner.add("join", join.deepCopy());
        inner.getAsJsonObject("join").addProperty("on", list[1]);
        item.add(list[0], join(inner, params, item.get(list[0]) instanceof JsonArray ? item.getAsJsonArray(list[0]) : new JsonArray()));
        ret.add(item);
        continue;
      }
      JsonArray matched = new JsonArray();
      Map<String, String> named = new HashMap<>(params);
      for (Map.Entry<String, JsonElement> field : item.entrySet()) {
        named.put("$item." + field.getKey(), field.getValue().isJsonPrimitive() ? field.getValue().getAsString() : null);
      }
      for (JsonElement other : select(collection(join.get("collection").getAsString()), join, named, false)) {
        boolean same = true;
        for (int k = 0; k < on.length; k++) {
          JsonElement key = other.getAsJsonObject().get(to[k]);
          same &= item.has(on[k]) && key != null && key.getAsString().equals(item.get(on[k]).getAsString());
        }
        if (same) {
          matched.add(other);
          if (join.has("as")) {
            item.add(join.get("as").getAsString(), other);
            continue;
          }
          for (Map.Entry<String, JsonElement> field : join.has("as_list") || join.has("count_as") ? new JsonObject().entrySet() : join.has("fields")
              ? join.getAsJsonObject("fields").entrySet() : other.getAsJsonObject().entrySet()) {
            item.add(field.getKey(), join.has("fields") ? other.getAsJsonObject().get(field.getValue().getAsString()) : field.getValue());
          }
        }
      }
      if (join.has("as_list")) {
        item.add(join.get("as_list").getAsString(), join(join, params, join.has("page_size") ? page(join, params, matched) : matched));
      }
      if (join.has("count_as")) {
        item.addProperty(join.get("count_as").getAsString(), matched.size());
      }
      ret.add(item);
    }
    return ret;
  }


  private JsonElement fill(JsonElement template, JsonElement result, Map<String, String> params) {
    if (template.isJsonObject()) {
      JsonObject ret = new JsonObject();
      for (Map.Entry<String, JsonElement> entry : template.getAsJsonObject().entrySet()) {
        ret.add(entry.getKey(), fill(entry.getValue(), result, params));
      }
      return ret;
    }
    if (template.isJsonArray()) {
      JsonArray ret = new JsonArray();
      for (JsonElement element : template.getAsJsonArray()) {
        ret.add(fill(element, result, params));
      }
      return ret;
    }
    if (!template.isJsonPrimitive() || !template.getAsJsonPrimitive().isString()) {
      return template;
    }
    String s = template.getAsString();
    if (s.equals("$")) {
      return result;
    } else if (s.startsWith("$.")) {
      s = s.contains("{param.") ? fill(new JsonPrimitive(s.substring(2)), null, params).getAsString() : s.substring(2);
      JsonElement field = result != null && result.isJsonObject() && result.getAsJsonObject().has(s)
          ? result.getAsJsonObject().get(s) : JsonNull.INSTANCE;
      return field.isJsonPrimitive() && field.getAsString().contains("{param.") ? fill(field, null, params) : field;
    } else if (s.equals("$keys")) {
      JsonArray keys = new JsonArray();
      for (String key : result.getAsJsonObject().keySet()) {
        keys.add(key);
      }
      return keys;
    } else if (s.equals("$total")) {
      return new JsonPrimitive(total);
    } else if (s.equals("$next_max_id")) {
      return new JsonPrimitive(nextMaxId);
    } else if (s.equals("$count")) {
      return new JsonPrimitive(result != null && result.isJsonArray() ? result.getAsJsonArray().size() : 1);
    } else if (s.startsWith("$count.")) {
      JsonElement list = result != null && result.isJsonObject() ? result.getAsJsonObject().get(s.substring(7)) : null;
      return new JsonPrimitive(list != null && list.isJsonArray() ? list.getAsJsonArray().size() : 0);
    } else if (s.startsWith("$[") || s.startsWith("$sum")) {
      java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\$(sum)?(?:\\[(\\w+)=(\\w+)])?\\.?(.*)").matcher(s);
      m.matches();
      JsonArray items = new JsonArray();
      for (JsonElement item : result.getAsJsonArray()) {
        JsonElement field = m.group(2) == null ? null : item.getAsJsonObject().get(m.group(2));
        if (m.group(2) == null || field != null && field.getAsString().equals(m.group(3))) {
          items.add(item);
        }
      }
      if (m.group(1) == null) {
        return items;
      }
      String[] ratio = m.group(4).split("/");
      double of = ratio.length > 1 ? sum(items, ratio[1]) : 1;
      return new JsonPrimitive(of == 0 ? 0 : Math.round(sum(items, ratio[0]) / of * 1e6) / 1e6);
    } else if (s.equals("$now")) {
      return new JsonPrimitive(System.currentTimeMillis());
    } else if (s.equals("$date")) {
      return new JsonPrimitive(java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC)));
    } else if (s.equals("$month")) {
      return new JsonPrimitive(java.time.format.DateTimeFormatter.ofPattern("yyyyMM").format(java.time.LocalDate.now()));
    } else if (s.equals("$me") || s.startsWith("$me.")) {
      for (JsonElement user : collection("users")) {
        if (user.getAsJsonObject().get("id").equals(db.get("me"))) {
          return s.equals("$me") ? user : user.getAsJsonObject().get(s.substring(4));
        }
      }
      return JsonNull.INSTANCE;
    } else if (s.startsWith("$param.")) {
      String value = params.get(s.substring(7));
      return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value);
    } else if (s.startsWith("$header.")) {
      String value = params.get(s.toLowerCase());
      return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value);
    } else if (s.startsWith("$json.")) {
      String value = params.get(s.substring(6));
      return value == null ? JsonNull.INSTANCE : new JsonParser().parse(value);
    } else if (s.contains("{param.") || s.contains("{.")) {
      java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{(param)?\\.([a-z_]+)}").matcher(s);
      StringBuffer ret = new StringBuffer();
      while (m.find()) {
        JsonElement field = m.group(1) == null && result != null && result.isJsonObject() ? result.getAsJsonObject().get(m.group(2)) : null;
        m.appendReplacement(ret, java.util.regex.Matcher.quoteReplacement(m.group(1) != null
            ? params.getOrDefault(m.group(2), "") : field != null ? field.getAsString() : ""));
      }
      return new JsonPrimitive(m.appendTail(ret).toString());
    }
    return template;
  }

  /**
   * The sum over the items of a text like "a*b-c*d": products of their fields (0 where missing; a number stands for itself), added or subtracted.
   */
  private static double sum(JsonArray items, String expression) {
    double ret = 0;
    for (JsonElement item : items) {
      for (String term : expression.split("(?=[+-])")) {
        double product = term.startsWith("-") ? -1 : 1;
        for (String name : term.replaceAll("^[+-]", "").split("\\*")) {
          JsonElement field = item.getAsJsonObject().get(name);
          product *= name.matches("[\\d.]+") ? Double.parseDouble(name) : field == null || !field.isJsonPrimitive() ? 0 : field.getAsDouble();
        }
        ret += product;
      }
    }
    return ret;
  }

  /**
   * Each snake_case key ("screen_name") is also sent in camelCase ("screenName"), as the app's
   * models name some fields one way and some the other.
   */
  private static JsonElement withCamelCase(JsonElement element) {
    if (element.isJsonArray()) {
      JsonArray ret = new JsonArray();
      for (JsonElement item : element.getAsJsonArray()) {
        ret.add(withCamelCase(item));
      }
      return ret;
    }
    if (!element.isJsonObject()) {
      return element;
    }
    JsonObject ret = new JsonObject();
    for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
      JsonElement value = withCamelCase(entry.getValue());
      ret.add(entry.getKey(), value);
      StringBuilder camel = new StringBuilder();
      for (String part : entry.getKey().split("_")) {
        camel.append(camel.length() == 0 || part.isEmpty() ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
      }
      if (!element.getAsJsonObject().has(camel.toString())) {
        ret.add(camel.toString(), value);
      }
    }
    return ret;
  }

  /**
   * An "error" rule reached, also as another rule's "else".
   */
  private static class ApiError extends RuntimeException {
    final JsonObject route;

    ApiError(JsonObject route) {
      this.route = route;
    }
  }

  private JsonArray collection(String name) {
    if (!db.has(name)) {
      db.add(name, new JsonArray());
    }
    return db.getAsJsonArray(name);
  }

  /**
   * The common response shape: success flags, no error and the data.
   */
  private static JsonObject common(JsonElement data) {
    JsonObject ret = new JsonObject();
    ret.addProperty("success", true);
    ret.addProperty("error_code", 0);
    ret.addProperty("error_description", "");
    ret.addProperty("result_code", 0);
    ret.add("data", data);
    return ret;
  }

  /**
   * Keeps the first file part of a multipart body (see the top comment).
   */
  private void keepFile(HttpExchange exchange, byte[] body, Map<String, String> params) {
    String text = new String(body, StandardCharsets.ISO_8859_1);
    int name = text.indexOf("filename=\"");
    int start = text.indexOf("\r\n\r\n", name);
    if (name < 0 || start < 0) {
      return;
    }
    String boundary = "\r\n--" + exchange.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=\"?([^\";]+).*", "$1");
    int end = text.indexOf(boundary, start + 4);
    String filename = (nextId++) + "_" + text.substring(name + 10, text.indexOf('"', name + 10)).replaceAll("[^A-Za-z0-9._-]", "");
    synchronized (db) {
      files.put(filename, Arrays.copyOfRange(body, start + 4, end < 0 ? body.length : end));
    }
    params.put("filename", filename);
    params.put("files_url", "http://" + exchange.getLocalAddress().getAddress().getHostAddress() + ":" + port() + "/files");
  }

  private static void readParams(String query, Map<String, String> params) throws IOException {
    if (query == null || query.isEmpty()) {
      return;
    }
    for (String pair : query.split("&")) {
      int eq = pair.indexOf('=');
      String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
      params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int n;
    while ((n = in.read(buffer)) > 0) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }
}
