/*
 * Backs a list of held securities split into up to three sections: positions of section type 1,
 * repo positions of type 3 and other positions of type 4. Each section has a title row whose
 * column titles sort it, and spacer rows, plus an optional one-key clear row, sit between
 * sections. The three position setters fill a sorted and an unsorted bucket per section; setItems
 * then supplies the section title items, re-sorts every bucket and rebuilds the flat item list
 * that getView renders. Title taps are recorded by a touch listener and completed by
 * handleTouchUp, which cycles that column's sort and rebuilds the list. setAccountType must be
 * called before any row or title is bound, and the position setters before setItems, because only
 * setItems or a title tap rebuilds the list.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DisplayUtils;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.StockMarketUtils;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.common.widget.HorizontalScrollHost;
import com.sollenex.android.common.widget.PinnedSectionListView;
import com.sollenex.android.trade.model.RepoPosition;
import com.sollenex.android.trade.model.SectionItem;
import com.sollenex.android.trade.model.TradePosition;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * 持仓页证券列表
 */
public class TradePositionAdapter extends BaseGroupAdapter<Object> implements PinnedSectionListView.PinnedSectionListAdapter, HorizontalScrollHost.TaggedAdapter {
    /**
     * Used for theme colours, string resources and the plain spacer views built in
     * createSectionView.
     */
    private final Context context;
    /**
     * Shared colour scheme from initSettings; maps a signed number to the gain or loss text colour
     * for income columns.
     */
    private StockColorScheme settingsHelper = null;
    /**
     * When false, a clear row follows the type 1 section once it holds three or more positions
     * (see rebuildItemList).
     */
    private boolean showClearRow = true;
    /**
     * Compared with "PAMID" whenever a row or title is bound, so it must be set first; "PAMID"
     * gives the scroll column weight 1.54, anything else 1.3.
     */
    private String accountType;
    /**
     * Positions per section type in the order the setters received them; sortSection copies them
     * back when a column's sort is switched off.
     */
    private Map<Integer, ArrayList<Object>> unsortedItems = new HashMap<>();
    /**
     * Working copy of each section's positions, reordered in place by sortSection and copied into
     * the flat list by rebuildItemList.
     */
    private Map<Integer, ArrayList<Object>> sortedItems = new HashMap<>();
    /**
     * Title item for each section type present in the last non-empty setItems call; these same
     * objects carry sortLine and sortType and are placed in the flat list.
     */
    private Map<Integer, SectionItem> sectionHeaders = new HashMap<>();
    /**
     * Horizontal scroll offset saved per scroll key (a section type as text), so every row and the
     * title of one section share one offset.
     */
    private HashMap<String, Integer> scrollPositions = new HashMap<>();
    /**
     * Raw X of the last ACTION_DOWN on a title column; handleTouchUp compares it with the lift
     * point to tell a tap from a swipe.
     */
    private float touchDownX;
    /**
     * Title view touched by that ACTION_DOWN; cleared once handleTouchUp has handled or rejected
     * the gesture.
     */
    private View touchDownView;
    /**
     * Section key of the last row whose scroll container was touched, read through getScrollKey
     * and reset by clearScrollKey.
     */
    private String scrollKey;
    /**
     * Number of SectionItem entries in the flat list, recomputed on each notify call.
     */
    private int sectionCount;
    private OneKeyClearListener clearListener;
    /**
     * Shared by all seven title columns of every title row; it only records where the touch went
     * down.
     */
    private View.OnTouchListener headerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN is recorded; moves and the lift are judged later in handleTouchUp,
            // which receives the event from outside.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getRawX();
                    touchDownView = v;
                    break;
            }
            // Returning false leaves the event unconsumed, so the list and the horizontal scroll
            // still receive the gesture.
            return false;
        }
    };

    public TradePositionAdapter(Context context, boolean showClearRow) {
        super(context, R.layout.trade_position_list_item);
        this.context = context;
        // Loads the colour scheme before any row can be bound, since bindRepoRow and
        // bindIncomeColumns call it.
        initSettings();
        this.showClearRow = showClearRow;
        // Creates empty buckets for types 1, 3 and 4, so rebuildItemList and sortSection never see
        // a missing list even if a setter was never called.
        initSectionBuckets();
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    /**
     * Both notify paths recount the section items first, so getSectionCount matches the list the
     * view is about to draw.
     */
    @Override
    public void notifyDataSetChanged() {
        updateSectionCount();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        updateSectionCount();
        super.notifyDataSetInvalidated();
    }

    /**
     * 计算持仓页sectionView的个数
     */
    private void updateSectionCount() {
        // Counts every SectionItem, including spacers (type 0) and the clear row (type 5), not
        // only titles. With all three sections and no clear row the count is 3 titles plus 2
        // spacers, which is 5.
        sectionCount = 0;
        for (int i = 0; i < getItems().size(); i++) {
            Object item = getItem(i);
            if (item instanceof SectionItem) {
                sectionCount++;
            }
        }
    }

    /**
     * Dispatches on the item's class: SectionItem builds a title, spacer or clear row,
     * RepoPosition a repo row, and anything else is bound as a TradePosition. Each returned view
     * then gets its section's saved horizontal scroll offset.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Looks one item ahead to hide the divider under the last row of a run. A TradePosition
        // followed by a spacer, or by nothing at the end, gets isLastRow true and no divider.
        Object nextObject = position < getCount() - 1 ? getItem(position + 1) : null;
        View view;
        if (getItem(position) instanceof SectionItem) {
            view = createSectionView(position, convertView, parent);
        } else if (getItem(position) instanceof RepoPosition) {
            view = bindRepoRow(position, convertView, parent, !(nextObject != null && nextObject instanceof RepoPosition));
        } else {
            view = bindTradeRow(position, convertView, parent, !(nextObject != null && nextObject instanceof TradePosition));
        }
        // Title, spacer and clear views also go through bindScrollState; one without a scroll_view
        // child skips the offset step.
        if(view != null){
            bindScrollState(view, position);
        }

        return view;
    }

    /**
     * Binds a RepoPosition into the shared seven-column position layout, reusing trade columns for
     * repo fields and hiding the second line of columns 3, 4 and 7. A ViewHolder is built only the
     * first time a view is inflated and is found through the view tag afterwards.
     */
    private View bindRepoRow(int position, View convertView, ViewGroup parent, boolean isLastRow) {
        ViewHolder viewHolder;
        View rowView = super.getView(position, convertView, parent);
        if (rowView.getTag() == null) {
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) rowView.findViewById(R.id.column_1_row_1);
            viewHolder.marketValueView = (TextView) rowView.findViewById(R.id.column_1_row_2);
            viewHolder.amountView = (TextView) rowView.findViewById(R.id.column_2_row_1);
            viewHolder.enableAmountView = (TextView) rowView.findViewById(R.id.column_2_row_2);
            viewHolder.lastPriceView = (TextView) rowView.findViewById(R.id.column_3_row_1);
            viewHolder.costPriceView = (TextView) rowView.findViewById(R.id.column_3_row_2);
            viewHolder.incomeView = (TextView) rowView.findViewById(R.id.column_4_row_1);
            viewHolder.incomeRateView = (TextView) rowView.findViewById(R.id.column_4_row_2);
            viewHolder.holdRateView = (TextView) rowView.findViewById(R.id.column_5_row_1);
            viewHolder.holdDaysView = (TextView) rowView.findViewById(R.id.column_6_row_1);
            viewHolder.dayIncomeView = (TextView) rowView.findViewById(R.id.column_7_row_1);
            viewHolder.dayIncomeRateView = (TextView) rowView.findViewById(R.id.column_7_row_2);
            viewHolder.marketTagView = (ImageView) rowView.findViewById(R.id.stock_tag);
            viewHolder.divider = rowView.findViewById(R.id.divider);
            viewHolder.scrollView = rowView.findViewById(R.id.scroll_view);
            // Sets the scroll container's layout weight and makes its weightSum the same value,
            // giving it 1.54 or 1.3 shares of the row width depending on accountType.
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) viewHolder.scrollView.getLayoutParams();
            param.weight = accountType.equals("PAMID") ? 1.54F : 1.3F;
            viewHolder.scrollView.setLayoutParams(param);
            ((LinearLayout) viewHolder.scrollView).setWeightSum(param.weight);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // The position column shows enableDay, the available column retrievableDay, the price
        // column costBalance and the income column itemRate followed by "%".
        RepoPosition repoPosition = (RepoPosition) this.getItem(position);
        viewHolder.nameView.setText(repoPosition.getSname());
        // Repo rows never show a market tag; bindTradeRow shows it again when a recycled view goes
        // to a trade row.
        viewHolder.marketTagView.setVisibility(View.GONE);
        viewHolder.marketValueView.setText(NumberFormatter.formatAmount(repoPosition.getMarketValue()));
        viewHolder.amountView.setText(repoPosition.getEnableDay());
        viewHolder.enableAmountView.setText(repoPosition.getRetrievableDay());
        viewHolder.lastPriceView.setText(NumberFormatter.formatAmount(repoPosition.getCostBalance()));
        viewHolder.costPriceView.setVisibility(View.GONE);
        viewHolder.incomeView.setText(repoPosition.getItemRate() + "%");
        // Income-rate text uses the neutral level-1 theme colour, not the gain or loss colour.
        final int color = ResourceUtils.getThemeColor(R.attr.attr_blk_level1, context.getTheme());
        viewHolder.incomeView.setTextColor(color);
        viewHolder.incomeRateView.setVisibility(View.GONE);
        // A non-null itemIncome is parsed with Double.parseDouble to pick the gain or loss colour
        // and is then shown formatted; a null one shows "--" in the neutral colour.
        if (repoPosition.getItemIncome() != null){
            viewHolder.dayIncomeView.setTextColor(settingsHelper.getColor(Double.parseDouble(repoPosition.getItemIncome())));
            viewHolder.dayIncomeView.setText(NumberFormatter.formatAmount(repoPosition.getItemIncome()));
        } else {
            viewHolder.dayIncomeView.setTextColor(color);
            viewHolder.dayIncomeView.setText("--");
        }
        viewHolder.dayIncomeRateView.setVisibility(View.GONE);

        // holdRate is a fraction: 0.1234 is shown as "12.34%", and null as "--".
        viewHolder.holdRateView.setText(repoPosition.getHoldRate() == null ? "--" : String.format("%.2f%%", repoPosition.getHoldRate() * 100.0));
        viewHolder.holdDaysView.setText(repoPosition.getHoldDays() == null ? "--" : String.valueOf(repoPosition.getHoldDays()));
        // Tags the scroll container with this row's section key, which bindScrollState reads to
        // restore the offset.
        viewHolder.scrollView.setTag(scrollKeyFor(position));
        viewHolder.divider.setVisibility(isLastRow ? View.GONE : View.VISIBLE);

        return rowView;
    }


    /**
     * Binds a TradePosition into the same layout as repo rows. Rows of both kinds share view type
     * 3, so a recycled view may come from a repo row; every field a repo row hides is therefore
     * reset here.
     */
    private View bindTradeRow(int position, View convertView, ViewGroup parent, boolean isLastRow) {
        ViewHolder viewHolder;
        View rowView = super.getView(position, convertView, parent);
        if (rowView.getTag() == null) {
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) rowView.findViewById(R.id.column_1_row_1);
            viewHolder.marketValueView = (TextView) rowView.findViewById(R.id.column_1_row_2);
            viewHolder.amountView = (TextView) rowView.findViewById(R.id.column_2_row_1);
            viewHolder.enableAmountView = (TextView) rowView.findViewById(R.id.column_2_row_2);
            viewHolder.lastPriceView = (TextView) rowView.findViewById(R.id.column_3_row_1);
            viewHolder.costPriceView = (TextView) rowView.findViewById(R.id.column_3_row_2);
            viewHolder.incomeView = (TextView) rowView.findViewById(R.id.column_4_row_1);
            viewHolder.incomeRateView = (TextView) rowView.findViewById(R.id.column_4_row_2);
            viewHolder.holdRateView = (TextView) rowView.findViewById(R.id.column_5_row_1);
            viewHolder.holdDaysView = (TextView) rowView.findViewById(R.id.column_6_row_1);
            viewHolder.dayIncomeView = (TextView) rowView.findViewById(R.id.column_7_row_1);
            viewHolder.dayIncomeRateView = (TextView) rowView.findViewById(R.id.column_7_row_2);
            viewHolder.marketTagView = (ImageView) rowView.findViewById(R.id.stock_tag);
            viewHolder.divider = rowView.findViewById(R.id.divider);
            viewHolder.scrollView = rowView.findViewById(R.id.scroll_view);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) viewHolder.scrollView.getLayoutParams();
            param.weight = accountType.equals("PAMID") ? 1.54F : 1.3F;
            viewHolder.scrollView.setLayoutParams(param);
            ((LinearLayout) viewHolder.scrollView).setWeightSum(param.weight);
            // Asks the container holding the scroll view to lay out again after its weight
            // changed.
            viewHolder.scrollView.getParent().requestLayout();
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        TradePosition tradePosition = (TradePosition) getItem(position);
        viewHolder.marketValueView.setText(NumberFormatter.formatMarketValue(tradePosition.getMarketValue()));
        // Whole quantities are shown without a fraction: 300.0 leaves no remainder mod 1.0 and
        // prints as "300", while 12.5 prints as "12.5".
        String amount = tradePosition.getEnableAmount() % 1.0 == 0 ? String.valueOf((long) tradePosition.getEnableAmount()) : String.valueOf(tradePosition.getEnableAmount());
        viewHolder.enableAmountView.setText(amount);
        viewHolder.nameView.setText(tradePosition.getSname());
        String value = tradePosition.getCurrentAmount() % 1.0 == 0 ? String.valueOf((long) tradePosition.getCurrentAmount()) : String.valueOf(tradePosition.getCurrentAmount());
        viewHolder.amountView.setText(value);
        viewHolder.lastPriceView.setText(tradePosition.getLastPrice());
        viewHolder.costPriceView.setText(tradePosition.getCostPrice());
        // These three views are hidden by bindRepoRow; making them visible again keeps a recycled
        // repo view from losing its second lines.
        viewHolder.costPriceView.setVisibility(View.VISIBLE);
        viewHolder.incomeRateView.setVisibility(View.VISIBLE);
        viewHolder.dayIncomeRateView.setVisibility(View.VISIBLE);
        viewHolder.holdRateView.setText(tradePosition.getHoldRate() == null ? "--" : String.format("%.2f%%", tradePosition.getHoldRate() * 100.0));
        viewHolder.holdDaysView.setText(tradePosition.getHoldDays() == null ? "--" : String.valueOf(tradePosition.getHoldDays()));

        // The US tag is checked first, then the HK tag; any other exchange hides the tag image.
        boolean us = StockMarketUtils.isUsExchange(tradePosition.getExchange());
        if (us) {
            viewHolder.marketTagView.setVisibility(View.VISIBLE);
            viewHolder.marketTagView.setImageResource(R.drawable.tag_us);
        } else if (StockMarketUtils.isHkExchange(tradePosition.getExchange())) {
            viewHolder.marketTagView.setVisibility(View.VISIBLE);
            viewHolder.marketTagView.setImageResource(R.drawable.tag_hk);
        } else {
            viewHolder.marketTagView.setVisibility(View.GONE);
        }

        viewHolder.scrollView.setTag(scrollKeyFor(position));
        viewHolder.divider.setVisibility(isLastRow ? View.GONE : View.VISIBLE);

        // Income text and colours are bound last, after the row's other columns.
        bindIncomeColumns(viewHolder, tradePosition);
        return rowView;
    }

    /**
     * Turns a fractional rate into signed percent text. 0.0523 gives "+5.23%", -0.01 gives
     * "-1.00%" with the sign from the format, zero gives "0.00%" with no plus, and null gives
     * "--".
     */
    private String formatIncomeRate(Double rate) {
        if (rate == null) {
            return "--";
        }

        String prefix = rate > 0 ? "+" : "";
        return String.format("%s%.2f%%", prefix, rate * 100.0D);
    }

    private void bindIncomeColumns(ViewHolder viewHolder, TradePosition tradePosition) {
        String totalIncome = tradePosition.getIncomeBalance();
        String totalIncomeRateText = formatIncomeRate(tradePosition.getIncomeRate());
        viewHolder.incomeView.setText(NumberFormatter.formatAmount(totalIncome));
        viewHolder.incomeRateView.setText(totalIncomeRateText);
        int totalIncomeColor = settingsHelper.getColor(NumberUtils.toDouble(totalIncome));
        viewHolder.incomeView.setTextColor(totalIncomeColor);
        viewHolder.incomeRateView.setTextColor(totalIncomeColor);

        String dayIncome = tradePosition.getDayIncomeBalance();
        String dayIncomeRateText = formatIncomeRate(tradePosition.getDayIncomeRate());
        // A non-empty stock status name replaces the day-income amount text, but the colour is
        // still taken from the day-income amount.
        if (!TextUtils.isEmpty(tradePosition.getStockStatusName())) {
            viewHolder.dayIncomeView.setText(tradePosition.getStockStatusName());
        } else {
            viewHolder.dayIncomeView.setText(NumberFormatter.formatAmount(dayIncome));
        }
        viewHolder.dayIncomeRateView.setText(dayIncomeRateText);
        int dayIncomeColor = settingsHelper.getColor(NumberUtils.toDouble(dayIncome));
        viewHolder.dayIncomeView.setTextColor(dayIncomeColor);
        viewHolder.dayIncomeRateView.setTextColor(dayIncomeColor);
    }

    /**
     * Builds a new view for each section item without reusing convertView. Type 0 is a 10 dp
     * spacer in the background colour, type 5 the one-key clear row, and every other type a column
     * title row.
     */
    private View createSectionView(int position, View convertView, ViewGroup parent) {
        View sectionView;
        SectionItem sectionItem = (SectionItem) getItem(position);
        switch (sectionItem.getSectionType()) {
            case 0:
                sectionView = new View(context);
                sectionView.setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_background_color, context.getTheme()));
                sectionView.setLayoutParams(
                        new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                (int) DisplayUtils.dpToPx(10)));
                break;
            // The click reaches the listener only if setOneKeyClearListener was called; otherwise
            // the tap does nothing.
            case 5:
                sectionView = LayoutInflater.from(getContext()).inflate(
                        R.layout.trade_position_list_clear, parent, false);
                View clear = sectionView.findViewById(R.id.clear_position);
                clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clearListener != null) {
                            clearListener.onOneKeyClearClick();
                        }
                    }
                });
                break;
            // Title rows get their texts, sort tags and arrows, and a scroll container keyed and
            // weighted like the position rows below them, so both scroll and size together.
            default:
                sectionView = LayoutInflater.from(getContext()).inflate(
                        R.layout.trade_home_position_list_title, parent, false);
                bindSectionTitles(sectionView, sectionItem.getSectionType(), position);

                LinearLayout scrollView = (LinearLayout) sectionView.findViewById(R.id.scroll_view);
                if (scrollView != null) {
                    scrollView.setTag(scrollKeyFor(position));
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                    param.weight = accountType.equals("PAMID") ? 1.54F : 1.3F;
                    scrollView.setLayoutParams(param);
                    scrollView.setWeightSum(param.weight);
                }
                break;
        }

        return sectionView;
    }

    /**
     * Fills one title row. Each column is tagged with the row's SectionItem and given the shared
     * touch listener, so a later tap can be traced back to the section and column. Texts depend on
     * the section type, and columns 5 and 6 keep their layout text for every type.
     */
    private void bindSectionTitles(View parent, int type, int position) {
        TextView titleColumnOne = (TextView) parent.findViewById(R.id.title_column_one);
        TextView titleColumnTwo = (TextView) parent.findViewById(R.id.title_column_two);
        TextView titleColumnThree = (TextView) parent.findViewById(R.id.title_column_three);
        TextView titleColumnFour = (TextView) parent.findViewById(R.id.title_column_four);
        TextView titleColumnFive = (TextView) parent.findViewById(R.id.title_column_five);
        TextView titleColumnSix = (TextView) parent.findViewById(R.id.title_column_six);
        TextView titleColumnSeven = (TextView) parent.findViewById(R.id.title_column_seven);
        // set sort tag here
        titleColumnOne.setTag(getItem(position));
        // The tag is the SectionItem from sectionHeaders that rebuildItemList placed in the list,
        // so sort changes made through the tag land on the stored header.
        titleColumnTwo.setTag(getItem(position));
        titleColumnThree.setTag(getItem(position));
        titleColumnFour.setTag(getItem(position));
        titleColumnFive.setTag(getItem(position));
        titleColumnSix.setTag(getItem(position));
        titleColumnSeven.setTag(getItem(position));
        // 监听titles的点击事件
        titleColumnOne.setOnTouchListener(headerTouchListener);
        titleColumnTwo.setOnTouchListener(headerTouchListener);
        titleColumnThree.setOnTouchListener(headerTouchListener);
        titleColumnFour.setOnTouchListener(headerTouchListener);
        titleColumnFive.setOnTouchListener(headerTouchListener);
        titleColumnSix.setOnTouchListener(headerTouchListener);
        titleColumnSeven.setOnTouchListener(headerTouchListener);

        // Type 1 sets titles for columns 1, 2, 3, 4 and 7 only.
        if (type == 1) {
            titleColumnOne.setText(R.string.trade_position_header_column_1);
            titleColumnTwo.setText(R.string.trade_position_header_column_2);
            titleColumnThree.setText(R.string.trade_position_header_column_3);
            titleColumnFour.setText(R.string.trade_position_header_column_4_total);
            titleColumnSeven.setText(R.string.trade_position_header_column_4_today);
        } else if (type == 4) {
            titleColumnOne.setText(R.string.trade_position_header_column_1);
            titleColumnTwo.setText(R.string.trade_position_header_column_2);

            int defaultColor = ResourceUtils.getThemeColor(R.attr.attr_text_level2_color, context.getTheme());
            ForegroundColorSpan span = new ForegroundColorSpan(defaultColor);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.78f);
            TypefaceSpan typefaceSpan = new TypefaceSpan("serif");

            // Both suffixes "\n($HKD)" and "\n(￥RMB)" are exactly 7 chars, so length minus 7
            // starts the spans at the line break and covers the whole suffix.
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(context.getString(R.string.trade_position_header_column_3) + "\n($HKD)");
            int start = stringBuilder.length() - 7;
            int flag = Spanned.SPAN_INCLUSIVE_EXCLUSIVE;
            stringBuilder.setSpan(span, start, stringBuilder.length(), flag);
            stringBuilder.setSpan(sizeSpan, start, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.setSpan(typefaceSpan, start, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleColumnThree.setText(stringBuilder);

            SpannableStringBuilder totalSB = new SpannableStringBuilder(context.getString(R.string.trade_position_header_column_4_total) + "\n(￥RMB)");
            int totalStart = totalSB.length() - 7;
            totalSB.setSpan(span, totalStart, totalSB.length(), flag);
            totalSB.setSpan(sizeSpan, totalStart, totalSB.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalSB.setSpan(typefaceSpan, totalStart, totalSB.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleColumnFour.setText(totalSB);

            SpannableStringBuilder todaySB = new SpannableStringBuilder(context.getString(R.string.trade_position_header_column_4_today) + "\n(￥RMB)");
            int todayStart = todaySB.length() - 7;
            todaySB.setSpan(span, todayStart, todaySB.length(), flag);
            todaySB.setSpan(sizeSpan, todayStart, todaySB.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            todaySB.setSpan(typefaceSpan, todayStart, todaySB.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleColumnSeven.setText(todaySB);
        } else if (type == 3) {
            titleColumnOne.setText(R.string.trade_position_repo_header_column_1);
            titleColumnTwo.setText(R.string.trade_position_repo_header_column_2);
            titleColumnThree.setText(R.string.trade_position_repo_header_column_3);
            titleColumnFour.setText(R.string.trade_position_repo_header_column_5);
            titleColumnSeven.setText(R.string.trade_position_repo_header_column_4);
            titleColumnTwo.setCompoundDrawables(null, null, null, null);

        }
        // Redraws the sort arrows from the header's current sortLine and sortType.
        if (getItem(position) instanceof SectionItem) {
            updateSortArrow((SectionItem) getItem(position), titleColumnOne, titleColumnTwo, titleColumnThree, titleColumnFour, titleColumnFive, titleColumnSix, titleColumnSeven);
        }
    }

    /**
     * Updates the stored header's sort state for a tapped column; the cycle is: a new column
     * starts at -1 (down arrow), then repeated taps on the same column go to 1 (up), then 0
     * (original order), then back to -1. Types with no stored header are ignored.
     */
    private void toggleSortLine(int sortLine, SectionItem sectionItem) {
        if (!sectionHeaders.containsKey(sectionItem.getSectionType())) {
            return;
        }

        SectionItem item = sectionHeaders.get(sectionItem.getSectionType());
        // Switching to another column always restarts the cycle at -1.
        if (item.sortLine != sortLine) {
            item.sortType = -1;
        } else {
            // Trace of the decrement: -1 becomes -2 and wraps to 1; 1 becomes 0; 0 becomes -1.
            item.sortType--;
            if (item.sortType < -1) {
                item.sortType = 1;
            }
        }
        item.sortLine = sortLine;
    }

    /**
     * Puts the neutral sort arrow at the right of every given title.
     */
    private void resetSortArrows(TextView... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_no_sort_new, 0);
        }
    }

    /**
     * Shows the neutral arrow on each sortable column and the down or up arrow on the column in
     * sortLine. A sortLine outside 1 to 7, such as 0, leaves every column neutral.
     */
    private void updateSortArrow(SectionItem sectionItem, TextView cl1, TextView cl2, TextView cl3, TextView cl4,
                                 TextView cl5, TextView cl6, TextView cl7) {
        // Column 2 is left out for repo titles so the drawable removed in bindSectionTitles stays
        // removed.
        if (sectionItem.getSectionType() == 3) {
            resetSortArrows(cl1, cl3, cl4, cl5, cl6, cl7);
        } else {
            resetSortArrows(cl1, cl2, cl3, cl4, cl5, cl6, cl7);
        }

        TextView target;
        switch (sectionItem.sortLine) {
            case 1:
                target = cl1;
                break;
            case 2:
                target = cl2;
                break;
            case 3:
                target = cl3;
                break;
            case 4:
                target = cl4;
                break;
            case 5:
                target = cl5;
                break;
            case 6:
                target = cl6;
                break;
            case 7:
                target = cl7;
                break;
            default:
                return;
        }

        int res;
        // sortType -1 gives the down arrow, 1 the up arrow, and 0 or any other value the neutral
        // arrow.
        switch (sectionItem.sortType) {
            case -1:
                res = R.drawable.arrow_down_sort_new;
                break;
            case 1:
                res = R.drawable.arrow_up_sort_new;
                break;
            default:
                res = R.drawable.arrow_no_sort_new;
        }
        target.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
    }

    /**
     * Rebuilds the flat list in a fixed order: section 1, then 3, then 4, each only if its header
     * is stored, each header followed by its sorted bucket. Sections 1 and 3 end with a spacer and
     * section 4 does not.
     */
    private void rebuildItemList() {
        ArrayList<Object> items = new ArrayList<>();
        if (sectionHeaders.containsKey(1)) {
            items.add(sectionHeaders.get(1));
            ArrayList<Object> tradeSection = sortedItems.get(1);
            items.addAll(tradeSection);
            // Example: with showClearRow false and three trade positions, the list gets header,
            // three rows, clear row, spacer; with two positions there is no clear row.
            if (!showClearRow && tradeSection.size() >= 3) {
                items.add(new SectionItem(5));
            }
            items.add(new SectionItem(0));
        }

        if (sectionHeaders.containsKey(3)) {
            items.add(sectionHeaders.get(3));
            items.addAll(sortedItems.get(3));
            items.add(new SectionItem(0));
        }

        if (sectionHeaders.containsKey(4)) {
            items.add(sectionHeaders.get(4));
            items.addAll(sortedItems.get(4));
        }

        // Replaces the base adapter's list in place, then notifies, which also recounts section
        // items.
        ArrayList<Object> orig = getItems();
        orig.clear();
        orig.addAll(items);

        notifyDataSetChanged();
    }

    /**
     * Reorders one section's bucket for its header's current sort state; a type without a bucket
     * is ignored.
     */
    private void sortSection(final SectionItem section) {
        if (!sortedItems.containsKey(section.getSectionType())) {
            return;
        }

        // sortType 0 means no sort: the bucket is refilled from the arrival order kept in
        // unsortedItems.
        if (section.sortType == 0) {
            sortedItems.get(section.getSectionType()).clear();
            sortedItems.get(section.getSectionType()).addAll(unsortedItems.get(section.getSectionType()));
        } else {
            // Sorts the current bucket order in place; items of different classes compare as
            // equal.
            Collections.sort(sortedItems.get(section.getSectionType()), new Comparator<Object>() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    if (((lhs instanceof TradePosition) && (rhs instanceof TradePosition))) {
                        TradePosition leftPosition = (TradePosition) lhs;
                        TradePosition rightPosition = (TradePosition) rhs;
                        return compareTrade(leftPosition, rightPosition, section);
                    } else if (((lhs instanceof RepoPosition) && (rhs instanceof RepoPosition))) {
                        RepoPosition leftPosition = (RepoPosition) lhs;
                        RepoPosition rightPosition = (RepoPosition) rhs;
                        return compareRepo(leftPosition, rightPosition, section);
                    } else {
                        return 0;
                    }
                }
            });
        }
    }

    /**
     * Compares two trade positions on the column in section.sortLine, converting both values to
     * BigDecimal. A value that cannot be parsed sorts after every parsed one in either direction.
     * Any other sortLine leaves both null, so all items compare equal.
     */
    private int compareTrade(TradePosition leftPosition, TradePosition rightPosition, SectionItem section) {
        BigDecimal left = null;
        BigDecimal right = null;
        switch (section.sortLine) {
            case 1:
                left = new BigDecimal(String.valueOf(leftPosition.getMarketValue()));
                right = new BigDecimal(String.valueOf(rightPosition.getMarketValue()));
                break;
            case 2:
                left = new BigDecimal(String.valueOf(leftPosition.getCurrentAmount()));
                right = new BigDecimal(String.valueOf(rightPosition.getCurrentAmount()));
                break;
            case 3:
                left = parseDecimal(leftPosition.getLastPrice());
                right = parseDecimal(rightPosition.getLastPrice());
                break;
            case 4:
                left = parseDecimal(leftPosition.getIncomeBalance());
                right = parseDecimal(rightPosition.getIncomeBalance());
                break;
            case 5:
                // Null hold rates and hold days count as 0 here, so they take part in the order
                // instead of going last.
                left = new BigDecimal(String.valueOf(leftPosition.getHoldRate() == null ? 0 : leftPosition.getHoldRate()));
                right = new BigDecimal(String.valueOf(rightPosition.getHoldRate() == null ? 0 : rightPosition.getHoldRate()));
                break;
            case 6:
                left = new BigDecimal(String.valueOf(leftPosition.getHoldDays() == null ? 0 : leftPosition.getHoldDays()));
                right = new BigDecimal(String.valueOf(rightPosition.getHoldDays() == null ? 0 : rightPosition.getHoldDays()));
                break;
            case 7:
                left = parseDecimal(leftPosition.getDayIncomeBalance());
                right = parseDecimal(rightPosition.getDayIncomeBalance());
                break;
        }

        // Both values missing means equal; one missing puts the present one first regardless of
        // sortType.
        if (left == null && right == null) {
            return 0;
        }

        if (left != null && right == null) {
            return -1;
        } else if (left == null && right != null) {
            return 1;
        }

        // The difference is multiplied by sortType: left 5, right 3 and sortType -1 give -2, so
        // the result is -1 and the larger value comes first (descending); sortType 1 sorts
        // ascending.
        double result = left.subtract(right).doubleValue() * section.sortType;
        return result > 0 ? 1 : (result < 0 ? -1 : 0);
    }

    /**
     * Same rules as compareTrade on repo fields: market value, cost balance, item rate, hold rate,
     * hold days and item income for columns 1, 3, 4, 5, 6 and 7.
     */
    private int compareRepo(RepoPosition leftPosition, RepoPosition rightPosition, SectionItem section) {
        BigDecimal left = null;
        BigDecimal right = null;
        switch (section.sortLine) {
            case 1:
                left = parseDecimal(leftPosition.getMarketValue());
                right = parseDecimal(rightPosition.getMarketValue());
                break;
            case 2:
                // Column 2 gives no repo order; handleHeaderClick also ignores column 2 taps on
                // repo titles.
                return 0;
            case 3:
                left = parseDecimal(leftPosition.getCostBalance());
                right = parseDecimal(rightPosition.getCostBalance());
                break;
            case 4:
                left = parseDecimal(leftPosition.getItemRate());
                right = parseDecimal(rightPosition.getItemRate());
                break;
            case 5:
                left = new BigDecimal(String.valueOf(leftPosition.getHoldRate() == null ? 0 : leftPosition.getHoldRate()));
                right = new BigDecimal(String.valueOf(rightPosition.getHoldRate() == null ? 0 : rightPosition.getHoldRate()));
                break;
            case 6:
                left = new BigDecimal(String.valueOf(leftPosition.getHoldDays() == null ? 0 : leftPosition.getHoldDays()));
                right = new BigDecimal(String.valueOf(rightPosition.getHoldDays() == null ? 0 : rightPosition.getHoldDays()));
                break;
            case 7:
                left = parseDecimal(leftPosition.getItemIncome());
                right = parseDecimal(rightPosition.getItemIncome());
                break;
        }

        if (left == null && right == null) {
            return 0;
        }

        if (left != null && right == null) {
            return -1;
        } else if (left == null && right != null) {
            return 1;
        }

        double result = left.subtract(right).doubleValue() * section.sortType;
        return result > 0 ? 1 : (result < 0 ? -1 : 0);
    }

    /**
     * Returns null for null or non-numeric text such as "--", since any exception from the
     * BigDecimal constructor is caught; callers treat null as missing.
     */
    private BigDecimal parseDecimal(String value) {
        try {
            return new BigDecimal(value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Takes the list holding the section title items, keeps their sort state, re-sorts every
     * bucket and replaces the displayed list with the rebuilt one.
     */
    @Override
    public void setItems(ArrayList<Object> items) {
        super.setItems(items);
        // Must run before refreshSections, because sorting and rebuilding read the headers it
        // stores.
        updateSectionHeaders(items);

        refreshSections();
    }

    /**
     * Every stored section is re-sorted before the single rebuild and notify.
     */
    private void refreshSections() {
        for (SectionItem sectionItem : sectionHeaders.values()) {
            sortSection(sectionItem);
        }

        rebuildItemList();
    }

    /**
     * Keeps only the SectionItem entries of the new list as the stored headers. A null or empty
     * list returns early and keeps the previous headers.
     */
    private void updateSectionHeaders(ArrayList<Object> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        Map<Integer, SectionItem> newSectionHeaders = new HashMap<>();
        for (Object item : items) {
            if (item instanceof SectionItem) {
                SectionItem vs = (SectionItem) item;
                // A new header of a type seen before takes over the old header's sortLine and
                // sortType, so a column sort survives a data reload.
                if (sectionHeaders.containsKey(vs.getSectionType())) {
                    ((SectionItem) item).sortType = sectionHeaders.get(vs.getSectionType()).sortType;
                    ((SectionItem) item).sortLine = sectionHeaders.get(vs.getSectionType()).sortLine;
                }

                // If two headers share a type, the later one is kept.
                newSectionHeaders.put(vs.getSectionType(), vs);
            }
        }

        // Types missing from the new list are dropped, so rebuildItemList leaves those sections
        // out even when their buckets hold positions.
        sectionHeaders.clear();
        sectionHeaders.putAll(newSectionHeaders);
    }

    // 2: section title row, 1: spacer / clear row, 3: position row
    @Override
    public int getItemViewType(int position) {
        // Types 1, 3 and 4 are title rows; spacer, clear row and any other section type share one
        // type; every position of either class shares another, which is why row binding resets
        // views the other class hides.
        Object item = getItem(position);
        if (item instanceof SectionItem) {
            int sectionType = ((SectionItem) item).getSectionType();
            if (sectionType == 1 || sectionType == 3 || sectionType == 4) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 3;
        }
    }

    /**
     * Creates the empty sorted and unsorted buckets for the three section types.
     */
    private void initSectionBuckets() {
        sortedItems.put(1, new ArrayList<Object>());
        unsortedItems.put(1, new ArrayList<Object>());
        sortedItems.put(3, new ArrayList<Object>());
        unsortedItems.put(3, new ArrayList<Object>());
        sortedItems.put(4, new ArrayList<Object>());
        unsortedItems.put(4, new ArrayList<Object>());
    }

    /**
     * Replaces the type 1 bucket; the list is not rebuilt until setItems or a title tap. null is
     * treated as an empty list.
     */
    public void setTradePositions(ArrayList<TradePosition> positions) {
        if (positions == null) {
            positions = new ArrayList<>();
        }

        // The else branch only matters if a bucket is missing; the constructor creates all three.
        if (sortedItems.containsKey(1)) {
            sortedItems.get(1).clear();
            unsortedItems.get(1).clear();
        } else {
            sortedItems.put(1, new ArrayList<Object>());
            unsortedItems.put(1, new ArrayList<Object>());
        }

        // Stamps the section type on each position so scrollKeyFor can derive a row's key from the
        // item alone.
        tagSectionType(1, positions);

        // The same objects go into both buckets: sorting reorders only the sorted list, and the
        // unsorted one keeps arrival order for sortType 0.
        sortedItems.get(1).addAll(positions);
        unsortedItems.get(1).addAll(positions);
    }

    /**
     * 标记item所属的sectionType
     */
    private void tagSectionType(int sectionType, ArrayList positions) {
        // Only TradePosition and RepoPosition items are tagged; anything else is left as it is.
        if (positions != null && positions.size() > 0) {
            for (Object o : positions) {
                if (o instanceof TradePosition) {
                    ((TradePosition) o).setSectionType(sectionType);
                } else if (o instanceof RepoPosition) {
                    ((RepoPosition) o).setSectionType(sectionType);
                }
            }
        }
    }

    /**
     * Replaces the type 3 repo bucket with the same clearing, tagging and double insertion as
     * setTradePositions.
     */
    public void setRepoPositions(ArrayList<RepoPosition> positions) {
        if (positions == null) {
            positions = new ArrayList<>();
        }

        if (sortedItems.containsKey(3)) {
            sortedItems.get(3).clear();
            unsortedItems.get(3).clear();
        } else {
            sortedItems.put(3, new ArrayList<Object>());
            unsortedItems.put(3, new ArrayList<Object>());
        }

        tagSectionType(3, positions);
        sortedItems.get(3).addAll(positions);
        unsortedItems.get(3).addAll(positions);
    }

    /**
     * Replaces the type 4 bucket, which holds TradePosition objects shown under the type 4 title.
     */
    public void setOtherPositions(ArrayList<TradePosition> positions) {
        if (positions == null) {
            positions = new ArrayList<>();
        }

        if (sortedItems.containsKey(4)) {
            sortedItems.get(4).clear();
            unsortedItems.get(4).clear();
        } else {
            sortedItems.put(4, new ArrayList<Object>());
            unsortedItems.put(4, new ArrayList<Object>());
        }

        tagSectionType(4, positions);
        sortedItems.get(4).addAll(positions);
        unsortedItems.get(4).addAll(positions);
    }


    /**
     * Restores the row's horizontal offset from scrollPositions and, on rows with a
     * scroll_view_container, records which section the user starts dragging so the scroll host can
     * read it through getScrollKey.
     */
    private void bindScrollState(View rowView, final int position) {
        // bind horizontal scroll state
        View scrollContainer = rowView.findViewById(R.id.scroll_view);
        if (scrollContainer != null && scrollContainer.getTag() instanceof String) {
            // With a saved offset, scrollTo runs only if the current scrollX differs, which avoids
            // needless scrolls on rebinding.
            if (scrollPositions.get(scrollContainer.getTag()) != null) {
                if (scrollContainer.getScrollX() != scrollPositions.get(scrollContainer.getTag())) {
                    scrollContainer.scrollTo(scrollPositions.get(scrollContainer.getTag()), 0);
                }
            } else {
                if (scrollContainer.getScaleX() != 0) {
                    scrollContainer.scrollTo(0, 0);
                }
            }
        }

        // The listener returns false so the touch still reaches the horizontal scroll; the
        // position is captured when the row is bound, so a recycled row overwrites it on its next
        // bind.
        if(rowView.findViewById(R.id.scroll_view_container) != null){
            rowView.findViewById(R.id.scroll_view_container).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    scrollKey = scrollKeyFor(position);
                    return false;
                }
            });
        }
    }

    /**
     * The key is the section type as text, for example "1" for the type 1 title and all its
     * positions, so they share one saved offset.
     */
    private String scrollKeyFor(int position) {
        if (getItem(position) instanceof SectionItem) {
            return String.valueOf(((SectionItem) getItem(position)).getSectionType());
        } else if (getItem(position) instanceof RepoPosition){
            return String.valueOf(((RepoPosition) getItem(position)).getSectionType());
        }else {
            return String.valueOf(((TradePosition) getItem(position)).getSectionType());
        }
    }

    /**
     * Stores the offset that bindScrollState applies to every row and title of that key on its
     * next bind.
     */
    public void saveScrollPosition(String key, int position) {
        scrollPositions.put(key, position);
    }

    /**
     * Key of the section last touched in a scroll container, or null after clearScrollKey.
     */
    @Override
    public String getScrollKey() {
        return scrollKey;
    }

    @Override
    public void clearScrollKey() {
        scrollKey = null;
    }


    /**
     * Completes a title tap started in headerTouchListener. A lift within 5 px of the down point
     * counts as a tap: down at 100 and up at 103 differ by 3 and sort; up at 110 differs by 10 and
     * is dropped.
     */
    public void handleTouchUp(MotionEvent ev) {
        // only a touch that went down on a title and did not move counts as a click
        if (touchDownX != 0 && !(Math.abs(touchDownX - ev.getRawX()) > 5)) {
            // The stored view is cleared after handling, so one down gesture triggers at most one
            // sort.
            if (touchDownView != null) {
                handleHeaderClick(touchDownView);
                touchDownView = null;
            }
            return;
        }

        // A swipe, or a lift with touchDownX still 0, drops the stored view without sorting.
        touchDownView = null;
    }

    /**
     * Maps the tapped title column to its sort column 1 to 7, then updates the header's sort
     * state, re-sorts that section and rebuilds the list. Views without a SectionItem tag, or with
     * another id, do nothing.
     */
    private void handleHeaderClick(View v) {
        SectionItem item = null;
        if (v.getTag() instanceof SectionItem) {
            item = (SectionItem) v.getTag();
        }
        switch (v.getId()) {
            case R.id.title_column_one:
                if (item == null) {
                    break;
                }
                toggleSortLine(1, item);
                sortSection(item);
                rebuildItemList();
                break;
            case R.id.title_column_two:
                // Column 2 taps on repo titles are ignored to match compareRepo, which gives that
                // column no order.
                if (item == null || item.getSectionType() == 3) {
                    break;
                }
                toggleSortLine(2, item);
                sortSection(item);
                rebuildItemList();
                break;
            case R.id.title_column_three:
                if (item == null) {
                    break;
                }
                toggleSortLine(3, item);
                sortSection(item);
                rebuildItemList();
                break;
            case R.id.title_column_four:
                if (item == null) {
                    break;
                }
                toggleSortLine(4, item);
                sortSection(item);
                rebuildItemList();
                break;
            case R.id.title_column_five:
                if (item == null) {
                    break;
                }
                toggleSortLine(5, item);
                sortSection(item);
                rebuildItemList();
                break;
            case R.id.title_column_six:
                if (item == null) {
                    break;
                }
                toggleSortLine(6, item);
                sortSection(item);
                rebuildItemList();
                break;
            case R.id.title_column_seven:
                if (item == null) {
                    break;
                }
                toggleSortLine(7, item);
                sortSection(item);
                rebuildItemList();
                break;
        }
    }

    /**
     * View references cached on each position row's tag, filled once per inflated view and shared
     * by trade and repo binding.
     */
    static class ViewHolder {
        TextView nameView;// 证券名称
        TextView marketValueView;// 参考市值
        TextView amountView;// 数量
        TextView enableAmountView;// 可用
        TextView lastPriceView;// 最新价
        TextView costPriceView;// 成本价
        TextView incomeView;// 持仓盈亏
        TextView incomeRateView;// 持仓盈亏 rate
        TextView holdRateView;// 仓位占比
        TextView holdDaysView;// 持有天数
        TextView dayIncomeView;// 当日盈亏
        TextView dayIncomeRateView;// 当日盈亏 rate
        ImageView marketTagView;// 美股/港股 tag
        View divider;
        View scrollView;
    }

    /**
     * Fetches the shared StockColorScheme instance used for gain and loss colours.
     */
    public void initSettings() {
        this.settingsHelper = StockColorScheme.getInstance();
    }

    /**
     * Value from the last notify call; it counts spacers and the clear row as well as titles.
     */
    public int getSectionCount() {
        return sectionCount;
    }

    /**
     * Listener for the clear row's button; with none set, taps on it do nothing.
     */
    public void setOneKeyClearListener(OneKeyClearListener listener) {
        this.clearListener = listener;
    }

    /**
     * Only the row at adapter position 2 is reported as pinnable, whatever item sits there.
     */
    @Override
    public boolean isPinnedSection(int position) {
        return position == 2;
    }

    /**
     * Called when the clear row's button is tapped.
     */
    public interface OneKeyClearListener {
        public void onOneKeyClearClick();
    }
}
