/*
 * Gathers the sub-views of one status card and wires one shared message dispatcher into them. The
 * constructor first binds every annotated field from the given root view. It then hands the same
 * WeakMessageHandler to the card sections that take one, so their events reach a single receiver.
 */
package com.sollenex.android.status.ui.adapter;

import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.status.ui.view.StatusCardAd;
import com.sollenex.android.status.ui.view.StatusCardContent;
import com.sollenex.android.status.ui.view.StatusCardExcellentComment;
import com.sollenex.android.status.ui.view.StatusCardFoot;
import com.sollenex.android.status.ui.view.StatusCardGroupLayout;
import com.sollenex.android.status.ui.view.StatusCardHeader;
import com.sollenex.android.status.ui.view.StatusCardImages;
import com.sollenex.android.status.ui.view.StatusCardMore;
import com.sollenex.android.status.ui.view.StatusCardNews;
import com.sollenex.android.status.ui.view.StatusCardOfferHeads;
import com.sollenex.android.status.ui.view.StatusCardRelay;
import com.sollenex.android.status.ui.view.StatusCardTitle;

/**
 * 卡片视图层级ViewHolder
 */
public class StatusItemViewHolder {


    @BindView(R.id.status_card_title_id)
    public StatusCardTitle statusCardTitle;

    @BindView(R.id.status_card_header_id)
    public StatusCardHeader statusCardHeader;

    @BindView(R.id.status_container)
    public StatusCardContent statusCardContent;

    @BindView(R.id.status_news_layout)
    public StatusCardNews statusCardNews;

    @BindView(R.id.status_image_layout)
    public StatusCardImages statusCardImages;

    @BindView(R.id.ad_card_container)
    public StatusCardAd statusCardAd;

    @BindView(R.id.reStatusView)
    public StatusCardRelay statusCardRelay;

    @BindView(R.id.trade_opportunity)
    public StatusCardGroupLayout statusCardGroupLayout;

    @BindView(R.id.status_line)
    public View statusLine;

    @BindView(R.id.status_card_foot_id)
    public StatusCardFoot statusCardFoot;

    @BindView(R.id.status_card_more_id)
    public StatusCardMore statusCardMore;

    @BindView(R.id.divider)
    public View dividerView;

    @BindView(R.id.divider_foot)
    public View footDividerView;

    @BindView(R.id.offer_head)
    public StatusCardOfferHeads offerHead;

    @BindView(R.id.excellent_comment)
    public StatusCardExcellentComment excellentComment;

    /**
     * Creates a new instance of this class; populated by the specified parameters.
     */
    public StatusItemViewHolder(View view, WeakMessageHandler msgDispatcher) {
        // Binding must come first, because the calls below read the fields it fills and would hit
        // null otherwise.
        ButterKnife.bind(this, view);
        // Ten sections receive the dispatcher. statusCardMore, offerHead, statusLine and the two
        // divider views are bound but receive none.
        statusCardTitle.setMsgDispatcher(msgDispatcher);
        statusCardHeader.setMsgDispatcher(msgDispatcher);
        statusCardContent.setMsgDispatcher(msgDispatcher);
        statusCardNews.setMsgDispatcher(msgDispatcher);
        statusCardImages.setMsgDispatcher(msgDispatcher);
        statusCardAd.setMsgDispatcher(msgDispatcher);
        statusCardRelay.setMsgDispatcher(msgDispatcher);
        // The group layout exposes setMsgHandler instead of setMsgDispatcher, but it receives the
        // same handler.
        statusCardGroupLayout.setMsgHandler(msgDispatcher);
        statusCardFoot.setMsgDispatcher(msgDispatcher);
        excellentComment.setMsgDispatcher(msgDispatcher);
    }
}
