/*
 * Renders a cube card in the feed from a Card, filling the header gradient, tag chips, texts,
 * market badge and either a buy button or a follow/unfollow pair. bindCard parses the card into a
 * CubeHeaderData and applies a client-side follow override. It then fills the views and attaches
 * four listeners that read the stored card, statusId and cardModel. Follow and unfollow taps reach
 * the handler from setMsgDispatcher as messages 110 and 111 carrying card.param. A buy tap opens a
 * trade order, and a tap elsewhere starts CubeActivity for a result.
 */
package com.sollenex.android.status.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.util.CubeUtil;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.UmengAnalyticsHelper;
import com.sollenex.android.base.util.ViewUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.community.model.Card;
import com.sollenex.android.cube.CubeActivity;
import com.sollenex.android.cube.adapter.CubeCardAdapter;
import com.sollenex.android.cube.model.Market;
import com.sollenex.android.status.ui.model.CubeHeaderData;
import com.sollenex.android.trade.TradeAccountManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 功能描述：内容流组合 Cube 样式
 */
public class StatusCardCube extends FrameLayout {

    private WeakMessageHandler msgDispatcher;
    private long statusId;
    private Card card;
    /**
     * This is null after binding a card with empty data. Every listener dereferences it, which is
     * why that path also removes them.
     */
    private CubeHeaderData cardModel;
    private View rootView;

    @BindView(R.id.header)
    View header;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.tags)
    LinearLayout tagsView;
    @BindView(R.id.sp_tag)
    TextView spCubeFlag;
    @BindView(R.id.follow_btn)
    TextView followBtn;
    @BindView(R.id.followed_btn)
    TextView followedBtn;
    @BindView(R.id.owner_name)
    TextView ownerName;
    @BindView(R.id.text_followed)
    TextView followedText;
    @BindView(R.id.row_value)
    TextView valueTv;
    @BindView(R.id.row_value_label)
    TextView labelTv;
    @BindView(R.id.text_market)
    TextView marketTv;
    @BindView(R.id.btn_buy_cube)
    TextView buyCube;

    /**
     * Follow and unfollow taps log the same event with the symbol and status id and differ only in
     * the message code sent with card.param. msgDispatcher must be set first, or the send throws.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            TrackEvent event = new TrackEvent(1000, 33);
            event.addParam("symbol", cardModel.symbol);
            event.addParam("status_id", String.valueOf(statusId));
            EventTracker.track(event);

            Message followMsg = new Message();
            followMsg.what = 110;
            followMsg.obj = card.param;
            msgDispatcher.sendMessage(followMsg);
        }
    };

    private View.OnClickListener unfollowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            TrackEvent event = new TrackEvent(1000, 33);
            event.addParam("symbol", cardModel.symbol);
            event.addParam("status_id", String.valueOf(statusId));
            EventTracker.track(event);

            Message unFollowMsg = new Message();
            unFollowMsg.what = 111;
            unFollowMsg.obj = card.param;
            msgDispatcher.sendMessage(unFollowMsg);
        }
    };

    /**
     * Opens a trade order for the cube symbol with 0L as the second argument, then logs the tap
     * through both analytics helpers.
     */
    private View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TradeAccountManager.openTradeOrder(getContext(), 0L, cardModel.symbol);
            UmengAnalyticsHelper.onEventByResource(getContext(), R.string.uea_cube_share_rb_order_submit);
            TrackEvent event = new TrackEvent(1300, 16);
            event.addParam("symbol", cardModel.symbol);
            EventTracker.track(event);
        }
    };

    /**
     * The context must be an Activity. Request code 99 lets the host receive the result of the
     * opened CubeActivity.
     */
    private View.OnClickListener cubeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getContext(), CubeActivity.class);
            intent.putExtra("extra_cube_symbol", cardModel.symbol);
            intent.putExtra("extra_status_id", statusId);
            ((Activity)getContext()).startActivityForResult(intent, 99);
            TrackEvent event = new TrackEvent(1300, 15);
            event.addParam("symbol", cardModel.symbol);
            EventTracker.track(event);
        }
    };



    public StatusCardCube(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardCube(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardCube(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.cube_list_item_has_night_mode, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    private View createTagView(String tag, ViewGroup viewGroup) {
        TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.cube_tag_gray, viewGroup, false);
        textView.setText(tag);
        return textView;
    }

    /**
     * 填充组合卡片数据
     * @param card 数据 model
     * @param statusId 状态 id
     */
    public void bindCard(Card card, long statusId) {
        // Empty card data clears cardModel and all four listeners and returns. Texts and
        // visibility from the previous card stay, and card and statusId keep their old values.
        if (TextUtils.isEmpty(card.data)) {
            cardModel = null;
            buyCube.setOnClickListener(null);
            followedBtn.setOnClickListener(null);
            followBtn.setOnClickListener(null);
            rootView.setOnClickListener(null);
            return;
        }
        this.card = card;
        this.statusId = statusId;
        // setFollowClientData must run after cardModel is built because it writes into it.
        cardModel = new CubeHeaderData(card);
        setFollowClientData(card);
        // Header style: a closed cube always takes the empty style, an open cube whose symbolIsSp
        // is false takes its styleName, and every other case passes null to
        // createGradientDrawable.
        String style = null;
        if (cardModel.closedAt != null) {
            style = "";
        } else if (!cardModel.symbolIsSp && cardModel.styleName != null) {
            style = cardModel.styleName;
        }
        ViewUtil.setBackground(header,
                CubeUtil.createGradientDrawable(style, GradientDrawable.Orientation.LEFT_RIGHT, 1));

        // Old chips are removed first because the view may be rebound. Tags come from the
        // comma-separated cardModel.tag: for "a,b,c" three chips are added with left margins of 0,
        // 5 dp and 5 dp, each converted to pixels.
        tagsView.removeAllViews();
        List<String> tags = new ArrayList<String>();
        tags.clear();
        if (!TextUtils.isEmpty(cardModel.tag)) {
            String[] tagsData = cardModel.tag.split(",");
            tags.addAll(Arrays.asList(tagsData));
        }

        if (tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                String tag = tags.get(i);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(i == 0 ? 0 : (int) DensityUtil.dipToPx(header.getContext(), 5.0F), 0, 0, 0);
                View view = this.createTagView(tag, tagsView);
                tagsView.addView(view, layoutParams);
            }
        }

        title.setText(cardModel.name);
        valueTv.setText(String.format("", cardModel.totalGain));
        FontHelper.applyMediumFont(getContext(), valueTv);
        labelTv.setText(R.string.cube_total_change_percent);
        ownerName.setText(cardModel.ownerName);
        followedText.setText(CubeCardAdapter.CardHolder.formatFollowerCount(String.valueOf(cardModel.followerCount)));

        // The market string is upper-cased to match a Market constant. A value that matches none
        // makes valueOf throw IllegalArgumentException, and a null value throws
        // NullPointerException.
        Market market = Market.valueOf(cardModel.market.toUpperCase());
        marketTv.setText(market.description());
        marketTv.setBackgroundResource(CubeUtil.getMarketBackgroundRes(market));
        // A tradable market on a cube whose symbolIsSp is false shows only the buy button.
        // Otherwise the buy button is hidden and the follow pair reflects cardModel.following.
        if (PriceFormatter.isTradable(cardModel.market.toLowerCase()) && !cardModel.symbolIsSp) {
            buyCube.setVisibility(VISIBLE);
            followedBtn.setVisibility(GONE);
            followBtn.setVisibility(GONE);

            buyCube.setOnClickListener(buyClickListener);
        } else {
            buyCube.setVisibility(GONE);
            updateFollowButtons();
        }

        if (cardModel.symbolIsSp) {
            spCubeFlag.setBackgroundResource(R.drawable.bg_sp_cube_tag);
            spCubeFlag.setText(R.string.firm_text);
        } else {
            spCubeFlag.setBackgroundResource(R.drawable.bg_blue_bottom_corner);
            spCubeFlag.setText(R.string.cube_text);
        }

        // Follow listeners are attached in both branches, but they take effect only when
        // updateFollowButtons left one of the buttons visible.
        followedBtn.setOnClickListener(unfollowClickListener);
        followBtn.setOnClickListener(followClickListener);
        rootView.setOnClickListener(cubeClickListener);
    }

    /**
     * clientFollow 0 keeps the following value from the card data; 1 sets it to true, and any
     * other non-zero value sets it to false.
     */
    private void setFollowClientData(Card card) {
        if (card.clientFollow == 0) return;

        cardModel.following = card.clientFollow == 1;
    }

    /**
     * following has three states: null hides both buttons, true shows only the followed button,
     * and false shows only the follow button.
     */
    private void updateFollowButtons() {
        if (cardModel.following == null) {
            followedBtn.setVisibility(GONE);
            followBtn.setVisibility(GONE);
        } else if (cardModel.following) {
            followedBtn.setVisibility(VISIBLE);
            followBtn.setVisibility(GONE);
        } else {
            followedBtn.setVisibility(GONE);
            followBtn.setVisibility(VISIBLE);
        }
    }

    public void setMsgDispatcher(WeakMessageHandler msgDispatcher) {
        this.msgDispatcher  = msgDispatcher;
    }
}
