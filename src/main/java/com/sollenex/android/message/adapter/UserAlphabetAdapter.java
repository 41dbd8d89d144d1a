/*
 * Backs an alphabetically indexed, sticky-header list for picking users, with optional search
 * filtering, a selection and a set of ids that cannot be picked. setUsers fills in each user's
 * pinyin name, sorts the list and recomputes where each section starts. filterUsers narrows that
 * sorted list on a worker thread and swaps the result in on the main thread. getView binds each
 * row through UserViewHolder, then shows either a checkbox tied to selectedUsers or a disabled
 * icon. Section lookups and header ids all read the first character of each visible user's
 * alphabets, so that string must be non-empty.
 */
package com.sollenex.android.message.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.PinyinUtils;
import com.sollenex.android.base.util.UserActionUtil;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.community.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserAlphabetAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {

    /**
     * Index in visibleUsers where each section begins; the first entry is always 0. Rebuilt by
     * updateSections.
     */
    private int[] sectionPositions;
    /**
     * The unfiltered list. It is null until the first filterUsers call and is reset to null by
     * setUsers.
     */
    private List<User> sourceUsers;
    /**
     * The rows currently shown: either the full sorted list or a filter result.
     */
    private List<User> visibleUsers;
    private Character[] sections;
    private String indexLetters = "";
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private String searchKeyword;
    private Context context;
    private boolean selectable = false;
    /**
     * Users that cannot be picked. sortUsers sorts this array in place because isDisabledId uses
     * binary search on it.
     */
    private long[] disabledUserIds;
    /**
     * Picked users in the order they were picked; deselectUser(-1) removes the last one.
     */
    private List<User> selectedUsers;

    public UserAlphabetAdapter(Context context, ImageLoader imageLoader) {
        this(context, imageLoader, null, null);
    }

    public UserAlphabetAdapter(Context context, ImageLoader imageLoader, long[] disabledUserIds, List<User> users) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.disabledUserIds = disabledUserIds;
        sections = buildSections();
        selectedUsers = new ArrayList<>();
        // setUsers ignores null, so with the short constructor visibleUsers stays null and
        // getCount reports 0.
        setUsers(users);
        inflater = LayoutInflater.from(context);
    }

    public void setUsers(List<User> users) {
        if (users != null) {
            // fillPinyin writes the pinyin name onto each User object and copies the users into a
            // new list, so sorting does not reorder the caller's list.
            this.visibleUsers = sortUsers(fillPinyin(users));
            // Clearing the source makes the next filterUsers call treat the new list as the full
            // set.
            this.sourceUsers = null;
            updateSections();
            notifyDataSetInvalidated();
        }
    }

    private List<User> fillPinyin(List<User> users) {
        List<User> userList = new ArrayList<>();
        for (User u : users) {
            u.setPinyinScreenName(PinyinUtils.toPinyin(u.getScreenName()));
            userList.add(u);
        }
        return userList;
    }

    protected void updateSections() {
        this.sectionPositions = computeSectionPositions();
        this.sections = buildSections();
    }

    private Character[] buildSections() {
        Character[] sections = new Character[indexLetters.length()];
        for (int index = 0; index < sections.length; index++) {
            sections[index] = indexLetters.charAt(index);
        }
        return sections;
    }

    private boolean isDisabledId(long userId) {
        boolean result = false;
        if (this.disabledUserIds != null && this.disabledUserIds.length > 0) {
            // Binary search is only correct on a sorted array; sortUsers sorts it on every
            // setUsers call with a non-null list.
            result = Arrays.binarySearch(this.disabledUserIds, userId) >= 0;
        }
        return result;
    }

    public boolean isPositionDisabled(int position) {
        // Positions past the end count as enabled.
        if (position < visibleUsers.size()) {
            User user = visibleUsers.get(position);
            return isDisabledId(user.getUserId());
        }
        return false;
    }

    private List<User> sortUsers(List<User> users) {
        if (disabledUserIds != null && disabledUserIds.length > 0) {
            // Sorts the caller's array in place, which isDisabledId depends on.
            Arrays.sort(disabledUserIds);
        }
        Collections.sort(users, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareUsers((User) o1, (User) o2);
            }

            public int compareUsers(User u1, User u2) {
                // A user with no alphabets sorts before the other user.
                if (u1.getAlphabets() == null || u1.getAlphabets().length() == 0)
                    return -1;

                if (u2.getAlphabets() == null || u2.getAlphabets().length() == 0)
                    return 1;

                char[] chars1 = u1.getAlphabets().toCharArray();
                char[] chars2 = u2.getAlphabets().toCharArray();

                // Only the first differing character decides. If exactly one of the pair is a
                // digit, '_' or '-', that user goes after the other; otherwise the raw char values
                // are compared. Example: "ab" and "a1" differ at index 1, '1' is non-alphabetic,
                // so "ab" comes first; "a1" and "a2" compare '1' - '2', so "a1" comes first.
                for (int i = 0; i < Math.min(chars1.length, chars2.length); i++) {
                    if (chars1[i] != chars2[i]) {
                        char c1 = chars1[i];
                        char c2 = chars2[i];
                        if (!(isNonAlphabetic(c1) && (isNonAlphabetic(c2)))) {
                            if (isNonAlphabetic(c1)) {
                                return 1;
                            }
                            if (isNonAlphabetic(c2)) {
                                return -1;
                            }
                            if (c1 != c2) {
                                return c1 - c2;
                            }
                            return 0;
                        }
                        if (c1 != c2) {
                            return c1 - c2;
                        } else {
                            return c1 - c2;
                        }
                    }
                }
                // When one string is a prefix of the other, the shorter one sorts first, e.g. "li"
                // before "lin".
                return chars1.length - chars2.length;
            }
        });
        return users;
    }

    private int[] computeSectionPositions() {
        ArrayList<Integer> tmpSectionPositions = new ArrayList<Integer>();
        tmpSectionPositions.add(0);
        // An empty list still yields one section, starting at 0.
        if (visibleUsers.size() == 0) {
            int[] result = new int[tmpSectionPositions.size()];
            for (int i = 0; i < tmpSectionPositions.size(); i++) {
                result[i] = tmpSectionPositions.get(i);
            }
            return result;
        }
        // Requires non-empty alphabets, because charAt(0) throws otherwise.
        char prevSection = visibleUsers.get(0).getAlphabets().charAt(0);

        Character section;
        for (int i = 1; i < visibleUsers.size(); i++) {
            section = visibleUsers.get(i).getAlphabets().charAt(0);
            // A section starts where the first character changes while the previous one was a
            // letter; the comparison is case-sensitive. Once a non-alphabetic first character is
            // reached, prevSection stays non-alphabetic and no more sections are added, so all
            // such users share the last section. Example: first characters a, a, b, 1, 2 give
            // starts 0, 2, 3.
            if (!isNonAlphabetic(prevSection) && isNonAlphabetic(section)) {
                prevSection = section;
                tmpSectionPositions.add(i);
            }

            // When the first branch fired it already moved prevSection to a non-alphabetic char,
            // so at most one start is added per row.
            if (!isNonAlphabetic(prevSection) && section != prevSection) {
                prevSection = section;
                tmpSectionPositions.add(i);
            }
        }
        int[] result = new int[tmpSectionPositions.size()];
        for (int i = 0; i < tmpSectionPositions.size(); i++) {
            result[i] = tmpSectionPositions.get(i);
        }
        return result;
    }

    public List<User> getSelectedUsers() {
        // Returns the live list, so callers see, and can change, the adapter's selection.
        return this.selectedUsers;
    }

    /**
     * Adds without a duplicate check and without redrawing; the caller must refresh the rows to
     * show the new checkbox state.
     */
    public User selectUser(int position) {
        User u = this.visibleUsers.get(position);
        selectedUsers.add(u);
        return u;
    }

    public void deselectUser(int position) {
        if (selectedUsers == null || selectedUsers.size() <= 0)
            return;
        // -1 removes the most recently added user; any other value removes the user at that
        // visible position, matched by equals, if it is present.
        if (position == -1) {
            selectedUsers.remove(selectedUsers.size() - 1);
        } else {
            User u = this.visibleUsers.get(position);
            selectedUsers.remove(u);

        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // visibleUsers is null until a non-null list is set.
        if (visibleUsers != null) {
            return visibleUsers.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (visibleUsers != null && visibleUsers.size() > position && position >= 0) {
            return visibleUsers.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected static class UserViewHolder {
        TextView screenName;
        TextView description;
        TextView remark;
        UserVerifiedIconsView verifiedIcons;
        ImageView avatar;
        CheckBox checkBox;
        ImageView disabledIcon;
        Context context;
        /**
         * Each holder builds its own options: RGB_565 bitmaps, which use half the memory of
         * ARGB_8888, one profile placeholder for empty, loading and failed images, and rounded
         * corners with a 48dp radius.
         */
        DisplayImageOptions displayOptions = ImageCacheUtil.getDisplayOptionsBuilder()
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.profile_blue_90)
                .showImageForEmptyUri(R.drawable.profile_blue_90).showImageOnLoading(R.drawable.profile_blue_90)
                .displayer(new RoundedBitmapDisplayer((int) (DensityUtil.dpToPx(48f)))).build();

        private UserViewHolder() {
        }

        public static UserViewHolder create(View rootView) {
            UserViewHolder holder = new UserViewHolder();
            holder.checkBox = (CheckBox) rootView.findViewById(R.id.im_chk_select);
            holder.disabledIcon = (ImageView) rootView.findViewById(R.id.im_chk_disabled);
            holder.avatar = (ImageView) rootView.findViewById(R.id.im_avatar);
            holder.screenName = (TextView) rootView.findViewById(R.id.screen_name);
            holder.remark = (TextView) rootView.findViewById(R.id.userRemark);
            holder.description = (TextView) rootView.findViewById(R.id.description);
            holder.verifiedIcons = (UserVerifiedIconsView) rootView.findViewById(R.id.vImage);
            // The context comes from the row view and is used for the location and count strings
            // in bind.
            holder.context = rootView.getContext();
            return holder;
        }

        public void bind(User user, ImageLoader imageLoader) {
            // Cleared on every bind; getView sets the real state afterwards for selectable rows.
            checkBox.setChecked(false);
            screenName.setText(user.getScreenName());
            String url = user.getProfileImageWidth_100();
            imageLoader.displayImage(url, avatar, displayOptions, new ImageCacheUtil.ImageLoadListener());
            if (!TextUtils.isEmpty(user.getRemark())) {
                remark.setText("(" + user.getRemark() + "");
                remark.setVisibility(View.VISIBLE);
            } else {
                remark.setVisibility(View.GONE);
            }
            CharSequence desc;
            // The verified description is preferred over the plain one.
            if (!TextUtils.isEmpty(user.getVerifiedDescription())) {
                desc = user.getVerifiedDescription();
            } else {
                desc = user.getDescription();
            }
            // Html.fromHtml turns markup into styled text; if it throws, the raw string is kept.
            try {
                desc = Html.fromHtml((String) desc);
            } catch (Exception e) {

            }
            Context context = this.context;
            // With no description, the text falls back to the location followed by the post,
            // follower and friend counts formatted with user_desc_others.
            if (desc == null || desc.length() == 0) {
                String loc = "";
                // Province and city are each skipped when null or equal to one of the listed
                // placeholder strings. Example: province X and city Y give "XY, " before the
                // counts; with neither, only the counts remain.
                if (user.getProvince() != null && !user.getProvince().equals(context.getString(R.string.province_other))
                        && !user.getProvince().equals(context.getString(R.string.city_unknow))
                        && !user.getProvince().equals(context.getString(R.string.province_default))) {
                    loc = user.getProvince();
                }
                if (user.getCity() != null && !user.getCity().equals(context.getString(R.string.city_default_value))
                        && !user.getCity().equals(context.getString(R.string.city_unlimited))
                        && !user.getCity().equals(context.getString(R.string.city_unknow))) {
                    loc += user.getCity();
                }
                if (loc.length() > 0) {
                    loc += ", ";
                }
                desc = loc + context.getString(R.string.user_desc_others, String.valueOf(user.getStatusesCount()),
                        String.valueOf(user.getFollowersCount()), String.valueOf(user.getFriendsCount()));
            }
            description.setText(desc);
            verifiedIcons.setVerifiedTypes(user.getVerifiedFlags());
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        UserViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            view = inflater.inflate(R.layout.im_select_alphabet_index_user_item, parent, false);

            holder = UserViewHolder.create(view);
            // Sets the initial visibility by mode; the branches after bind override it for
            // disabled and selectable rows.
            if (selectable) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            view.setTag(holder);
        } else {
            view = convertView;
        }
        holder = (UserViewHolder) view.getTag();
        User user = this.visibleUsers.get(position);
        holder.bind(user, imageLoader);
        // Disabled users show the disabled icon in place of a checkbox, in either mode.
        if (isDisabledId(user.getUserId())) {
            holder.checkBox.setVisibility(View.GONE);
            holder.disabledIcon.setVisibility(View.VISIBLE);
        }
        else if (selectable) {
            // The checked state comes from selectedUsers via equals, so a selection is still shown
            // after scrolling and filtering.
            holder.checkBox.setChecked(selectedUsers.contains(user));
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.disabledIcon.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows of disabled users report as not enabled, so the list does not treat them as
        // clickable.
        return !isPositionDisabled(position);
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        // Looks up the letter sections[s] and returns the first visible user whose upper-cased
        // first character matches it. If none match, earlier letters are tried in turn, so a
        // letter with no users jumps to the nearest earlier one that has users; with no match at
        // all the result is 0.
        for (int s = section; s >= 0; s--) {
            for (int i = 0; i < visibleUsers.size(); i++) {
                if (Character.toUpperCase(visibleUsers.get(i).getAlphabets().charAt(0)) == sections[s]) {
                    Logger2.debug("Select", "selection: " + i);
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the index of the last section start at or before position. Example: starts 0, 2,
        // 3 map position 2 to 1 and position 5 to 2.
        for (int i = 0; i < this.sectionPositions.length; i++) {
            if (position < sectionPositions[i]) {
                return i - 1;
            }
        }
        return this.sectionPositions.length - 1;
    }

    public static class HeaderHolder {
        public TextView titleView;

        public static HeaderHolder create(View rootView) {
            HeaderHolder holder = new HeaderHolder();
            holder.titleView = (TextView) rootView.findViewById(R.id.text);
            return holder;
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.common_default_section_header, parent, false);
            HeaderHolder holder = HeaderHolder.create(view);
            view.setTag(holder);
        } else {

            view = convertView;
        }
        HeaderHolder holder = (HeaderHolder) view.getTag();
        // Digits, '_' and '-' all share the '#' header; letters are shown upper-cased.
        String alphabet = String.valueOf(visibleUsers.get(position).getAlphabets().charAt(0)).toUpperCase();
        if (isNonAlphabetic(alphabet.charAt(0))) {
            alphabet = "#";
        }
        holder.titleView.setText(alphabet);
        // Headers are hidden while a search keyword is active, so filtered results appear as one
        // flat list.
        if (searchKeyword != null && searchKeyword.length() > 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // The grouping here matches getHeaderView: '#' for every non-alphabetic start, otherwise
        // the raw char. Because the raw char is case-sensitive, 'a' and 'A' give different header
        // ids even though both display as A.
        char c = visibleUsers.get(position).getAlphabets().subSequence(0, 1).charAt(0);
        if (isNonAlphabetic(c)) {
            return '#';
        } else {
            return c;
        }
    }

    public void filterUsers(final String keyword) {
        // for Empty Users
        if ((this.sourceUsers == null || this.sourceUsers.size() == 0)
                && (this.visibleUsers == null || this.visibleUsers.size() == 0))
            return;

        // The first filter saves the full list, so later keywords always filter that list rather
        // than the previous result.
        if (sourceUsers == null) {
            sourceUsers = visibleUsers;
        }
        final List<User> source = sourceUsers;
        // Matching runs off the main thread and reads the source list without copying it, so that
        // list must not change meanwhile.
        new Thread() {
            public void run() {
                List<User> users = source;
                // A null or empty keyword restores the full list; matches keep the source's sorted
                // order.
                if (keyword != null && keyword.length() > 0) {
                    users = new ArrayList<>();
                    for (User u : source) {
                        if (UserActionUtil.matchesKeyword(u, keyword)) {
                            users.add(u);
                        }
                    }
                }
                final List<User> filtered = users;

                // Adapter state is only changed on the main thread, where the list reads it. Each
                // call starts its own thread, so when calls overlap, the result posted last is the
                // one shown.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        searchKeyword = keyword;
                        visibleUsers = filtered;
                        updateSections();
                        notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

    public String getSearchKeyword() {
        return this.searchKeyword;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    private boolean isNonAlphabetic(char c) {
        // Only ASCII digits, '_' and '-' count as non-alphabetic; every other character, including
        // other symbols, is treated as a letter.
        return c == '_' || c == '-' || (c >= '0' && c <= '9');
    }

}
