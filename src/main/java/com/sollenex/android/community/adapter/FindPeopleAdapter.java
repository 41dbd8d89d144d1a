/*
 * Binds User objects into people-search rows: a highlighted screen name, verified icons sized to
 * the space beside the name, a description from recommendation text, profile text or location and
 * counts, an avatar, and follow buttons. The adapter sends no network request. Both follow buttons
 * share one listener that posts message 2001, carrying the row's User, to the WeakMessageHandler
 * given at construction. The code handling that message can then call updateFollowState, which
 * copies the new flag into every matching user and redraws.
 */
package com.sollenex.android.community.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.community.model.User;

import java.util.ArrayList;
import java.util.List;

public class FindPeopleAdapter extends BaseAdapter {
    private List<User> users = new ArrayList<>();
    private Activity activity;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions = null;

    private String highlightKeyword;
    private boolean highlightEnabled;
    protected Handler handler = new Handler();

    private boolean showRecommendReason = false;

    private WeakMessageHandler messageHandler;

    /**
     * One listener serves every row: the User is read from the clicked button's tag at click time,
     * and getView resets that tag on each bind, so a recycled row reports its current user.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Message message = new Message();
            message.what = 2001;
            message.obj = view.getTag();
            messageHandler.sendMessage(message);
        }
    };

    public FindPeopleAdapter(Activity activity, WeakMessageHandler messageHandler) {
        this.activity = activity;
        this.messageHandler = messageHandler;
        imageLoader = ImageLoader.getInstance();
        // RGB_565 stores avatars at two bytes per pixel without alpha, half of ARGB_8888; the
        // placeholder covers loading, failure and an empty URL.
        displayOptions = ImageCacheUtil.createDefaultOptionsBuilder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(R.drawable.profile_blue_90)
                .showImageForEmptyUri(R.drawable.profile_blue_90)
                .showImageOnLoading(R.drawable.profile_blue_90)
                .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dpToPx(48.0F))).build();
    }

    @Override
    public int getCount() {
        if (users == null) {
            return 0;
        } else {
            return users.size();
        }
    }

    @Override
    public Object getItem(int i) {
        // An index outside the list yields null instead of an exception.
        try {
            return users.get(i);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        // Ids are user ids, so they follow the user rather than the row position.
        return users.get(i).getUserId();
    }

    public void setUsers(List<User> users) {
        // A null list becomes an empty one, so getCount and updateFollowState always have a list
        // to walk.
        this.users = users != null ? users : new ArrayList<User>();
        this.notifyDataSetChanged();
    }

    /**
     * Neither highlight setter redraws; the change applies on the next getView.
     */
    public void setHighlight(boolean enable, String keyword) {
        this.highlightEnabled = enable;
        this.highlightKeyword = keyword;
    }

    public void setHighlightKeyword(String keyword) {
        this.highlightKeyword = keyword;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.cmy_list_item_find_people_user, parent, false);
        }
        FindPeopleViewHolder holder;
        // A row without a holder tag gets its holder built once; later binds reuse it.
        if (convertView.getTag() == null) {
            holder = new FindPeopleViewHolder();
            holder.screenNameView = convertView.findViewById(R.id.screenName_view);
            holder.screenNameText = (TextView) convertView.findViewById(R.id.screen_name);
            holder.remarkText = (TextView) convertView.findViewById(R.id.userRemark);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.profileImage);
            holder.descriptionText = (TextView) convertView.findViewById(R.id.description);
            holder.verifiedIcons = (UserVerifiedIconsView) convertView.findViewById(R.id.vImage);
            holder.followButton = (TextView) convertView.findViewById(R.id.follow_btn);
            holder.followedButton = (TextView) convertView.findViewById(R.id.followed_btn);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        } else {
            holder = (FindPeopleViewHolder) convertView.getTag();
        }
        final User user = (User) getItem(position);
        if (highlightEnabled && highlightKeyword != null) {
            holder.screenNameText.setText(DensityUtil.highlight(user.getScreenName(), highlightKeyword));
        } else {
            holder.screenNameText.setText(user.getScreenName());
        }
        // Runs after the row's layout pass, when measured widths exist. The icons get the
        // container width minus the name width, for example 300px minus 180px leaves 120px.
        // Verified types are also set here, so a recycled row shows its new icons only once this
        // runs.
        holder.screenNameText.post(new Runnable() {
            @Override
            public void run() {
                int maxWidth = holder.screenNameView.getMeasuredWidth() - holder.screenNameText.getMeasuredWidth();
                holder.verifiedIcons.setMaxWidth(maxWidth);
                holder.verifiedIcons.setVerifiedTypes(user.getVerifiedFlags());
            }
        });

        CharSequence descrSequence = null;
        // Recommendation text is used only when enabled and when getRecommendText matches a rule;
        // null falls through to the profile text.
        if (showRecommendReason) {
            descrSequence = getRecommendText(user, activity);
        }

        // 展示原有逻辑
        if (descrSequence == null) {
            String descr = null;
            if (!TextUtils.isEmpty(user.getVerifiedDescription())) {
                descr = user.getVerifiedDescription();
            } else {
                descr = user.getDescription();
            }
            descrSequence = descr;
        }

        // HTML is parsed whatever the source. A null value makes toString throw, and the empty
        // catch leaves it null, which the next check treats like empty text.
        try {
            descrSequence = Html.fromHtml(descrSequence.toString());
        } catch (Exception e) {
        }

        // Province and city are each skipped when null or equal to one of their placeholder
        // strings, and ", " follows only a real location. For example, a known province with an
        // unlimited city gives the province, ", ", then the statuses, followers and friends counts
        // filled into user_desc_others.
        if (descrSequence == null || descrSequence.length() == 0) {
            String location = "";
            if (user.getProvince() != null && !user.getProvince().equals(activity.getString(R.string.province_other)) && !user.getProvince().equals(activity.getString(R.string.city_unknow)) && !user.getProvince().equals(activity.getString(R.string.province_default))) {
                location += user.getProvince();
            }
            if (user.getCity() != null && !user.getCity().equals(activity.getString(R.string.city_default_value)) && !user.getCity().equals(activity.getString(R.string.city_unlimited)) && !user.getCity().equals(activity.getString(R.string.city_unknow))) {
                location += user.getCity();
            }
            if (location.length() > 0) {
                location += ", ";
            }

            location += activity.getString(R.string.user_desc_others, String.valueOf(user.getStatusesCount()),
                    String.valueOf(user.getFollowersCount()),
                    String.valueOf(user.getFriendsCount()));

            descrSequence = location;
        }
        holder.descriptionText.setText(descrSequence);
        imageLoader.displayImage(user.getProfileImageWidth_100(), holder.avatarView, displayOptions);

        // Both buttons are hidden on the signed-in user's own row and for users of type 5;
        // otherwise exactly one of followed and follow is visible.
        if (user.getUserId() == UserSession.getInstance().getCurrentUserId() || user.getType() == 5) {
            holder.followedButton.setVisibility(View.GONE);
            holder.followButton.setVisibility(View.GONE);
        } else if (user.isFollowing()) {
            holder.followedButton.setVisibility(View.VISIBLE);
            holder.followButton.setVisibility(View.GONE);
        } else {
            holder.followedButton.setVisibility(View.GONE);
            holder.followButton.setVisibility(View.VISIBLE);
        }

        // Tags are reset on every bind because followClickListener reads the user from them.
        holder.followedButton.setTag(user);
        holder.followedButton.setOnClickListener(followClickListener);

        holder.followButton.setTag(user);
        holder.followButton.setOnClickListener(followClickListener);

        return convertView;
    }

    /**
     * 在单个用户执行关注操作后，刷新混合列表中的关注状态
     */
    public void updateFollowState(User user) {
        // Every entry with the same user id is updated, so duplicates stay consistent; the list is
        // redrawn even when nothing matched.
        for (User mixedUser : users) {
            if (mixedUser.getUserId() == user.getUserId()) {
                mixedUser.setFollowing(user.isFollowing());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A stock status count above zero takes precedence over any recommend code. Otherwise codes
     * "3" to "6" pick a template filled with the extra message or common count, and any other
     * code, or none, gives null. For example, a count of 2 returns the stock template even when
     * the code is "4".
     */
    @SuppressLint("StringFormatMatches")
    /**
     * 提取推荐文本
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

    public void setShowRecommendReason(boolean showRecommendReason) {
        // Only stores the flag; rows change on the next getView.
        this.showRecommendReason = showRecommendReason;
    }

    /**
     * Child views of one row, filled in once when the row is first bound.
     */
    static class FindPeopleViewHolder {
        View screenNameView;
        TextView screenNameText;
        TextView remarkText;
        ImageView avatarView;
        TextView followButton;
        TextView followedButton;
        TextView descriptionText;
        UserVerifiedIconsView verifiedIcons;
        ImageView arrowView;
    }
}
