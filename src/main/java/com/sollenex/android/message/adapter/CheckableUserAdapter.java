/*
 * Backs a sticky-header list of users in which each row can show a checkbox, with the checked set
 * kept in a map keyed by user id. getView inflates or reuses a row, caches its three child views
 * in a holder and passes it to bindView, which reads the map to set the checkbox state.
 * toggleChecked flips one user's entry and redraws, while getCheckedUsers and clearChecked read
 * and empty that map. getHeaderId and getHeaderView split users into three groups: the session
 * user, followed users and the rest. Adjacent rows with the same group share one header, so the
 * list has to be ordered by group for each group to get a single header.
 */
package com.sollenex.android.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.community.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckableUserAdapter extends ArrayAdapter<User> implements StickyListHeadersAdapter {

    private List<User> users;
    private final Context context;
    private final int layoutResId;
    /**
     * Row child ids in a fixed order, as read by getView: checkbox, avatar, then name text.
     */
    private int[] viewIds;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private boolean selectable = false;
    /**
     * Checked users keyed by id, so a user is checked at most once and rows look up their state by
     * id rather than by object.
     */
    private Map<Long, User> checkedUsers;
    private Listener listener;
    private DisplayImageOptions displayOptions;
    private ImageSize avatarSize;

    public CheckableUserAdapter(Context context, ImageLoader imageLoader, int layoutResourceId, int[] viewIds,
            List<User> users) {
        super(context, layoutResourceId, users);
        this.context = context;
        this.layoutResId = layoutResourceId;
        this.imageLoader = imageLoader;
        this.viewIds = viewIds;
        this.users = users;
        inflater = LayoutInflater.from(context);
        checkedUsers = new HashMap<Long, User>();
        int avatarWidth = Math.round(context.getResources().getDimension(R.dimen.im_chat_avatar_width));
        this.avatarSize = new ImageSize(avatarWidth, avatarWidth);
        // Shared by every row: memory caching, the same profile placeholder for empty, loading and
        // failed images, and rounded corners with a 36dp radius.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.profile_blue_48).showImageOnLoading(R.drawable.profile_blue_48)
                .showImageOnFail(R.drawable.profile_blue_48)
                .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dpToPx(36f))).build();
    }

    private static class CheckableUserHolder {
        public CheckBox checkBox;
        public ImageView avatar;
        public TextView nameView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        CheckableUserHolder holder;
        // A recycled view without a holder tag is treated like no view, and a new row is inflated.
        if (convertView == null || convertView.getTag() == null) {
            view = inflater.inflate(this.layoutResId, parent, false);
            holder = new CheckableUserHolder();
            holder.checkBox = (CheckBox) view.findViewById(viewIds[0]);
            holder.avatar = (ImageView) view.findViewById(viewIds[1]);
            holder.nameView = (TextView) view.findViewById(viewIds[2]);
            view.setTag(holder);
        } else {
            view = convertView;
        }
        holder = (CheckableUserHolder) view.getTag();
        User user = this.users.get(position);
        bindView(holder, user);
        return view;
    }

    private void bindView(CheckableUserHolder holder, User user) {
        holder.checkBox.setChecked(this.checkedUsers.containsKey(user.getUserId()));
        // The checkbox appears only in selectable mode and never on the session user's own row;
        // the checked state above is still set while it is hidden.
        holder.checkBox.setVisibility(this.selectable && user.getUserId() != UserSession.getInstance().getUserId() ?
                View.VISIBLE
                : View.GONE);
        imageLoader.displayImage(user.getProfileDefaultImageUrl(), holder.avatar, displayOptions);
        // Without a remark, only the plain screen name is shown.
        if (NumberFormatter.isNullOrEmpty(user.getRemark())) {
            holder.nameView.setText(user.getScreenName());
        } else {
            holder.nameView.setText(String.format("", user.getScreenName(), user.getRemark()));
        }
    }

    /**
     * Uses getItem, so position refers to the adapter's item list; calling again on the same
     * position unchecks the user. notifyDataSetChanged makes the visible rows rebind and pick up
     * the new state.
     */
    public void toggleChecked(int position) {
        User u = this.getItem(position);
        if (this.checkedUsers.containsKey(u.getUserId())) {
            this.checkedUsers.remove(u.getUserId());
        } else {
            this.checkedUsers.put(u.getUserId(), u);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view;
        UserAlphabetAdapter.HeaderHolder holder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.common_default_section_header, parent, false);
            holder = UserAlphabetAdapter.HeaderHolder.create(view);
            view.setTag(holder);
        } else {
            view = convertView;
        }
        holder = (UserAlphabetAdapter.HeaderHolder) view.getTag();
        holder.titleView.setText("aaa");
        // The branches follow the same order as getHeaderId, so each header id always gets the
        // same title; the text set just above is always replaced.
        if (users.get(position).getUserId() == UserSession.getInstance().getUserId()) {
            holder.titleView.setText(context.getString(R.string.myself));
        } else if (!users.get(position).isFollowing()) {
            holder.titleView.setText(context.getString(R.string.im_not_follow));
        } else {
            holder.titleView.setText(context.getString(R.string.im_already_followed));
        }
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // Ids are 2 for the session user, 1 for followed users and 0 for the rest. The session
        // user check comes first, so a session user who is also followed still gets id 2.
        if (users.get(position).getUserId() == UserSession.getInstance().getUserId()) {
            return 2;
        }
        return users.get(position).isFollowing() ? 1 : 0;
    }

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * Only stores the flag; rows already drawn keep their checkbox visibility until they are bound
     * again, for example after toggleChecked or another notifyDataSetChanged.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public interface Listener {

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public List<User> getCheckedUsers() {
        // Returns a new list, so changing it does not touch the checked map; its order follows the
        // HashMap and is not stable.
        return new ArrayList<User>(checkedUsers.values());
    }

    /**
     * Removes every checked user from the adapter's items through ArrayAdapter.remove, then
     * empties the map and redraws. The loop walks the copy returned by getCheckedUsers, not the
     * map itself.
     */
    public void clearChecked() {
        for (User u : getCheckedUsers()) {
            remove(u);
        }
        this.checkedUsers.clear();
        notifyDataSetChanged();
    }

}
