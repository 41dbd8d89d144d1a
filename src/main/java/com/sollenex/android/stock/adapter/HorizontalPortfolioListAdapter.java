/*
 * Binds a portfolio's stocks to list rows whose horizontally scrollable quote columns sit at one
 * shared offset. Quotes live in a symbol-keyed map: putQuotes seeds quotes, while updateQuotes
 * patches existing ones in place and records in changeStates whether each price rose or fell.
 * getView reuses rows through a view holder, sizes the columns from the screen width, and either
 * shows placeholders or passes the quote to bindQuote. bindQuote formats the quote per displayMode
 * and flashes a recorded move once. refreshStyle derives colors and backgrounds from the theme and
 * color preference, and setPortfolio must precede binding any quoted row.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.CubeUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.stock.chart.PrivilegeManager;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.PortfolioStock;
import com.sollenex.android.stock.model.Quotec;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.model.StockStatus;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HorizontalPortfolioListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<PortfolioStock> stocks;

    /**
     * Quotes keyed by symbol. getQuotes returns this same map and updateQuotes mutates its values
     * in place; a stock whose symbol has no entry is drawn with placeholders.
     */
    private Map<String, StockQuoteV4> quotes = new ConcurrentHashMap<String, StockQuoteV4>();
    private int defaultTextColor;
    /**
     * Checked by bindQuote: only at 0 is the signed percentage text written.
     */
    private int percentageMode = 0;
    /**
     * Drawable resource ids for up and down states, assigned by refreshStyle according to the
     * color preference and night mode.
     */
    private int upRoundBg = 0;
    private int downRoundBg = 0;
    private int upCellBg = 0;
    private int downCellBg = 0;
    /**
     * Background given to the percentage label when a quote reports a close time.
     */
    private int closedBg = 0;
    /**
     * bindQuote reads its id unconditionally, so setPortfolio has to be called before any row with
     * a quote is bound.
     */
    private Portfolio portfolio;
    // 1 and 2 show market quotes, other modes show net values
    private int displayMode = 1;
    // 0: price went up, 1: price went down, 2: unchanged or already animated
    private Map<String, Integer> changeStates = new HashMap<String, Integer>();

    /**
     * Horizontal scroll position applied to each row's scrollable part in getView; setScrollOffset
     * changes it, and rows pick it up when next bound.
     */
    private int scrollOffset;
    /**
     * Caches a row's child views so findViewById runs only when the row is inflated; it is stored
     * as the row's tag.
     */
    private class PortfolioViewHolder {
        TextView nameView, statusView, codeView, currentView, percentageView, changeView, yearPercentView, volumeView, amountView, turnoverView, amplitudeView;
        TextView volumeRatioView, peView, pbView, marketCapitalView, floatMarketCapitalView;
        TextView currentExtView;
        TextView percentageExtView;
        TextView percentageExtPrePostView;
        ImageView tagIcon, cubeTopIcon, cubeTypeIcon;
        LinearLayout currentLayout, percentageLayout, changeLayout, volumeLayout, yearPercentLayout, amountLayout, turnoverLayout, amplitudeLayout;
        LinearLayout volumeRatioLayout, peLayout, pbLayout, marketCapitalLayout, floatMarketCapitalLayout;
        View changeAnimBg;
    }

    private Context context;

    /**
     * Calls refreshStyle so colors and backgrounds are set before the first getView.
     */
    public HorizontalPortfolioListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        refreshStyle();
    }

    /**
     * Recomputes the default text color and the up/down backgrounds; call it again after the theme
     * or the color preference changes, because bindQuote only reads the stored values.
     */
    public void refreshStyle() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        if (ThemeManager.getInstance().isNightMode()) {
            defaultTextColor = context.getResources().getColor(R.color.blk_level1_night);
        } else {
            defaultTextColor = context.getResources().getColor(R.color.blk_level1);
        }
        // A missing preference falls back to the red-down-green-up value, so the green-for-up
        // branch below is the default.
        String colorName = sharedPref.getString(context.getString(R.string.key_stock_color),
                context.getString(R.string.value_red_down_green_up));
        closedBg = R.drawable.round_corner_portfolio_default;
        // With red-down-green-up, rises get green drawables and falls get red; any other stored
        // value swaps them.
        if (colorName.equals(context.getString(R.string.value_red_down_green_up))) {
            upRoundBg = R.drawable.round_corner_portfolio_green;
            downRoundBg = R.drawable.round_corner_portfolio_red;
            upCellBg = R.drawable.bg_portfolio_cell_green;
            downCellBg = R.drawable.bg_portfolio_cell_red;
            // Night mode only switches the cell backgrounds used for the flash; the round and
            // closed backgrounds stay the same.
            if (ThemeManager.getInstance().isNightMode()) {
                upCellBg = R.drawable.bg_portfolio_cell_green_night;
                downCellBg = R.drawable.bg_portfolio_cell_red_night;
            }
        } else {
            upRoundBg = R.drawable.round_corner_portfolio_red;
            downRoundBg = R.drawable.round_corner_portfolio_green;
            upCellBg = R.drawable.bg_portfolio_cell_red;
            downCellBg = R.drawable.bg_portfolio_cell_green;
            if (ThemeManager.getInstance().isNightMode()) {
                upCellBg = R.drawable.bg_portfolio_cell_red_night;
                downCellBg = R.drawable.bg_portfolio_cell_green_night;
            }
        }

    }

    @Override
    public int getCount() {
        // A null stock list counts as empty, so the list shows no rows until setStocks supplies
        // some.
        if (this.stocks == null || this.stocks.size() == 0) {
            return 0;
        } else
            return this.stocks.size();
    }

    /**
     * Returns null for a null or empty list; otherwise the list's own bounds check applies to
     * position.
     */
    public Object getItem(int position) {
        return this.stocks != null && this.stocks.size()>0 ? this.stocks.get(position) : null;
    }

    /**
     * Ids come from the stock's hashCode; a null list or a position at or past the end gives 0,
     * and a negative position is returned as the id.
     */
    public long getItemId(int position) {
        if (this.stocks == null || this.stocks.size()<=position )
            return 0;
        if (position>=0 && position<stocks.size())
            return this.stocks.get(position).hashCode();
        else
            return position;
    }

    /**
     * Declares ids stable, so the list may match rows across data changes by the hashCode-based
     * ids above.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // getItemViewType returns 0 for every position, so this branch runs for each row.
        if (getItemViewType(position) == 0) {

            // Only a newly inflated row looks up its child views; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.stock_list_item_portfolio_horizontal, parent, false);
                PortfolioViewHolder holder = new PortfolioViewHolder();
                holder.nameView = (TextView)convertView.findViewById(R.id.stockName);
                holder.statusView = (TextView)convertView.findViewById(R.id.status_notify);
                holder.cubeTopIcon = (ImageView) convertView.findViewById(R.id.cube_in_top_list);
                holder.cubeTypeIcon = (ImageView) convertView.findViewById(R.id.stock_cube_type_icon);
                holder.tagIcon = (ImageView)convertView.findViewById(R.id.stockTag);
                holder.codeView = (TextView)convertView.findViewById(R.id.stockCode);
                holder.currentView = (TextView)convertView.findViewById(R.id.current_tv);
                holder.percentageView = (TextView)convertView.findViewById(R.id.percentage_tv);
                holder.changeView = (TextView)convertView.findViewById(R.id.change_tv);
                holder.volumeView = (TextView)convertView.findViewById(R.id.volume_tv);
                holder.yearPercentView = (TextView)convertView.findViewById(R.id.year_percent_tv);
                holder.amountView = (TextView) convertView.findViewById(R.id.amount_tv);
                holder.turnoverView = (TextView)convertView.findViewById(R.id.turnover_rate_tv);
                holder.amplitudeView = (TextView)convertView.findViewById(R.id.amplitude_tv);

                holder.volumeRatioView = (TextView)convertView.findViewById(R.id.volume_ratio_tv);
                holder.peView = (TextView)convertView.findViewById(R.id.pe_tv);
                holder.pbView = (TextView)convertView.findViewById(R.id.pb_tv);
                holder.marketCapitalView = (TextView)convertView.findViewById(R.id.market_capital_tv);
                holder.floatMarketCapitalView = (TextView)convertView.findViewById(R.id.float_market_capital_tv);

                holder.currentExtView = (TextView)convertView.findViewById(R.id.current_ext_tv);
                holder.percentageExtView = (TextView)convertView.findViewById(R.id.percentage_ext_tv);
                holder.percentageExtPrePostView = (TextView)convertView.findViewById(R.id.percentage_ext_pre_post_tv);

                holder.currentLayout = (LinearLayout)convertView.findViewById(R.id.current_ll);
                holder.percentageLayout = (LinearLayout)convertView.findViewById(R.id.percentage_ll);
                holder.changeLayout = (LinearLayout)convertView.findViewById(R.id.change_ll);
                holder.volumeLayout = (LinearLayout)convertView.findViewById(R.id.volume_ll);
                holder.yearPercentLayout = (LinearLayout)convertView.findViewById(R.id.year_percent_ll);
                holder.amountLayout = (LinearLayout) convertView.findViewById(R.id.amount_ll);
                holder.turnoverLayout = (LinearLayout)convertView.findViewById(R.id.turnover_rate_ll);
                holder.amplitudeLayout = (LinearLayout)convertView.findViewById(R.id.amplitude_ll);

                holder.volumeRatioLayout = (LinearLayout)convertView.findViewById(R.id.volume_ratio_ll);
                holder.peLayout = (LinearLayout)convertView.findViewById(R.id.pe_ll);
                holder.pbLayout = (LinearLayout)convertView.findViewById(R.id.pb_ll);
                holder.marketCapitalLayout = (LinearLayout)convertView.findViewById(R.id.market_capital_ll);
                holder.floatMarketCapitalLayout = (LinearLayout)convertView.findViewById(R.id.float_market_capital_ll);
                holder.changeAnimBg = convertView.findViewById(R.id.change_anim_bg);
                convertView.setTag(holder);
            }
            PortfolioViewHolder holder = (PortfolioViewHolder)convertView.getTag();

            // Splits what is left of the screen after 150 dp into five equal quote columns; e.g. a
            // 1080 px screen where 150 dp converts to 450 px gives (1080 - 450) / 5 = 126 px per
            // column, truncated to int.
            int width = (int) ((DensityUtil.getScreenWidth(context) - DensityUtil.dipToPx(150.0f)) / 5.0f);
            holder.currentLayout.getLayoutParams().width = width;
            holder.percentageLayout.getLayoutParams().width = width;
            holder.changeLayout.getLayoutParams().width = width;
            holder.volumeLayout.getLayoutParams().width = width;
            holder.amountLayout.getLayoutParams().width = width;
            holder.turnoverLayout.getLayoutParams().width = width;
            holder.amplitudeLayout.getLayoutParams().width = width;
            holder.volumeRatioLayout.getLayoutParams().width = width;
            holder.peLayout.getLayoutParams().width = width;
            holder.pbLayout.getLayoutParams().width = width;
            holder.marketCapitalLayout.getLayoutParams().width = width;
            holder.floatMarketCapitalLayout.getLayoutParams().width = width;
            holder.yearPercentLayout.getLayoutParams().width = width;

            // A stock with no quote yet shows its name and code with "--" in the quote columns.
            PortfolioStock stock = stocks.get(position);
            // Lookup is by symbol, matching how putQuotes keys the map.
            StockQuoteV4 quote = quotes.get(stock.getSymbol());

            // The plain symbol is written first so a recycled row loses any earlier delayed
            // suffix; the check below may then replace it.
            holder.codeView.setText(stock.getSymbol());
            holder.nameView.setText(stock.getStockName());
            if(quote != null){

                // A delayed stock gets the suffix unless isHkLv2Enabled is true and
                // PriceFormatter.isDelayedType is false for its type.
                if (stock.isDelay() && (!PrivilegeManager.getInstance().isHkLv2Enabled() || PriceFormatter.isDelayedType(stock.getType()))) {
                    holder.codeView.setText(String.format("%s 延时", stock.getSymbol()));
                }

                bindQuote(holder, quote, stock.getType());
            } else {
                // Every quote column gets the placeholder in the default color, so values and
                // colors from a recycled row do not remain.
                for (TextView v : new TextView[]{holder.currentView, holder.percentageView, holder.changeView,
                        holder.yearPercentView, holder.volumeView, holder.amountView, holder.turnoverView,
                        holder.amplitudeView, holder.volumeRatioView, holder.peView, holder.pbView,
                        holder.marketCapitalView, holder.floatMarketCapitalView}) {
                    v.setText("--");
                    v.setTextColor(defaultTextColor);
                }
            }
        }
        // keep the horizontally scrollable part in sync with the shared offset
        ViewGroup containerLayout = (ViewGroup)((ViewGroup)convertView).getChildAt(1);
        // Takes child 1 of the row's child 1, so the row layout must keep that nesting; scrollTo
        // runs only when the position differs from scrollOffset.
        View child = containerLayout.getChildAt(1);
        if (child.getScrollX() != scrollOffset) {
            child.scrollTo(scrollOffset, 0);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Fills each quote column of a holder from one quote; displayMode 1 and 2 read market fields
     * such as current and change, other modes read net value and daily gain, and only mode 1 shows
     * the extra columns and plays the change flash.
     */
    private void bindQuote(PortfolioViewHolder holder, StockQuoteV4 quote, int stockType) {

        String current;
        // Market modes show the price formatted to the quote's tick size, or "--" when the flag is
        // 0; other modes show net value with four decimals, e.g. 1.23456 becomes "1.2346".
        if (displayMode == 1 || displayMode == 2) {
            if (quote != null && quote.getFlag() == 0) {
                current = "--";
            } else {
                current = PriceFormatter.formatPrice(quote.getTickSize(), quote.getCurrent());
            }
        } else {
            current = String.format("%.4f", quote.getNetValue());
        }
        // Only mode 1 colors the price, comparing current with lastClose: above is the up color,
        // below is the down color, equal is the default.
        if (displayMode == 1) {
            if (quote.getCurrent() > quote.getLastClose()) {
                holder.currentView.setTextColor(StockColorScheme.getInstance().getUpColor());
            } else if (quote.getCurrent() < quote.getLastClose()) {
                holder.currentView.setTextColor(StockColorScheme.getInstance().getDownColor());
            } else {
                holder.currentView.setTextColor(defaultTextColor);
            }
        } else {
            holder.currentView.setTextColor(defaultTextColor);
        }
        holder.currentView.setText(current);

        // Mode 1 shows these layouts; other modes hide them.
        if (displayMode != 1) {
            holder.changeLayout.setVisibility(View.GONE);
            holder.volumeLayout.setVisibility(View.GONE);
            holder.amountLayout.setVisibility(View.GONE);
            holder.turnoverLayout.setVisibility(View.GONE);
            holder.amplitudeLayout.setVisibility(View.GONE);

            holder.volumeRatioLayout.setVisibility(View.GONE);
            holder.peLayout.setVisibility(View.GONE);
            holder.pbLayout.setVisibility(View.GONE);
            holder.marketCapitalLayout.setVisibility(View.GONE);
            holder.floatMarketCapitalLayout.setVisibility(View.GONE);
        } else {
            holder.changeLayout.setVisibility(View.VISIBLE);
            holder.volumeLayout.setVisibility(View.VISIBLE);
            holder.amountLayout.setVisibility(View.VISIBLE);
            holder.turnoverLayout.setVisibility(View.VISIBLE);
            holder.amplitudeLayout.setVisibility(View.VISIBLE);

            holder.volumeRatioLayout.setVisibility(View.VISIBLE);
            holder.peLayout.setVisibility(View.VISIBLE);
            holder.pbLayout.setVisibility(View.VISIBLE);
            holder.marketCapitalLayout.setVisibility(View.VISIBLE);
            holder.floatMarketCapitalLayout.setVisibility(View.VISIBLE);
        }


        // Suspended and delisted quotes show a status label in the default color and skip the
        // percentage, flash and closed handling below; the change column and later ones are still
        // filled.
        if (quote.getFlag() == StockStatus.SUSPEND.value()) {
            holder.percentageView.setText(R.string.deal_status_suspension);
            holder.percentageView.setTextColor(defaultTextColor);
        } else if (quote.getFlag() == StockStatus.DELIST.value()) {
            holder.percentageView.setText(R.string.deal_status_exit);
            holder.percentageView.setTextColor(defaultTextColor);
        } else {
            double percent;
            // The label color follows the absolute change in market modes and dailyGain otherwise;
            // e.g. a change of -0.3 gives the down color and 0 the default.
            if (displayMode == 1 || displayMode == 2) {
                percent = quote.getChange();
            } else {
                percent = quote.getDailyGain();
            }

            if (percent > 0) {
                holder.percentageView.setTextColor(StockColorScheme.getInstance().getUpColor());
            } else if (percent < 0) {
                holder.percentageView.setTextColor(StockColorScheme.getInstance().getDownColor());
            } else {
                holder.percentageView.setTextColor(defaultTextColor);
            }
            String stockCode = quote.getSymbol();
            // A recorded rise or fall flashes once: the state is set to 2 after starting the
            // animation, so rebinding the same row, for instance while scrolling, does not replay
            // it until updateQuotes records a new move.
            if (displayMode == 1) {
                if (changeStates.containsKey(stockCode)) {
                    if (changeStates.get(stockCode) != 2) {

                        // State 0 (rise) uses the up cell background, state 1 (fall) the down one.
                        int targetBg = changeStates.get(stockCode) == 0 ? upCellBg : downCellBg;
                        holder.changeAnimBg.setBackgroundResource(targetBg);

                        flashBackground(holder.changeAnimBg);
                        changeStates.put(stockCode, 2);
                    }
                }

            }

            // Mode 3 shows dailyGain, others show percentage, with a "+" only for positive values;
            // e.g. 2.5 gives "+2.50%", -1.2 gives "-1.20%" and 0 gives "0.00%".
            if (percentageMode == 0) {
                double p;
                if (displayMode == 3) {
                    p = quote.getDailyGain();
                } else {
                    p = quote.getPercentage();
                }
                String prefix = p > 0 ? "+" : "";
                holder.percentageView.setText(String.format("%s%.2f%%", prefix, p));
            }
            // A quote with a close time other than null or the epoch replaces the percentage text
            // with the closed label on the closed background, overriding what was written above.
            if (quote.getClosedAt() != null && !quote.getClosedAt().equals(new Date(0))) {
                holder.percentageView.setBackgroundResource(closedBg);
                holder.percentageView.setText(R.string.deal_status_close);
                holder.percentageView.setVisibility(View.VISIBLE);
                holder.percentageView.setPadding(0, 0, 0, 0);
                holder.percentageView.setGravity(Gravity.CENTER);
            }
        }

        // Change and year-change columns use the same sign rule: positive is the up color with a
        // "+" prefix, negative the down color, zero the default; e.g. a change of 0.05 renders as
        // "+" followed by the tick-size formatting of 0.05.
        if (quote.getChange() > 0) {
            holder.changeView.setTextColor(StockColorScheme.getInstance().getUpColor());
        } else if (quote.getChange() < 0) {
            holder.changeView.setTextColor(StockColorScheme.getInstance().getDownColor());
        } else {
            holder.changeView.setTextColor(defaultTextColor);
        }
        String change = PriceFormatter.formatPrice(quote.getTickSize(), quote.getChange());
        holder.changeView.setText(String.format("%s%s", quote.getChange() > 0 ? "+" : "", change));
        holder.yearPercentView.setText(String.format("%s%.2f%%", quote.getYearChange() > 0 ? "+" : "", quote.getYearChange()));
        if (quote.getYearChange() > 0) {
            holder.yearPercentView.setTextColor(StockColorScheme.getInstance().getUpColor());
        } else if (quote.getYearChange() < 0) {
            holder.yearPercentView.setTextColor(StockColorScheme.getInstance().getDownColor());
        } else {
            holder.yearPercentView.setTextColor(defaultTextColor);

        }
        // Volume formatting also receives the quote itself; amount goes through formatMoney, and a
        // null turnover rate shows "--".
        holder.volumeView.setText(PriceFormatter.formatVolume(quote.getVolume(), quote));
        holder.amountView.setText(String.valueOf(NumberFormatter.formatMoney(quote.getAmount())));
        holder.turnoverView.setText(String.valueOf(quote.getTurnoverRate() == null ? "--" : quote.getTurnoverRate()));

        // A zero amplitude, market capital, volume ratio or PB is treated as absent and shown as
        // "--".
        holder.amplitudeView.setText(String.valueOf((quote.getAmplitude() == 0.0) ? "--" : NumberFormatter.formatPercentOrDash(quote.getAmplitude(), 2)));
        holder.marketCapitalView.setText(quote.getMarketCapital() == 0.0 ? "--" : NumberFormatter.formatMoney(quote.getMarketCapital()));
        holder.volumeRatioView.setText(quote.getVolumeRatio() == 0.0 ? "--" : NumberFormatter.formatMoney(quote.getVolumeRatio()));
        holder.pbView.setText(quote.getPb() == 0.0 ? "--" : NumberFormatter.formatMoney(quote.getPb()));
        // A negative PE TTM shows a loss label, zero shows "--", and positive values are formatted
        // with formatMoney.
        if (quote.getPeTtm() >= 0) {
            holder.peView.setText(quote.getPeTtm() == 0.0 ? "--" : NumberFormatter.formatMoney(quote.getPeTtm()));
        } else {
            holder.peView.setText("亏损");
        }
        String floatMarketCapitalValue = String.valueOf(NumberFormatter.formatMoney(quote.getFloatMarketCapital()));
        // Float market capital is judged absent by its formatted text: only when formatMoney
        // yields exactly "0.00" is "--" shown.
        holder.floatMarketCapitalView.setText(TextUtils.equals(floatMarketCapitalValue, "0.00") ? "--" : floatMarketCapitalValue);

        // Market modes pick the US or HK tag from the quote type; other modes pick it from the
        // market string, case-insensitively, and also toggle the badge and special-symbol icons,
        // which market modes leave unchanged.
        if (displayMode == 1 || displayMode == 2) {
            if (PriceFormatter.isUsType(quote.getType())) {
                holder.tagIcon.setVisibility(View.VISIBLE);
                holder.tagIcon.setImageResource(R.drawable.tag_us);
            } else if (PriceFormatter.isHkType(quote.getType())) {
                holder.tagIcon.setVisibility(View.VISIBLE);
                holder.tagIcon.setImageResource(R.drawable.tag_hk);
            } else {
                holder.tagIcon.setVisibility(View.GONE);
            }
        } else {
            if ("us".equalsIgnoreCase(quote.getMarket())) {
                holder.tagIcon.setVisibility(View.VISIBLE);
                holder.tagIcon.setImageResource(R.drawable.tag_us);
            } else if ("hk".equalsIgnoreCase(quote.getMarket())) {
                holder.tagIcon.setVisibility(View.VISIBLE);
                holder.tagIcon.setImageResource(R.drawable.tag_hk);
            } else {
                holder.tagIcon.setVisibility(View.GONE);
            }

            if (!quote.getBadgesExist()) {
                holder.cubeTopIcon.setVisibility(View.GONE);
            } else {
                holder.cubeTopIcon.setVisibility(View.VISIBLE);
            }
            if (CubeUtil.isSpecialSymbol(quote.getSymbol())) {
                holder.cubeTypeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.cubeTypeIcon.setVisibility(View.GONE);
            }
        }
        // For the portfolio with id -17 the tag icon is decided again: a release date of "new"
        // shows the new icon, anything else hides it, whatever market tag was chosen above.
        if (portfolio.getId() == -17) {
            if ("new".equals(quote.getReleaseDate())) {
                holder.tagIcon.setVisibility(View.VISIBLE);
                holder.tagIcon.setImageResource(R.drawable.icon_new);
            } else {
                holder.tagIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fades the view in over 400 ms, then its listener starts a 600 ms fade-out, so one flash
     * takes about a second; the caller sets the view's background beforehand.
     */
    private void flashBackground(final View view) {
        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
        alphaAnim.setDuration(400);
        alphaAnim.setStartOffset(0);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Started from onAnimationEnd so the fade-out begins only after the fade-in
                // completes.
                AlphaAnimation anim = new AlphaAnimation(1, 0);
                anim.setDuration(600);
                anim.setStartOffset(0);
                view.startAnimation(anim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        view.startAnimation(alphaAnim);
    }


    /**
     * Both branches return 0, so every position, including one in an empty list, uses the single
     * row type.
     */
    @Override
    public int getItemViewType(int position) {
        if (stocks != null && stocks.size() > 0) {
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Applies incremental quotes to entries already in the quotes map; symbols with no entry are
     * skipped, so putQuotes must seed a symbol first. Rows show the changes on their next getView.
     */
    public void updateQuotes(List<Quotec> quotes) {
        if (quotes == null || quotes.size() == 0)
            return;
        for (int i = 0; i < quotes.size(); i++) {
            Quotec quote = quotes.get(i);
            StockQuoteV4 existingQuote = this.getQuotes().get(quote.symbol);
            if (existingQuote != null) {
                // A null current becomes 0, which the comparison below treats as no move.
                double newCurrent = quote.current == null ? 0 : quote.current;
                int state;

                double old = existingQuote.getCurrent();
                // A zero on either side or equal prices count as no move; e.g. old 10.50 and new
                // 10.80 give 0, new 10.20 gives 1, and an old price of 0 gives 2.
                if (old == 0 || newCurrent == 0 || old == newCurrent) {
                    state = 2;
                } else if (newCurrent > old) {
                    state = 0;
                } else {
                    state = 1;
                }
                changeStates.put(quote.symbol, state);
                // Stored fields are overwritten only after the comparison, since it needs the
                // previous current; null incoming fields become 0 rather than keeping the old
                // value.
                existingQuote.setCurrent(newCurrent);
                existingQuote.setChange(quote.change == null ? 0 : quote.change);
                existingQuote.setPercentage(quote.percent == null ? 0 : quote.percent.floatValue());
                existingQuote.setVolume(quote.volume == null ? 0 : quote.volume);
                existingQuote.setAmount(quote.amount == null ? 0 : quote.amount);
                // Turnover is stored as text: a null rate becomes "--", otherwise two decimals and
                // a percent sign, e.g. 1.234 becomes "1.23%".
                existingQuote.setTurnoverRate(String.valueOf(quote.turnoverRate == null ? "--" : String.format("%.2f%%", quote.turnoverRate)));
                existingQuote.setMarketCapital(quote.marketCapital == null ? 0 : quote.marketCapital);
                existingQuote.setFloatMarketCapital(quote.floatMarketCapital == null ? 0 : quote.floatMarketCapital);
                existingQuote.setYearChange(quote.current_year_percent == null ? 0 : quote.current_year_percent);
            }
        }
    }

    public List<PortfolioStock> getStocks() {
        return stocks;
    }

    /**
     * Keeps the given list itself, so clear() later empties the caller's list too.
     */
    public void setStocks(List<PortfolioStock> stocks) {
        this.stocks = stocks;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, StockQuoteV4> getQuotes() {
        return this.quotes;
    }

    /**
     * Entries are keyed by each quote's own symbol rather than the incoming map key; null quotes
     * and quotes without a symbol are skipped, and existing symbols are replaced.
     */
    public void putQuotes(Map<String, StockQuoteV4> quotes) {
        if (quotes == null)
            return;
        for (String code : quotes.keySet()) {

            StockQuoteV4 quote = quotes.get(code);
            if (quote != null && quote.getSymbol() != null) {
                this.quotes.put(quote.getSymbol(), quote);
            }
        }
    }

    /**
     * Takes effect when rows are next bound; it does not refresh the list itself.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setPortfolio(Portfolio pf) {
        portfolio = pf;
    }

    /**
     * Empties the stock list in place and removes all quotes; changeStates is not cleared.
     */
    public void clear() {
        if (stocks != null)
            stocks.clear();
        quotes.clear();
    }

    /**
     * Stored only; rows move to the new offset when getView next runs for them.
     */
    public void setScrollOffset(int scroll) {
        this.scrollOffset = scroll;
    }
}
