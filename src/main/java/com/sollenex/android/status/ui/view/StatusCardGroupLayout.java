/*
 * Holds one view for each kind of attachment a status can carry, plus a bonus banner, and shows
 * only those that apply to the bound status. The constructor inflates the group layout and binds
 * the eight child views, and setMsgHandler passes one handler to every child. bindStatus hides all
 * the children, then shows the bonus banner and at most one card chosen by the card type. If
 * neither applies, the whole group is hidden.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.community.model.Status;

/**
 * 内容卡片容器
 */
public class StatusCardGroupLayout extends FrameLayout {

    @BindView(R.id.status_card_cube_id)
    StatusCardCube statusCardCube;

    @BindView(R.id.status_card_column_id)
    StatusCardOriginalColumn statusCardOriginalColumn;

    @BindView(R.id.status_card_rebalance_id)
    StatusCardRebalance statusCardRebalance;

    @BindView(R.id.status_card_stock_id)
    StatusCardStock statusCardStock;

    @BindView(R.id.status_card_hash_id)
    StatusCardTopic statusCardHashTag;

    @BindView(R.id.status_card_short_stock_tag)
    StatusCardStockTag statusCardStockTag;

    @BindView(R.id.status_card_private_equity_id)
    StatusCardPrivateFund statusCardPrivateFund;

    @BindView(R.id.status_bonus)
    StatusCardBonus statusBonus;

    private View itemView;

    public StatusCardGroupLayout(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardGroupLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardGroupLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyle) {
        super(context, attrs, defStyle);
        itemView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_status_card_group, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(itemView, params);
        // Binding follows addView because ButterKnife looks up the children inside this view.
        ButterKnife.bind(this);
    }

    /**
     * Every child gets the same handler, so messages from all card kinds reach one place.
     */
    public void setMsgHandler(WeakMessageHandler msgDispatcher) {
        statusCardCube.setMsgDispatcher(msgDispatcher);
        statusCardOriginalColumn.setMsgDispatcher(msgDispatcher);
        statusCardRebalance.setMsgDispatcher(msgDispatcher);
        statusCardStock.setMsgDispatcher(msgDispatcher);
        statusCardHashTag.setMsgDispatcher(msgDispatcher);
        statusBonus.setMsgDispatcher(msgDispatcher);
        statusCardPrivateFund.setMsgDispatcher(msgDispatcher);
        statusCardStockTag.setMsgDispatcher(msgDispatcher);
    }

    public void bindStatus(StockColorScheme stockColorScheme, Status status, int screenWidth) {
        // All children are hidden and the group is shown first, so a reused view never keeps the
        // card of a status bound earlier.
        statusBonus.setVisibility(GONE);
        statusCardCube.setVisibility(GONE);
        statusCardOriginalColumn.setVisibility(GONE);
        statusCardRebalance.setVisibility(GONE);
        statusCardStock.setVisibility(GONE);
        statusCardHashTag.setVisibility(GONE);
        statusCardPrivateFund.setVisibility(GONE);
        statusCardStockTag.setVisibility(GONE);
        setVisibility(VISIBLE);

        // The banner needs the bonus flag plus a user with a screen name. The card needs a
        // non-null card and a mark other than 2.
        boolean hasBonus = status.isBonus() && status.getUser() != null && status.getUser().getScreenName() != null;
        boolean hasCard = status.getMark() != 2 && status.card != null;

        // Bonus and card are decided separately, so both can be visible at once.
        if (hasBonus) {
            statusBonus.setVisibility(VISIBLE);
            statusBonus.bindStatus(status);
        }

        if (hasCard) {
            Log.e("StatusCardGroupLayout", "status.card.type=" + status.card.type);
            // The type string selects one child. Cube and private_fund cards also get the status
            // id, hashtag and short_stock cards get the whole status, and stock, short_stock and
            // private_fund cards also get the color scheme.
            switch (status.card.type) {
                case "cube":
                    statusCardCube.setVisibility(VISIBLE);
                    statusCardCube.bindCard(status.card, status.getStatusId());
                    break;
                case "original":
                    statusCardOriginalColumn.setVisibility(VISIBLE);
                    statusCardOriginalColumn.bindCard(status.card);
                    break;
                case "rebalancing":
                    statusCardRebalance.setVisibility(VISIBLE);
                    statusCardRebalance.bind(status.card);
                    break;
                case "stock":
                    statusCardStock.setVisibility(VISIBLE);
                    statusCardStock.bindStock(stockColorScheme, status.card);
                    break;
                case "hashtag":
                    statusCardHashTag.setVisibility(VISIBLE);
                    statusCardHashTag.bindStatus(status);
                    break;
                case "short_stock":
                    statusCardStockTag.setVisibility(VISIBLE);
                    statusCardStockTag.bindStatus(stockColorScheme,status);
                    break;
                case "private_fund":
                    statusCardPrivateFund.setVisibility(VISIBLE);
                    statusCardPrivateFund.bindCard(stockColorScheme, status.card, status.getStatusId());
                    break;

            }
        }
        // An unknown card type still counts as having a card, so the group stays visible with
        // every child hidden.
        if (!hasBonus && !hasCard) {
            setVisibility(GONE);
        }
    }
}
