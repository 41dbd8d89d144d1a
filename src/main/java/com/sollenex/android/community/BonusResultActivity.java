/*
 * Shows the result of a red-packet bonus attached to a status: the sender's avatar, a message
 * chosen by the bonus state, a count-and-amount summary, and a paged list of receivers. onCreate
 * reads the status id, sender and bonus from the intent, builds the views and requests the first
 * page. Each successful page appends receivers to the adapter, rewrites the summary and triggers
 * the one-time entrance animation. When the list's slide-in ends, the animated header block is
 * moved from the root layout into the list as a header row, and a share screen may open. The page
 * counter and loading flag are shared between loadPage, its callbacks and the last-item listener.
 */
package com.sollenex.android.community;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.community.adapter.BonusResultAdapter;
import com.sollenex.android.community.model.Bonus;
import com.sollenex.android.community.model.BonusReceiver;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.widget.ShareBonusActivity;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.Locale;

public class BonusResultActivity extends BaseActivity {
    private long statusId;
    private User bonusUser;
    private Bonus bonus;
    /**
     * Total receiver count reported by the server on the latest page; compared with the bonus's
     * packet count to pick the summary format.
     */
    private int receivedCount;
    private FrameLayout actionBack;
    private LinearLayout actionBar;
    private SNBPullToRefreshListView listView;
    private TextView titleText;
    private ImageView userProfile;
    private TextView information;
    private TextView toPackage;
    private TextView numberInformation;
    private BonusResultAdapter adapter;
    private View loadMoreView;
    /**
     * Next page to request; it stays 1 until the first page succeeds, then becomes the server's
     * page number plus one.
     */
    private int page = 1;
    // true while no page request is in flight
    private boolean loading = true;
    /**
     * Set when the screen is opened right after grabbing; it enables the expanding-circle effect
     * and the automatic share.
     */
    private boolean fromGrabbing = false;
    /**
     * Avatar options that show the same placeholder while loading, on failure and for an empty
     * URL, drawn with a 58dp corner radius.
     */
    private DisplayImageOptions imageOptions = ImageCacheUtil.createDefaultOptionsBuilder().showImageOnFail(R.drawable.profile_blue_90)
            .showImageForEmptyUri(R.drawable.profile_blue_90)
            .showImageOnLoading(R.drawable.profile_blue_90)
            .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dpToPx(58f)))
            .build();
    /**
     * Guards the entrance animation so it runs once, although every successful page load calls it.
     */
    private boolean animated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmy_bonus_result_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // A missing status id defaults to -1, so it fails the check below just as a missing bonus
        // or user does.
        statusId = getIntent().getLongExtra("extra_status_id", -1);
        bonusUser = getIntent().getParcelableExtra("extra_bonus_user");
        bonus = getIntent().getParcelableExtra("extra_bonus");
        fromGrabbing = getIntent().getBooleanExtra("extra_from_grabing", false);

        // Returns before initViews, so no view setup runs with a null sender or bonus.
        if (statusId < 0 || bonusUser == null || bonus == null) {
            finish();
            return;
        }
        initViews();
        loadPage(page);
    }

    @Override
    protected void setStatusBarMode(boolean showDialog) {
        // The showDialog argument is ignored; the status bar always takes the bonus_pay colour.
        setStatusBarColor(getResources().getColor(R.color.bonus_pay), false);
    }

    private void initViews() {
        actionBar = (LinearLayout) findViewById(R.id.bonus_action_bar);
        actionBack = (FrameLayout) findViewById(R.id.action_back);
        titleText = (TextView) findViewById(R.id.bonus_title);
        listView = (SNBPullToRefreshListView) findViewById(R.id.list);

        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A null screen name becomes an empty string, so the title never contains the text "null".
        titleText.setText(String.format(Locale.CHINA, "%s的红包", bonusUser.getScreenName() == null ? "" : bonusUser.getScreenName()));

        // These views are found through the bonus_animator container because that whole container
        // is later moved into the list as a header.
        View animatorView = findViewById(R.id.bonus_animator);
        userProfile = (ImageView) animatorView.findViewById(R.id.bonus_user_profile);
        information = (TextView) animatorView.findViewById(R.id.bonus_information);
        toPackage = (TextView) animatorView.findViewById(R.id.bonus_to_package);
        numberInformation = (TextView) animatorView.findViewById(R.id.bonus_number_information);

        ImageLoader.getInstance().displayImage(bonusUser.getProfileLargeImageUrl(), userProfile, imageOptions);

        // States are compared case-insensitively; an unrecognised state leaves the information
        // text as the layout defines it.
        if ("DONE".equalsIgnoreCase(bonus.getState())) {
            information.setText("红包已经抢完了");
        } else if ("NORMAL".equalsIgnoreCase(bonus.getState())) {
            information.setText("你还未领取红包");
        } else if ("OUTDATED".equalsIgnoreCase(bonus.getState())) {
            information.setText("红包已过期");
        } else if ("GOT".equalsIgnoreCase(bonus.getState())) {
            // Amounts are stored in hundredths; a got amount of 1234 is shown as 12.34 with two
            // decimals.
            information.setText(String.format(Locale.CHINA, "抢得%.2f元", ((double) bonus.getGotAmount()) / 100));
            // The wallet link appears only for a GOT bonus and opens the wallet balance page
            // through UrlOpener.
            toPackage.setVisibility(View.VISIBLE);
            toPackage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlOpener.open("http://finance-community.example/wallet/balance", BonusResultActivity.this);
                }
            });
        }

        // The footer takes its layout params from the list but is not attached to it here; it
        // stays hidden until a full page arrives.
        loadMoreView = LayoutInflater.from(this).inflate(R.layout.widget_list_load_more, (ViewGroup) listView.getRefreshableView(), false);
        loadMoreView.setVisibility(View.GONE);
        ((ListView) listView.getRefreshableView()).addFooterView(loadMoreView);

        listView.setPullToRefreshEnabled(false);
        // The list stays invisible until its slide-in animation starts.
        listView.setVisibility(View.INVISIBLE);

        adapter = new BonusResultAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // While page is still 1, the first request from onCreate has not succeeded, so
                // scrolling to the end must not ask for page 1 again.
                if (page == 1) {
                    return;
                }
                loadPage(page);
            }
        });

        ((ListView) listView.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position counts header rows, including the animator view once it has
                // been added, so the header count is subtracted to index the adapter's items.
                position -= ((ListView) listView.getRefreshableView()).getHeaderViewsCount();
                // header and footer rows are not receivers
                if (position < 0 || position >= adapter.getItems().size()) {
                    return;
                }
                // This local shadows the bonus field; it holds the clicked receiver, whose user is
                // passed to the profile screen.
                BonusReceiver bonus = adapter.getItems().get(position);
                Intent intent = new Intent(BonusResultActivity.this, UserProfileActivity.class);
                intent.putExtra("extra_user", bonus.getUser());
                BonusResultActivity.this.startActivity(intent);
            }
        });
    }

    private void startEntranceAnimations() {
        if (animated) {
            return;
        }
        animated = true;

        // Half the screen height is the start offset for the title, header and list; on a 1920px
        // screen they start 960px below their final place.
        int height = DensityUtil.getScreenHeight(this);

        titleText.setVisibility(View.VISIBLE);
        userProfile.setVisibility(View.VISIBLE);
        information.setVisibility(View.VISIBLE);

        // initViews already showed the wallet link for GOT; it is set visible again here together
        // with the other header views.
        if ("GOT".equalsIgnoreCase(bonus.getState())) {
            toPackage.setVisibility(View.VISIBLE);
        }

        numberInformation.setVisibility(View.VISIBLE);

        // The title and avatar slide in over 200ms while the three text views fade in over 800ms,
        // all started together.
        ObjectAnimator titleMove = ObjectAnimator.ofFloat(titleText, "translationY", height / 2, 0).setDuration(200);
        ObjectAnimator profileMove = ObjectAnimator.ofFloat(userProfile, "translationY", DensityUtil.dpToPx(160f), 0).setDuration(200);
        ObjectAnimator informationAlpha = ObjectAnimator.ofFloat(information, "alpha", 0f, 1f).setDuration(800);
        informationAlpha.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator toPackageAlpha = ObjectAnimator.ofFloat(toPackage, "alpha", 0f, 1f).setDuration(800);
        ObjectAnimator numberInformationAlpha = ObjectAnimator.ofFloat(numberInformation, "alpha", 0f, 1f).setDuration(800);

        AnimatorSet set = new AnimatorSet();
        set.play(titleMove).with(profileMove).with(informationAlpha).with(toPackageAlpha).with(numberInformationAlpha);
        set.start();

        View circle = findViewById(R.id.bonus_circle);
        // After grabbing, the circle grows to four times its size and fades out in 200ms, then is
        // removed from the root layout.
        if (fromGrabbing) {
            circle.setVisibility(View.VISIBLE);
            ObjectAnimator sx = ObjectAnimator.ofFloat(circle, "scaleX", 1f, 4f).setDuration(200);
            ObjectAnimator sy = ObjectAnimator.ofFloat(circle, "scaleY", 1f, 4f).setDuration(200);
            ObjectAnimator a = ObjectAnimator.ofFloat(circle, "alpha", 1f, 0f).setDuration(200);
            a.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The circle is looked up again by id inside the listener instead of reusing
                    // the outer local.
                    View circle = findViewById(R.id.bonus_circle);
                    ViewGroup root = (ViewGroup) findViewById(R.id.bonus_root);
                    root.removeView(circle);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            AnimatorSet circleSet = new AnimatorSet();
            circleSet.play(a).with(sx).with(sy);
            circleSet.start();
        } else {
            circle.setVisibility(View.GONE);
        }

        View headerImage = findViewById(R.id.bonus_header_image);

        headerImage.setVisibility(View.VISIBLE);
        // The header image starts half a screen lower and stretched vertically three times, and
        // settles back to normal size in 200ms.
        ObjectAnimator headerMove = ObjectAnimator.ofFloat(headerImage, "translationY", height / 2, 0).setDuration(200);
        ObjectAnimator headerScaleX = ObjectAnimator.ofFloat(headerImage, "scaleX", 0.75f, 1f).setDuration(200);
        ObjectAnimator headerScaleY = ObjectAnimator.ofFloat(headerImage, "scaleY", 3f, 1f).setDuration(200);

        actionBar.setVisibility(View.VISIBLE);
        // The action bar starts 40dp higher than the header image, so both move as one block.
        ObjectAnimator barMove = ObjectAnimator.ofFloat(actionBar, "translationY", height / 2 - DensityUtil.dpToPx(40f), 0).setDuration(200);
        ObjectAnimator barScaleX = ObjectAnimator.ofFloat(actionBar, "scaleX", 0.75f, 1).setDuration(200);

        AnimatorSet headerSet = new AnimatorSet();
        headerSet.play(headerMove).with(headerScaleX).with(headerScaleY).with(barMove).with(barScaleX);
        headerSet.start();

        // The list slides up over 400ms after a 200ms delay, so it begins as the 200ms header
        // animations finish.
        ObjectAnimator listMove = ObjectAnimator.ofFloat(listView, "translationY", height / 2, 0).setDuration(400);
        listMove.setInterpolator(new DecelerateInterpolator());
        listMove.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the list is in place, the animator block is detached from the root, given a
                // white background and AbsListView layout params, which a list header needs, and
                // added as a header so it scrolls with the receivers.
                View animatorView = findViewById(R.id.bonus_animator);
                ViewGroup parent = (ViewGroup) findViewById(R.id.bonus_root);
                parent.removeView(animatorView);
                animatorView.setBackgroundResource(R.color.white);
                animatorView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                ((ListView) listView.getRefreshableView()).addHeaderView(animatorView);
                // The share screen opens automatically only for a GOT bonus reached by grabbing,
                // and only while the share preference is on.
                if ("GOT".equalsIgnoreCase(bonus.getState())) {
                    boolean on = PrivilegePreferences.isBonusShareSwitchOn();
                    if (fromGrabbing && on) {
                        shareBonus();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        listMove.setStartDelay(200);
        listMove.start();

    }

    /**
     * Passes the status id, the got amount in hundredths and the sender's name to the share
     * screen, which opens with a fade.
     */
    private void shareBonus() {
        if (bonus == null || bonusUser == null) {
            return;
        }
        Intent intent = new Intent(BonusResultActivity.this, ShareBonusActivity.class);
        intent.putExtra(ShareBonusActivity.EXTRA_BONUS_STATUS_ID, statusId);
        intent.putExtra(ShareBonusActivity.EXTRA_BONUS_AMOUNT, bonus.getGotAmount());
        intent.putExtra(ShareBonusActivity.EXTRA_BONUS_USER_NAME, bonusUser.getScreenName());
        BonusResultActivity.this.startActivity(intent);
        BonusResultActivity.this.overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
    }

    /**
     * The loading flag is true while idle; it is cleared once the request is issued and set back
     * by either callback, so calls made while a request is pending return at once.
     */
    private void loadPage(int page) {
        if (!loading) {
            return;
        }
        // Makes sure the API session exists before its HTTP client is used.
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient()
                .getBonusReceivers(statusId, page, 10, new HostBoundRequest<PagedList<BonusReceiver>>(this) {
                    @Override
                    public void onFailure(SNBFClientException exception) {
                        loading = true;
                        // A failed page only restores the loading flag and ends the refresh state;
                        // page is unchanged, so the same page is asked for on the next attempt.
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(PagedList<BonusReceiver> receiverPage) {
                        loading = true;
                        receivedCount = receiverPage.getTotalCount();
                        // Advancing from the server's page number means a returned page 1 sets the
                        // next request to page 2, which also lets the last-item listener load.
                        BonusResultActivity.this.page = receiverPage.getPage() + 1;

                        // When every packet is taken, the summary shows the packet count and the
                        // total amount; otherwise it shows received over total, for example 3/5.
                        if (bonus.getNum() == receivedCount) {
                            numberInformation.setText(String.format(Locale.CHINA,
                                    "%d人分得%.2f元", bonus.getNum(), ((double) bonus.getTotalAmount()) / 100));
                        } else {
                            String information = String.format(Locale.CHINA,
                                    "已抢%d/%d个", receivedCount, bonus.getNum());
                            // Only the sender sees amounts: for an outdated bonus the refunded
                            // remainder, such as (1000 - 600) / 100 = 4.00, otherwise claimed over
                            // total.
                            if (bonusUser.getUserId() == UserSession.getInstance().getCurrentUserId()) {
                                if ("OUTDATED".equalsIgnoreCase(bonus.getState())) {
                                    information = String.format(Locale.CHINA,
                                            "%s   剩余%.2f元因超时已退还至你的钱包",
                                            information, ((double) bonus.getTotalAmount() - bonus.getTotalGotAmount()) / 100);
                                } else {
                                    information = String.format(Locale.CHINA,
                                            "%s   已领%.2f元/%.2f元",
                                            information, ((double) bonus.getTotalGotAmount()) / 100, ((double) bonus.getTotalAmount()) / 100);
                                }
                            }
                            numberInformation.setText(information);
                        }

                        // A page with fewer than 10 rows is taken as the last one, so the
                        // load-more footer is hidden.
                        if (receiverPage.getList().size() < 10) {
                            loadMoreView.setVisibility(View.GONE);
                        } else {
                            loadMoreView.setVisibility(View.VISIBLE);
                        }

                        // Receivers are appended, never replaced, so each page extends the list;
                        // the entrance animation starts on the first success and returns early on
                        // later ones.
                        adapter.getItems().addAll(receiverPage.getList());
                        adapter.notifyDataSetChanged();

                        startEntranceAnimations();
                    }
                });
        loading = false;
    }
}
