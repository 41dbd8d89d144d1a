/*
 * RecyclerView adapter for picking friendship groups. Position 0 is a fixed create row with an
 * icon, and each later position p shows groups[p-1] with a checkbox. Selection lives in a
 * SparseArray keyed by group id, so it matches groups by id rather than by position when the list
 * is replaced. A row click only reports its position to the listener. toggleSelection is what
 * flips a group's membership and redraws the rows.
 */
package com.sollenex.android.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.community.model.FriendshipGroup;

import java.util.ArrayList;
import java.util.List;

public class FriendshipGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<FriendshipGroup> groups;

    /**
     * A group counts as selected exactly when its id is a key here.
     */
    private SparseArray<FriendshipGroup> selectedGroups = new SparseArray<>();

    private OnItemCheckListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.cmy_user_friendship_group_item, parent, false);
        GroupHolder holder = new GroupHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position is captured at bind time, and the click reports this value until the row is
        // bound again.
        final int adapterPosition = holder.getAdapterPosition();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemCheck(adapterPosition);
                }
            }
        });
        // Position 0 is the create row, so every group index is shifted by one.
        if (position > 0) {
            FriendshipGroup friendshipGroup = groups.get(position - 1);
            bindGroup(friendshipGroup, (GroupHolder) holder);
        } else {
            bindCreateRow((GroupHolder) holder);
        }
    }

    @Override
    public int getItemCount() {
        if (groups != null) {
            // The extra row is the create row, which still shows when there are no groups.
            return groups.size() + 1;
        } else {
            return 1;
        }
    }

    public void bindGroup(FriendshipGroup userGroup, GroupHolder holder) {
        holder.nameText.setText(userGroup.getName());

        // The checkbox state is derived from the id lookup on every bind, so recycled rows never
        // keep a stale check.
        holder.checkBox.setChecked(selectedGroups.get(userGroup.getId()) != null);

        // INVISIBLE keeps the icon's space, so group rows and the create row share the same
        // layout.
        holder.icon.setVisibility(View.INVISIBLE);
        holder.checkBox.setVisibility(View.VISIBLE);
    }

    public void bindCreateRow(GroupHolder holder) {
        holder.nameText.setText(R.string.create_portfolio);

        holder.icon.setVisibility(View.VISIBLE);
        holder.checkBox.setVisibility(View.INVISIBLE);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public List<FriendshipGroup> getGroups() {
        return this.groups;
    }

    public void setGroups(List<FriendshipGroup> userGroups) {
        this.groups = userGroups;
    }

    /**
     * Builds a new list in ascending id order, because SparseArray keeps its keys sorted. Changing
     * the returned list does not change the selection.
     */
    public List<FriendshipGroup> getSelectedGroups() {
        ArrayList<FriendshipGroup> list = new ArrayList<FriendshipGroup>();
        for (int i = 0; i < selectedGroups.size(); i++) {
            int key = selectedGroups.keyAt(i);
            FriendshipGroup friendshipGroup = selectedGroups.get(key);
            list.add(friendshipGroup);
        }
        return list;
    }

    /**
     * Replaces the whole selection; if an id repeats, the last group with that id wins. No redraw
     * is triggered, so rows show the new selection when they are next bound.
     */
    public void setSelectedGroups(List<FriendshipGroup> selectedGroups) {
        this.selectedGroups.clear();

        for (FriendshipGroup group : selectedGroups) {
            this.selectedGroups.put(group.getId(), group);
        }
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        this.listener = listener;
    }

    /**
     * Takes an adapter position, and position 0 (the create row) is ignored. For example, position
     * 3 toggles groups[2] by its id, adding it if absent or removing it if present.
     */
    public void toggleSelection(int position) {
        if (position > 0) {
            FriendshipGroup friendshipGroup = groups.get(position - 1);

            if (selectedGroups.get(friendshipGroup.getId()) != null) {
                selectedGroups.remove(friendshipGroup.getId());
            } else {
                selectedGroups.put(friendshipGroup.getId(), friendshipGroup);
            }

            // Every row is refreshed because any visible row may show the toggled group.
            notifyDataSetChanged();
        }
    }

    private static class GroupHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView icon;
        CheckBox checkBox;

        public GroupHolder(View view) {
            super(view);
            this.nameText = (TextView) view.findViewById(R.id.user_group_text);
            this.checkBox = (CheckBox) view.findViewById(R.id.is_select_box);
            this.icon = (ImageView) view.findViewById(R.id.icon);
        }
    }

    public interface OnItemCheckListener {
        void onItemCheck(int position);
    }
}
