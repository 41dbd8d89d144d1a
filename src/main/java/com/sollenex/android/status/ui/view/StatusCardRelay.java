/*
 * Renders a retweeted status inside a timeline card. It shows the author row, then one of three
 * bodies: a quote-card news body, an ad card, or the title, text, images, bonus and comment count.
 * The constructor inflates the layout and binds the view fields. bindStatus fills those fields
 * from the root status's retweet and stores that status and the list position. A tap on the card
 * posts a message through the dispatcher given to setMsgDispatcher, which also reaches the ad,
 * image and bonus children, so it has to be set before the user can tap. Avatar and name taps open
 * a user profile or a stock page.
 */
package com.sollenex.android.status.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.Offer;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapter2;
import com.sollenex.android.status.ui.adapter.StatusImageOptions;

import java.lang.ref.WeakReference;

public class StatusCardRelay extends FrameLayout {

    @BindView(R.id.reUserProfileImage) ImageView reUserProfileImage;
    @BindView(R.id.reUserName) TextView reUserName;
    @BindView(R.id.reUserRemark) TextView reUserRemark;
    @BindView(R.id.reVImage) UserVerifiedIconsView reVImage;
    @BindView(R.id.re_news_container) StatusCardNews reNews;
    @BindView(R.id.re_status_container) View reStatusContainer;
    @BindView(R.id.reStatusTitle) TextView reStatusTitle;
    @BindView(R.id.reStatusText) SnowBallTextView reStatusText;
    @BindView(R.id.re_ad_card_container) StatusCardAd reAdCardContainer;
    @BindView(R.id.reStatus_image_layout) StatusCardImages reStatusCardImages;
    @BindView(R.id.re_status_bonus) StatusCardBonus reStatusBonus;
    @BindView(R.id.reStatus_comment_count) TextView reStatusCommentsCounts;

    /**
     * Holds the retweeted status from the last bind. The click listeners read this field when
     * tapped, not when attached, so they always act on the current row.
     */
    private Status status;
    private View rootView;
    private Context context;
    private WeakMessageHandler msgDispatcher;
    /**
     * Holds the list position from the last bind. It is sent as the message's arg1 so the receiver
     * can tell which row was tapped.
     */
    private int position;

    public StatusCardRelay(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardRelay(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardRelay(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // No parent is passed, so the layout root's own layout params are not applied. The
        // explicit MATCH_PARENT params below size the inflated card to this frame instead.
        rootView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_status_relay, null);
        addView(rootView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Binding must follow addView, because the ids are looked up under this view. The
        // @BindView fields stay null until it runs.
        ButterKnife.bind(this);
    }

    /**
     * Shows rootStatus's retweeted status and hides the card when there is none. The view is
     * reused, so each branch sets visibility both ways. For quote cards it returns early, and
     * title, text, images, bonus and comment count keep whatever the previous bind set.
     */
    public void bindStatus(Activity context, final Status rootStatus, String origin, int fontSizeLevel, int ivBackgroundId, int pos) {
        if (rootStatus.getRetweetedStatus() == null) {
            setVisibility(View.GONE);
            return;
        } else {
            setVisibility(View.VISIBLE);
        }

        // From here on, everything, including the listeners, works on the retweet rather than on
        // rootStatus.
        status = rootStatus.getRetweetedStatus();
        position = pos;
        Status.PreparedShowObj preparedShowObj = status.getPreparedShowObj();

        // If the status has no user, the card shows a placeholder name and both author views lose
        // their listeners and clickability. This stops a recycled card from keeping the previous
        // author's click targets.
        if (status.getUser() != null) {
            String avatarUrl = status.getUser().getProfileImageWidth_100();
            ImageLoader.getInstance().displayImage(avatarUrl, reUserProfileImage, StatusImageOptions.avatarLargeOptions);
            reUserProfileImage.setOnClickListener(profileClickListener);

            reUserName.setText(status.getUser().getScreenName());
            reUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    if (status.getUser().getUserId() != 0) {
                        intent.setClass(getContext(), UserProfileActivity.class);
                        intent.putExtra("extra_user", status.getUser());
                    } else {
                        String screenName = status.getUser().getScreenName();
                        // A user id of 0 is treated as a stock, and the symbol is cut from the
                        // last parentheses of the screen name. For example, "Foo(ABC)" gives
                        // "ABC". A name that is null or holds no such pair ends the click
                        // without navigating.
                        if (screenName == null || screenName.lastIndexOf(")") <= screenName.lastIndexOf("(")) {
                            return;
                        }
                        String symbol = screenName.substring(screenName.lastIndexOf("(") + 1, screenName.lastIndexOf(")"));
                        intent = StockIntents.createStockIntentBySymbol(getContext(), symbol);
                    }
                    // This line is reached only when an intent was built. For a nonzero user id,
                    // that intent opens the profile screen with the user passed as the
                    // "extra_user" extra.
                    getContext().startActivity(intent);
                }
            });

            // The remark is wrapped in parentheses, so "note" shows as "(note)". The remark view
            // is hidden when the remark is null or empty.
            if (!TextUtils.isEmpty(status.getUser().getRemark())) {
                reUserRemark.setText("(" + status.getUser().getRemark() + ")");
                reUserRemark.setVisibility(View.VISIBLE);
            } else {
                reUserRemark.setVisibility(View.GONE);
            }

            reVImage.setVerifiedTypes(status.getUser().getVerifiedFlags());
        } else {
            reUserName.setText(R.string.user_not_exist);
            reUserName.setOnClickListener(null);
            reUserName.setClickable(false);
            reUserProfileImage.setOnClickListener(null);
            reUserProfileImage.setClickable(false);
            reUserRemark.setVisibility(View.GONE);
        }
        // This listener is set on every bind, including quote cards, so a tap on the card's root
        // view always posts the comment message.
        rootView.setOnClickListener(commentClickListener);

        // Quote cards replace the whole body. The return skips all binding below, so the ad card
        // is hidden here.
        if (status.getQuoteCards() != null && status.getQuoteCards().size() > 0) {
            reAdCardContainer.setVisibility(View.GONE);
            reNews.setVisibility(View.VISIBLE);
            reNews.bindStatus(status, fontSizeLevel, true);
            reStatusContainer.setVisibility(View.GONE);
            return;
        } else {
            reNews.setVisibility(View.GONE);
            reStatusContainer.setVisibility(View.VISIBLE);
        }

        // An offer amount is shown only once: it goes before the title when there is one, and
        // before the text otherwise.
        Offer offer = status.getOffer();

        //set title
        if (!TextUtils.isEmpty(preparedShowObj.titleFromHtml)) {
            if (offer != null) {
                reStatusTitle.setText(NumberFormatter.formatSpanned(offer.getAmount(), preparedShowObj.titleFromHtml, false));
            } else {
                reStatusTitle.setText(preparedShowObj.titleFromHtml);
            }
            // Mark 5 replaces whichever title was just set with the same title prefixed by a fixed
            // label. This drops any offer amount from the title.
            if (status.getMark() == 5) {
                reStatusTitle.setText(NumberFormatter.formatSpanned("专栏", preparedShowObj.titleFromHtml, false));
            }
            reStatusTitle.setVisibility(View.VISIBLE);
        } else {
            reStatusTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(preparedShowObj.textFromHtml)) {
            // The amount goes before the text only when the title is empty, because otherwise the
            // title branch above already showed it.
            if (offer != null && TextUtils.isEmpty(preparedShowObj.titleFromHtml)) {
                CharSequence spanned = NumberFormatter.formatSpanned(offer.getAmount(), null, true);
                reStatusText.setText(TextUtils.concat(spanned, preparedShowObj.textFromHtml));
            } else {
                reStatusText.setText(preparedShowObj.textFromHtml);
            }
            reStatusText.setVisibility(View.VISIBLE);
        } else {
            reStatusText.setVisibility(View.GONE);
        }

        // A status with a topic title or a title gets its text cut to three lines with an ellipsis
        // at the end. Otherwise the limit and the ellipsis are lifted, which a reused card needs
        // after a bind that clamped them.
        if (!TextUtils.isEmpty(status.getTopicTitle()) || !TextUtils.isEmpty(status.getTitle())) {
            reStatusText.setMaxLines(3);
            reStatusText.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            reStatusText.setMaxLines(Integer.MAX_VALUE);
            reStatusText.setEllipsize(null);
        }

        // The title and the text share the secondary size for the given font level.
        reStatusTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontHelper.getSecondarySize(fontSizeLevel));
        reStatusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontHelper.getSecondarySize(fontSizeLevel));

        // The image and bonus children bind from the same retweet and manage their own content.
        reStatusCardImages.bindStatus(status);
        reStatusBonus.bindStatus(status);

        // The comment count fills the format placeholder in the related_comments string resource.
        String comments = String.format(
                getContext().getString(R.string.related_comments),
                status.getCommentsCount());
        reStatusCommentsCounts.setText(comments);

        // Mark 2 shows the status as an ad. The ad card takes the place of the body container that
        // was made visible above, and it receives origin for its own binding.
        if (status.getMark() == 2) {
            reStatusContainer.setVisibility(View.GONE);
            reAdCardContainer.setVisibility(View.VISIBLE);
            reAdCardContainer.bindStatus(status, origin);
        } else {
            reStatusContainer.setVisibility(View.VISIBLE);
            reAdCardContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The same handler is handed to the three children that send messages of their own, so all of
     * this card's events reach one receiver.
     */
    public void setMsgDispatcher(WeakMessageHandler msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
        reAdCardContainer.setMsgDispatcher(msgDispatcher);
        reStatusCardImages.setMsgDispatcher(msgDispatcher);
        reStatusBonus.setMsgDispatcher(msgDispatcher);
    }

    /**
     * Sends a message with what 106, the retweet as obj and the row position as arg1; the
     * receiving handler decides what to do with it. It needs setMsgDispatcher to have been called
     * before the tap.
     */
    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Logger2.debug("StatusCardRelay", "commentOnClickListener status = " + status);
            Message msg = new Message();
            msg.what = 106;
            msg.obj = status;
            msg.arg1 = position;
            msgDispatcher.sendMessage(msg);
        }
    };

    /**
     * Follows the same rule as the name tap: a nonzero user id opens the profile, and a zero id
     * opens the stock whose symbol is cut from the screen name. It is attached only while the
     * status has a user.
     */
    private OnClickListener profileClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            if (status.getUser().getUserId() != 0) {
                intent.setClass(getContext(), UserProfileActivity.class);
                intent.putExtra("extra_user", status.getUser());
            } else {
                String screenName = status.getUser().getScreenName();
                // Here a null screen name, or one without a "(...)" pair, ends the click without navigating.
                if (screenName == null || screenName.lastIndexOf(")") <= screenName.lastIndexOf("(")) {
                    return;
                }
                String symbol = screenName.substring(screenName.lastIndexOf("(") + 1, screenName.lastIndexOf(")"));
                intent = StockIntents.createStockIntentBySymbol(getContext(), symbol);
            }
            getContext().startActivity(intent);
        }
    };

    /**
     * Uses the level-4 theme text colour when the adapter reports the id as read, and the level-2
     * colour otherwise. The adapter must still be reachable through the reference, and the view's
     * context must be an Activity for the theme lookup cast to succeed.
     */
    public void updateTextColor(WeakReference<PublicTimelineAdapter2> weakReferenceAdapter, long id) {
        if (weakReferenceAdapter.get().isReaded(id, false)) {
            reStatusText.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level4_color, (Activity) context));
        } else {
            reStatusText.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level2_color, (Activity) context));
        }
    }
}
