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
    ZoneId zone = "US".equals(item.has("exchange") ? item.get("exchange").getAsString() : "") ? ZoneId.of("America/New_York") : ZONE;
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

  /** Candles of the given length made from intraday points (timestamp, current, volume, amount). */
  private static List<double[]> fromPoints(JsonObject points, long length) {
    List<double[]> ret = new ArrayList<>();
    double prevClose = points.get("last_close").getAsDouble();
    long first = -1;
    long bucket = -1;
    for (JsonElement element : points.getAsJsonArray("items")) {
      JsonObject point = element.getAsJsonObject();
      long time = point.get("timestamp").getAsLong();
      double current = point.get("current").getAsDouble();
      first = first < 0 ? time : first;
      double[] last = ret.isEmpty() ? null : ret.get(ret.size() - 1);
      if ((time - first) / length != bucket) {
        prevClose = last == null ? prevClose : last[5];
        bucket = (time - first) / length;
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
