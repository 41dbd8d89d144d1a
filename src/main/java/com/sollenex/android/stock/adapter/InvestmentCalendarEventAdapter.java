/*
 * Renders investment calendar events as rows showing a time and a title, building on the row view
 * that BaseGroupAdapter returns. Each row caches its two text views in a holder tag the first time
 * it is seen; the time is the start shown as hours and minutes, or an all-day label, and the title
 * is prefixed with the stock when one is set.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.stock.model.InvestmentCalendarEvent;

import java.util.Date;
import java.util.TimeZone;

public class InvestmentCalendarEventAdapter extends BaseGroupAdapter<InvestmentCalendarEvent> {

    private Context context;

    public InvestmentCalendarEventAdapter(Context context) {
        super(context, R.layout.stock_list_item_investment_cal);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        CalendarEventViewHolder statusViewHolder;
        // A view without a tag is treated as new, so the holder lookup runs once per row view.
        if (convertView.getTag() == null) {
            statusViewHolder = new CalendarEventViewHolder();
            statusViewHolder.dateView = (TextView) convertView
                    .findViewById(R.id.cal_datetime_text);
            statusViewHolder.eventView = (TextView) convertView
                    .findViewById(R.id.cal_event_text);
            convertView.setTag(statusViewHolder);
        } else {
            statusViewHolder = (CalendarEventViewHolder) convertView.getTag();
        }

        InvestmentCalendarEvent event = (InvestmentCalendarEvent) getItem(position);

        // The start is formatted as date and time, then passed through DateUtil.convertTimeZone
        // with the default zone to keep only HH:mm; this runs even for all-day events.
        String formattedString = DateUtil.convertTimeZone(DateUtil.formatDate(new Date(event.mStart_date), "yyyy-MM-dd HH:mm"), TimeZone.getDefault(), "yyyy-MM-dd HH:mm", "HH:mm");

        String time = event.mAll_day ? context.getString(R.string.all_day) : formattedString;

        statusViewHolder.dateView.setText(time);

        String mEvent_title = event.mTitle;
        // An empty or null stock leaves the title alone; otherwise stock "ABC" and title
        // "Earnings" give "ABC:Earnings", which is then parsed as HTML.
        if(!TextUtils.isEmpty(event.mStock)) {
            mEvent_title = event.mStock + ":" + mEvent_title;
        }
        statusViewHolder.eventView.setText(Html.fromHtml(mEvent_title));
        return convertView;
    }

    class CalendarEventViewHolder {
        TextView dateView;
        TextView eventView;
    }

}
