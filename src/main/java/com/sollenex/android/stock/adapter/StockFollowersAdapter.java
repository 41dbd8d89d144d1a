/*
 * Fills a list of users who follow a stock, mixing title rows (view type 1) and user rows (view
 * type 0) in one sequence of User items. getItemViewType puts a title at position 0 and, when
 * topCount is non-zero, another at topCount + 1. Positions 1 through topCount are top users, shown
 * with counts, a verified badge and a discussion link; later users get verified icons and a text
 * description. Each user row's follow button calls toggleFollow, which sends a follow or unfollow
 * request, and on success flips the local state, saves the user and broadcasts the change.
 * topCount, keyword and symbol are read whenever rows are drawn or tapped.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.UserActionUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.search.UserStatusSearchActivity;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserVerifiedType;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.v2.base.api.UserStore;

import java.util.ArrayList;
import java.util.Locale;

public class StockFollowersAdapter extends BaseGroupAdapter<User> {
    /**
     * Number of top-user rows after the first title; 0 means no second title and no top-user
     * section.
     */
    private int topCount;
    /**
     * Passed to UserStatusSearchActivity, together with symbol, when a top user's discussion link
     * is tapped.
     */
    private String keyword;
    private DisplayImageOptions displayOptions = null;
    private ImageLoader imageLoader;
    private Context context;
    private String symbol;

    public StockFollowersAdapter(Context context){
        super(context);
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        // The same placeholder avatar is shown while loading, on failure and for an empty URL;
        // images are drawn with rounded corners of a 48dp radius converted to pixels.
        displayOptions = ImageCacheUtil.newOptionsBuilder()
                .showImageOnFail(R.drawable.profile_blue_48)
                .showImageForEmptyUri(R.drawable.profile_blue_48)
                .showImageOnLoading(R.drawable.profile_blue_48)
                .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dpToPx(48.0F)))
                .build();
    }

    public void setTopCount(int topCount) {
        this.topCount = topCount;
    }

    public int getTopCount() {
        return topCount;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Fills the user_desc_others string with the statuses, followers and friends counts, in that
     * order.
     */
    private String describeCounts(User user) {
        return getContext().getString(R.string.user_desc_others,
                String.valueOf(user.getStatusesCount()),
                String.valueOf(user.getFollowersCount()),
                String.valueOf(user.getFriendsCount()));
    }

    /**
     * Prefers a non-empty verified description, then the plain description, and only when both are
     * empty builds text from region and counts.
     */
    private String describeUser(User user) {

        String verifiedDescription = "";
        if (!TextUtils.isEmpty(user.getVerifiedDescription())) {
            verifiedDescription = user.getVerifiedDescription();
        } else {
            verifiedDescription = user.getDescription();
        }

        Context context = getContext();
        if (null == verifiedDescription || verifiedDescription.length() == 0) {
            // 没有描述时用地区和计数代替
            verifiedDescription = "";
            // Province is kept only when it matches none of three placeholder strings, and city
            // likewise with its own three; with province A and city B the result is "AB, " then
            // the counts, and with neither it is just the counts.
            if(user.getProvince() != null
                    && !user.getProvince().equals(context.getString(R.string.province_other))
                    && !user.getProvince().equals(context.getString(R.string.city_unknow))
                    && !user.getProvince().equals(context.getString(R.string.province_default))) {
                verifiedDescription += user.getProvince();
            }
            if(user.getCity() != null
                    && !user.getCity().equals(context.getString(R.string.city_default_value))
                    && !user.getCity().equals(context.getString(R.string.city_unlimited))
                    && !user.getCity().equals(context.getString(R.string.city_unknow))) {
                verifiedDescription += user.getCity();
            }

            if(verifiedDescription.length() > 0){
                verifiedDescription += ", ";
            }
            verifiedDescription += describeCounts(user);
        }

        return verifiedDescription;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The type is read before inflating so a recycled convertView always has the matching
        // layout; getViewTypeCount of 2 makes the list recycle each type separately.
        int type = getItemViewType(position);
        // Title rows are User items too: their screen name and remark become the title and
        // subtitle.
        final User user = getItem(position);

        if(convertView == null) {
            if(type == 0) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_list_follower, parent, false);
                convertView.setTag(new UserHolder(convertView));
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_list_follower_title, parent, false);
                convertView.setTag(new TitleHolder(convertView));
            }
        }

        if(type == 0) {

            // User
            final UserHolder holder = (UserHolder) convertView.getTag();

            // 头像
            imageLoader.displayImage(user.getProfileLargeImageUrl(), holder.avatarView, displayOptions, new ImageCacheUtil.LoadingListener());

            // 昵称
            String name = user.getScreenName();
            // A missing screen name falls back to a fixed label followed by the user id.
            if(TextUtils.isEmpty(name))
                name = "用户" + user.getUserId();
            holder.nameView.setText(name);

            // 描述
            boolean isTopUser = (topCount > 0 && position <= topCount);
            if(isTopUser){
                holder.descriptionView.setText(describeCounts(user));
                bindVerifiedType(holder.verifiedDescView, user);
                bindStatusCount(holder.statusView, user);
                // Each branch sets the visibility of every optional view, because one holder is
                // reused for both top and regular rows.
                holder.verifiedIcons.setVisibility(View.GONE);
            } else {
                holder.verifiedIcons.setVisibility(View.VISIBLE);
                holder.verifiedIcons.setVerifiedTypes(user.getVerifiedFlags());
                holder.descriptionView.setText(SNBHtmlUtil.fromHtml(describeUser(user), context, holder.descriptionView));
                holder.verifiedDescView.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.GONE);
            }

            // 关注/取消关注
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFollow(user, holder);
                }
            });
            // The click listener is replaced on each bind so a recycled row toggles the user it
            // now shows; the buttons then reflect that user's follow flag.
            updateFollowButtons(user, holder);
        } else {
            TitleHolder holder = (TitleHolder) convertView.getTag();
            holder.titleView.setText(user.getScreenName());
            holder.subtitleView.setText(user.getRemark());
            // A divider shows above every title except the one at the top.
            if(position > 0) {
                holder.dividerView.setVisibility(View.VISIBLE);
            } else {
                holder.dividerView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    private void toggleFollow(final User target, final UserHolder holder) {
        // context must implement HostLiveness, or this cast throws ClassCastException.
        HostBoundRequest<RequestResult> req = new HostBoundRequest<RequestResult>((HostLiveness) context) {

            @Override
            public void onError(SNBFClientException exception) {
                ToastUtil.show(context.getString(R.string.operation_failed));
            }

            @Override
            public void onResponse(RequestResult result) {
                // Local state flips only after a successful result; a failed result or client
                // error leaves it unchanged and only shows a toast.
                if (result.isSuccess()) {
                    target.setFollowing(!target.isFollowing());
                    UserStore.getInstance().saveUser(target);
                    updateFollowButtons(target, holder);
                    ToastUtil.show(context.getString(R.string.operation_success));

                    // Announces the new follow state in-process with the updated user under
                    // extra_user; only LocalBroadcastManager receivers of this action get it.
                    Intent intent = new Intent("intent_action_follow_status_update");
                    intent.putExtra("extra_user", target);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        };
        // The flag is read when the request is sent, so a followed user gets unfollowUser and any
        // other gets followUser.
        if(target.isFollowing()) {
            ApiSession.getHttpClient().unfollowUser(target.getUserId(), req);
        } else {
            ApiSession.getHttpClient().followUser(target.getUserId(), req);
        }
        // The tracking event is recorded when the request is sent, whatever its outcome.
        EventTracker.track(new TrackEvent(1603, 5));
    }

    private void bindVerifiedType(final TextView textView, User user) {
        ArrayList<UserVerifiedType> flags = user.getVerifiedFlags();

        // Null flags hide the view; an empty list also ends with the view hidden, because no flag
        // is chosen.
        if(null == flags) {
            textView.setVisibility(View.GONE);
            return;
        }

        UserVerifiedType type = null;
        // A flag with verified type 3 is taken at once and ends the scan; otherwise the last
        // identity-verified flag wins, and badge icon and color come from UserActionUtil for that
        // flag.
        for(UserVerifiedType item : flags) {
            if(item.getVerifiedType() == 3) {
                type = item;
                break;
            }
            if(item.isIdentityVerified()) {
                type = item;
            }
        }

        if(type != null){
            textView.setVisibility(View.VISIBLE);
            textView.setText(type.getVerifiedDescription());
            textView.setCompoundDrawablesWithIntrinsicBounds(UserActionUtil.getVerifiedBadgeRes(type), 0, 0, 0);
            textView.setTextColor(ResourceUtils.getColor(UserActionUtil.getVerifiedColorRes(type)));
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void bindStatusCount(final TextView textView, final User user) {
        // Shows the user's stock-related status count; keyword and symbol are read when the link
        // is tapped, not when the row is bound.
        textView.setText(String.format(Locale.CHINA, "%d 条相关讨论  >", user.getStockStatusCount()));
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserStatusSearchActivity.class);
                intent.putExtra("extra_user", user);
                intent.putExtra("extra_keyword", keyword);
                intent.putExtra("extra_symbol", symbol);
                context.startActivity(intent);
                EventTracker.track(new TrackEvent(1603, 1));
            }
        });
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With topCount 0 only position 0 is a title; with topCount 2 the titles are at positions
        // 0 and 3.
        if(topCount == 0) {
            return position == 0 ? 1 : 0;
        } else {
            return (position == 0 || position == topCount + 1) ? 1 : 0;
        }

    }

    /**
     * Shows exactly one of the two follow buttons from the follow flag, then hides both for the
     * signed-in user's own row or for a user without a screen name.
     */
    private void updateFollowButtons(User user, UserHolder holder) {
        // 关注状态
        if(user.isFollowing()) {
            holder.followedButton.setVisibility(View.VISIBLE);
            holder.followButton.setVisibility(View.GONE);
        } else {
            holder.followedButton.setVisibility(View.GONE);
            holder.followButton.setVisibility(View.VISIBLE);
        }

        // 自己
        if(user.getUserId() == UserSession.getInstance().getCurrentUserId() || TextUtils.isEmpty(user.getScreenName())) {
            holder.followedButton.setVisibility(View.GONE);
            holder.followButton.setVisibility(View.GONE);
        }
    }

    /**
     * Caches one user row's child views; it is stored as the convertView tag so the lookups run
     * once per inflated view.
     */
    class UserHolder {
        ImageView avatarView;
        TextView nameView;
        TextView descriptionView;
        TextView statusView;
        View addButton;
        TextView followButton;
        TextView followedButton;
        TextView verifiedDescView;
        UserVerifiedIconsView verifiedIcons;

        public UserHolder(View convertView) {
            avatarView = (ImageView) convertView.findViewById(R.id.profile_image);
            nameView = (TextView) convertView.findViewById(R.id.user_name);
            descriptionView = (TextView) convertView.findViewById(R.id.description);
            statusView = (TextView) convertView.findViewById(R.id.status);
            addButton = convertView.findViewById(R.id.add_attention);
            followButton = (TextView) convertView.findViewById(R.id.follow_btn);
            followedButton = (TextView) convertView.findViewById(R.id.followed_btn);
            verifiedDescView = (TextView) convertView.findViewById(R.id.verified_description);
            verifiedIcons = (UserVerifiedIconsView) convertView.findViewById(R.id.vImage);
        }
    }

    /**
     * Caches a title row's views; it is stored as the convertView tag in the same way as
     * UserHolder.
     */
    class TitleHolder {
        TextView titleView;
        TextView subtitleView;
        View dividerView;

        public TitleHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.title);
            subtitleView = (TextView) convertView.findViewById(R.id.subtitle);
            dividerView = convertView.findViewById(R.id.divider);
        }
    }
}
