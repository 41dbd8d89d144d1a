/*
 * Shows one private fund inside a post card. bindCard keeps the card and status id, takes the
 * first entry of the card's "quotes" JSON array as a SimplePrivateFund, and passes it to bindFund.
 * bindFund fills in the name, rate, type, strategy, manager and follower count. For funds where
 * isQualifiedInvestor is false, it masks the rate and shows a tip instead. The follow and unfollow
 * buttons send an HTTP request and then set the fund's hasexist flag. After that they refresh the
 * button pair, and if the view is bound to a card they post a message through msgDispatcher, so
 * setMsgDispatcher must be called before either button is clicked on a card-bound view.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.community.model.Card;
import com.sollenex.android.community.model.SimplePrivateFund;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.stock.model.Stock;

import java.util.Locale;

/**
 * 私募基金信息
 */
public class StatusCardPrivateFund extends FrameLayout {
    /**
     * The fund now on screen. The click listeners read it when they fire, so rebinding changes
     * what later clicks act on.
     */
    private SimplePrivateFund fund;
    /**
     * Set only by bindCard, and bindFund never clears it. While it is non-null, its clientFollow
     * value overrides the fund's follow flag, and follow clicks send messages and tracking events.
     */
    private Card card;
    private View rootView;

    /**
     * Read only inside the success callbacks of follow and unfollow, and only when card is
     * non-null.
     */
    private WeakMessageHandler msgDispatcher;// 向贴子卡片发送关注信息
    /**
     * Used only as the "status_id" property of the follow and unfollow tracking events.
     */
    private long statusId;

    @BindView(R.id.fund_percent_container)
    ViewGroup percentContainer;
    @BindView(R.id.fund_percent)
    TextView percentTv;
    @BindView(R.id.fund_percent_tag)
    TextView percentTagTv;
    @BindView(R.id.fund_type)
    TextView typeTv;
    @BindView(R.id.fund_strategy)
    TextView strategyTv;
    @BindView(R.id.fund_name)
    TextView fundNameTv;
    @BindView(R.id.fund_user_name)
    TextView userNameTv;
    @BindView(R.id.follow_btn)
    TextView followBtn;
    @BindView(R.id.followed_btn)
    TextView followedBtn;
    @BindView(R.id.fund_follower_count)
    TextView followerCountTv;
    @BindView(R.id.qualified_investor_tip)
    TextView tipView;

    public StatusCardPrivateFund(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardPrivateFund(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardPrivateFund(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with no parent, so the layout size comes from the MATCH_PARENT params given to
        // addView, not from the XML root.
        rootView = LayoutInflater.from(context).inflate(R.layout.private_equity_list_item, null);
        addView(rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Must run after addView so that every @BindView id can be found in this view's hierarchy.
        ButterKnife.bind(this);
    }

    /**
     * A null fund hides the whole card and leaves fields, listeners and button state as they were.
     * Any other fund makes the card visible and fills every field again.
     */
    public void bindFund(StockColorScheme colorScheme, SimplePrivateFund fund) {
        if (fund == null) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }

        this.fund = fund;
        fundNameTv.setText(fund.getName());
        if (fund.isQualifiedInvestor()) {
            // The rate is a fraction turned into a percent. For example, 0.1234 becomes 12.34 and
            // is shown as "12.34". The circle background is chosen from that percent.
            double percent = fund.getRate() * 100d;
            percentContainer.setBackgroundResource(colorScheme.getChangeCircleDrawable(percent));
            // Locale.CHINA keeps '.' as the decimal separator whatever the device locale is.
            percentTv.setText(String.format(Locale.CHINA, "%.2f", percent));
            percentTagTv.setVisibility(VISIBLE);
            tipView.setVisibility(GONE);
            // Type and strategy are shown only when their text is neither null nor empty, and
            // hidden otherwise.
            if (!NumberFormatter.isNullOrEmpty(fund.getStrutType())) {
                typeTv.setVisibility(VISIBLE);
                typeTv.setText(fund.getStrutType());
            } else {
                typeTv.setVisibility(GONE);
            }
            if (!NumberFormatter.isNullOrEmpty(fund.getStrategy())) {
                strategyTv.setVisibility(VISIBLE);
                strategyTv.setText(fund.getStrategy());
            } else {
                strategyTv.setVisibility(GONE);
            }
        } else {
            // The rate is replaced by "****" and the qualified-investor tip is shown in its place.
            // typeTv and strategyTv are not touched in this branch, so they keep whatever
            // visibility an earlier bind gave them.
            percentTagTv.setVisibility(GONE);
            percentContainer.setBackgroundResource(R.drawable.bg_gradient_gld_circle);
            percentTv.setText("****");
            tipView.setVisibility(VISIBLE);
            if (ThemeManager.getInstance().isNightMode()) {
                tipView.setBackgroundResource(R.drawable.bg_gray_radius1_rectangle_night);
            } else {
                tipView.setBackgroundResource(R.drawable.bg_gray_radius1_rectangle);
            }
        }

        userNameTv.setText(fund.getManager());
        // Appends "人" to the count, so 25 followers shows as "25人".
        followerCountTv.setText(String.format(Locale.CHINA, "%d人", fund.getFollowerCount()));
        // The card's follow state has to be applied before updateFollowButtons so the buttons
        // reflect it.
        if (card != null) {
            setFollowClientData(card);
        }
        updateFollowButtons();

        // All three listeners are set again on every bind. They read the fund field when clicked,
        // not a captured copy.
        followedBtn.setOnClickListener(unfollowClickListener);
        followBtn.setOnClickListener(followClickListener);
        rootView.setOnClickListener(fundClickListener);
    }

    /**
     * card and statusId are stored before bindFund runs, so bindFund sees the card. If parsing
     * yields no fund, the view is hidden.
     */
    public void bindCard(StockColorScheme colorScheme, Card card, long statusId) {
        this.card = card;
        this.statusId = statusId;
        this.fund = parseFund(card);
        bindFund(colorScheme, this.fund);
    }

    /**
     * Returns null when card.data is empty, has no "quotes" key, "quotes" is not an array, or the
     * array is empty. Otherwise only element 0 is used; with {"quotes":[A,B]}, B is ignored.
     */
    public SimplePrivateFund parseFund(Card card) {
        if (TextUtils.isEmpty(card.data)) return null;
        JsonObject obj = GsonUtil.getGson().fromJson(card.data, JsonObject.class);
        if (obj.has("quotes") && obj.get("quotes").isJsonArray()) {
            JsonArray array = obj.get("quotes").getAsJsonArray();
            if (array.size() > 0) {
                return SimplePrivateFund.getPrivateFundFromJson(array.get(0).getAsJsonObject());
            }
        }

        return null;
    }

    private View.OnClickListener fundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the stock page for the fund's name and symbol.
            Intent intent = StockIntents.createStockIntent(getContext(), new Stock(fund.getName(), fund.getSymbol()));
            getContext().startActivity(intent);
            // 1300 10 (点某只具体基金)
            TrackEvent trackEvent = new TrackEvent(1300, 10);
            trackEvent.addProperty("symbol", fund.getSymbol());
            EventTracker.track(trackEvent);
        }
    };

    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The symbol and fund are captured at click time. The callback compares clickedFund ==
            // fund by identity, so if the view was rebound to a different fund before the response
            // arrives, only the captured fund's flag changes and the visible buttons are left
            // alone.
            final String symbol = fund.getSymbol();
            final SimplePrivateFund clickedFund = fund;
            ApiSession.getHttpClient().followStock(symbol, 1, new HttpCallback<RequestResult>() {
                @Override
                public void onFailure(SNBFClientException exception) {
                    ToastUtil.showException(exception);
                }

                @Override
                public void onResponse(RequestResult result) {
                    if (result.isSuccess()) {
                        clickedFund.setHasexist(true);
                        if (clickedFund == fund) {
                            updateFollowButtons();
                        }
                        if (card != null) {
                            // The message carries what=112, arg1=1 for a follow (-1 for an
                            // unfollow), and the symbol as obj. This lets the receiver update the
                            // other cards for the same symbol.
                            Message msg = new Message();
                            msg.what = 112;
                            msg.arg1 = 1;
                            msg.obj = symbol;
                            msgDispatcher.sendMessage(msg);
                        }
                    } else {
                        // A response that fails at the service level leaves the follow flag
                        // unchanged and shows the server's message.
                        ToastUtil.showMessage(result.getMessage());
                    }
                }
            });

            // The tracking event fires as soon as the click happens, before the request finishes
            // and whatever its result.
            if (card != null) {
                // 1000 33（点某个动态卡片上的关注）
                TrackEvent trackEvent = new TrackEvent(1000, 33);
                trackEvent.addProperty("symbol", fund.getSymbol());
                trackEvent.addProperty("status_id", String.valueOf(statusId));
                EventTracker.track(trackEvent);
            }
        }
    };

    /**
     * Mirrors followClickListener. On success it clears the flag and posts arg1=-1.
     */
    private View.OnClickListener unfollowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final String symbol = fund.getSymbol();
            final SimplePrivateFund clickedFund = fund;
            ApiSession.getHttpClient().unfollowStock(symbol, new HttpCallback<RequestResult>() {
                @Override
                public void onFailure(SNBFClientException exception) {
                    ToastUtil.showException(exception);
                }

                @Override
                public void onResponse(RequestResult result) {
                    if (result.isSuccess()) {
                        clickedFund.setHasexist(false);
                        if (clickedFund == fund) {
                            updateFollowButtons();
                        }
                        if (card != null) {
                            Message msg = new Message();
                            msg.what = 112;
                            msg.arg1 = -1;
                            msg.obj = symbol;
                            msgDispatcher.sendMessage(msg);
                        }
                    } else {
                        ToastUtil.showMessage(result.getMessage());
                    }
                }
            });

            if (card != null) {
                // 1000 33（点某个动态卡片上的关注）
                TrackEvent trackEvent = new TrackEvent(1000, 33);
                trackEvent.addProperty("symbol", fund.getSymbol());
                trackEvent.addProperty("status_id", String.valueOf(statusId));
                EventTracker.track(trackEvent);
            }
        }
    };

    /**
     * A clientFollow of 0 keeps the flag parsed from the card data. A value of 1 marks the fund
     * followed, and any other nonzero value, such as -1 or 2, marks it not followed.
     */
    private void setFollowClientData(Card card) {
        if (card.clientFollow == 0) return;
        fund.setHasexist(card.clientFollow == 1);
    }

    /**
     * Exactly one of the two buttons is visible at any time, chosen by the fund's hasexist flag.
     */
    private void updateFollowButtons() {
        if (fund.isHasexist()) {
            followedBtn.setVisibility(VISIBLE);
            followBtn.setVisibility(GONE);
        } else {
            followedBtn.setVisibility(GONE);
            followBtn.setVisibility(VISIBLE);
        }
    }

    public void setMsgDispatcher(WeakMessageHandler msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }
}
