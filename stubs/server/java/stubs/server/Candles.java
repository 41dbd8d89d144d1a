// Stands in for the API host's K-line service: part of stubs.server.ApiStandInServer's "candles" rule.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Makes the K-line that a request asks for from a stock's day candles (columns timestamp,
 * volume, open, high, low, close, chg, percent, turnoverrate, amount) and its intraday points.
 */
final class Candles {
  private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
  /** Each market's sessions, minutes of the day in its zone: 9:30-11:30 and 13:00-15:00, 9:30-12:00 and 13:00-16:00, 9:30-16:00. */
  private static final int[][] CN = {{570, 690}, {780, 900}};
  private static final int[][] HK = {{570, 720}, {780, 960}};
  private static final int[][] US = {{570, 960}};

  private Candles() {
  }

  static JsonElement answer(JsonObject item, JsonObject rule, Map<String, String> params) {
    String period = params.getOrDefault("period", "day");
    // A stock without day candles or intraday points (a fund, say) has none to answer.
    JsonObject none = new JsonObject();
    none.add("symbol", item.get("symbol"));
    none.add("last_close", item.get("last_close"));
    none.add("items", new JsonArray());
    none.add("item", new JsonArray());
    none.add("column", new JsonArray());
    for (String column : "timestamp,volume,open,high,low,close,chg,percent,turnoverrate,amount".split(",")) {
      none.getAsJsonArray("column").add(column);
    }
    String minutes = rule.get("minutes").getAsString();
    // A session that the rule names (pre- or post-market) has points of its own, under its field.
    for (Map.Entry<String, JsonElement> session : rule.has("session") ? rule.getAsJsonObject("session").entrySet() : new JsonObject().entrySet()) {
      JsonElement field = session.getValue().getAsJsonObject().get(params.getOrDefault(session.getKey(), ""));
      minutes = field != null ? field.getAsString() : minutes;
    }
    JsonObject points = item.has(minutes) ? item.getAsJsonObject(minutes) : none;
    String exchange = item.has("exchange") ? item.get("exchange").getAsString() : "";
    ZoneId zone = "US".equals(exchange) ? ZoneId.of("America/New_York") : ZONE;
    int[][] sessions = "US".equals(exchange) ? US : "HK".equals(exchange) ? HK : CN;
    if (rule.has("level")) {
      // a day's line of one level (the capital flow's net inflow so far): the item, its points a minute apart
      JsonObject ret = item.deepCopy();
      ret.add(minutes, levels(points, rule.get("level").getAsString(), zone, sessions));
      return ret;
    }
    if (minutes.equals(rule.get("minutes").getAsString())) {
      points = everyMinute(points, zone, sessions);
    }
    if (period.endsWith("d")) {
      return lastDays(points, Integer.parseInt(period.substring(0, period.length() - 1)), zone);
    }
    JsonObject kline = item.has(rule.get("day").getAsString()) ? item.getAsJsonObject(rule.get("day").getAsString()) : none;
    List<double[]> candles = period.endsWith("m")
        ? fromPoints(points, Long.parseLong(period.substring(0, period.length() - 1)) * 60000)
        : merge(kline.getAsJsonArray("item"), period, zone);
    JsonObject ret = new JsonObject();
    ret.add("symbol", kline.get("symbol"));
    ret.add("column", kline.get("column"));
    ret.add("item", pick(candles, params));
    return ret;
  }

  /** A point a minute of the market's sessions (minutes of the day in its zone), from the first seed point to the last, interpolated between them. */
  private static JsonObject everyMinute(JsonObject points, ZoneId zone, int[][] sessions) {
    JsonArray seed = points.getAsJsonArray("items");
    if (seed == null || seed.size() < 2) {
      return points;
    }
    double lastClose = points.has("last_close") ? points.get("last_close").getAsDouble() : 0;
    JsonArray items = new JsonArray();
    int k = 0;
    for (long t = time(seed.get(0)); t <= time(seed.get(seed.size() - 1)); t += 60000) {
      if (!inSession(t, zone, sessions)) {
        continue;
      }
      while (time(seed.get(k)) < t) {
        k++;
      }
      JsonObject b = seed.get(k).getAsJsonObject();
      JsonObject a = seed.get(Math.max(k - 1, 0)).getAsJsonObject();
      // by the session's minutes, so the line runs on across the midday break
      double f = k == 0 ? 1 : sessionMinutes(time(a), t, zone, sessions) / (double) sessionMinutes(time(a), time(b), zone, sessions);
      // a seed point's volume and amount are spread over the session minutes since the point before it
      int span = 0;
      for (long m = time(a) + 60000; k > 0 && m <= time(b); m += 60000) {
        span += inSession(m, zone, sessions) ? 1 : 0;
      }
      JsonObject point = b.deepCopy();
      double current = Math.round((a.get("current").getAsDouble() + f * (b.get("current").getAsDouble() - a.get("current").getAsDouble())) * 1000) / 1000.0;
      point.addProperty("timestamp", t);
      point.addProperty("current", current);
      point.addProperty("chg", Math.round((current - lastClose) * 1000) / 1000.0);
      point.addProperty("percent", lastClose == 0 ? 0 : Math.round((current - lastClose) / lastClose * 10000) / 100.0);
      point.addProperty("avg_price", Math.round((a.get("avg_price").getAsDouble() + f * (b.get("avg_price").getAsDouble() - a.get("avg_price").getAsDouble())) * 1000) / 1000.0);
      point.addProperty("volume", b.get("volume").getAsLong() / Math.max(span, 1));
      point.addProperty("amount", Math.round(b.get("amount").getAsDouble() / Math.max(span, 1) * 100) / 100.0);
      items.add(point);
    }
    JsonObject ret = points.deepCopy();
    ret.add("items", items);
    return ret;
  }

  /** A point a minute of the market's sessions, from the first seed point to the last, the fields (levels, comma-separated) interpolated between them (whole where both seed points are). */
  private static JsonObject levels(JsonObject points, String field, ZoneId zone, int[][] sessions) {
    JsonArray seed = points.getAsJsonArray("items");
    if (seed == null || seed.size() < 2) {
      return points;
    }
    JsonArray items = new JsonArray();
    int k = 0;
    for (long t = time(seed.get(0)); t <= time(seed.get(seed.size() - 1)); t += 60000) {
      if (!inSession(t, zone, sessions)) {
        continue;
      }
      while (time(seed.get(k)) < t) {
        k++;
      }
      JsonObject b = seed.get(k).getAsJsonObject();
      JsonObject a = seed.get(Math.max(k - 1, 0)).getAsJsonObject();
      // by the session's minutes, so the line runs on across the midday break
      double f = k == 0 ? 1 : sessionMinutes(time(a), t, zone, sessions) / (double) sessionMinutes(time(a), time(b), zone, sessions);
      JsonObject point = b.deepCopy();
      point.addProperty("timestamp", t);
      for (String name : field.split(",")) {
        double level = a.get(name).getAsDouble() + f * (b.get(name).getAsDouble() - a.get(name).getAsDouble());
        boolean whole = a.get(name).getAsDouble() % 1 == 0 && b.get(name).getAsDouble() % 1 == 0;
        point.addProperty(name, whole ? (Number) Math.round(level) : (Number) (Math.round(level * 100) / 100.0));
      }
      items.add(point);
    }
    JsonObject ret = points.deepCopy();
    ret.add("items", items);
    return ret;
  }

  private static long sessionMinutes(long from, long to, ZoneId zone, int[][] sessions) {
    long n = 0;
    for (long t = from; t < to; t += 60000) {
      n += inSession(t, zone, sessions) ? 1 : 0;
    }
    return Math.max(n, 1);
  }

  private static boolean inSession(long millis, ZoneId zone, int[][] sessions) {
    java.time.ZonedDateTime at = Instant.ofEpochMilli(millis).atZone(zone);
    int minute = at.getHour() * 60 + at.getMinute();
    for (int i = 0; i < sessions.length; i++) {
      if ((i == 0 ? minute >= sessions[i][0] : minute > sessions[i][0]) && minute <= sessions[i][1]) {
        return true;
      }
    }
    return false;
  }

  private static long time(JsonElement point) {
    return point.getAsJsonObject().get("timestamp").getAsLong();
  }

  /** The intraday points of the last n trading days that have points, days of the market's zone. */
  private static JsonObject lastDays(JsonObject points, int n, ZoneId zone) {
    List<LocalDate> days = new ArrayList<>();
    for (JsonElement point : points.getAsJsonArray("items")) {
      LocalDate day = date(point.getAsJsonObject().get("timestamp").getAsLong(), zone);
      if (!days.contains(day)) {
        days.add(day);
      }
    }
    JsonObject ret = points.deepCopy();
    JsonArray items = new JsonArray();
    for (JsonElement point : points.getAsJsonArray("items")) {
      if (days.indexOf(date(point.getAsJsonObject().get("timestamp").getAsLong(), zone)) >= days.size() - n) {
        items.add(point);
      }
    }
    ret.add("items", items);
    return ret;
  }

  /** Day candles merged by week, month, quarter or year, days of the market's zone; day candles as they are. */
  private static List<double[]> merge(JsonArray days, String period, ZoneId zone) {
    List<double[]> ret = new ArrayList<>();
    LocalDate key = null;
    for (JsonElement element : days) {
      JsonArray day = element.getAsJsonArray();
      double[] c = new double[day.size()];
      for (int i = 0; i < c.length; i++) {
        c[i] = day.get(i).getAsDouble();
      }
      LocalDate k = periodStart(date((long) c[0], zone), period);
      double[] last = ret.isEmpty() ? null : ret.get(ret.size() - 1);
      if (last != null && k.equals(key)) {
        double prevClose = last[5] - last[6];
        last[1] += c[1];
        last[3] = Math.max(last[3], c[3]);
        last[4] = Math.min(last[4], c[4]);
        last[5] = c[5];
        last[6] = c[5] - prevClose;
        last[7] = prevClose == 0 ? 0 : Math.round(last[6] / prevClose * 10000) / 100.0;
        last[8] += c[8];
        last[9] += c[9];
      } else {
        ret.add(c);
      }
      key = k;
    }
    return ret;
  }

  private static LocalDate periodStart(LocalDate day, String period) {
    switch (period) {
      case "week":
        return day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
      case "month":
        return day.withDayOfMonth(1);
      case "quarter":
        return LocalDate.of(day.getYear(), (day.getMonthValue() - 1) / 3 * 3 + 1, 1);
      case "year":
        return day.withDayOfYear(1);
      default:
        return day;
    }
  }

  /** Candles of the given length made from intraday points (timestamp, current, volume, amount), a point a minute of the sessions, the opening point with the first candle. */
  private static List<double[]> fromPoints(JsonObject points, long length) {
    List<double[]> ret = new ArrayList<>();
    double prevClose = points.get("last_close").getAsDouble();
    long n = -1;
    long bucket = -1;
    for (JsonElement element : points.getAsJsonArray("items")) {
      JsonObject point = element.getAsJsonObject();
      long time = point.get("timestamp").getAsLong();
      double current = point.get("current").getAsDouble();
      n++;
      double[] last = ret.isEmpty() ? null : ret.get(ret.size() - 1);
      if (Math.max(n - 1, 0) / (length / 60000) != bucket) {
        prevClose = last == null ? prevClose : last[5];
        bucket = Math.max(n - 1, 0) / (length / 60000);
        last = new double[]{time, 0, current, current, current, current, 0, 0, 0, 0};
        ret.add(last);
      }
      last[1] += point.get("volume").getAsDouble();
      last[3] = Math.max(last[3], current);
      last[4] = Math.min(last[4], current);
      last[5] = current;
      last[6] = Math.round((current - prevClose) * 1000) / 1000.0;
      last[7] = Math.round(last[6] / prevClose * 10000) / 100.0;
      last[9] += point.get("amount").getAsDouble();
    }
    return ret;
  }

  /** At most |count| candles before "begin" (count < 0) or from it on (count > 0). */
  private static JsonArray pick(List<double[]> candles, Map<String, String> params) {
    long begin = params.containsKey("begin") ? Long.parseLong(params.get("begin")) : Long.MAX_VALUE;
    int count = params.containsKey("count") ? Integer.parseInt(params.get("count")) : -candles.size();
    List<double[]> picked = new ArrayList<>();
    for (double[] c : candles) {
      if (count < 0 ? c[0] <= begin : c[0] >= begin) {
        picked.add(c);
      }
    }
    picked = count < 0 ? picked.subList(Math.max(0, picked.size() + count), picked.size())
        : picked.subList(0, Math.min(count, picked.size()));
    JsonArray ret = new JsonArray();
    for (double[] c : picked) {
      JsonArray row = new JsonArray();
      row.add((long) c[0]);
      row.add((long) c[1]);
      for (int i = 2; i < c.length; i++) {
        row.add(c[i]);
      }
      ret.add(row);
    }
    return ret;
  }

  private static LocalDate date(long millis, ZoneId zone) {
    return Instant.ofEpochMilli(millis).atZone(zone).toLocalDate();
  }
}
