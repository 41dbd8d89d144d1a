/*
 * Lays out profile menu items as a grid made of list rows: each section key becomes one header row
 * followed by rows of up to columns cells. getCount rebuilds three position maps from sections,
 * and getView, getItem and getRowItems read them, so getCount has to run after sections change and
 * before positions are resolved. Tapping a cell logs a tracking event, then either checks the
 * user's original-column state over HTTP or opens the item URL and passes the cell to the optional
 * listener.
 */
package com.sollenex.android.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.model.ProfileMenuItem;
import com.sollenex.android.community.OriginalColumnActivity;
import com.sollenex.android.community.model.Original;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.v2.base.api.DraftStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProfileMenuGridAdapter extends ArrayAdapter {

    /**
     * Per section key, the string "start,end" covering its header through its last row inclusive;
     * insertion order keeps getSectionTitle scanning in display order.
     */
    private Map<String, String> sectionRanges;
    private BaseActivity activity;
    /**
     * Header position per section key; that section's rows start one position later.
     */
    private Map<String, Integer> sectionOffsets;
    private List<Map<String, List<Object>>> sections;
    private List<String> headerKeys;
    /**
     * Display titles by section key; may be null.
     */
    private Map<String, String> titleOverrides;
    private int columns;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;

    public ProfileMenuGridAdapter(Context context, int resourceId, List<Map<String, List<Object>>> sections, Map<String, String> overrides, int columns,
            View.OnClickListener listener) {
        super(context, resourceId, sections);
        // The context must be a BaseActivity; it hosts URL opening, the HTTP callback and the
        // started activity.
        activity = (BaseActivity) context;
        this.sectionRanges = new LinkedHashMap<>();
        this.sectionOffsets = new LinkedHashMap<>();
        this.headerKeys = new ArrayList<>();
        this.sections = new ArrayList<>();
        this.sections = sections;
        this.columns = columns;
        inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        this.clickListener = listener;
        this.titleOverrides = overrides;
    }

    /**
     * Returns the row map from getRowItems, or null at a header, not an element of the list given
     * to the superclass.
     */
    @Override
    public Object getItem(int position) {
        return getRowItems(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        View view;
        // convertView is never reused; each call inflates a new header or row.
        if (isHeaderPosition(position)) {
            view = inflater.inflate(R.layout.grid_header_view, null);
            TextView headerTitle = (TextView)view.findViewById(R.id.headerText);
            final String sectionTitle = translateTitle(getSectionTitle(position));
            headerTitle.setText(sectionTitle);
            return view;
        }

        LinearLayout rowContainer = (LinearLayout)inflater.inflate(R.layout.grid_row_item, null);
        Map<String, List<Object>> rowItemMapList = getRowItems(position);
        if (rowItemMapList == null) {
            return rowContainer;
        }
        List<Object> rowItems = rowItemMapList.get(getSectionTitle(position));
        // Always adds exactly columns cells, so every row has the same cell count; cells past the
        // row's items are INVISIBLE, which keeps their space, and lose any click listener.
        for (int j = 0; j < columns; ++j) {
            final RelativeLayout gridCell = (RelativeLayout)inflater.inflate(R.layout.grid_item, rowContainer, false);
            if (j < rowItems.size()) {
                final ProfileMenuItem item = (ProfileMenuItem)rowItems.get(j);
                if (gridCell != null) {
                    ImageView image = (ImageView) gridCell.findViewById(R.id.item_icon);

                    DisplayImageOptions options = ImageCacheUtil.createOptionsBuilder()
                            .build();

                    ImageLoader.getInstance().displayImage(item.getIcon(), image, options, null);

                    TextView text = (TextView) gridCell.findViewById(R.id.item_title);
                    // The drafts entry shows its count in parentheses, capped as "99+": with title
                    // "Drafts", 120 drafts give "Drafts(99+)" and 3 give "Drafts(3)"; with none
                    // the plain title is shown.
                    if ("DRAFT".equals(item.getName()) && DraftStore.getInstance().countDrafts() > 0) {
                        int draftsNumber = (int) DraftStore.getInstance().countDrafts();
                        String msg = String.valueOf(draftsNumber);
                        if (draftsNumber > 99) {
                            msg = "99+";
                        }
                        text.setText(String.format(Locale.CHINA, "%s(%s)", item.getTitle(), msg));
                    } else {
                        text.setText(item.getTitle());
                    }

                    TextView badge = (TextView) gridCell.findViewById(R.id.item_badge);
                    if (item.isBadge()) {
                        badge.setVisibility(View.VISIBLE);
                        badge.setText(item.getBadgeMsg());
                    } else {
                        badge.setVisibility(View.GONE);
                    }

                    // The item name is stored on the cell, so a listener receiving the cell can
                    // read which item was tapped.
                    gridCell.setTag(R.id.profile_menu_name, item.getName());

                    gridCell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Every tap is tracked with the item name before any navigation; the
                            // external listener is only called for items other than COLUMN, after
                            // the URL is opened.
                            TrackEvent e = new TrackEvent(3000, 6);
                            e.addProperty("name", item.getName());
                            EventTracker.track(e);

                            if ("COLUMN".equals(item.getName())) {
                                openMenuItem(item);
                            } else {
                                UrlOpener.open(item.getUrl(), activity);
                                if (ProfileMenuGridAdapter.this.clickListener != null) {
                                    ProfileMenuGridAdapter.this.clickListener.onClick(gridCell);
                                }
                            }
                        }
                    });

                    gridCell.setVisibility(View.VISIBLE);
                }
            } else {
                if (gridCell != null) {
                    gridCell.setVisibility(View.INVISIBLE);
                    gridCell.setOnClickListener(null);
                }
            }
            rowContainer.addView(gridCell);
        }
        return rowContainer;
    }

    /**
     * Anonymous users go straight to the item URL; signed-in users first fetch their Original
     * record, where state 0 opens the URL and any other state opens OriginalColumnActivity for
     * their user id. A failed request opens nothing.
     */
    private void openMenuItem(final ProfileMenuItem item) {
        if (UserSession.getInstance().isAnonymous()) {
            UrlOpener.open(item.getUrl(), activity);
        } else {
            ApiSession.getHttpClient().getOriginal(UserSession.getInstance().getUserId(), new HostBoundRequest<Original>(activity) {
                @Override
                public void onErrorResponse(SNBFClientException exception) {
                }

                @Override
                public void onResponse(Original original) {
                    if (original.getState() == 0) {
                        UrlOpener.open(item.getUrl(), activity);
                    } else {
                        Intent intent = new Intent(activity, OriginalColumnActivity.class);
                        intent.putExtra("extra_user_id", UserSession.getInstance().getUserId());
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds headerKeys, sectionOffsets and sectionRanges on every call. Each key takes one
     * header plus ceil(size / columns) rows, and an empty list adds no positions. Example with
     * columns 4: a key with 6 items gets header 0, rows 1 and 2, range "0,2", and the next key
     * starts at 3.
     */
    @Override
    public int getCount() {
        int count = 0;
        int sectionSize = 0;
        headerKeys.clear();
        sectionOffsets.clear();
        sectionRanges.clear();
        for (Map<String, List<Object>> section : sections) {
            for (String key : section.keySet()) {
                List<Object> row_list = section.get(key);
                if (row_list.size() % columns == 0) {
                    sectionSize = row_list.size() / columns;
                } else {
                    sectionSize = (row_list.size() / columns)+1;
                }
                if (sectionSize > 0) {
                    headerKeys.add(String.valueOf(count));
                    sectionOffsets.put(key, count);
                    sectionRanges.put(key, (count)+","+(count+sectionSize));
                    ++count;
                }
                count += sectionSize;
            }
        }
        return count;
    }

    /**
     * Maps a row position to a one-entry map from its section key to that row's slice of the
     * section list; header positions and titles not found in sections give null. The slice is a
     * subList view of the section list.
     */
    public Map<String, List<Object>> getRowItems(int position){
        List<Object> items;

        if (isHeaderPosition(position)) {
            return null;
        }

        String sectionTitle = getSectionTitle(position);

        List<Object> target = null;
        for (Map<String, List<Object>> section : sections) {
            if (section.containsKey(sectionTitle)) {
                target = section.get(sectionTitle);
                break;
            }
        }

        if (target == null) {
            return null;
        }
        int offset = getSectionOffset(sectionTitle);
        // Row index inside the section, counting from the row after the header. Example with
        // columns 4: header at 0, position 2 is row 1, so items 4 to 8, cut to 4 to 6 for a 6-item
        // list.
        int itemOffset = position - offset - 1;
        int pagedListStart = itemOffset * columns;
        int pagedListEnd = pagedListStart + columns;

        if (pagedListEnd < target.size()) {
            items = target.subList(pagedListStart, pagedListEnd);
        } else {
            items = target.subList(pagedListStart, target.size());
        }
        Map<String, List<Object>> itemMap = new HashMap<>();
        itemMap.put(sectionTitle, items);

        return itemMap;
    }

    /**
     * Returns the first key, in getCount order, whose inclusive range contains position, or
     * "Unknown" when none does. Ranges never overlap, as each header sits one past the previous
     * range's end.
     */
    public String getSectionTitle(int position) {
        String title = "Unknown";
        Iterator sectionIterator = sectionRanges.keySet().iterator();
        while (sectionIterator.hasNext()) {
            String key = (String)sectionIterator.next();
            String[] range = sectionRanges.get(key).split(",");
            int lower = Integer.valueOf(range[0]);
            int upper = Integer.valueOf(range[1]);
            if (position >= lower && position <= upper) {
                title = key;
                break;
            }
        }
        return title;
    }

    public int getSectionOffset(String section) {
        return sectionOffsets.get(section);
    }

    public boolean isHeaderPosition(int position) {
        return headerKeys.contains(String.valueOf(position));
    }

    /**
     * With an override map, the result is whatever the map holds for title, which is null for a
     * title it lacks; without one the key is shown as is.
     */
    private String translateTitle(String title) {
        if (titleOverrides != null) {
            return titleOverrides.get(title);
        }
        return title;
    }
}
