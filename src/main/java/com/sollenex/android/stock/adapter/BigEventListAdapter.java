/*
 * Lists big events in a ListView and marks where each year begins: an event is bound with its year
 * shown when it is the first row or when its year differs from the row above. Events are copied
 * into the adapter's own list, either replacing or extending what is there. Rows inflate once and
 * keep a BigEventView in their tag for reuse.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sollenex.android.R;
import com.sollenex.android.stock.model.BigEvent;
import com.sollenex.android.stock.tableholder.BigEventView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BigEventListAdapter extends BaseAdapter {

    private List<BigEvent> events = new ArrayList<BigEvent>();
    private Context context;

    public BigEventListAdapter(Context context) {
        this.context = context;
    }

    /**
     * With isRefresh false the new events are appended after the existing ones, so pages can
     * accumulate; with true they replace them. The adapter does not refresh the list itself.
     */
    public void setEvents(List<BigEvent> events, boolean isRefresh) {
        if (isRefresh) {
            this.events.clear();
        }
        this.events.addAll(events);
    }

    public int getCount() {
        return events == null ? 0 : events.size();
    }

    public Object getItem(int i) {
        return events.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View convertView, ViewGroup viewGroup) {
        BigEventView view;
        if (convertView != null) {
            view = (BigEventView) convertView.getTag();
        } else {
            // Inflating with a null parent means the layout's root layout parameters are not
            // applied against the list.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_stock_big_event, null);
            view = new BigEventView(convertView);
            convertView.setTag(view);
        }

        int yearOfLastEvent = 0;
        // The year comes from a Calendar in the device's default time zone, so an event close to
        // midnight on New Year's can fall in a different year depending on that zone.
        Calendar curCal = Calendar.getInstance();
        if (i >= 1) {
            curCal.setTimeInMillis(events.get(i - 1).getTimestamp());
            yearOfLastEvent = curCal.get(Calendar.YEAR);
        }
        curCal.setTimeInMillis(events.get(i).getTimestamp());
        int yearOfCurEvent = curCal.get(Calendar.YEAR);

        // The year is shown on the first event and wherever the year changes.
        if (i == 0) {
            view.bindWithYear(i, events.get(i), true);
        } else if (yearOfCurEvent != yearOfLastEvent) {
            view.bindWithYear(i, events.get(i), true);
        } else {
            view.bind(i, events.get(i));
        }

        return convertView;
    }
}
