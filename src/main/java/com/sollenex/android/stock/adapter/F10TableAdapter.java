/*
 * Renders a list of F10Table models, each as an optional clickable title header above a data
 * table. getView inflates a row, bindViews collects its child views into a holder, and bindData
 * fills them. Title, subtitle, time and link each show or hide depending on whether their text is
 * empty. A title with a link opens that URL when tapped and, for some display types, logs an
 * analytics event. The table itself is built as an SNBTableView added to the data container.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.common.widget.SNBTableView;
import com.sollenex.android.stock.model.F10Table;

public class F10TableAdapter extends BaseGroupAdapter<F10Table> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Decides which analytics event a title click sends: 2 and 3 each have their own event code,
     * and any other value sends none.
     */
    private int mDisplayType;

    public F10TableAdapter(Context context, int type) {
        super(context);
        this.mContext = context;
        this.mDisplayType = type;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so convertView is never reused.
        convertView = mInflater.inflate(com.sollenex.android.R.layout.f10_table_view, parent, false);

        // bindViews fills and returns a separate holder, and bindData runs on that returned
        // holder.
        new F10TableViewHolder().bindViews(convertView).bindData((F10Table) getItem(position), position);

        return convertView;
    }

    class F10TableViewHolder {
        View titleContainer;
        TextView titleView;
        TextView subtitleView;
        TextView timeView;
        ImageView arrowView;
        ViewGroup dataContainer;
        View titleDivider;
        View subtitleDivider;

        public F10TableViewHolder bindViews( View view) {
            F10TableViewHolder viewHolder = new F10TableViewHolder();

            viewHolder.titleContainer = view.findViewById(R.id.table_title_container);
            viewHolder.titleView = (TextView) view.findViewById(R.id.table_title);
            viewHolder.subtitleView = (TextView) view.findViewById(R.id.table_subtitle);
            viewHolder.timeView = (TextView) view.findViewById(R.id.table_time);
            viewHolder.arrowView = (ImageView) view.findViewById(R.id.url_arrow);
            viewHolder.dataContainer = (ViewGroup) view.findViewById(R.id.table_data_container);
            viewHolder.titleDivider = view.findViewById(R.id.title_divide_line);
            viewHolder.subtitleDivider = view.findViewById(R.id.subtitle_divide_line);

            return viewHolder;
        }

        public void bindData(final F10Table table, final int position) {

            // With no title, the header area, both dividers and the subtitle are all hidden, and
            // the subtitle, time and link are not read.
            if (TextUtils.isEmpty(table.getTitle())) {
                titleContainer.setVisibility(View.GONE);
                titleDivider.setVisibility(View.GONE);
                subtitleDivider.setVisibility(View.GONE);
                subtitleView.setVisibility(View.GONE);
            } else {
                titleView.setText(table.getTitle());
                if (TextUtils.isEmpty(table.getSubtitle())) {
                    subtitleView.setVisibility(View.GONE);
                    subtitleDivider.setVisibility(View.GONE);
                } else {
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setText(table.getSubtitle());
                    subtitleDivider.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(table.getTime())) {
                    timeView.setVisibility(View.GONE);
                } else {
                    // A non-empty time only sets the text; the view's visibility is left as the
                    // layout defines it.
                    timeView.setText(table.getTime());
                }
                if (TextUtils.isEmpty(table.getLink())) {
                    arrowView.setVisibility(View.GONE);
                } else {
                    arrowView.setVisibility(View.VISIBLE);
                    // A tap opens the link, then logs an event that carries the current title text
                    // as bar_name when the display type is 2 or 3.
                    titleContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UrlOpener.open(table.getLink(), mContext);
                            if (mDisplayType == 2) {
                                TrackEvent event = new TrackEvent(1600, 39);
                                event.put("bar_name", titleView.getText().toString());
                                EventTracker.track(event);
                            } else if (mDisplayType == 3) {
                                TrackEvent event = new TrackEvent(1605, 1);
                                event.put("bar_name", titleView.getText().toString());
                                EventTracker.track(event);
                            }
                        }
                    });
                }
            }

            // The table view is created and filled only while the container has no children.
            if (dataContainer.getChildCount() == 0) {
                SNBTableView snbTableView = new SNBTableView(dataContainer.getContext());
                dataContainer.addView(snbTableView);
                // A null rowdata is replaced on the model object itself with an empty array before
                // it reaches the table.
                if (table.getRowdata() == null) {
                    table.setRowdata(new String[0][]);
                }
                // A text size of 0 keeps the table view's default font size.
                if (table.getTextSize() != 0) {
                    snbTableView.setFontSize(table.getTextSize());
                }
                snbTableView.setColumnsWidth(table.getWidth());
                snbTableView.setHeadNames(table.getHeader());
                snbTableView.setData(table.getRowdata());
                snbTableView.setColumnsAlign(table.getAlign());
                // refresh is called after all setters, so the table draws with its widths,
                // headers, rows and alignment already set.
                snbTableView.refresh();
            }
        }
    }
}
