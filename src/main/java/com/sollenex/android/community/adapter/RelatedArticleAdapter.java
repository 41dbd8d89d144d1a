/*
 * Pages through a card of related statuses, one inflated item per status showing its title, author
 * and comment count. The page count is fixed from the card's element list when the adapter is
 * built. Item views stay in the container once added, and instantiateItem looks them up again by
 * child index. Tapping a status that has a target logs a tracking event and opens its detail
 * screen.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.RecommendCard;
import com.sollenex.android.community.model.Status;

import java.util.Locale;

public class RelatedArticleAdapter extends PagerAdapter {

    private Context mContext;
    private RecommendCard<Status> mRecommendStatus;
    /**
     * Not updated later, so changes to the card's elements after construction are not reflected.
     */
    private int mPageCount;
    /**
     * Set only by the second constructor; when present, its id is added to click events as the
     * related status.
     */
    private Status mStatus;

    public RelatedArticleAdapter(Context context, RecommendCard<Status> elementRecommendCard) {
        mContext = context;
        mRecommendStatus = elementRecommendCard;
        mPageCount = elementRecommendCard.getElements().size();
    }

    public RelatedArticleAdapter(StatusDetailActivity context, Status status) {
        mContext = context;
        mStatus = status;
        // Requires the status to carry a recommendation card; a null card fails when reading its
        // elements.
        mRecommendStatus = mStatus.getRecommendStatusCard();
        mPageCount = mRecommendStatus.getElements().size();
    }

    @Override
    public int getCount() {
        return mPageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        // Child index is used as page index, which holds only while children are added in page
        // order and never removed.
        if (container.getChildAt(position) == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.cmy_status_related_article_item, container, false);
            // Trims outer padding at the ends: with 3 pages, page 0 loses its left padding, page 2
            // its right, page 1 keeps both; a single page loses both sides.
            if (position == 0) {
                if (mPageCount == 1) {
                    view.setPadding(0, view.getPaddingTop(), 0, view.getPaddingBottom());
                } else {
                    view.setPadding(0, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
                }
            } else if (position == mPageCount - 1) {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), 0, view.getPaddingBottom());
            }
            ensureItemView(view, mRecommendStatus.getElements().get(position), position);
            container.addView(view);
        } else {
            view = container.getChildAt(position);
        }
        return view;
    }

    private void ensureItemView(View view, final Status status, final int position) {
        TextView titleTextView = (TextView) view.findViewById(R.id.tv_title);
        TextView authorTextView = (TextView) view.findViewById(R.id.tv_author);
        TextView commentCountTextView = (TextView) view.findViewById(R.id.tv_comment_count);
        // Falls back to the description when the title is null or empty.
        if (!TextUtils.isEmpty(status.getTitle())) {
            titleTextView.setText(status.getTitle());
        } else {
            titleTextView.setText(status.getDescription());
        }
        if (status.getUser() != null) {
            authorTextView.setText(status.getUser().getScreenName());
        }
        // Example: 12 comments show "12评"; zero hides the count view.
        if (status.getCommentsCount() > 0) {
            commentCountTextView.setText(String.format(Locale.CHINA, "%d评", status.getCommentsCount()));
        } else {
            commentCountTextView.setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statuses with an empty or null target do nothing when tapped.
                if (!TextUtils.isEmpty(status.getTarget())) {
                    // The try covers only tracking, so a failure there still lets the detail
                    // screen open.
                    try {
                        TrackEvent trackEvent = new TrackEvent(17000, 32);
                        trackEvent.addProperty("rid", String.valueOf(mRecommendStatus.getRid()));
                        trackEvent.addProperty("status_id", String.valueOf(status.getStatusId()));
                        trackEvent.addProperty("recommend_strategy_id", String.valueOf(status.getStrategyId()));
                        trackEvent.addProperty("position", String.valueOf(position));
                        if (mStatus != null) {
                            trackEvent.addProperty("rel_status_id", String.valueOf(mStatus.getStatusId()));
                        }
                        EventTracker.logEvent(trackEvent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(mContext, StatusDetailActivity.class);
                    intent.putExtra("status_id", status.getStatusId());
                    intent.putExtra("extra_source", "st_rec");
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Empty, so pages stay attached to the container and are found again by instantiateItem.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }
}
