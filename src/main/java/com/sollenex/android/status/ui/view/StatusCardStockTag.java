/*
 * Shows up to two stock tags parsed from a status card's JSON, each with a shortened name and a
 * signed, colored percentage change. bindStatus runs parseQuotes, which reads at most the first
 * two entries of the "quotes" array. It then fills one row per entry through bindStockTag, which
 * stores a Stock on that row as its view tag. A click reads that tag back, opens the stock screen
 * and posts a message with the stock and the statusId saved by the last bind that found quotes.
 * setMsgDispatcher has to be called before any tag is clicked, because the listener sends through
 * the dispatcher without a check.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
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
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.base.util.StringWidthUtils;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.base.TrackingCodes;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.community.model.Card;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.status.ui.model.CubeStockData;
import com.sollenex.android.stock.model.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 动态卡片股票标签
 */
public class StatusCardStockTag extends FrameLayout {

    /**
     * Assigned by StatusCardStockTag_ViewBinding during the constructor; rows 1 and 2 each have a
     * container, a name label and a change label.
     */
    @BindView(R.id.stock_tag_layout_1)
    LinearLayout stockTagLayout1;
    @BindView(R.id.stock_tag_name_1)
    TextView stockTagName1;
    @BindView(R.id.stock_price_change_1)
    TextView stockPriceChange1;
    @BindView(R.id.stock_tag_layout_2)
    LinearLayout stockTagLayout2;
    @BindView(R.id.stock_tag_name_2)
    TextView stockTagName2;
    @BindView(R.id.stock_price_change_2)
    TextView stockPriceChange2;

    /**
     * Set only when bindStatus finds at least one quote, and sent with each click message.
     */
    private long statusId;

    private WeakMessageHandler msgDispatcher;

    private View rootView;

    public StatusCardStockTag(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardStockTag(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardStockTag(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated without a parent so that the MATCH_PARENT params passed to addView are the ones
        // applied; bindStatus later replaces them.
        rootView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_status_stock_tag, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Binding must follow addView, because the ids are looked up in this view's hierarchy,
        // which holds them only once the inflated layout is attached.
        ButterKnife.bind(this);
    }

    public void bindStatus(StockColorScheme stockColorScheme, Status status) {
        // Each bind resets the inner layout to content width and 24dp height with a 5dp top
        // margin.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) DensityUtil.dpToPx(24));
        layoutParams.setMargins(0, (int) DensityUtil.dpToPx(5), 0, 0);

        rootView.setLayoutParams(layoutParams);

        List<CubeStockData> datas = parseQuotes(status.card);
        // With no quotes the whole view is hidden, and statusId keeps its previous value.
        if (datas.size() == 0) {
            setVisibility(GONE);
            return;
        }
        statusId = status.getStatusId();
        setVisibility(VISIBLE);
        // parseQuotes caps the list at two, so these two cases cover every non-empty result.
        switch (datas.size()) {
            case 1:
                stockTagLayout1.setVisibility(VISIBLE);
                stockTagLayout2.setVisibility(GONE);
                bindStockTag(stockColorScheme, datas.get(0), stockTagLayout1, stockTagName1, stockPriceChange1);
                break;
            case 2:
                stockTagLayout1.setVisibility(VISIBLE);
                stockTagLayout2.setVisibility(VISIBLE);
                bindStockTag(stockColorScheme, datas.get(0), stockTagLayout1, stockTagName1, stockPriceChange1);
                bindStockTag(stockColorScheme, datas.get(1), stockTagLayout2, stockTagName2, stockPriceChange2);
                break;
        }
        // Both rows get the listener; while the second row is GONE it receives no touches, so in
        // the one-quote case its old tag is not read.
        stockTagLayout1.setOnClickListener(tagClickListener);
        stockTagLayout2.setOnClickListener(tagClickListener);
    }

    private void bindStockTag(StockColorScheme stockColorScheme, CubeStockData data, LinearLayout layout, TextView tagName, TextView percentChange) {
        tagName.setText(shortenName(data.name));
        // The percentage arrives as text; text that is not a number makes Float.valueOf throw
        // NumberFormatException.
        float percentage = Float.valueOf(data.percentage);
        // A change of exactly zero hides the label instead of showing 0%.
        if (percentage == 0) {
            percentChange.setVisibility(GONE);
        } else {
            percentChange.setVisibility(VISIBLE);
            // Positive values get a "+" before the original text, so "1.25" shows as "+1.25%",
            // while "-0.8" keeps its own sign as "-0.8%".
            percentChange.setText(String.format("%s%%", percentage > 0 ?
                    "+" + data.percentage : data.percentage, data.percentage));
            // The scheme picks the color from the parsed value.
            percentChange.setTextColor(stockColorScheme.getChangeColor(percentage));
        }
        // The click listener reads this Stock back from the row's tag.
        layout.setTag(new Stock(data.name, data.symbol));
    }

    /**
     * Names of up to 7 characters are kept as they are. Longer ones are cut to 14 characters, or
     * to 7 when StringWidthUtils.containsCjkWithin(name, 14) is true, and "..." is appended. A
     * 20-character name for which the check is false becomes its first 14 characters plus "...". A
     * 10-character name for which it is true becomes 7 characters plus "...", and one for which it
     * is false stays whole.
     */
    private String shortenName(String name) {
        if (name.length() <= 7) {
            return name;
        }
        int MAXLEN = 14;
        if (StringWidthUtils.containsCjkWithin(name, MAXLEN)) {
            MAXLEN = 7;
        }
        if (name.length() > MAXLEN) {
            name = name.substring(0, MAXLEN) + "...";
        }
        return name;
    }

    /**
     * Returns an empty list for a null card, empty data, a missing or JSON-null "quotes" member,
     * or an empty array. Otherwise it holds one CubeStockData per entry, at most two.
     */
    private List<CubeStockData> parseQuotes(Card card) {
        List<CubeStockData> result = new ArrayList<>();
        if (card != null && !TextUtils.isEmpty(card.data)) {
            JsonObject jsonObject = GsonUtil.getGson().fromJson(card.data, JsonObject.class);
            if (jsonObject.has("quotes")) {
                JsonArray quotes = jsonObject.get("quotes").isJsonNull() ? null : jsonObject.get("quotes").getAsJsonArray();
                if (quotes != null && quotes.size() > 0) {
                    int size = Math.min(2, quotes.size());
                    for (int i = 0; i < size; i++) {
                        JsonObject object = quotes.get(i).getAsJsonObject();
                        CubeStockData cubeStockData = new CubeStockData(object);
                        result.add(cubeStockData);
                    }
                }
            }

        }
        return result;
    }


    private View.OnClickListener tagClickListener = new ThrottledClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // The tag was set by bindStockTag for the row that was clicked.
            Stock stock = (Stock) v.getTag();

            Intent stockIntent = StockIntents.createStockIntent(getContext(), stock);
            stockIntent.putExtra("extra_come_from_type", TrackingCodes.getAltFallbackPageCode());
            getContext().startActivity(stockIntent);


            Bundle bundle = new Bundle();
            bundle.putParcelable("stock", stock);
            bundle.putLong("status_id", statusId);
            // Message 113 carries the clicked stock and the status id to whatever handles the
            // dispatcher.
            Message msg = new Message();
            msg.what = 113;
            msg.setData(bundle);
            msgDispatcher.sendMessage(msg);
        }
    };

    public void setMsgDispatcher(WeakMessageHandler msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }
}
