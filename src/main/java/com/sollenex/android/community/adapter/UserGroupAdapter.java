/*
 * Binds User objects into rows of a BaseGroupAdapter, whose getView supplies the row view, and
 * adds follow handling. Each bind sets the name, an optional remark, a description from
 * recommendation text, profile text or location and counts, verified icons, the avatar, and a
 * follow icon chosen by getFollowIconRes. Tapping that icon calls toggleFollow directly, or after
 * a confirmation dialog when unfollowing. toggleFollow sends the request and subscribes to its
 * result. Only a completion without rejection flips the follow flag, saves the user to UserStore
 * and repaints the icon if the row still shows that user.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.http.RxRefHostRequestListener;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.GroupDialogHelper;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.community.model.User;
import com.sollenex.android.v2.base.api.UserStore;

import rx.Subscriber;

/**
 * 用户操作列表
 */
public class UserGroupAdapter extends BaseGroupAdapter<User> {

    /**
     * Serves both as the dialog context and as the host that toggleFollow's request listener binds
     * to.
     */
    private BaseActivity activity;
    private ImageLoader imageLoader;
    protected Handler handler = new Handler();
    /**
     * Copy of the row layout id: the default cmy_list_item_user layout gets the remark and arrow,
     * and any other layout gets the follow icon.
     */
    private int layoutResId2 = 0;
    private boolean showRecommendReason = false;
    private DisplayImageOptions displayOptions = null;
    /**
     * When non-null, called from the follow icon's click handler with the row position.
     */
    private BaseGroupAdapter.OnItemClickListener itemClickListener = null;

    public UserGroupAdapter(BaseActivity activity) {
        this(activity, R.layout.cmy_list_item_user);
    }

    public UserGroupAdapter(BaseActivity activity, int layoutResId) {
        super(activity, layoutResId);
        this.activity = activity;
        this.layoutResId2 = layoutResId;
        imageLoader = ImageLoader.getInstance();
        displayOptions = ImageCacheUtil.createDefaultOptionsBuilder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(R.drawable.profile_blue_90)
                .showImageForEmptyUri(R.drawable.profile_blue_90)
                .showImageOnLoading(R.drawable.profile_blue_90)
                .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dpToPx(48.0F))).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter provides the row view; the holder is attached on its first bind here
        // and reused whenever the tag is set.
        convertView = super.getView(position, convertView, parent);
        final UserViewHolder holder;

        if (convertView.getTag() == null) {
            holder = new UserViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.screen_name);
            holder.remarkText = (TextView) convertView.findViewById(R.id.userRemark);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.profileImage);
            holder.descriptionText = (TextView) convertView.findViewById(R.id.description);
            holder.verifiedIcons = (UserVerifiedIconsView) convertView.findViewById(R.id.vImage);
            holder.addAttentionView = (ImageView) convertView.findViewById(R.id.add_attention);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();
        }

        final User user = (User) getItem(position);
        CharSequence titleSequence = null;
        // Names are parsed as HTML. An empty name becomes "用户" plus the id, for example "用户42" for
        // id 42, and a parse failure falls back to the raw name.
        try {
            if (!TextUtils.isEmpty(user.getScreenName())) {
                titleSequence = Html.fromHtml(user.getScreenName());
            } else {
                String newName = "用户" + user.getUserId();
                titleSequence = newName;
            }
        } catch (Exception e) {
            titleSequence = user.getScreenName();
        }
        holder.nameText.setText(titleSequence);

        // Remarks are handled only in the default layout and shown in parentheses, hidden when
        // empty so a recycled row drops an old remark.
        if (layoutResId2 == R.layout.cmy_list_item_user) {
            if (!TextUtils.isEmpty(user.getRemark())) {
                CharSequence nickName = Html.fromHtml(user.getRemark());
                holder.remarkText.setText("(" + nickName + ")");
                holder.remarkText.setVisibility(View.VISIBLE);
            } else {
                holder.remarkText.setVisibility(View.GONE);
            }
        }

        CharSequence descrSequence = null;
        // A matched recommendation text wins; otherwise the new verified description is used when
        // non-empty, then the user's description.
        if (showRecommendReason) {
            descrSequence = getRecommendText(user, getContext());
        }

        // 展示原有逻辑
        if (descrSequence == null) {
            String descr = null;
            if (!TextUtils.isEmpty(user.getNewVerifiedDescription())) {
                descr = user.getNewVerifiedDescription();
            } else {
                descr = user.getDescription();
            }
            descrSequence = descr;
        }

        // A null description makes toString throw; the empty catch leaves it null, so the location
        // line below is used.
        try {
            descrSequence = Html.fromHtml(descrSequence.toString());
        } catch (Exception e) {
        }

        Context context = getContext();
        // Province and city are added only when set and not a placeholder string, ", " follows
        // only a real location, and the statuses, followers and friends counts are always appended
        // through user_desc_others.
        if (descrSequence == null || descrSequence.length() == 0) {
            String location = "";
            if (user.getProvince() != null && !user.getProvince().equals(context.getString(R.string.province_other)) && !user.getProvince().equals(context.getString(R.string.city_unknow)) && !user.getProvince().equals(context.getString(R.string.province_default))) {
                location += user.getProvince();
            }
            if (user.getCity() != null && !user.getCity().equals(context.getString(R.string.city_default_value)) && !user.getCity().equals(context.getString(R.string.city_unlimited)) && !user.getCity().equals(context.getString(R.string.city_unknow))) {
                location += user.getCity();
            }
            if (location.length() > 0) {
                location += ", ";
            }

            location += getContext().getString(R.string.user_desc_others, String.valueOf(user.getStatusesCount()),
                    String.valueOf(user.getFollowersCount()),
                    String.valueOf(user.getFriendsCount()));
            descrSequence = location;
        }
        holder.descriptionText.setText(descrSequence);

        holder.verifiedIcons.setVerifiedTypes(user.getVerifiedFlags());
        imageLoader.displayImage(user.getProfileImageWidth_100(), holder.avatarView, displayOptions);
        // The arrow is shown for the default layout. Other layouts show the follow icon, which the
        // next block may hide again.
        if (layoutResId2 == R.layout.cmy_list_item_user) {
            holder.arrowView.setVisibility(View.VISIBLE);
        } else {
            if (holder.addAttentionView != null) {
                holder.addAttentionView.setVisibility(View.VISIBLE);
            }
        }


        // The signed-in user and users of type 5 get no follow icon. addAttentionView is
        // null-checked because a layout may not contain it.
        if (user.getUserId() == UserSession.getInstance().getCurrentUserId() || user.getType() == 5) {
            if (holder.addAttentionView != null) {
                holder.addAttentionView.setVisibility(View.GONE);
            }
        } else {
            if (holder.addAttentionView != null) {
                holder.addAttentionView.setVisibility(View.VISIBLE);
                holder.addAttentionView.setImageResource(getFollowIconRes(user));
                // The keyed tag records which user this icon belongs to. toggleFollow's completion
                // compares it before repainting, so a row recycled for another user is left alone.
                holder.addAttentionView.setTag(R.id.add_attention, user);
                final UserViewHolder finalHolder = holder;
                holder.addAttentionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (user.isFollowing()) {
                            new MaterialDialog.Builder(activity)
                                    .content(R.string.confirm_cancel_attention_people)
                                    .positiveText(R.string.confirm)
                                    .negativeText(R.string.cancel)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {

                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            toggleFollow(user, finalHolder);
                                        }
                                    })
                                    .show();
                        } else {
                            toggleFollow(user, finalHolder);
                        }
                        // The flag is read right after the request is issued, but it changes only
                        // in toggleFollow's completion callback. For a followed user, the
                        // confirmation dialog has not been answered at this point.
                        if (!user.isFollowing() && itemClickListener != null) {
                            itemClickListener.onItemClick(position);
                        }
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * A stock status count above zero wins over any recommend code. Codes "3" to "6" pick a
     * template, and anything else returns null so getView falls back to profile text.
     */
    public static String getRecommendText(User user, Context context) {
        // 优先级 stockStatusCount 的推荐文描述
        if (user.getStockStatusCount() > 0) {
            return String.format(context.getString(R.string.stock_post_status_count), user.getStockStatusCount());
        }
        if (user.getRecommend() != null) {
            // 推荐人
            if (user.getRecommend().equals("3")) {
                return String.format(context.getString(R.string.friend_weibo), user.getRecExtraMsg());
            } // 通过共同关注来推荐人
            else if (user.getRecommend().equals("4")) {
                return String.format(context.getString(R.string.common_attention_people), user.getCommonCount());
            } // 通过共同持仓来推荐人
            else if (user.getRecommend().equals("5")) {
                return String.format(context.getString(R.string.common_attention_stock), user.getCommonCount());
            } else if (user.getRecommend().equals("6")) {
                return String.format(context.getString(R.string.stock_active_user), user.getRecExtraMsg());
            }
        }
        return null;
    }

    /**
     * Three looks: followed and following back, followed only, and not followed.
     */
    private int getFollowIconRes(User user) {
        if (user.isFollowing()) {
            if (user.isFollowMe()) {
                return R.drawable.button_icon_focus;
            }
            return R.drawable.button_icon_checked;
        }
        return R.drawable.button_icon_add;
    }

    private void toggleFollow(final User user, final UserViewHolder holder) {
        RxRefHostRequestListener<RequestResult> listener = new RxRefHostRequestListener<>(activity);
        // Makes sure the session exists before its HTTP client is fetched.
        ApiSession.getOrCreateInstance();
        ApiService httpClient = ApiSession.getHttpClient();
        // The request follows the state before the tap. A not-followed user with recommend code
        // "8" goes through followRecommendedUser, which also passes the extra message.
        if (user.isFollowing()) {
            httpClient.unfollowUser(user.getUserId(), listener);
        } else {
            // 作为推荐传递参数
            if ("8".equals(user.getRecommend())) {
                httpClient.followRecommendedUser(user.getUserId(), user.getRecExtraMsg(), listener);
            } else {
                httpClient.followUser(user.getUserId(), listener);
            }
        }

        // The listener is bound to the activity before subscribing; every local state change
        // happens in the subscriber below.
        listener.bindToActivity(activity).subscribe(new Subscriber<RequestResult>() {
            // Set by any non-successful result in onNext and checked in onCompleted, so a
            // rejection leaves local state unchanged.
            private boolean rejected = false;

            @Override
            public void onNext(RequestResult result) {
                if (result != null) {
                    if (!result.isSuccess()) {
                        rejected = true;
                    }
                    // A rejection shows a toast only when the server sent a message.
                    if (!result.isSuccess() && result.getMessage() != null) {
                        ToastUtil.show(result.getMessage());
                    }
                }
            }

            @Override
            public void onCompleted() {
                // The local state is flipped, stored and redrawn only in this completion callback,
                // and only when the server did not reject the request.
                // After a new follow, the friendship group dialog opens.
                if (rejected) {
                    return;
                }
                user.setFollowing(!user.isFollowing());
                if (user.isFollowing()) {
                    GroupDialogHelper.showFriendshipGroups(activity, user.getUserId());
                }
                UserStore.getInstance().saveUser(user);
                // Repaints only if the icon still carries this user; otherwise the next bind draws
                // the saved state.
                if (holder.addAttentionView.getTag(R.id.add_attention) == user) {
                    holder.addAttentionView.setImageResource(getFollowIconRes(user));
                }
            }

            // An error changes no local state. A Volley error with HTTP status 403 shows the
            // blocked tip, other Volley errors go through ToastUtil.showError, and other
            // throwables show nothing.
            @Override
            public void onError(Throwable e) {
                if (e instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) e;
                }
                if (e instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) e;
                    if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 403) {
                        ToastUtil.show(activity.getString(R.string.tip_had_blocked));
                    } else {
                        ToastUtil.showError(e);
                    }
                }
            }
        });
    }

    /**
     * Child views of one row; addAttentionView stays null for layouts without that view.
     */
    static class UserViewHolder {
        TextView nameText;
        TextView remarkText;
        ImageView avatarView;
        TextView descriptionText;
        ImageView arrowView;
        UserVerifiedIconsView verifiedIcons;
        ImageView addAttentionView;
    }
}
