/*
 * Decodes quote push commands on ThreadUtils.ioWorker. Pings feed StockQuoteHeartbeat, and
 * responses have their JSON "data" string split on '|' into positional fields. Depending on the
 * endpoint, the fields become a Quotec, StockTradePankou, broker lists or PrePostQuotec, which is
 * posted to the default EventBus, mostly as sticky events. A one-item trade detail is added when
 * field 15 reads "true". The parse helpers turn empty text into null (or 0 for ints), and parse
 * errors surface as exceptions that handleCommand catches and prints.
 */
package com.sollenex.android.common.querier;

import android.text.TextUtils;

import com.zalrino.messageplatform.io.Command;
import com.zalrino.messageplatform.io.Endpoint;
import com.zalrino.messageplatform.io.Response;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.common.querier.results.PrePostQuoteResult;
import com.sollenex.android.common.querier.results.QuoteResult;
import com.sollenex.android.common.querier.results.TradeDetailResult;
import com.sollenex.android.stock.chart.StockTradeBrokerManager;
import com.sollenex.android.stock.model.PrePostQuotec;
import com.sollenex.android.stock.model.Quotec;
import com.sollenex.android.stockchart.trade.TradeBrokerData;
import com.sollenex.android.stockchart.trade.TradeDetailData;
import com.sollenex.android.stockchart.trade.TradePankouData;
import com.sollenex.android.stockchart.model.StockTradeBroker;
import com.sollenex.android.stockchart.model.StockTradeDetail;
import com.sollenex.android.stockchart.model.StockTradePankou;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.functions.Action0;

public class StockQuotePushHandler {


    /**
     * Returns at once after scheduling; command types other than QUOTE_PING and RESPONSE are
     * ignored by the switch.
     */
    public static void handleCommand(final Command command) {

        PushLogger.debug("StockQuotePushHandler", "command:" + command.toString());
        ThreadUtils.ioWorker.schedule(new Action0() {

            @Override
            public void call() {

                switch (command.getType()) {
                    case QUOTE_PING: {
                        // The cast relies on the type tag matching the concrete Command subclass.
                        long timestamp = ((Command.QuotePing) command).getTimestamp();

                        StockQuoteHeartbeat.INSTANCE.receiveHeartbeat(timestamp);
                        break;
                    }
                    case RESPONSE:
                        // Any parse failure, such as a NumberFormatException from a malformed
                        // field or an index past the field count, is printed and dropped here, so
                        // one bad message does not escape the worker action.
                        try {
                            handleResponse((Response) command);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });


    }

    /**
     * Only a body whose JSON holds a string under "data" is processed; anything else is printed
     * and skipped. Endpoints other than the four checked post nothing.
     */
    private static void handleResponse(Response response) {
        String body;
        try {
            JSONObject jsonObject = new JSONObject(new String(response.getBody(), Charset.forName("UTF-8")));
            body = jsonObject.getString("data");
            PushLogger.debug("StockQuotePushHandler", "Endpoint:" + response.getEndpoint() + ",body:" + body);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The -1 limit keeps trailing empty entries so positions stay fixed: "A|1||" gives four
        // entries (A, 1, empty, empty), where the default split would give only two.
        String[] fields = body.split("\\|", -1);

        if (Endpoint.QUOTE.name().equals(response.getEndpoint())) {
            // Only the QUOTE path turns empty entries into null, so parseQuote's optional checks
            // see null rather than ""; other endpoints keep the empty strings.
            clearEmptyFields(fields);
            Quotec quote = parseQuote(fields);

            // QuoteResult is posted as a normal event while the trade detail below is sticky, so a
            // subscriber that registers later receives only the latter.
            EventBus.getDefault().post(new QuoteResult(quote));

            // Non-null only when field 15 reads "true" in any letter case; a null left by
            // clearEmptyFields counts as false.
            StockTradeDetail stockTradeDetaiil = buildTradeDetail(quote, fields);

            if (stockTradeDetaiil != null) {
                ArrayList<StockTradeDetail> data = new ArrayList<>();
                data.add(stockTradeDetaiil);
                TradeDetailData tradeDetailData = new TradeDetailData(data);
                tradeDetailData.source = stockTradeDetaiil.getSymbol();
                EventBus.getDefault().postSticky(tradeDetailData);
            }
        } else if (Endpoint.PANKOU.name().equals(response.getEndpoint())) {
            StockTradePankou stockTradePankou = parsePankou(fields);
            TradePankouData upTradeData = new TradePankouData(stockTradePankou);
            upTradeData.updateTime = stockTradePankou.getSymbol();
            Logger2.info("debugOrder", " PushHandler:" + stockTradePankou.getPrice());
            // A sticky post replaces the previous sticky event of the same class, so later
            // subscribers get the latest snapshot.
            EventBus.getDefault().postSticky(upTradeData);
        } else if (Endpoint.BROKER_QUEUE.name().equals(response.getEndpoint())) {
            List<StockTradeBroker> buyBrokerList = StockTradeBrokerManager.getInstance().createBuyBrokerItem(fields);
            List<StockTradeBroker> sellBrokerList = StockTradeBrokerManager.getInstance().createSellBrokerItem(fields);
            TradeBrokerData tradeBrokerData = new TradeBrokerData(buyBrokerList, sellBrokerList);
            // Field 0 doubles as the cursor, and a pushed broker queue always reports no further
            // pages.
            tradeBrokerData.nextCursor = fields[0];
            tradeBrokerData.hasMore = false;
            EventBus.getDefault().postSticky(tradeBrokerData);

        } else if (Endpoint.QUOTE_EXT.name().equals(response.getEndpoint())) {
            PrePostQuotec prePostQuotec = parsePrePostQuote(fields);

            // Posted even when parsePrePostQuote returned null, so subscribers receive a result
            // that may have no quote; symbol and fromPush come straight from the fields and the
            // call site.
            PrePostQuoteResult result = new PrePostQuoteResult(prePostQuotec);
            result.symbol = fields[0];
            result.fromPush = true;
            EventBus.getDefault().postSticky(result);

            // This overload checks the quote for null, so no detail is built when field 18
            // rejected the quote.
            StockTradeDetail stockTradeDetaiil = buildTradeDetail(prePostQuotec, fields);

            if (stockTradeDetaiil != null) {
                ArrayList<StockTradeDetail> data = new ArrayList<>();
                data.add(stockTradeDetaiil);

                TradeDetailResult tradeDetailResult = new TradeDetailResult(data);
                tradeDetailResult.symbol = stockTradeDetaiil.getSymbol();

                EventBus.getDefault().postSticky(tradeDetailResult);
            }
        }
    }

    /**
     * Returns null unless field 18 parses to 1 or 3; an empty field parses as 0 and is rejected.
     * These fields were not cleared, so each optional value is assigned only when non-empty,
     * leaving the model default otherwise. At least 19 entries are needed.
     */
    private static PrePostQuotec parsePrePostQuote(String[] fields) {
        if (fields == null) return null;
        int extStatus = parseInt(fields[18]);
        if (extStatus == 1 || extStatus == 3) {
            PrePostQuotec prePostQuotec = new PrePostQuotec();
            prePostQuotec.symbol = fields[0];
            if (fields[1] != null && !TextUtils.isEmpty(fields[1])) {
                prePostQuotec.timestamp = parseLong(fields[1]);
            }
            if (fields[2] != null && !TextUtils.isEmpty(fields[2])) {
                prePostQuotec.current = parseDouble(fields[2]);
            }
            if (fields[3] != null && !TextUtils.isEmpty(fields[3])) {
                prePostQuotec.percent = parseFloat(fields[3]);
            }
            if (fields[4] != null && !TextUtils.isEmpty(fields[4])) {
                prePostQuotec.change = parseDouble(fields[4]);
            }
            if (fields[5] != null && !TextUtils.isEmpty(fields[5])) {
                prePostQuotec.high = parseDouble(fields[5]);
            }
            if (fields[6] != null && !TextUtils.isEmpty(fields[6])) {
                prePostQuotec.low = parseDouble(fields[6]);
            }
            if (fields[7] != null && !TextUtils.isEmpty(fields[7])) {
                prePostQuotec.volume = parseDouble(fields[7]);
            }
            if (fields[8] != null && !TextUtils.isEmpty(fields[8])) {
                prePostQuotec.amount = parseDouble(fields[8]);
            }
            if (fields[9] != null && !TextUtils.isEmpty(fields[9])) {
                prePostQuotec.marketCapital = parseDouble(fields[9]);
            }
            if (fields[10] != null && !TextUtils.isEmpty(fields[10])) {
                prePostQuotec.floatMarketCapital = parseDouble(fields[10]);
            }
            if (fields[11] != null && !TextUtils.isEmpty(fields[11])) {
                prePostQuotec.turnoverRate = parseDouble(fields[11]);
            }
            if (fields[12] != null && !TextUtils.isEmpty(fields[12])) {
                prePostQuotec.avgPrice = parseDouble(fields[12]);
            }
            if (fields[13] != null && !TextUtils.isEmpty(fields[13])) {
                prePostQuotec.tradeVolume = parseDouble(fields[13]);
            }
            if (fields[14] != null && !TextUtils.isEmpty(fields[14])) {
                prePostQuotec.side = parseInt(fields[14]);
            }
            if (fields[15] != null && !TextUtils.isEmpty(fields[15])) {
                prePostQuotec.isTrade = Boolean.parseBoolean(fields[15]);
            }

            if (fields[16] != null && !TextUtils.isEmpty(fields[16])) {
                prePostQuotec.level = parseInt(fields[16]);
            }
            if (fields[17] != null && !TextUtils.isEmpty(fields[17])) {
                prePostQuotec.amplitude = parseDouble(fields[17]);
            }
            if (fields[18] != null && !TextUtils.isEmpty(fields[18])) {
                prePostQuotec.tradeSession = parseInt(fields[18]);
            }
            return prePostQuotec;
        }
        return null;
    }

    /**
     * Builds a one-trade record from the flag in field 15, volume in 13, side in 14 and level in
     * 16. Symbol, price and timestamp come from the parsed quote, and price falls back to 0 when
     * current is null.
     */
    private static StockTradeDetail buildTradeDetail(Quotec quotec, String[] fields) {
        boolean flag = Boolean.parseBoolean(fields[15]);
        if (flag) {
            StockTradeDetail stockTradeDetaiil = new StockTradeDetail();
            stockTradeDetaiil.setSymbol(quotec.symbol);
            stockTradeDetaiil.setVolume(parseLong(fields[13]));
            stockTradeDetaiil.setSide(parseInt(fields[14]));
            stockTradeDetaiil.setLevel(parseInt(fields[16]));
            stockTradeDetaiil.setPrice(quotec.current == null ? 0 : quotec.current);
            stockTradeDetaiil.setTimestamp(quotec.timestamp);
            return stockTradeDetaiil;
        }
        return null;
    }

    /**
     * Same field layout as the Quotec overload, but it also returns null when the quote itself is
     * null.
     */
    private static StockTradeDetail buildTradeDetail(PrePostQuotec quotec, String[] fields) {
        boolean flag = Boolean.parseBoolean(fields[15]);
        if (flag && quotec != null) {
            StockTradeDetail stockTradeDetaiil = new StockTradeDetail();
            stockTradeDetaiil.setSymbol(quotec.symbol);
            stockTradeDetaiil.setVolume(parseLong(fields[13]));
            stockTradeDetaiil.setSide(parseInt(fields[14]));
            stockTradeDetaiil.setLevel(parseInt(fields[16]));
            stockTradeDetaiil.setPrice(quotec.current == null ? 0 : quotec.current);
            stockTradeDetaiil.setTimestamp(quotec.timestamp);
            return stockTradeDetaiil;
        }
        return null;
    }

    /**
     * Fields 0 to 12 and 17 are read unconditionally, and 19, 20 and 22 only when present, so the
     * array needs at least 23 entries. Fields 13 to 16 feed buildTradeDetail instead, and 18 and
     * 21 are not read here.
     */
    private static Quotec parseQuote(String[] fields) {
        Quotec quotec = new Quotec();
        quotec.symbol = fields[0];
        quotec.timestamp = Long.parseLong(fields[1]);
        quotec.current = parseDouble(fields[2]);
        quotec.percent = parseFloat(fields[3]);
        quotec.change = parseDouble(fields[4]);
        quotec.high = parseDouble(fields[5]);
        quotec.low = parseDouble(fields[6]);
        quotec.volume = parseDouble(fields[7]);
        quotec.amount = parseDouble(fields[8]);
        quotec.marketCapital = parseDouble(fields[9]);
        quotec.floatMarketCapital = parseDouble(fields[10]);
        quotec.turnoverRate = parseDouble(fields[11]);
        quotec.avgPrice = parseDouble(fields[12]);
        quotec.amplitude = parseDouble(fields[17]);

        if (fields[19] != null && !TextUtils.isEmpty(fields[19])) {
            quotec.open = parseDouble(fields[19]);
        }
        if (fields[20] != null && !TextUtils.isEmpty(fields[20])) {
            quotec.lastClose = parseDouble(fields[20]);
        }
        if (fields[22] != null && !TextUtils.isEmpty(fields[22])) {
            quotec.current_year_percent = parseDouble(fields[22]);
        }
        return quotec;
    }


    /**
     * Reads 8 header fields, then 10 levels of 6 values each, consuming 68 entries in order. Level
     * i starts at index 8 + 6*i, so level 0's buy price sits at index 8 and level 9's sell number
     * at index 67.
     */
    private static StockTradePankou parsePankou(String[] fields) {
        int nPanItemCount = 10;

        // 每档依次为：买价、买量、买单数、卖价、卖量、卖单数

        int index = 0;

        StockTradePankou brokerQueueData = new StockTradePankou();
        brokerQueueData.setSymbol(fields[index++]);
        brokerQueueData.setTimestamp(parseLong(fields[index++]));
        brokerQueueData.setPrice(parseDouble(fields[index++]));
        brokerQueueData.setBuyPct(parseDouble(fields[index++]));
        brokerQueueData.setSellPct(parseDouble(fields[index++]));
        brokerQueueData.setDiff(parseLong(fields[index++]));
        brokerQueueData.setRatio(parseDouble(fields[index++]));
        brokerQueueData.setLevel(parseInt(fields[index++]));


        List<StockTradePankou.PankouTradeItem> nPanItem = new ArrayList<>();
        for (int i = 0; i < nPanItemCount; i++) {
            StockTradePankou.PankouTradeItem brokerPanItem = new StockTradePankou.PankouTradeItem();

            brokerPanItem.setBuyPrice(parseDouble(fields[index++]));
            brokerPanItem.setBuyVolume(parseLong(fields[index++]));
            brokerPanItem.setBuyNumber(parseInt(fields[index++]));
            brokerPanItem.setSellPrice(parseDouble(fields[index++]));
            brokerPanItem.setSellVolume(parseLong(fields[index++]));
            brokerPanItem.setSellNumber(parseInt(fields[index++]));

            nPanItem.add(brokerPanItem);
        }

        brokerQueueData.setTradeItems(nPanItem);
        return brokerQueueData;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing value becomes null; any other
     * non-numeric text throws NumberFormatException.
     */
    private static Double parseDouble(String src) {
        if (!TextUtils.isEmpty(src)) {
            return Double.parseDouble(src);
        }
        return null;
    }

    /**
     * Same empty-to-null rule as parseDouble, used for the percent field.
     */
    private static Float parseFloat(String src) {
        if (!TextUtils.isEmpty(src)) {
            return Float.parseFloat(src);
        }
        return null;
    }

    /**
     * Same empty-to-null rule as parseDouble, for timestamps, volumes and the pankou diff.
     */
    private static Long parseLong(String src) {
        if (!TextUtils.isEmpty(src)) {
            return Long.parseLong(src);
        }
        return null;
    }

    /**
     * Unlike the boxed helpers, empty or null input yields 0; parsePrePostQuote uses that to
     * reject a missing status field.
     */
    private static int parseInt(String src) {
        if (!TextUtils.isEmpty(src)) {
            return Integer.parseInt(src);
        }
        return 0;
    }

    /**
     * Changes the array in place and replaces only exact empty strings; whitespace-only entries
     * are kept and still reach the numeric parsers.
     */
    private static void clearEmptyFields(String[] fields) {
        for (int i = 0; i < fields.length; i++) {
            if ("".equals(fields[i])) {
                fields[i] = null;
            }
        }
    }


}
