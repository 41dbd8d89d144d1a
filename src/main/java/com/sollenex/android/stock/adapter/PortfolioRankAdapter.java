/*
 * Fills the rows of a stock ranking list. getView reuses a row view that carries a ViewHolder tag
 * and passes the item to bindRow. bindRow first resets both value columns to the theme's level-one
 * text color and visible state. It then sets the name, the symbol and a US or HK market tag, and
 * fills the second and third columns according to the rank type given to the constructor. Fund
 * growth types 74 to 77 are handed to bindGrowthColumn. bindRow is static, so the color-style
 * preference read at construction and the shared color scheme are passed to it as arguments.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.common.widget.AutoResizeTextView;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stockchart.util.DensityUtil2;

import java.text.DecimalFormat;
import java.util.Locale;

public class PortfolioRankAdapter extends BaseGroupAdapter<OldPortFolio> {
    private LayoutInflater inflater;
    private Context context = null;
    /**
     * Fixed for the adapter's lifetime: every row is bound with this one rank type, and the type
     * alone decides the column layout in bindRow.
     */
    private int rankType;
    private StockColorScheme colorHelper ;
    /**
     * Read only in the constructor, so a later change to the stock color preference shows only in
     * adapters created after it.
     */
    private String colorStyle;

    public PortfolioRankAdapter(Context context,int rankType) {
        super(context);
        this.context = context;
        this.colorHelper = StockColorScheme.getInstance();
        this.inflater = LayoutInflater.from(context);
        this.rankType=rankType;
        // When the preference is unset, the red-down-green-up value is used, which picks the
        // green-up and red-down arrow icons in bindRow.
        colorStyle=PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_stock_color), context.getString(R.string.value_red_down_green_up));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view that has no holder tag is inflated again, so the tag read just below has
        // been set by this adapter.
        if (convertView == null || convertView.getTag() == null) {
            // Passing the parent with attachToRoot false lets the row take its layout params from
            // the list without being added to it, because the list adds the row itself.
            convertView = inflater.inflate(R.layout.stock_rank_list_item, parent,false);
            holder = ViewHolder.create(convertView);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();

        // The whole row is rebound on every call, so no value from the item that used this view
        // before can survive a bind.
        OldPortFolio portfolio = getItem(position);
        bindRow(portfolio, rankType, holder, context,colorStyle, colorHelper);
        return convertView;
    }

    /**
     * Shows a US or HK tag as a left compound drawable on the code text and clears it for any
     * other market. A row is shown without a tag when the market cannot be determined.
     */
    private static void setMarketTag(TextView v, OldPortFolio portfolio, int rankType) {
        // these rank types carry the market in the hot type instead of the stock type
        if (rankType == 20 || rankType == 10 || rankType == 2 || rankType == 1
                || rankType == 22 || rankType == 21 || rankType == 12 || rankType == 11) {
            // For these rank types, hot type 11 or 21 means US and 13 or 23 means HK. Any other
            // hot type clears the tag.
            int code = portfolio.getHotType();
            if(code == 11 || code == 21) {
                v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_us, 0, 0, 0);
            }else if(code == 13 || code == 23){
                v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0);
            }
            else {
                v.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            // Integer.parseInt throws on a null or non-numeric type string. The catch then clears
            // the tag instead of failing the whole row.
            try {
                int type = Integer.parseInt(portfolio.getType());
                if(PriceFormatter.isUsMarket(type)) {
                    v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_us, 0, 0, 0);
                } else if(PriceFormatter.isHkMarket(type)) {
                    v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0);
                } else {
                    v.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            } catch (Exception e) {
                v.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Binds one row in a fixed order: reset the colors and visibility, then set the name, code and
     * tag, then fill the columns for the rank type. The reset has to come first because a recycled
     * row still holds the colors and visibility from its previous bind. Branches such as the IPO
     * ones set no color and depend on that reset.
     */
    public static void bindRow(OldPortFolio portfolio,int rankType, ViewHolder holder, Context context,String colorStyle, StockColorScheme colorHelper) {
        // Resolves the theme's level-one text color attribute to a resource id. The TypedArray is
        // recycled straight away, as the platform requires.
        Resources.Theme theme = context.getTheme();
        TypedArray array = theme.obtainStyledAttributes(new int[]{
		        R.attr.attr_text_level1_color
        });
        int resId = array.getResourceId(0, 0);
        array.recycle();
        int mRed = context.getResources().getColor(resId);
        holder.columnTwo.setTextColor(mRed);
        holder.columnThree.setTextColor(mRed);
        holder.columnTwo.setVisibility(View.VISIBLE);
        holder.columnThree.setVisibility(View.VISIBLE);
        // The arrow icon is hidden by default. Only the change-percentage rank types turn it back
        // on and hide the third text column in its place.
        holder.columnThreeIconView.setVisibility(View.GONE);

        // A resizable name view is given 16sp and reset, with a 12dp floor in pixels, before the
        // new name is set. Each bind therefore starts from the same size rather than from the size
        // left by the row's previous name.
        if (holder.stockName instanceof AutoResizeTextView) {
            AutoResizeTextView nameView = (AutoResizeTextView) holder.stockName;
            nameView.setTextSize(16f);
            nameView.resetTextSize();
            nameView.setMinTextSize(DensityUtil2.dp2px(context, 12f));
            nameView.setText(portfolio.getName());
        } else {
            holder.stockName.setText(portfolio.getName());
        }
        holder.stockCode.setText(portfolio.getSymbol());
        setMarketTag(holder.stockCode, portfolio, rankType);
        // Two fixed decimals are used for prices: for example, 12.3 becomes "12.30" and 5 becomes
        // "5.00".
        DecimalFormat df = new DecimalFormat("0.00");
        // rank types that show only the change percentage with an arrow icon
        if (rankType == 1 || rankType == 2 || rankType == 21 || rankType == 22 || rankType == 11 || rankType == 12) {
            // In this layout the second column holds the signed percentage and the arrow icon
            // takes the place of the third column.
            holder.columnThreeIconView.setVisibility(View.VISIBLE);
            holder.columnThree.setVisibility(View.GONE);
            double increment = portfolio.getIncrement();
            double percent = portfolio.getPercentage();

            // The icon is chosen from the sign of the absolute increment. Under the
            // red-down-green-up style a rise shows a green up arrow; under any other style it
            // shows a red up arrow. An increment of zero shows the flat icon in both styles.
            if(colorStyle.equals(context.getString(R.string.value_red_down_green_up))){
                if(increment > 0 ) {
                    holder.columnThreeIcon.setImageResource(R.drawable.stock_green_up);
                } else if(increment < 0) {
                    holder.columnThreeIcon.setImageResource(R.drawable.stock_red_down);
                } else {
                    holder.columnThreeIcon.setImageResource(R.drawable.stock_smooth);
                }

            }else{
                if(increment > 0 ) {
                    holder.columnThreeIcon.setImageResource(R.drawable.stock_red_up);
                } else if(increment < 0) {
                    holder.columnThreeIcon.setImageResource(R.drawable.stock_green_down);
                } else {
                    holder.columnThreeIcon.setImageResource(R.drawable.stock_smooth);
                }
            }

            // Locale.CHINA fixes a dot as the decimal separator. Only positive values get a "+",
            // because negatives already carry "-": 1.234 becomes "+1.23%", -0.5 becomes "-0.50%"
            // and 0 becomes "0.00%".
            String percentStr = String.format(Locale.CHINA, "%.2f%%", new Object[]{percent});
            if(percent> 0) {
                percentStr = "+" + percentStr;
            }
            holder.columnTwo.setText(percentStr);
            // The text color follows the percentage, while the icon above follows the increment.
            mRed = colorHelper.getChangeColor(percent);
            holder.columnTwo.setTextColor(mRed);
        } else if (rankType == 3 || rankType == 4 || rankType == 7 || rankType == 25 || rankType == 26 || rankType == 27
                || rankType == 13 || rankType == 14 || rankType == 15 || rankType == 16 || rankType == 43 || rankType == 42
                || rankType == 41 || rankType == 61 || rankType == 99 || rankType == 100 || rankType == 90 || rankType == 91
                || rankType == 92 || rankType == 93 || rankType == 95 || rankType == 96 || rankType == 30 || rankType == 31
                || rankType == 34 || rankType == 33 || rankType == 82 || rankType == 81 || rankType == 83 || rankType == 84
                || rankType == 10 || rankType == 110 || rankType == 17 || rankType == 19 || rankType == 18 || rankType == 104
                || rankType == 32) {
            // Column two shows the current price colored by the day's change. Column three shows a
            // value chosen by the rank type below.
            holder.columnThreeIconView.setVisibility(View.GONE);
            holder.columnThree.setVisibility(View.VISIBLE);
            double percent = portfolio.getPercentage();
            holder.columnTwo.setText(df.format(portfolio.getCurrent()));
            int changeColor = colorHelper.getChangeColor(percent);
            holder.columnTwo.setTextColor(changeColor);
            // Type 104 shows the five-minute change in column three, signed and colored by its own
            // sign rather than by the day's percentage.
            if(rankType == 104){
                double dindex = portfolio.getPercent5m();
                String percent5m = String.format(Locale.CHINA, "%.2f%%", new Object[]{dindex});
                if(dindex > 0) {
                    percent5m = "+" + percent5m;
                }
                holder.columnThree.setText(percent5m);
                holder.columnThree.setTextColor(colorHelper.getChangeColor(dindex));
            }else if (rankType == 7){
                // Amplitude is shown without a sign and without a color change, so it keeps the
                // level-one color from the reset.
                String format = String.format(Locale.CHINA, "%.2f%%", new Object[]{portfolio.getAmplitude()});
                holder.columnThree.setText(format);
            }
            else {
                // The remaining types show the day's change, signed as above and in the same color
                // as the price.
                double dindex = percent;
                String percentStr = String.format(Locale.CHINA, "%.2f%%", new Object[]{dindex});
                if (dindex > 0) {
                    percentStr = "+" + percentStr;
                }
                holder.columnThree.setText(percentStr);
                holder.columnThree.setTextColor(changeColor);
            }
        } else if (rankType == 5) {
            // Turnover amount is formatted by DensityUtil2.formatAmount. Column three keeps the
            // level-one color, and only the price is colored.
            double amount = portfolio.getAmount();
            holder.columnTwo.setText(df.format(portfolio.getCurrent()));
            holder.columnThree.setText(DensityUtil2.formatAmount(amount));
            holder.columnTwo.setTextColor(colorHelper.getChangeColor(portfolio.getPercentage()));
        } else if (rankType == 6) {
            double turnoverRate = portfolio.getTurnoverRate();
            holder.columnTwo.setText(df.format(portfolio.getCurrent()));
            // The turnover rate gets a percent sign after two decimals: for example, 3.4 becomes
            // "3.40%".
            holder.columnThree.setText(df.format(turnoverRate) + "%");
            holder.columnTwo.setTextColor(colorHelper.getChangeColor(portfolio.getPercentage()));
        } else if (rankType == 8) {
            holder.columnThree.setText(portfolio.getIpoTime());
            // An IPO price of exactly 0 is shown as the "--  " placeholder. No color is set, so
            // both columns keep the reset color.
            String ipo_price = "--  ";
            if(rankType == 8 && portfolio.getIpoPrice() != 0.0d) {
                ipo_price = df.format(portfolio.getIpoPrice());
            }
            if(rankType == 180) {
                ipo_price = portfolio.getPriceRange();
            }
            holder.columnTwo.setText(ipo_price);
        } else if (rankType == 180) {
            // For type 180, column two always ends up showing the price range text, since that
            // assignment comes last.
            holder.columnThree.setText(portfolio.getIpoTime());
            String ipo_price = "--  ";
            if(rankType == 8 && portfolio.getIpoPrice() != 0.0d) {
                ipo_price = df.format(portfolio.getIpoPrice());
            }
            if(rankType == 180) {
                ipo_price = portfolio.getPriceRange();
            }
            holder.columnTwo.setText(ipo_price);
        } else if (rankType == 9 || rankType == 190){
            // Shows the current price next to the IPO price, both with two decimals.
            holder.columnTwo.setText(df.format(portfolio.getCurrent()));
            holder.columnThree.setText(df.format(portfolio.getIpoPrice()));
        } else if (rankType == 51) {
            holder.columnTwo.setText(df.format(portfolio.getCurrent()));
            // Volume text comes from NumberFormatter.formatVolume.
            holder.columnThree.setText(NumberFormatter.formatVolume(portfolio.getVolume()));
        } else if (rankType == 74) {
            bindGrowthColumn(74, holder, portfolio, colorHelper);
        } else if (rankType == 75) {
            bindGrowthColumn(75, holder, portfolio, colorHelper);
        } else if (rankType == 76) {
            bindGrowthColumn(76, holder, portfolio, colorHelper);
        } else if (rankType == 77) {
            bindGrowthColumn(77, holder, portfolio, colorHelper);
        } else if (rankType == 102){
            holder.columnThreeIconView.setVisibility(View.GONE);
            holder.columnThree.setVisibility(View.VISIBLE);
            // The volume ratio is shown unsigned with two decimals. Its color is chosen by
            // comparing the ratio to 1: above 1 is passed as 1, exactly 1 as 0 and below 1 as -1,
            // so getChangeColor sees only the direction.
            double percent = portfolio.getVolumeRatio();
            holder.columnTwo.setText(df.format(portfolio.getCurrent()));
            String percentStr = String.format(Locale.CHINA, "%.2f", new Object[]{percent});
            holder.columnThree.setText(percentStr);
            holder.columnThree.setTextColor(colorHelper.getChangeColor(percent > 1.0 ? 1 :percent == 1.0 ? 0 : -1));
            holder.columnTwo.setTextColor(colorHelper.getChangeColor(portfolio.getPercentage()));
        }
    }

    /**
     * Binds fund rows: column three shows the growth rate for the chosen period and column two
     * shows the unit net value. A missing rate or value is shown as "--", and a missing rate is
     * colored as zero change.
     */
    private static void bindGrowthColumn(int rankType, ViewHolder holder, OldPortFolio portfolio, StockColorScheme colorHelper) {
        int mRed;
            switch (rankType) {
                case 74:
                    if(portfolio.getGrowthRateMonth1() == null) {
                        holder.columnThree.setText("--");
                        mRed = colorHelper.getChangeColor(0.0);
                    }
                    else {
                        // Rates are stored as fractions and shown as percentages without a "+":
                        // 0.0523 becomes "5.23%". The color is taken from the raw fraction, whose
                        // sign is the same.
                        holder.columnThree.setText(String.format("%.2f%%", new Object[]{portfolio.getGrowthRateMonth1().doubleValue() * 100.0d}));
                        mRed = colorHelper.getChangeColor(portfolio.getGrowthRateMonth1().doubleValue());
                    }
                    break;
                case 75:
                    if(portfolio.getGrowthRateMonth3() == null) {
                        holder.columnThree.setText("--");
                        mRed = colorHelper.getChangeColor(0.0);
                    }
                    else {
                        holder.columnThree.setText(String.format("%.2f%%", new Object[]{portfolio.getGrowthRateMonth3().doubleValue() * 100.0d}));
                        mRed = colorHelper.getChangeColor(portfolio.getGrowthRateMonth3().doubleValue());
                    }
                    break;
                case 76:
                    if(portfolio.getGrowthRateMonth6() == null) {
                        holder.columnThree.setText("--");
                        mRed = colorHelper.getChangeColor(0.0);
                    }
                    else {
                        holder.columnThree.setText(String.format("%.2f%%", new Object[]{portfolio.getGrowthRateMonth6().doubleValue() * 100.0d}));
                        mRed = colorHelper.getChangeColor(portfolio.getGrowthRateMonth6().doubleValue());
                    }
                    break;
                case 77:
                    if(portfolio.getGrowthRateYear() == null) {
                        holder.columnThree.setText("--");
                        mRed = colorHelper.getChangeColor(0.0);
                    }
                    else {
                        holder.columnThree.setText(String.format("%.2f%%", new Object[]{portfolio.getGrowthRateYear().doubleValue() * 100.0d}));
                        mRed = colorHelper.getChangeColor(portfolio.getGrowthRateYear().doubleValue());
                    }
                    break;
                default:
                    if(portfolio.getGrowthRateMonth1() == null) {
                        holder.columnThree.setText("--");
                        mRed = colorHelper.getChangeColor(0.0);
                    }
                    else {
                        holder.columnThree.setText(String.format("%.2f%%", new Object[]{portfolio.getGrowthRateMonth1().doubleValue() * 100.0d}));
                        mRed = colorHelper.getChangeColor(portfolio.getGrowthRateMonth3().doubleValue());
                    }
            }
        // Both columns share the growth color, which overrides the level-one color set in bindRow.
        holder.columnTwo.setTextColor(mRed);
        holder.columnThree.setTextColor(mRed);

        if(portfolio.getUnitNetValue() == null) {
            holder.columnTwo.setText("--");
        }
        else {
            // The unit net value is shown with four decimals, so 1.2 becomes "1.2000".
            holder.columnTwo.setText(String.format("%.4f", new Object[]{portfolio.getUnitNetValue()}));
        }
    }

    /**
     * Holds the row's child views so that findViewById runs once per inflated row rather than on
     * every bind. columnThreeIconView is the container that is shown in turn with columnThree.
     */
    public static class ViewHolder {
        TextView stockName;
        TextView stockCode;
        TextView columnTwo;
        TextView columnThree;
        ImageView columnThreeIcon;
        View columnThreeIconView;

        /**
         * Looks up each child by its id in the stock_rank_list_item layout. Called only when
         * getView inflates a row.
         */
        public static ViewHolder create(View root) {
            ViewHolder holder = new ViewHolder();
            holder.stockName = (TextView) root.findViewById(R.id.stock_name);
            holder.stockCode = (TextView) root.findViewById(R.id.stock_code);
            holder.columnTwo = (TextView) root.findViewById(R.id.column_two);
            holder.columnThree = (TextView) root.findViewById(R.id.column_three);
            holder.columnThreeIcon = (ImageView) root.findViewById(R.id.column_three_icon);
            holder.columnThreeIconView = root.findViewById(R.id.column_three_icon_view);
            return holder;
        }
    }

}
