/*
 * Lists trade instruction notifications ordered by occurrence time, each row showing the title,
 * the body, the formatted time, and a more indicator when the notification has a URL. The
 * constructor registers an observer on the adapter itself, so every data-set change notification
 * re-sorts the list from getItems in place. getView then reads items by position and caches row
 * views in a NotificationViewHolder.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.trade.model.TradeNotification;

import java.util.Collections;
import java.util.Comparator;

/**
 * 指令通知列表适配器
 */
public class TradeNotificationListAdapter extends BaseGroupAdapter<TradeNotification> {


	public TradeNotificationListAdapter(Context context) {
		super(context, R.layout.trade_list_item_notification);

		// Items added without a change notification stay unsorted until the next notification.
		registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				Collections.sort(getItems(), new Comparator() {
					@Override
					public int compare(Object lhs, Object rhs) {
						return compareOccurTime((TradeNotification) lhs, (TradeNotification) rhs);
					}

					public int compareOccurTime(TradeNotification lhs, TradeNotification rhs) {
						// Sorts ascending by time with nulls last, so times t2, null, t1 sort to
						// t1, t2, null: a null on the left returns 1, and a null only on the right
						// returns -1.
						if (lhs.getOccurTime() == null || rhs.getOccurTime() == null) {
							return lhs.getOccurTime() == null ? (rhs.getOccurTime() == null ? 0 : 1) : -1;
						}
						return lhs.getOccurTime().compareTo(rhs.getOccurTime());
					}
				});
			}
		});


	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		convertView = super.getView(position, convertView, parent);

		NotificationViewHolder notificationViewHolder;

		if (convertView.getTag() == null) {
			notificationViewHolder = new NotificationViewHolder();

			notificationViewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
			notificationViewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
			notificationViewHolder.occurTimeView = (TextView) convertView.findViewById(R.id.occur_time);
			notificationViewHolder.moreView = convertView.findViewById(R.id.more);

			convertView.setTag(notificationViewHolder);
		} else {
			notificationViewHolder = (NotificationViewHolder) convertView.getTag();
		}

		TradeNotification notification = getItem(position);

		notificationViewHolder.titleView.setText(notification.getTitle());
		notificationViewHolder.contentView.setText(notification.getBody());
		// A missing time shows as empty text, which also clears text left from a recycled row.
		if (notification.getOccurTime() != null) {
			notificationViewHolder.occurTimeView.setText(DateUtil.formatDateTime(notification.getOccurTime(), "yyyy-MM-dd HH:mm:ss"));
		} else {
			notificationViewHolder.occurTimeView.setText("");
		}
		// The more indicator is shown only when the notification carries a non-empty URL.
		notificationViewHolder.moreView.setVisibility(TextUtils.isEmpty(notification.getUrl()) ? View.GONE : View.VISIBLE);

		return convertView;
	}

	static class NotificationViewHolder {
		TextView titleView, contentView, occurTimeView;
		View moreView;
	}
}
