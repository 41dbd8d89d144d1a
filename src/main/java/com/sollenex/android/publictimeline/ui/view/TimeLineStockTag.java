/*
 * A FrameLayout showing a single stock chip for a timeline card. bindCard parses the card's JSON
 * through parseStockQuote and hides the whole view when no quote comes back. Otherwise it fills in
 * the name and the signed percentage and stores a Stock in the chip's tag. The click listener
 * reads that tag back to open the stock screen and log an analytics event with the status id saved
 * by the last bindCard. parseStockQuote is static, so other code can read a card's quote without a
 * view.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.base.util.StringWidthUtils;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.community.model.Card;
import com.sollenex.android.status.ui.model.CubeStockData;
import com.sollenex.android.stock.model.Stock;

public class TimeLineStockTag extends FrameLayout {
    @BindView(R.id.stock_tag_layout_1)
    LinearLayout stockTagLayout1;
    @BindView(R.id.stock_tag_name_1)
    TextView stockTagName1;
    @BindView(R.id.stock_price_change_1)
    TextView stockPriceChange1;

    private View contentView;

    /**
     * Status id of the last card bound with a quote; the click listener reads it for tracking.
     */
    private long statusId;

    public TimeLineStockTag(@NonNull Context context) {
        this(context, null);
    }

    public TimeLineStockTag(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineStockTag(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        contentView = LayoutInflater.from(context).inflate(R.layout.ugc_timeline_list_item_stocktag, null);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    /**
     * A card without a usable quote hides this view and leaves statusId unchanged.
     */
    public void bindCard(StockColorScheme stockColorScheme, Card card, long statusId) {
        CubeStockData stockQuote = parseStockQuote(card);
        if (stockQuote == null) {
            setVisibility(GONE);
            return;
        } else {
            this.statusId = statusId;
            setVisibility(VISIBLE);
            stockTagLayout1.setVisibility(VISIBLE);

            bindStock(stockColorScheme, stockQuote, stockTagLayout1, stockTagName1, stockPriceChange1);
            stockTagLayout1.setOnClickListener(itemClickListener);
        }
    }

    private View.OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Stock set by bindStock; the intent is started even when the tag is
            // null, but tracking happens only for a non-null stock.
            Stock stock = (Stock) v.getTag();
            Intent intent = StockIntents.createStockIntent(getContext(), stock);
            // Marks the launch with come-from type 11, and the tracked event reports the source
            // "headline".
            intent.putExtra("extra_come_from_type", 11);
            getContext().startActivity(intent);

            if(stock != null){
                TrackEvent event = new TrackEvent(1000, 34);
                event.put("symbol", stock.getSymbol());
                event.put("status_id", String.valueOf(TimeLineStockTag.this.statusId));
                event.put("source", "headline");
                EventTracker.track(event);
            }
        }
    };

    private void bindStock(StockColorScheme stockColorScheme, CubeStockData model, LinearLayout container, TextView titleTv, TextView changeTv) {
        titleTv.setText(ellipsize(model.name));
        // The percentage string must parse as a float; a value of exactly zero hides the change
        // text.
        float percentage = Float.valueOf(model.percentage);
        if (percentage == 0.0f) {
            changeTv.setVisibility(GONE);
        } else {
            changeTv.setVisibility(VISIBLE);
            String percentageText;
            // Positive values gain a "+" sign, so "1.23" shows as "+1.23%", while negative strings
            // already carry their minus.
            if (percentage > 0.0f) {
                percentageText = "+" + model.percentage;
            } else {
                percentageText = model.percentage;
            }
            changeTv.setText(String.format("%s%%", percentageText, model.percentage));
            // The colour comes from the scheme, chosen by the parsed value.
            changeTv.setTextColor(stockColorScheme.getChangeColor(percentage));
        }
        container.setTag(new Stock(model.name, model.symbol));
    }

    private String ellipsize(String s){
        // Strings of up to 7 characters are returned untrimmed. Longer ones are trimmed and cut to
        // 7 characters when StringWidthUtils.containsCjkWithin(t, 14) holds, otherwise to 14, so a
        // 20-letter Latin name without CJK becomes its first 14 letters plus "...".
        if(s == null || s.length() <= 7){
            return s;
        } else {
            String t = s.trim();
            int num = StringWidthUtils.containsCjkWithin(t, 14) ? 7 : 14;
            if(t.length() <= num){
                return t;
            } else {
                return t.substring(0, num) + "...";
            }
        }
    }

    public static CubeStockData parseStockQuote(Card card) {
        // Returns null for a null card, empty data, a missing "quotes" key, or a JSON-null or
        // empty quotes array; otherwise only the first quote is used.
        if (card == null || TextUtils.isEmpty(card.data)) {
            return null;
        } else {
            JsonObject jo = GsonUtil.getGson().fromJson(card.data, JsonObject.class);
            if (jo.has("quotes")) {
                JsonArray quotes = jo.get("quotes").isJsonNull() ? null : jo.get("quotes").getAsJsonArray();
                if (quotes == null || quotes.size() <= 0) {
                    return null;
                } else {
                    JsonObject quote = quotes.get(0).getAsJsonObject();
                    return new CubeStockData(quote);
                }
            } else {
                return null;
            }
        }
    }

    private WeakMessageHandler msgDispatcher;
    public void setMsgDispatcher(WeakMessageHandler dispatcher){
        msgDispatcher = dispatcher;
    }
}
