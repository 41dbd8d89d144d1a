/*
 * Feeds a search result list in which section titles, dividers, ordinary users and special users
 * are all User entries. getItemViewType classifies each entry from its user id, type and screen
 * name. getView inflates one of three layouts per class, or reuses a recycled view, and binds it.
 * The highlight flag and keyword are set separately and apply only to user names. Tapping an
 * avatar opens UserProfileActivity with that User attached.
 */
package com.sollenex.android.community.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.User;

import java.util.List;

public class UserSearchAdapter extends BaseAdapter {

    private static final String TAG = "UserSearchAdapter";

    private Activity activity;

    /**
     * Held by reference and never copied; setUsers swaps it and redraws.
     */
    private List<User> users;

    private String keyword;

    private boolean highlight;

    public UserSearchAdapter(Activity activity, List<User> users) {
        this.activity = activity;
        this.users = users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    /**
     * Neither this setter nor setKeyword redraws, so the values apply from the next bind.
     */
    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return users != null ? users.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the four values 0 to 3 that getItemViewType can return, which ListView needs so
        // it only recycles views within one type.
        return 4;
    }

    /**
     * 3: special user, 2: user, 1: divider, 0: title
     */
    @Override
    public int getItemViewType(int position) {
        // Reads users without the null check that getView does, so the list must be set before
        // rows are requested.
        User user = users.get(position);
        // A null entry, and a negative id further down, fall back to BaseAdapter's default type 0,
        // the same value as a title row.
        if (user == null) {
            return super.getItemViewType(position);
        }
        long userID = user.getUserId();
        // User id 42 with type 1000 gives 3 (special); id 42 with any other type gives 2; id 0
        // with an empty name gives 1 (divider); id 0 with a name gives 0 (title).
        if (userID > 0) {
            if (user.getType() == 1000) {
                return 3;
            } else {
                return 2;
            }
        } else if (userID == 0) {
            if (TextUtils.isEmpty(user.getScreenName())) {
                return 1;
            } else {
                return 0;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (users == null) {
            return null;
        }

        int type = getItemViewType(position);
        User user = users.get(position);
        UserViewHolder userViewHolder = null;
        TitleViewHolder titleViewHolder = null;
        // Divider rows get no holder, since they have no data to bind.
        if (view == null) {
            if (type == 2 || type == 3) {
                view = LayoutInflater.from(activity).inflate(R.layout.cmy_search_user_list_item, parent, false);
                userViewHolder = new UserViewHolder();
                userViewHolder.avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
                userViewHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
                userViewHolder.descriptionView = (TextView) view.findViewById(R.id.tv_description);
                userViewHolder.tagView = (TextView) view.findViewById(R.id.tv_tag);
                userViewHolder.verifiedIconsView = (UserVerifiedIconsView) view.findViewById(R.id.vImage);
                view.setTag(userViewHolder);
            } else if (type == 0) {
                view = LayoutInflater.from(activity).inflate(R.layout.cmy_search_user_title, parent, false);
                titleViewHolder = new TitleViewHolder();
                titleViewHolder.titleView = (TextView) view.findViewById(R.id.tv_title);
                view.setTag(titleViewHolder);
            } else if (type == 1) {
                view = LayoutInflater.from(activity).inflate(R.layout.cmy_search_user_divider, parent, false);
            }
        } else {
            // Because the view types are declared, a recycled view always comes from a row of the
            // same type, so these tag casts match.
            if (type == 2 || type == 3) {
                userViewHolder = (UserViewHolder) view.getTag();
            } else if (type == 0) {
                titleViewHolder = (TitleViewHolder) view.getTag();
            }
        }

        if (type == 0) {
            titleViewHolder.titleView.setText(user.getScreenName());
        } else if (type == 2 || type == 3) {
            // Unlike the other search adapters, this highlights even an empty keyword; only null
            // turns it off.
            if (highlight && keyword != null) {
                userViewHolder.nameView.setText(DensityUtil.highlightKeyword(user.getScreenName(), keyword));
            } else {
                userViewHolder.nameView.setText(user.getScreenName());
            }
            userViewHolder.verifiedIconsView.setVerifiedTypes(user.getVerifiedFlags());

            // Prefers the new verified description and falls back to the plain description; the
            // field is hidden only if both are empty.
            String verifiedDescription = user.getNewVerifiedDescription();
            if (TextUtils.isEmpty(verifiedDescription)) {
                verifiedDescription = user.getDescription();
            }
            if (!TextUtils.isEmpty(verifiedDescription)) {
                userViewHolder.descriptionView.setText(verifiedDescription);
                userViewHolder.descriptionView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userViewHolder.descriptionView.getLayoutParams();
                // Type 3 rows get an 80dp right margin and the others 0. Margins are reset on
                // every bind so a recycled view does not keep the previous row's value.
                int right = type == 3 ? (int)DensityUtil.dpToPx(80) : 0;
                params.setMargins((int)DensityUtil.dpToPx(10), (int)DensityUtil.dpToPx(2), right, 0);
                userViewHolder.descriptionView.setLayoutParams(params);
            } else {
                userViewHolder.descriptionView.setVisibility(View.GONE);
            }

            // The options are rebuilt on every bind: RGB_565 bitmaps, EXACTLY scaling, a 90dp
            // corner radius and a profile placeholder.
            DisplayImageOptions options = ImageCacheUtil.getOptionsBuilder().bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageForEmptyUri(R.drawable.profile_blue_90)
                    .showImageOnLoading(R.drawable.profile_blue_90)
                    .showImageOnFail(R.drawable.profile_blue_90)
                    .displayer(new RoundedBitmapDisplayer((int)DensityUtil.dpToPx(90)))
                    .build();
            ImageLoader.getInstance().displayImage(user.getProfileImageWidth_100(), userViewHolder.avatarView, options);
            userViewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, UserProfileActivity.class);
                    intent.putExtra("extra_user", user);
                    activity.startActivity(intent);
                }
            });

            // The tag is hidden first and shown again only for special users, so a recycled view
            // never keeps it by mistake.
            userViewHolder.tagView.setVisibility(View.GONE);
            if (type == 3) {
                userViewHolder.tagView.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    private static class UserViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView descriptionView;
        TextView tagView;
        UserVerifiedIconsView verifiedIconsView;
    }

    private static class TitleViewHolder {
        TextView titleView;
    }
}
