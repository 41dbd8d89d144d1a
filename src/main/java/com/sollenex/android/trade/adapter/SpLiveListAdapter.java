/*
 * Shows a live feed of status messages. Each row has a round avatar, a user name, the time of day
 * and the content, plus extra parts chosen by message type. Type 1 adds a total-gain line colored
 * by the sign of the gain, and type 3 lets the content wrap. A row whose day differs from the row
 * above gets a dated divider. Avatars load through the shared ImageLoader, with one placeholder
 * for empty, failed and loading images. When a click listener is set, tapping an avatar hands the
 * row's symbol to it through the avatar's tag.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.NumberUtils2;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.trade.model.SpLiveStatus;

import java.util.Calendar;
import java.util.Date;

public class SpLiveListAdapter extends BaseGroupAdapter<SpLiveStatus> {

    private ImageLoader imageLoader = null;
    private DisplayImageOptions imageOptions = null;
    private View.OnClickListener itemClickListener = null;
    private StockColorScheme profitStyleHelper = null;

    public SpLiveListAdapter(Context context) {
        super(context, R.layout.trade_list_item_sp_live);
        this.imageLoader = ImageLoader.getInstance();
        // One placeholder covers an empty URL, a failed load and loading in progress. Corners are
        // rounded with a 24 dp radius converted to pixels.
        imageOptions = ImageCacheUtil.getDefaultOptionsBuilder()
                .showImageForEmptyUri(R.drawable.profile_blue_30)
                .showImageOnFail(R.drawable.profile_blue_30)
                .showImageOnLoading(R.drawable.profile_blue_30)
                .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dp2px(24.0f)))
                .build();
        this.profitStyleHelper = StockColorScheme.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        ViewHolder viewHolder = null;
        // The view lookups run once per new row view; afterwards the holder comes back from the
        // tag.
        if (view.getTag() == null) {
            viewHolder = new ViewHolder();
            viewHolder.avatarView = (ImageView) view.findViewById(R.id.avatar);
            viewHolder.userNameView = (TextView) view.findViewById(R.id.user_name);
            viewHolder.occurTimeView = (TextView) view.findViewById(R.id.occur_time);
            viewHolder.contentView = (SnowBallTextView) view.findViewById(R.id.content);
            viewHolder.dateDividerView = (TextView) view.findViewById(R.id.date_divider);
            viewHolder.totalGainView = (TextView) view.findViewById(R.id.total_gain);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        SpLiveStatus object = (SpLiveStatus) getItem(position);

        // Without a user, the avatar is still sent through the loader with a null URL. This shows
        // the empty-URI placeholder and replaces any image left by a recycled row.
        if (object.getUser() != null) {
            this.imageLoader.displayImage(object.getUser().getProfileDefaultImageUrl(), viewHolder.avatarView, imageOptions);
            viewHolder.userNameView.setText(object.getUser().getScreenName());
        } else {
            this.imageLoader.displayImage(null, viewHolder.avatarView, imageOptions);
            viewHolder.userNameView.setText("");
        }

        if (object.getDate() != null) {
            // Only the time of day goes here; the date appears in the day divider.
            viewHolder.occurTimeView.setText(DateUtil.format(object.getDate(), "HH:mm:ss"));
        } else {
            viewHolder.occurTimeView.setText("");
        }

        viewHolder.contentView.setText(object.getContent());
        // Only type 3 may wrap; every other type is held to a single line.
        viewHolder.contentView.setSingleLine(object.getMsgType() != 3);

        if (object.getMsgType() == 1) {
            viewHolder.totalGainView.setVisibility(View.VISIBLE);
            // The gain is parsed to a double only to pick the color; the shown text comes from
            // NumberFormatter.formatGain.
            double profit = NumberUtils2.toDouble(object.getTotalGain());
            ForegroundColorSpan fontSpan = new ForegroundColorSpan(profitStyleHelper.getColor(profit));
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            stringBuilder.append("总收益 ");
            // start marks where the value begins, so the color and bold spans cover the number but
            // not the label.
            int start = stringBuilder.length();
            stringBuilder.append(NumberFormatter.formatGain(object.getTotalGain()));
            stringBuilder.setSpan(fontSpan, start, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHolder.totalGainView.setText(stringBuilder);
        } else {
            // INVISIBLE keeps the line's space, while the text stays hidden for non-gain messages.
            viewHolder.totalGainView.setVisibility(View.INVISIBLE);
        }

        // The first row never gets a divider. For a later row dated the 4th below a row dated the
        // 5th, isSameDay is false and the divider shows the 4th's date.
        if (position != 0 && getItem(position - 1) != null) {
            if (!isSameDay((SpLiveStatus) getItem(position - 1), object)) {
                viewHolder.dateDividerView.setVisibility(View.VISIBLE);
                viewHolder.dateDividerView.setText(DateUtil.format(object.getDate(), "一   yyyy-MM-dd   一"));
            } else {
                viewHolder.dateDividerView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.dateDividerView.setVisibility(View.GONE);
        }

        if (itemClickListener != null) {
            // The symbol travels on the avatar's tag, so one shared listener can tell which row
            // was tapped.
            viewHolder.avatarView.setTag(object.getSymbol());
            viewHolder.avatarView.setOnClickListener(itemClickListener);
        }

        return view;
    }

    /**
     * Returns false when either date is missing, so that case counts as a new day. Otherwise it
     * compares year and day-of-year in the default time zone; Dec 31 and Jan 1 differ by year and
     * count as different days.
     */
    private boolean isSameDay(SpLiveStatus result1, SpLiveStatus result2) {
        Date date1 = result1.getDate();
        Date date2 = result2.getDate();
        if (date1 == null || date2 == null) {
            return false;
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(result1.getDate());
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(result2.getDate());
        boolean isSameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
        return isSameDay;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    static class ViewHolder {
        ImageView avatarView;
        TextView userNameView;
        TextView occurTimeView;
        SnowBallTextView contentView;
        TextView dateDividerView;
        TextView totalGainView;
    }
}
