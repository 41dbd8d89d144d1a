/*
 * Fills one row of an event timeline from a BigEvent: the date, an optional coloured tag, the
 * title and the message. The constructor finds the row's views once, and each bind rewrites every
 * one of them, so a reused row shows nothing from an earlier event. bind is bindWithYear without
 * the year.
 */
package com.sollenex.android.stock.tableholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.common.widget.ColorHelper;
import com.sollenex.android.common.widget.XmlCustomTextView;
import com.sollenex.android.stock.model.BigEvent;

import java.util.Date;

public class BigEventView {

    private TextView dateView;
    private XmlCustomTextView tagView;
    private TextView titleView;
    private TextView textView;
    private View lineView;

    private boolean ellipsizeEnabled = false;

    public BigEventView(View view) {
        dateView = (TextView) view.findViewById(R.id.big_event_date);
        tagView = (XmlCustomTextView) view.findViewById(R.id.big_event_tag);
        titleView = (TextView) view.findViewById(R.id.big_event_title);
        textView = (TextView) view.findViewById(R.id.big_event_text);
        lineView = view.findViewById(R.id.big_event_line);
    }

    public void bind(int position, BigEvent bigEvent) {
        bindWithYear(position, bigEvent, false);
    }

    public void bindWithYear(int position, BigEvent bigEvent, boolean showYear) {
        // The timestamp is used as milliseconds for Date; showYear puts the four-digit year on its
        // own line above the month and day.
        Date date = new Date(bigEvent.getTimestamp());
        String text = DateUtil.format(date, "MM-dd");
        if (showYear) {
            text = DateUtil.format(date, "yyyy") + "\n" + text;
        }
        dateView.setText(text);

        // Position 0 hides the connector line with INVISIBLE, which keeps its space in the layout.
        if (position == 0) {
            lineView.setVisibility(View.INVISIBLE);
        } else {
            lineView.setVisibility(View.VISIBLE);
        }

        // Only the first tag is shown. Value 1 takes the up colour, value 2 the down colour and
        // any other value the flat colour, used for both the text and the tinted background.
        if (bigEvent.getTags() != null && !bigEvent.getTags().isEmpty()) {
            BigEvent.Tag tag = (BigEvent.Tag) bigEvent.getTags().get(0);
            int color = StockColorScheme.getInstance().getFlatColor();
            if (tag.getValue() == 1) {
                color = StockColorScheme.getInstance().getUpColor();
            } else if (tag.getValue() == 2) {
                color = StockColorScheme.getInstance().getDownColor();
            }
            tagView.setDefaultTextColor(color);
            tagView.setDefaultBackgroundColor(ColorHelper.applyAlpha(color, 225.0F));
            tagView.setText(tag.getDescription());
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }

        titleView.setText(bigEvent.getTitle());
        // Truncation is applied or cleared on every bind, so a reused view follows the current
        // flag. Set the flag before bind.
        if (ellipsizeEnabled) {
            textView.setMaxLines(4);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            textView.setMaxLines(Integer.MAX_VALUE);
            textView.setEllipsize(null);
        }
        // A null or empty message hides the text view.
        if (!TextUtils.isEmpty(bigEvent.getMessage())) {
            textView.setText(bigEvent.getMessage());
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Takes effect at the next bind.
     */
    public void setEllipsizeEnabled(boolean enabled) {
        ellipsizeEnabled = enabled;
    }
}
