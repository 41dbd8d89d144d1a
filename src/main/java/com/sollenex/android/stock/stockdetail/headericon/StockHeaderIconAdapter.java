/*
 * Feeds a list of header icons into a list-type view with one row per icon, and binds each row's
 * image, texts, arrow and tap action from the icon's type. getView reuses rows through an
 * IconViewHolder kept in the view tag. bind resets every view it touches, because a recycled row
 * may have shown another icon. Type 3 rows carry a calendar toggle whose on/off state lives in
 * shared preferences; adding or removing the device calendar event updates that state and posts
 * the icon on the default EventBus. Taps on the other action types open a screen or web page and
 * send a tracking event.
 */
package com.sollenex.android.stock.stockdetail.headericon;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sobot.chat.utils.SharedPreferencesUtil;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.common.utils.CalendarUtils;
import com.sollenex.android.stock.StockRemarkActivity;
import com.sollenex.android.stock.WarrantTableActivity;
import com.sollenex.android.stock.chart.PrivilegeManager;
import com.sollenex.android.stock.fund.RongActivity;
import com.sollenex.android.stock.fund.TongActivity;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.wrapper.HeaderIconHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import pub.devrel.easypermissions.EasyPermissions;

public class StockHeaderIconAdapter extends BaseAdapter
{
    /**
     * Must be an Activity for the calendar permission request, which casts it.
     */
    Context context;
    StockQuote quote;
    /**
     * Kept by reference, not copied; changes to the caller's list show after notifyDataSetChanged.
     */
    ArrayList<StockHeaderIcon> icons;

    public StockHeaderIconAdapter(Context context, StockQuote quote, ArrayList<StockHeaderIcon> icons)
    {
        this.context = context;
        this.quote = quote;
        this.icons = icons;
    }

    @Override
    public int getCount()
    {
        return icons.size();
    }

    public StockHeaderIcon getIcon(int position)
    {
        return icons.get(position);
    }

    @Override
    public Object getItem(int position)
    {
        return getIcon(position);
    }

    /**
     * Ids are positions, so they change when the list changes.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Only fresh rows are inflated and get a holder; a recycled convertView already carries
        // its holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_header_icon, parent, false);
            convertView.setTag(new IconViewHolder(convertView));
        }
        IconViewHolder holder = (IconViewHolder) convertView.getTag();
        holder.bind(context, quote, getIcon(position));
        return convertView;
    }

    /**
     * Looks up the row's child views once so bind does no lookups; one holder stays with one row
     * view for its lifetime.
     */
    public class IconViewHolder
    {
        View itemView;
        ImageView iconView;
        TextView titleView;
        TextView contentView;
        TextView auxView;
        ImageView arrowView;
        ImageView calendarView;

        public IconViewHolder(View itemView)
        {
            this.itemView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            auxView = (TextView) itemView.findViewById(R.id.tv_aux);
            arrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
            calendarView = (ImageView) itemView.findViewById(R.id.iv_calendar);

        }

        /**
         * The context and quote parameters, passed in by getView from the adapter's fields, are
         * the ones the click listeners capture.
         */
        public void bind(Context context, StockQuote quote, StockHeaderIcon icon)
        {
            iconView.setImageResource(StockHeaderIconHelper.getIconResource(icon.type, quote));
            // For type 3 the content is the only text shown, on the title line, and the calendar
            // image takes the place of the content and aux views.
            if (icon.type == 3) {
                titleView.setText(icon.content);
            } else {
                titleView.setText(icon.title);
            }

            // Empty content hides both side texts. Otherwise type 10 uses the aux view and every
            // other type uses the content view, so at most one of the two is visible.
            if (TextUtils.isEmpty(icon.content) || icon.type == 3) {//日历类型
                contentView.setVisibility(View.GONE);
                auxView.setVisibility(View.GONE);
            } else {
                if (icon.type == 10) {
                    auxView.setVisibility(View.VISIBLE);
                    auxView.setText(icon.content);
                    contentView.setVisibility(View.GONE);
                } else {
                    contentView.setVisibility(View.VISIBLE);
                    contentView.setText(icon.content);
                    auxView.setVisibility(View.GONE);
                }
            }

            if (icon.type == 3) {//日历
                calendarView.setVisibility(View.VISIBLE);
                // The image is set from the saved state now. On click the state is read again, so
                // the toggle follows what is stored, not what was shown at bind time.
                refreshCalendarIcon(icon);
                calendarView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    protected void onDebouncedClick(View v)
                    {
                        if (refreshCalendarIcon(icon)) {
                            // Only one of the two runs per tap. Each one stops early without
                            // calendar permission, and the tracking event below is sent either
                            // way.
                            removeFromCalendar(icon);
                        } else {
                            addToCalendar(icon);
                        }

                        TrackEvent e = new TrackEvent(1600, 131);
                        e.addProperty("symbol", quote.symbol);
                        e.addProperty("type", quote.type + "");
                        EventTracker.track(e);
                    }
                });
            } else {
                // Rows that are not calendar rows hide the image, so a listener left from an
                // earlier binding of this recycled row cannot be tapped.
                calendarView.setVisibility(View.GONE);
            }


            // Cases 1, 2, 5, 6, 7 and 8 always set a listener and show the arrow, and case 10 does
            // so only under a condition. Type 3 and any type without a case get neither.
            ThrottledClickListener onClickListener = null;
            boolean showArrow = false;
            switch (icon.type) {
                case 1://备注
                    onClickListener = new ThrottledClickListener() {
                        @Override
                        protected void onDebouncedClick(View v)
                        {
                            StockRemarkActivity.start(context, "", quote.toOldQuote());
                            // Every row tap in this switch logs event (1600, 130) with symbol,
                            // type and a name, after it navigates.
                            TrackEvent e = new TrackEvent(1600, 130);
                            e.addProperty("symbol", quote.symbol);
                            e.addProperty("type", quote.type + "");
                            e.addProperty("name", "备注");
                            EventTracker.track(e);
                        }
                    };
                    showArrow = true;
                    break;
                case 2://股价提醒
                    onClickListener = new ThrottledClickListener() {
                        @Override
                        protected void onDebouncedClick(View v)
                        {
                            // The alert page is addressed by symbol alone, in the path's query
                            // string.
                            UrlOpener.open(UrlBuilder.buildUrl("/stock/stockAlert?symbol=" + quote.symbol), context);
                            TrackEvent e = new TrackEvent(1600, 130);
                            e.addProperty("symbol", quote.symbol);
                            e.addProperty("type", quote.type + "");
                            e.addProperty("name", "股价提醒");
                            EventTracker.track(e);
                        }
                    };
                    showArrow = true;
                    break;
                case 3://日历提醒
                    break;
                case 5://涡轮牛熊证
                    onClickListener = new ThrottledClickListener() {
                        @Override
                        protected void onDebouncedClick(View v)
                        {
                            Intent intent = new Intent(context, WarrantTableActivity.class);
                            // Area defaults to US. HK is tested before CN, so a type that both
                            // helpers accept counts as HK.
                            String area = "US";
                            if (com.sollenex.android.base.util.PriceFormatter.isHK(quote.type)) {
                                area = "HK";
                            } else if (com.sollenex.android.base.util.PriceFormatter.isCN(quote.type)) {
                                area = "CN";
                            }
                            intent.putExtra("EXTRA_EXCHANGE_AREA", area);
                            Bundle bundle = new Bundle();
                            // The warrant table is keyed by the underlying symbol when there is
                            // one; an empty or null underlyingSymbol falls back to the quote's own
                            // symbol.
                            bundle.putString("symbol", TextUtils.isEmpty(quote.underlyingSymbol) ? quote.symbol : quote.underlyingSymbol);
                            bundle.putBoolean("extra_is_option", true);
                            intent.putExtras(bundle);
                            context.startActivity(intent);

                            TrackEvent e = new TrackEvent(1600, 130);
                            e.addProperty("symbol", quote.symbol);
                            e.addProperty("type", quote.type + "");
                            e.addProperty("name", "涡轮牛熊证");
                            EventTracker.track(e);
                        }
                    };
                    showArrow = true;
                    break;
                case 6://融资
                case 7://融券
                    onClickListener = new ThrottledClickListener() {
                        @Override
                        protected void onDebouncedClick(View v)
                        {
                            // CN quotes open the native RongActivity with the icon's title and the
                            // quote; other markets open a web page.
                            if (PriceFormatter.isCN(quote.type)) {
                                Intent intent = new Intent(context, RongActivity.class);
                                intent.putExtra("title", icon.title);
                                intent.putExtra("quote", quote);
                                context.startActivity(intent);
                            } else {
                                String format = "/stock/financingQA?symbol=%s&market=%s";
                                // Type 7 adds type=short. For example, symbol X with market M
                                // gives /stock/financingQA?symbol=X&market=M&type=short, while
                                // type 6 stops after market=M.
                                if (icon.type == 7) {
                                    format = "/stock/financingQA?symbol=%s&market=%s&type=short";
                                }
                                format = String.format(format,
                                        quote.symbol, PriceFormatter.getMarket(quote.type));
                                UrlOpener.open(UrlBuilder.buildUrl(format), context);
                            }
                            TrackEvent e = new TrackEvent(1600, 130);
                            e.addProperty("symbol", quote.symbol);
                            e.addProperty("type", quote.type + "");
                            e.addProperty("name", icon.type == 6 ? "融" : "空");
                            EventTracker.track(e);
                        }
                    };
                    showArrow = true;
                    break;
                case 8://沪深港通
                    onClickListener = new ThrottledClickListener() {
                        @Override
                        protected void onDebouncedClick(View v)
                        {
                            // Like the CN financing branch, this passes the icon title and the
                            // whole quote to the native screen.
                            Intent intent = new Intent(context, TongActivity.class);
                            intent.putExtra("title", icon.title);
                            intent.putExtra("quote", quote);
                            context.startActivity(intent);
                            TrackEvent e = new TrackEvent(1600, 130);
                            e.addProperty("symbol", quote.symbol);
                            e.addProperty("type", quote.type + "");
                            e.addProperty("name", "沪深港通");
                            EventTracker.track(e);
                        }
                    };
                    showArrow = true;
                    break;
                case 10://行情权限引导
                    // A guide row can be tapped only when the permission level is 0 and the quote
                    // is HK or US. HK is checked first, and any other combination leaves no
                    // listener and no arrow.
                    int permissionLevel = PrivilegeManager.getInstance().getPermissionLevel(quote);
                    if (com.sollenex.android.base.util.PriceFormatter.isHK(quote.type) && permissionLevel == 0) {
                        //港股LV2
                        onClickListener = new ThrottledClickListener() {
                            @Override
                            protected void onDebouncedClick(View v)
                            {
                                String url = "https://broker.stockapp.example/activity/level/setting?action=hk_lv2&r=30005003&utm_campaign=sy&utm_medium=gdw&utm_source=stockapp&utm_term=gggg-mfjihuo";
                                UrlOpener.open(url, context);
                                TrackEvent e = new TrackEvent(1600, 130);
                                e.addProperty("symbol", quote.symbol);
                                e.addProperty("type", quote.type + "");
                                e.addProperty("name", "港股LV2");
                                EventTracker.track(e);
                            }
                        };
                        showArrow = true;
                    } else if (com.sollenex.android.base.util.PriceFormatter.isUS(quote.type) && permissionLevel == 0) {
                        //美股LV1
                        onClickListener = new ThrottledClickListener() {
                            @Override
                            protected void onDebouncedClick(View v)
                            {
                                String url = "https://broker.stockapp.example/activity/level/setting?action=us_lv1&r=30005004&utm_campaign=sy&utm_medium=gdw&utm_source=stockapp&utm_term=mggg-mfjihuo";
                                UrlOpener.open(url, context);
                                TrackEvent e = new TrackEvent(1600, 130);
                                e.addProperty("symbol", quote.symbol);
                                e.addProperty("type", quote.type + "");
                                e.addProperty("name", "美股LV1");
                                EventTracker.track(e);
                            }
                        };
                        showArrow = true;
                    } else {
                        showArrow = false;
                    }
                    break;
            }

            // Both are set on every bind; a null listener removes one left by an earlier binding
            // of this recycled row.
            arrowView.setVisibility(showArrow ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(onClickListener);
        }

        /**
         * After requesting permission it returns without adding, so the user must tap again once
         * permission is granted.
         */
        private void addToCalendar(StockHeaderIcon icon)
        {

            if (!checkCalendarPermission()) return;
            // The event title is the icon title, a space, then the content. removeFromCalendar
            // matches on this same string, so the two must build it the same way.
            String title = icon.title + " " + icon.content;
            // Stored state changes only when the calendar call reports success. The key is the
            // symbol followed directly by the content; for example, symbol X1 and content Q2 give
            // X1Q2.
            if (CalendarUtils.addEventWithReminder(context, title, title, icon.begin, 0)) {
                ToastUtil.show("已添加日历提醒");
                SharedPreferencesUtil.saveBooleanData(context, quote.symbol + icon.content, true);
                // Posts the icon wrapped in HeaderIconHolder for subscribers; this method does not
                // redraw the calendar image itself.
                EventBus.getDefault().post(new HeaderIconHolder(icon));
            }
        }

        private void removeFromCalendar(StockHeaderIcon icon)
        {
            if (!checkCalendarPermission()) return;
            String title = icon.title + " " + icon.content;
            // Matches events by title alone, so it depends on the title format that addToCalendar
            // used.
            if (CalendarUtils.deleteEventsByTitle(context, title)) {
                ToastUtil.show("已删除日历提醒");
                SharedPreferencesUtil.saveBooleanData(context, quote.symbol + icon.content, false);
                EventBus.getDefault().post(new HeaderIconHolder(icon));
            }
        }

        private boolean checkCalendarPermission()
        {
            // Read and write calendar access are both required together.
            if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)) {
                return true;
            } else {
                // The cast means the adapter must be built with an Activity context; 100 is the
                // request code that the permission result comes back with.
                EasyPermissions.requestPermissions((Activity) context, "StockApp想访问您的日历，发布财报当天您将收到日历提醒", 100
                        , new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR});
                return false;
            }
        }


        // 按已保存的状态刷新日历图标，并返回是否已添加提醒
        private boolean refreshCalendarIcon(StockHeaderIcon icon)
        {

            // Defaults to false when nothing is stored, so an icon that was never toggled shows
            // the not-added image.
            boolean isYes = SharedPreferencesUtil.getBooleanData(context, quote.symbol + icon.content, false);
            if (isYes) {
                calendarView.setImageResource(R.drawable.icon_calendar_yes);
            } else {
                calendarView.setImageResource(R.drawable.icon_calendar_no);
            }
            return isYes;
        }


    }
}
