/*
 * Binds a caller-owned list of BaseGroupInfo to editable rows. Groups flagged mIsDelete can be
 * renamed inline and deleted; the others show a switch whose state is kept in PrivilegePreferences
 * per group id. Renames and deletes are not applied here. They are reported to
 * OnGroupActionListener with the row position, and a rename is reported only after it passes a
 * reserved-name check and a display-width limit of 16. setGroups must be called before the list is
 * drawn, because getView reads groups without a null check. Insertable and Swappable let the list
 * animation library insert and reorder entries directly in the shared list.
 */
package com.sollenex.android.common.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.util.Insertable;
import com.nhaarman.listviewanimations.util.Swappable;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.MaxLengthInputFilter;
import com.sollenex.android.base.util.StringWidthUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.model.BaseGroupInfo;
import com.sollenex.android.common.widget.SwitchButton;

import java.util.Arrays;
import java.util.List;

/**
 * 分组管理Adapter
 */
public class ManageGroupAdapter extends BaseAdapter implements Insertable<BaseGroupInfo>, Swappable {


    //保留字段
    private final static String[] reservedNames = {"全部", "只看沪深", "只看港股", "只看美股","沪深", "港股", "美股", "特别关注", "港股窝轮", "美股期权", "持仓",
            "滬深", "特別關注", "港股窩輪", "美股期權", "持倉",
            "ALL", "CN", "HK", "US","WARRANTS","OPTIONS","POSITION"};

    /**
     * Receives rename and delete requests; while it is null, focus loss and delete clicks do
     * nothing.
     */
    private OnGroupActionListener listener;
    private LayoutInflater inflater;
    /**
     * Used to reach the input method service and PrivilegePreferences from row listeners.
     */
    private Context context;
    public interface OnGroupActionListener {
        void renameGroup(int index, String newName);
        void deleteGroup(int index);
    }

    /**
     * Stored as the row view's tag, so a recycled row skips the findViewById lookups.
     */
    private class ManageGroupViewHolder {
        public ImageView optionIcon;
        public EditText nameEdit;
        SwitchButton switchButton;
    }


    /**
     * Holds the caller's list by reference, so add and swapItems change that same list.
     */
    private List<BaseGroupInfo> groups;

    /**
     * When true, non-deletable rows hide their visibility switch as well.
     */
    private boolean editable = false;

    public ManageGroupAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setGroups(List<BaseGroupInfo> groups) {
        this.groups = groups;
    }

    public void setOnGroupActionListener(OnGroupActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (groups != null) {
            return groups.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a missing or empty list; otherwise the position goes straight to get.
        if (groups != null && groups.size() > 0) {
            return groups.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Each in-range id is the item's hashCode, so the id moves with the item when rows are
        // swapped rather than staying with the position. An out-of-range position gives 0.
        if (groups != null && groups.size() > position) {
            if (0<=position && position<groups.size()){
                return groups.get(position).hashCode();
            }
            return position;
        } else {
            return 0;
        }
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids hold only as long as each item's hashCode stays the same.
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // The parent is passed for layout params, with attachToRoot false because the list
            // view attaches the row itself.
            convertView = inflater.inflate(R.layout.common_manage_group_item, parent, false);
            ManageGroupViewHolder viewHolder = new ManageGroupViewHolder();
            viewHolder.optionIcon = (ImageView) convertView.findViewById(R.id.group_opt);
            viewHolder.nameEdit = (EditText) convertView.findViewById(R.id.group_edit_text);
            viewHolder.switchButton = (SwitchButton) convertView.findViewById(R.id.switch_button);
            convertView.setTag(viewHolder);

        }

        ManageGroupViewHolder holder = (ManageGroupViewHolder) convertView.getTag();

        final BaseGroupInfo group = groups.get(position);
        holder.nameEdit.setText(group.mName);
        // The tag holds the last committed name, which the focus listener compares against to
        // detect an edit.
        holder.nameEdit.setTag(group.mName);


        if (group.mIsDelete) {
            holder.nameEdit.setFocusableInTouchMode(true);
            holder.nameEdit.setFocusable(true);
            holder.nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (listener == null) {
                        return;
                    }

                    TextView nameEditText = (TextView)v;
                    String newName = nameEditText.getText().toString();
                    // Acts only when focus is lost and the text differs from the tag. For example,
                    // tag "A" with text "A" does nothing.
                    if (!newName.equals(v.getTag().toString()) && !hasFocus) {

                        //是保留字段
                        List<String> names = Arrays.asList(reservedNames);
                        // Both case forms are checked, so "all" and "All" both become "ALL" and
                        // match. A rejected name leaves the tag unchanged, so the field keeps
                        // showing the rejected text.
                        if (names.contains(newName.toUpperCase())|| names.contains(newName.toLowerCase())){
                            ToastUtil.showToast(R.string.portfolio_manage_group_duplicate);
                            return;
                        }

                        // 长度>16
                        int newNameLength = StringWidthUtils.getDisplayWidth(newName);
                        // Measured as display width by StringWidthUtils, not as a character count.
                        if (newNameLength > 16) {
                            ToastUtil.showToast(R.string.portfolio_manage_group_name_too_long);
                            return;
                        }

                        // 重命名
                        listener.renameGroup(position, newName);
                        // Updating the tag means a later focus loss with the same text does not
                        // report the rename again.
                        nameEditText.setTag(newName);
                    }
                }
            });

            // 长度限制
            MaxLengthInputFilter maxLengthInputFilter = new MaxLengthInputFilter(16);
            // Caps typing at 16 through MaxLengthInputFilter. The width check above is a separate
            // test on the committed text.
            holder.nameEdit.setFilters(new InputFilter[] { maxLengthInputFilter });


            // 点击删除
            holder.optionIcon.setImageResource(R.drawable.ic_portfolio_delete);
            holder.optionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // 关闭键盘
                        InputMethodManager inputMethodManager = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard using the clicked icon's window token, then reports
                        // the delete for this row's position.
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        listener.deleteGroup(position);
                    }
                }
            });
            // Deletable rows never show the visibility switch.
            holder.switchButton.setVisibility(View.INVISIBLE);
        } else {
            if (editable) {
                holder.switchButton.setVisibility(View.INVISIBLE);
            } else {
                // A group named like the first reserved name keeps its switch hidden, so it cannot
                // be turned off.
                if(!"全部".equals(group.mName)) {
                    holder.switchButton.setVisibility(View.VISIBLE);
                }else{
                    holder.switchButton.setVisibility(View.INVISIBLE);
                }
            }
            //不可删除的分组使用透明图标
            holder.optionIcon.setImageResource(R.drawable.transparent);
            // Clears any delete listener left on a recycled row from a deletable group.
            holder.optionIcon.setOnClickListener(null);
            // Making the field unfocusable stops renaming on these rows.
            holder.nameEdit.setFocusableInTouchMode(false);
            holder.nameEdit.setFocusable(false);

            holder.switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean checked = ((SwitchButton)view).isChecked();
                    if (!checked){
                        EventTracker.track(new TrackEvent(1203,3));
                    }
                    // The key is the visibility key prefix plus the group id, so each group keeps
                    // its own flag.
                    PrivilegePreferences.putBoolean(context,PrivilegePreferences.portfolioGroupVisibleKey+group.mId,checked);

                }
            });
            // A missing preference counts as visible.
            holder.switchButton.setChecked(PrivilegePreferences.getBoolean(context,PrivilegePreferences.portfolioGroupVisibleKey+group.mId,true));
        }
        return convertView;
    }

    @Override
    public void add(int position, @NonNull BaseGroupInfo item) {
        groups.add(position,item);
        notifyDataSetChanged();
    }
    @Override
    public void swapItems(int originalPosition, int newPosition) {
        // set returns the displaced item, which then fills the other slot. For example, [A,B,C]
        // swapped at 0 and 2 becomes [C,B,A].
        BaseGroupInfo previousItem = groups.set(originalPosition, groups.get(newPosition));
        notifyDataSetChanged();
        groups.set(newPosition, previousItem);
    }

    /**
     * Does not refresh the list, so rows show the new mode only after the next redraw.
     */
    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

}
