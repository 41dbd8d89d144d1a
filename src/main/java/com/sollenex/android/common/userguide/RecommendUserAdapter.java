/*
 * Backs the expandable list of recommended users. Each group is a RecommendUserByStock, with its
 * nameSymbol as the title and its users as children. Tapping a child row toggles that User's
 * following flag in place, redraws, and reports to the UserSelectListener. The flag is read
 * inverted: a user whose following is false counts as selected and shows the follow icon.
 * isValidGroup guards the group methods against a null list, a null group or a null users list.
 */
package com.sollenex.android.common.userguide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.community.model.User;

import java.util.List;
import java.util.Locale;

public class RecommendUserAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "RecommendUserAdapter";

    private List<RecommendUserByStock> userGroups;
    private Context context;

    /**
     * Avatars are drawn rounded, with the same placeholder shown for an empty URL, a failed load
     * and while loading.
     */
    private DisplayImageOptions imageOptions;

    public RecommendUserAdapter(Context context, List<RecommendUserByStock> userGroups){
        this.context = context;
        this.userGroups = userGroups;

        imageOptions = ImageCacheUtil.defaultOptionsBuilder().showImageForEmptyUri(R.drawable.profile_blue_48)
                .showImageOnFail(R.drawable.profile_blue_48)
                .showImageOnLoading(R.drawable.profile_blue_48)
                .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dpToPx(48)))
                .build();

        notifyDataSetChanged();
    }

    private UserSelectListener listener;

    /**
     * The selected argument is the negation of the user's following flag after the toggle.
     */
    public interface  UserSelectListener{
        /**
         * 用户被点击时的回调
         * @param user 用户
         * @param selected true 选中 false 取消选中
         * @param position 子项位置
         */
        void onUserSelected(User user, boolean selected, int position);
    }

    public void setUserSelectListener(UserSelectListener listener){
        this.listener = listener;
    }

    public void setGroups(List<RecommendUserByStock> userGroups){
        this.userGroups = userGroups;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return userGroups != null ? userGroups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An invalid group reports no children, so the list never asks for child views inside it.
        if (!isValidGroup(userGroups, groupPosition)){
            return 0;
        }
        return userGroups.get(groupPosition).users.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return userGroups != null ? userGroups.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (!isValidGroup(userGroups, groupPosition)){
            return false;
        }
        return userGroups.get(groupPosition).users.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // IDs are plain positions, repeated across groups, which is why hasStableIds reports
        // false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_user_title,
                    parent, false);
            holder = new GroupViewHolder();
            holder.dividerView = convertView.findViewById(R.id.divider);
            holder.titleView = (TextView)convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder)convertView.getTag();
        }

        if (!isValidGroup(userGroups, groupPosition)){
            return convertView;
        }
        // The divider is hidden above the first title only, separating each later stock group from
        // the one before.
        if (groupPosition == 0){
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        holder.titleView.setText(userGroups.get(groupPosition).nameSymbol);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder holder;
        if (convertView == null){
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_user,
                    parent, false);
            holder.rowLayout = (RelativeLayout)convertView.findViewById(R.id.rl_container);
            holder.avatarView = (ImageView)convertView.findViewById(R.id.iv_avatar);
            holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
            holder.commentsView = (TextView)convertView.findViewById(R.id.tv_comments);
            holder.descriptionView = (TextView)convertView.findViewById(R.id.tv_description);
            holder.selectView = (ImageView)convertView.findViewById(R.id.iv_select);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder)convertView.getTag();
        }

        if (!isValidGroup(userGroups, groupPosition)){
            return convertView;
        }
        // Guards a group whose users list exists but is empty before indexing into it.
        if (userGroups.get(groupPosition).users.size() < 1) {
            return convertView;
        }
        Logger2.debug(TAG, "getChildView image url = "+userGroups.get(groupPosition).users.get(childPosition).getProfileDefaultImageUrl());
        ImageLoader.getInstance().displayImage(userGroups.get(groupPosition).users.get(childPosition).getProfileDefaultImageUrl(), holder.avatarView, imageOptions);
        updateFollowIcon(userGroups.get(groupPosition).users.get(childPosition), holder.selectView);

        // Rebound on every bind because rows are recycled; the captured positions are read again
        // at click time from the current groups.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = userGroups.get(groupPosition).users.get(childPosition);
                // Worked example: a user with following false is selected; a tap sets following to
                // true and reports selected=false. A second tap sets it back to false, tracks the
                // uid, and reports selected=true. So the tracking event fires only when a user
                // becomes selected again.
                if (!user.isFollowing()) {
                    user.setFollowing(true);
                } else {
                    user.setFollowing(false);
                    TrackEvent event = new TrackEvent(2601, 6);
                    event.addProperty("uid", String.valueOf(user.getUserId()));
                    EventTracker.track(event);
                }
                // The redraw lets updateFollowIcon show the new state before the listener is told.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onUserSelected(user, !user.isFollowing(), childPosition);
                }
            }
        });

        holder.nameView.setText(userGroups.get(groupPosition).users.get(childPosition).getScreenName());
        // The row shows the user's stock status count through the comments_count format, with
        // Locale.CHINA fixing the digit formatting.
        holder.commentsView.setText(String.format(Locale.CHINA, context.getResources().getString(R.string.comments_count), userGroups.get(groupPosition).users.get(childPosition).getStockStatusCount()));
        holder.descriptionView.setText(userGroups.get(groupPosition).users.get(childPosition).getRecommendReason());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so taps are handled only by the row listener set in
        // getChildView.
        return false;
    }

    private void updateFollowIcon(User user, ImageView imageView){
        // Not following means selected here, so it shows the follow icon; following shows the
        // unselected circle.
        if (!user.isFollowing()){
            imageView.setImageResource(R.drawable.icon_follow_user);
        } else {
            imageView.setImageResource(R.drawable.icon_circle_unselect);
        }
    }

    private boolean isValidGroup(List<RecommendUserByStock> groups, int position){
        if (groups == null){
            return false;
        }
        // Throws if position is outside the list; only nulls are reported as invalid.
        if (groups.get(position) == null){
            return false;
        }
        if (groups.get(position).users == null){
            return false;
        }
        return true;
    }

    private static class ChildViewHolder{
        RelativeLayout rowLayout;
        ImageView avatarView;
        TextView nameView;
        TextView commentsView;
        TextView descriptionView;
        ImageView  selectView;
    }

    private static class GroupViewHolder{
        View dividerView;
        TextView titleView;
    }
}
