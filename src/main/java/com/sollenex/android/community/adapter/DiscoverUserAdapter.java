/*
 * Binds a list of User objects into discovery rows: a rounded avatar, a name that can be
 * keyword-highlighted, an optional follower count, verified icons, a description picked by a
 * fallback chain, and the follow state. Callers set display flags through the setters and supply
 * data with setUsers or appendUsers, and getView reads those flags on every bind. A tap on a row's
 * follow area goes to an OnUserClickListener when one is set. Otherwise the adapter sends a follow
 * or unfollow request itself. On success it flips the user's follow flag, saves the user to
 * UserStore, redraws the list and broadcasts the new state locally.
 */
package com.sollenex.android.community.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.RatingTipsUtils;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.community.fragment.RecommendUserByIndustryFragment;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.v2.base.api.UserStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DiscoverUserAdapter extends BaseAdapter {
    /**
     * Built once in the constructor and shared by every row: one profile placeholder covers
     * loading, failure and an empty URL, and corners are rounded with a 48dp radius converted to
     * pixels.
     */
    private DisplayImageOptions displayOptions = null;
    private ImageLoader imageLoader = null;
    /**
     * Read with size() and get() directly by getCount, getItem and getView, so it must not be null
     * when the list is drawn.
     */
    private List<User> users = new ArrayList<>();
    private Activity activity;
    private OnUserClickListener clickListener = null;

    private String highlightKeyword;
    private boolean highlightEnabled;
    private boolean showFollowerCount;
    private String sourceTag;

    public DiscoverUserAdapter(Activity activity) {
        this.activity = activity;
        imageLoader = ImageLoader.getInstance();
        displayOptions = ImageCacheUtil.createOptionsBuilder()
                .showImageOnFail(R.drawable.profile_blue_30)
                .showImageForEmptyUri(R.drawable.profile_blue_30)
                .showImageOnLoading(R.drawable.profile_blue_30)
                .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dpToPx(48.0F))).build();
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes appear on the next redraw
     * without going through setUsers.
     */
    public List<User> getUsers() {
        return users;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    /**
     * Keeps the caller's list by reference and redraws at once; appendUsers later adds into this
     * same list object.
     */
    public void setUsers(List<User> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    public void setShowRecommendTag(boolean showRecommendTag) {
        this.showRecommendTag = showRecommendTag;
    }

    private boolean showRecommendTag;

    /**
     * Like setHighlight, this only stores a flag and does not redraw, so set it before setUsers or
     * call notifyDataSetChanged afterwards.
     */
    public void setShowFollowerCount(boolean show) {
        this.showFollowerCount = show;
    }

    public void setHighlight(boolean enable, String keyword) {
        this.highlightEnabled = enable;
        this.highlightKeyword = keyword;
    }

    /**
     * Null input is ignored. Otherwise the new users are added to the end of the held list, which
     * is the object last passed to setUsers, or the given list is adopted when none is held.
     */
    public void appendUsers(List<User> users) {
        if (users == null) {
            return;
        }
        if (this.users != null) {
            this.users.addAll(users);
        } else {
            this.users = users;
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated without attaching it to the parent, and its holder is stored as
        // the tag so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.cmy_list_item_discover_user, parent, false);
            DiscoverUserViewHolder holder = new DiscoverUserViewHolder(convertView);
            convertView.setTag(holder);
        }
        final User user = users.get(position);
        final DiscoverUserViewHolder holder = (DiscoverUserViewHolder) convertView.getTag();
        String profileImageUrl = user.getProfileImageWidth_100();
        imageLoader.displayImage(profileImageUrl,
                holder.avatarView, displayOptions, new ImageCacheUtil.LoadingListener());
        // The name is highlighted only when highlighting is on and a keyword exists; the plain
        // branch also overwrites highlighted text left by a recycled row.
        if (highlightEnabled && highlightKeyword != null) {
            holder.nameText.setText(DensityUtil.highlight(user.getScreenName(), highlightKeyword));
        } else {
            holder.nameText.setText(user.getScreenName());
        }

        if (showFollowerCount) {
            holder.followersText.setVisibility(View.VISIBLE);

            holder.followersText.setText(String.format(Locale.CHINA, "(%s 粉丝)",
                    NumberFormatter.formatWanYi((double) user.getFollowersCount())));
        } else {
            holder.followersText.setVisibility(View.GONE);
        }

        holder.verifiedIcons.setVerifiedTypes(user.getVerifiedFlags());
        // On the industry recommendation screen the description is the verified description when
        // present, else the user's own description, with no highlighting or HTML parsing.
        if (sourceTag != null && sourceTag.equals(RecommendUserByIndustryFragment.TAG)) {
            CharSequence descriptionText = null;
            if (user.getVerifiedDescription() != null) {
                descriptionText = user.getVerifiedDescription();
            } else {
                descriptionText = user.getDescription();
            }
            holder.descriptionText.setText(descriptionText);
        } else {
            // Highlight mode shows the first available of recommendation reason, non-empty
            // verified description and description; the final empty string clears text left over
            // from a recycled row.
            if (highlightEnabled) {
                if (user.getRecommendReason() != null) {
                    holder.descriptionText.setText(DensityUtil.highlight(user.getRecommendReason(), highlightKeyword));
                } else if (!TextUtils.isEmpty(user.getVerifiedDescription())) {
                    holder.descriptionText.setText(DensityUtil.highlight(user.getVerifiedDescription(), highlightKeyword));
                } else if (user.getDescription() != null) {
                    holder.descriptionText.setText(DensityUtil.highlight(user.getDescription(), highlightKeyword));
                } else {
                    holder.descriptionText.setText("");
                }
            } else {
                // Without highlighting, a recommendation reason is rendered as HTML through
                // SNBHtmlUtil, otherwise the plain description is shown; the verified description
                // is not consulted here.
                holder.descriptionText.setText(user.getRecommendReason() != null ?
                        SNBHtmlUtil.parseHtml(user.getRecommendReason(),
                                activity, holder.descriptionText) : user.getDescription());
            }
        }

        // Button visibility is recomputed on every bind, which is how a flipped follow flag shows
        // after notifyDataSetChanged.
        updateFollowState(user, holder);

        // Replaced on every bind so the listener captures this row's current user rather than
        // whoever the recycled view showed before.
        holder.addAttentionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onUserClick(user);
                    return;
                }

                // The activity is cast to HostLiveness, so the adapter's own follow path needs an
                // activity implementing that interface.
                final HostBoundRequest<RequestResult> listener = new HostBoundRequest<RequestResult>((HostLiveness) activity) {
                    @Override
                    public void onResponse(RequestResult result) {
                        // Success flips the local flag instead of reading state from the result.
                        // It then saves the user, redraws all rows and broadcasts the user under
                        // "intent_action_follow_status_update" so other in-process screens can
                        // update.
                        if (result.isSuccess()) {
                            user.setFollowing(!user.isFollowing());
                            UserStore.getInstance().saveUser(user);
                            notifyDataSetChanged();
                            ToastUtil.show(activity.getString(R.string.operation_success));
                            Intent intent = new Intent("intent_action_follow_status_update");
                            intent.putExtra("extra_user", user);
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        } else {
                            ToastUtil.show(result.getMessage());
                        }
                    }

                    @Override
                    public void onError(SNBFClientException error) {
                        ToastUtil.show(activity.getString(R.string.operation_failed));
                        Logger2.debug(TAG, "onErrorResponse error = " + error);
                    }
                };

                // The request is chosen from the state before the tap; the rating-tips check runs
                // only when following.
                if (user.isFollowing()) {
                    ApiSession.getHttpClient().unfollowUser(user.getUserId(), listener);
                } else {
                    ApiSession.getHttpClient().followUser(user.getUserId(), listener);
                    RatingTipsUtils.shouldShowRatingTips(activity);
                }
            }
        });

        return convertView;
    }

    private static final String TAG = "DiscoverUserAdapter";

    class DiscoverUserViewHolder {
        ImageView avatarView;
        TextView nameText;
        TextView descriptionText;
        TextView followButton;
        TextView followedButton;
        UserVerifiedIconsView verifiedIcons;
        LinearLayout addAttentionLayout;
        TextView followersText;

        public DiscoverUserViewHolder(View convertView) {
            avatarView = (ImageView) convertView.findViewById(R.id.profile_image);
            nameText = (TextView) convertView.findViewById(R.id.user_name);
            descriptionText = (TextView) convertView.findViewById(R.id.description);
            addAttentionLayout = (LinearLayout) convertView.findViewById(R.id.add_attention);
            followersText = (TextView) convertView.findViewById(R.id.tv_followers_count);
            verifiedIcons = (UserVerifiedIconsView) convertView.findViewById(R.id.iv_verified_icon);
            followButton = (TextView) convertView.findViewById(R.id.follow_btn);
            followedButton = (TextView) convertView.findViewById(R.id.followed_btn);
        }
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int index) {
        return users.get(index);
    }

    /**
     * Ids are row positions, so they change when the list order changes.
     */
    @Override
    public long getItemId(int id) {
        return id;
    }

    public void setClickListener(OnUserClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnUserClickListener {
        void onUserClick(User user);
    }

    /**
     * A followed user shows only the followed button. Otherwise the follow button is shown, except
     * on the row whose id equals UserSession's current user id.
     */
    private void updateFollowState(User user, DiscoverUserViewHolder holder) {
        if (user.isFollowing()) {
            holder.followedButton.setVisibility(View.VISIBLE);
            holder.followButton.setVisibility(View.GONE);
        } else {
            holder.followedButton.setVisibility(View.GONE);
            if (user.getUserId() == UserSession.getInstance().getCurrentUserId()) {
                holder.followButton.setVisibility(View.GONE);
            } else {
                holder.followButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
