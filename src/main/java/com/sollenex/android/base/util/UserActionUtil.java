/*
 * Static helpers for user-facing actions. They match a keyword against a user's names, remarks and
 * description, take a question price through an input dialog, and pick a pronoun. They also build
 * a card of up to three recommended users whose follow buttons call the API, and show a watermark
 * prompt. Settings updates write to the server and copy the value into local preferences only on
 * success, and other helpers map verification types to badge drawables and colours. The class
 * keeps no state. showRecommendUsers builds on createRecommendCard and toggleFollow, while the
 * settings updaters are called on their own or from showWaterMarkDialog.
 */
package com.sollenex.android.base.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.http.RxRefHostRequestListener;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.InputSettingDialog;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.search.UserStatusSearchActivity;
import com.sollenex.android.common.widget.AgreeCancelDialog;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.adapter.DiscoverUserAdapter;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserVerifiedType;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.StockQuoteV4;

import java.util.ArrayList;

import rx.Subscriber;

/**
 * 基础数据操作的工具类
 *
 */
public class UserActionUtil {

    /**
     * Returns true when keyword is a case-sensitive substring of the screen name or of any
     * non-null pinyin name, remark, pinyin remark or description. The screen name is not
     * null-checked but the other fields are. Example: keyword "ab" matches a user whose remark is
     * "xaby" even if the screen name lacks it.
     */
    public static boolean matchesKeyword(User user, String keyword) {
        String screenName = user.getScreenName();
        String pinyinScreenName = user.getPinyinScreenName();
        String remark = user.getRemark();
        String pinyinRemark = user.getPinyinRemark();
        String description = user.getDescription();
        return screenName.contains(keyword) ||
                (pinyinScreenName != null && pinyinScreenName.contains(keyword)) ||
                (remark != null && remark.contains(keyword)) ||
                (pinyinRemark != null && pinyinRemark.contains(keyword)) ||
                (description != null && description.contains(keyword));
    }

    /**
     * 弹出设定提问价格的对话框
     *
     * @param activity      activity
     * @param priceCallback 回调
     */
    public static void showPaidQuestionDialog(final BaseActivity activity, final PriceCallback priceCallback) {
        // Declared final so the listener callbacks below can dismiss the same dialog instance.
        final InputSettingDialog dialog = new InputSettingDialog(activity);
        dialog.setDialogTitle("向我提问需支付");
        dialog.setLeftText("取消");
        dialog.setRightText("确认");
        dialog.setListener(new InputSettingDialog.InputListener() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(String text) {
                // The pattern is one or more digits plus an optional dot and at most two decimals:
                // "12.5" and "3." pass, ".5" and "1.234" fail. This method checks only the format,
                // not the 1 to 200 range that isValid applies.
                if (text.matches("^[0-9]+(\\.[0-9]{0,2})?$")) {
                    Double price = Double.parseDouble(text);
                    // The callback gets the parsed price before the dialog closes; on input that
                    // fails the pattern nothing happens and the dialog stays open.
                    priceCallback.onPriceSelected(price);
                    dialog.dismiss();
                }
            }

            @Override
            public boolean isValid(String text) {
                // Same format rule plus an inclusive range of 1 to 200: "0.5" gives false,
                // "200.00" true, "200.01" false.
                if (text.matches("^[0-9]+(\\.[0-9]{0,2})?$")) {
                    double number = Double.parseDouble(text);
                    return number >= 1 && number <= 200;
                } else {
                    return false;
                }
            }

            @Override
            public boolean isAcceptable(String input) {
                // Only limits the digits after the dot, so partial input is allowed: "12." splits
                // to ["12"] because String.split drops trailing empty strings, giving true;
                // "1.234" gives false. There is no digit check here, so "abc" returns true.
                if (input.contains(".")) {
                    String[] split = input.split("\\.");
                    return split.length == 1 || (split.length == 2 && split[1].length() <= 2);
                } else {
                    return true;
                }
            }
        });
        dialog.show();
    }

    /**
     * Receives the price parsed from confirmed input that matched the two-decimal format.
     */
    public interface PriceCallback {
        void onPriceSelected(double price);
    }


    /**
     * 对目标用户的人称
     *
     * @param targetUser 目标用户
     * @return 显示的字符串
     */
    public static String getPronoun(User targetUser) {
        // Compares the user's id with the session's current user id; it returns the first-person
        // word for one's own account, otherwise the female or male third-person word by isFemale.
        boolean isMe = targetUser.getUserId() == UserSession.getInstance().getCurrentUserId();
        return isMe ? "我" : targetUser.isFemale() ? "她" : "他";
    }

    /**
     * 构建推荐关注卡片
     *
     * @param container    父容器
     * @param activity     所属的activity
     * @param showForStock 是否在股票Feed中使用此卡片
     * @return 卡片布局
     */
    private static View createRecommendCard(ViewGroup container, final Context activity, boolean showForStock) {
        final LinearLayout layout = new LinearLayout(activity);
        layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.removeAllViews();

        // The container is passed only so the inflated view gets matching layout params;
        // attachToRoot is false because the view is added to the wrapper layout instead.
        View titleCard = LayoutInflater.from(activity).inflate(R.layout.cmy_recommend_users_follow, container, false);
        ImageView close = (ImageView) titleCard.findViewById(R.id.recommend_user_card_close);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card fades to transparent and becomes GONE only in onAnimationEnd, so it
                // keeps its space until the fade finishes; translationY(0) clears any offset left
                // by the entry animation.
                layout.animate().translationY(0).alpha(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        layout.setVisibility(View.GONE);
                    }
                });
                // The close event is tracked only for the stock variant of the card.
                if (showForStock) {
                    EventTracker.track(new TrackEvent(1600, 31));
                }
            }
        });
        layout.addView(titleCard);
        return layout;
    }

    /**
     * 将推荐用户展示在View中
     *
     * @param users            推荐用户列表
     * @param stock            展示推荐关注关联的股票
     * @param showRecommendsIn 展示推荐卡片的容器
     */
    public static void showRecommendUsers(final ArrayList<User> users, final StockQuoteV4 stock, ViewGroup showRecommendsIn, final Activity activity) {
        // A null list returns without touching the container. An empty list still clears it and
        // shows a card with no rows, and the header keeps its layout text because the text is set
        // inside the loop.
        if (users == null) {
            return;
        }
        // Clearing first makes repeated calls replace the previous card instead of stacking cards.
        showRecommendsIn.removeAllViews();
        boolean isStock = stock != null;
        final LinearLayout layout = (LinearLayout) createRecommendCard(showRecommendsIn, activity, isStock);
        DiscoverUserAdapter recommendUsersAdapter = new DiscoverUserAdapter(activity);
        recommendUsersAdapter.setUsers(users);
        // Caps the rows at three: 5 users give 3 rows, 2 users give 2.
        int max = 3;
        int maxCount = recommendUsersAdapter.getCount() > max ? max : recommendUsersAdapter.getCount();

        for (int i = 0; i < maxCount; i++) {
            // Each user row is preceded by a 1-pixel divider coloured from the theme, so the card
            // has as many dividers as rows.
            View row = new View(activity);
            row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1, 1));
            // Index 0 gives the divider colour and index 1 the row background; the array is
            // recycled after both reads, before the next iteration obtains a new one.
            TypedArray arr = activity.getTheme().obtainStyledAttributes(new int[]{R.attr.attr_toolbar_line_color, R.attr.attr_blk_level7});
            row.setBackgroundColor(activity.getResources().getColor(arr.getResourceId(0, 0)));
            layout.addView(row);
            // A null convertView makes the adapter build a fresh view for every row.
            View view = recommendUsersAdapter.getView(i, null, layout);
            view.setBackgroundColor(ResourceUtils.getColor(arr.getResourceId(1, 0)));
            arr.recycle();
            final User user = recommendUsersAdapter.getUsers().get(i);
            // In stock mode the description gets an arrow and a row tap opens a status search for
            // this user and stock's name and symbol, with a tracking event; otherwise a row tap
            // opens the user's profile.
            if (isStock) {
                ((TextView) view.findViewById(R.id.description)).setCompoundDrawablePadding(10);
                ((TextView) view.findViewById(R.id.description)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_next, 0);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, UserStatusSearchActivity.class);
                        intent.putExtra("extra_user", user);
                        intent.putExtra("extra_keyword", stock.getName());
                        intent.putExtra("extra_symbol", stock.getSymbol());
                        activity.startActivity(intent);
                        TrackEvent event = new TrackEvent(1600, 29);
                        event.addProperty("user_id", String.valueOf(user.getUserId()));
                        EventTracker.track(event);
                    }
                });
                // The header lives in the title card inside layout; it is set again on every row,
                // always to the same stock-mode text.
                SnowBallTextView title = (SnowBallTextView) layout.findViewById(R.id.recommend_header);
                title.setText(SNBHtmlUtil.fromHtml("他们常讨论这只股票", activity));
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, UserProfileActivity.class);
                        intent.putExtra("extra_user", user);
                        activity.startActivity(intent);
                    }
                });
                SnowBallTextView title = (SnowBallTextView) layout.findViewById(R.id.recommend_header);
                title.setText(SNBHtmlUtil.fromHtml("推荐关注", activity));
            }
            // The avatar always opens the profile, even in stock mode where a tap on the row goes
            // to the search screen.
            view.findViewById(R.id.profile_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, UserProfileActivity.class);
                    intent.putExtra("extra_user", user);
                    activity.startActivity(intent);
                }
            });
            // Passed to toggleFollow so the follow and followed buttons in this row can be swapped
            // once the request completes.
            final ViewGroup addAttentionGroup = (ViewGroup) view.findViewById(R.id.add_attention);
            view.findViewById(R.id.follow_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tracking event is sent on every tap, whether or not the request is sent
                    // or succeeds; the stock event replaces the default one when a stock is
                    // present.
                    toggleFollow(user, addAttentionGroup, activity);
                    // 推荐关注埋点
                    TrackEvent event = new TrackEvent(2700, 10);
                    if (stock != null) {
                        event = new TrackEvent(1600, 28);
                    }
                    event.addProperty("user_id", String.valueOf(user.getUserId()));
                    EventTracker.track(event);
                }
            });
            // Tapping the followed button sends no tracking event; since the user is followed,
            // toggleFollow asks for confirmation first.
            view.findViewById(R.id.followed_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleFollow(user, addAttentionGroup, activity);
                }
            });
            layout.addView(view);
        }

        // The card is attached only after all rows are built, then made visible and animated from
        // alpha 0 to 1.
        showRecommendsIn.addView(layout);
        layout.setVisibility(View.VISIBLE);
        layout.setAlpha(0);
        layout.animate().translationY(layout.getHeight()).alpha(1);
    }

    /**
     * Does nothing unless the context is a BaseActivity. A followed user triggers a confirmation
     * dialog and the unfollow call is made only on its positive button; a user not followed is
     * followed at once. The subscription below is set up immediately in both cases, before any
     * confirmation.
     */
    private static void toggleFollow(final User user, final ViewGroup addAttentionGroup, Context context) {
        if (context instanceof BaseActivity) {
            final BaseActivity activity = (BaseActivity) context;
            RxRefHostRequestListener<RequestResult> listener =
                    new RxRefHostRequestListener<>(activity);
            if (user.isFollowing()) {
                new MaterialDialog.Builder(activity)
                        .content(R.string.confirm_cancel_attention_people)
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                activity.showProgress();
                                activity.getApiClient().unfollowUser(user.getUserId(), listener);
                            }
                        })
                        .show();
            } else {
                activity.showProgress();
                activity.getApiClient().followUser(user.getUserId(), listener);
            }
            listener.bindToActivity(activity)
                    .subscribe(new Subscriber<RequestResult>() {
                        @Override
                        public void onCompleted() {
                            activity.hideProgress();
                            // The payload is ignored in onNext, so completion alone flips the
                            // local flag. Both buttons are hidden first so exactly one, matching
                            // the new state, ends up visible.
                            user.setFollowing(!user.isFollowing());
                            addAttentionGroup.findViewById(R.id.follow_btn).setVisibility(View.GONE);
                            addAttentionGroup.findViewById(R.id.followed_btn).setVisibility(View.GONE);
                            if (user.isFollowing()) {
                                addAttentionGroup.findViewById(R.id.followed_btn).setVisibility(View.VISIBLE);
                            } else {
                                addAttentionGroup.findViewById(R.id.follow_btn).setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the flag and buttons stay as they were; only the progress
                            // is hidden and the error shown.
                            activity.hideProgress();
                            ToastUtil.showError(e);
                        }

                        @Override
                        public void onNext(RequestResult result) {
                        }
                    });
        }
    }

    /**
     * 显示引导水印弹窗
     */
    public static void showWaterMarkDialog(final Context context, final WaterMarkCallback waterMarkCallback) {
        // Agree stores value 1 and cancel stores 2, as documented on updateWaterMarkSetting. The
        // dialog is dismissed and the callback invoked immediately, without waiting for the server
        // reply.
        AgreeCancelDialog dialog = new AgreeCancelDialog(context, R.layout.cmy_water_mark_agree_dialog);
        dialog.setListener(new AgreeCancelDialog.AgreeCancelListener() {
            @Override
            public void onAgree() {
                dialog.dismiss();
                updateWaterMarkSetting(context, 1);
                waterMarkCallback.onAgree();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                updateWaterMarkSetting(context, 2);
                waterMarkCallback.onDecline();
            }
        });
        dialog.show();
    }

    public interface WaterMarkCallback {
        void onAgree();

        void onDecline();
    }

    /**
     * 更新水印设置
     *
     * @param value 1:已同意开启水印
     *              2:不想体验
     */
    public static void updateWaterMarkSetting(final Context context, final int value) {
        // The context must be a BaseActivity; any other context makes this cast throw
        // ClassCastException.
        final BaseActivity activity = (BaseActivity) context;
        String serverKey = ResourceUtils.getString(R.string.server_key_water_mark);
        // The return value is ignored; the call is made before getHttpClient.
        ApiSession.getOrCreateInstance();
        // Keys and values are parallel arrays, here with one entry, and the int is sent as its
        // decimal string.
        ApiSession.getHttpClient().updateUserSettings(new String[]{serverKey}, new String[]{String.valueOf(value)},
                new HostBoundRequest<RequestResult>(activity) {
                    @Override
                    public void onFailure(SNBFClientException ex) {
                        ToastUtil.showError(ex);
                    }

                    @Override
                    public void onSuccess(RequestResult result) {
                        // The local copy is written only when the server reports success, stored
                        // as the string "1" or "2"; a null or unsuccessful result is ignored
                        // without a message.
                        if (result != null && result.isSuccess()) {//更新本地缓存
                            PrivilegePreferences.putString(context,
                                    ResourceUtils.getString(R.string.key_water_mark),
                                    String.valueOf(value));
                        }
                    }
                });
    }

    /**
     * 更新是否开启点赞震动
     *
     * @param value 1:开启
     */
    public static void updatePraiseShakeSetting(final Context context, final int value) {
        // Same precondition as the watermark update: the context must be a BaseActivity.
        final BaseActivity activity = (BaseActivity) context;
        String serverKey = ResourceUtils.getString(R.string.server_key_praise_shake);
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().updateUserSettings(new String[]{serverKey}, new String[]{String.valueOf(value)},
                new HostBoundRequest<RequestResult>(activity) {
                    @Override
                    public void onFailure(SNBFClientException ex) {
                        ToastUtil.showError(ex);
                    }

                    @Override
                    public void onSuccess(RequestResult result) {
                        if (result != null && result.isSuccess()) {//更新本地缓存
                            // Stored as a boolean: only value 1 gives true, while 0, 2 or any
                            // other value gives false.
                            PrivilegePreferences.putBoolean(context,
                                    ResourceUtils.getString(R.string.key_thumb_up_shock), (value == 1 ? true : false));
                        }
                    }
                });
    }


    /**
     * Sends open as given to the server; locally, 1 means on and any other value off. On success
     * it also broadcasts the new state through LocalBroadcastManager so receivers in this process
     * can refresh the unread reminder.
     */
    public static void updatePublicTimelineSetting(final Context context, final int open){
        final BaseActivity activity = (BaseActivity) context;
        String serverKey = ResourceUtils.getString(R.string.server_key_public_timeline);
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().updateUserSettings(new String[]{serverKey}, new String[]{String.valueOf(open)},
                new HostBoundRequest<RequestResult>(activity) {
                    @Override
                    public void onFailure(SNBFClientException ex) {
                        ToastUtil.showError(ex);
                    }

                    @Override
                    public void onSuccess(RequestResult result) {
                        if (result != null && result.isSuccess()) {// 更新本地缓存
                            PrivilegePreferences.putBoolean(context, "TIME_LINE_REMIND_SWITCH", open == 1);
                            Intent intent = new Intent("UPDATE_TIMELINE_UNREAD_REMIND");
                            intent.putExtra("EXTRA_TIMELINE_UNREAD_REMIND", open == 1);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    }
                });
    }

    /**
     * 认证徽章图标
     */
    public static int getVerifiedBadgeRes(UserVerifiedType verifiedType) {
        // Types 1, 2 and 8 share one badge and 3 to 7 each have their own. Any other type returns
        // 0, which is never a valid Android resource id, so callers can test for it.
        switch (verifiedType.getVerifiedType()) {
            case 1:
            case 2:
            case 8:
                return R.drawable.identity_badge_user;
            case 3:
                return R.drawable.identity_badge_talent;
            case 4:
                return R.drawable.identity_badge_company;
            case 5:
                return R.drawable.identity_badge_id;
            case 6:
                return R.drawable.identity_badge_shipan;
            case 7:
                return R.drawable.identity_badge_xueqiu;
            default:
                return 0;
        }
    }

    /**
     * 认证文字颜色
     */
    public static int getVerifiedColorRes(UserVerifiedType verifiedType) {
        // Uses the same type codes as getVerifiedBadgeRes, so the two switches must be changed
        // together; unknown types return 0.
        switch (verifiedType.getVerifiedType()) {
            case 1:
            case 2:
            case 8:
                return R.color.org;
            case 3:
                return R.color.verified_type_expert_color;
            case 4:
                return R.color.verified_type_company_color;
            case 5:
                return R.color.verified_type_id_color;
            case 6:
                return R.color.verified_type_trade_color;
            case 7:
                return R.color.verified_type_staff_color;
            default:
                return 0;
        }
    }

    /**
     * Returns the text between the last "(" and the last ")" of the screen name, such as "Jerry"
     * for "Tom(Jerry)". It returns null for an empty name or one without ")". With no "(" the
     * start index is -1, so "Tom)" yields "Tom".
     */
    public static String getParenthesizedName(User user) {
        if (TextUtils.isEmpty(user.getScreenName())) {
            return null;
        }
        String temp = user.getScreenName();
        int start = temp.lastIndexOf("(");
        int end = temp.lastIndexOf(")");
        if (end < 0) {
            return null;
        }
        return temp.substring(start + 1, end);
    }
}
