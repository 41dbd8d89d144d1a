/*
 * Fills rows of a short-selling table from ShortSelling records, in one of two layouts chosen by
 * the mode given at construction. Mode 0 shows five columns: date, short-selling ratio, volume,
 * amount and total volume. Any other mode shows date, short-position ratio, average, and a
 * combined volume/amount column at double weight, hiding the fifth column. getView reuses
 * convertView and the holder stored in its tag, so inflation and view lookup happen once per row
 * view. Every missing value is shown as --.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.stock.model.ShortSellingBean;

import java.util.Date;

public class ShortSellingAdapter extends BaseGroupAdapter<ShortSellingBean.ShortSelling> {

    private LayoutInflater inflater;

    /**
     * Set only in the constructor, so every recycled row has only ever been laid out for this one
     * mode.
     */
    private int mode;

    public ShortSellingAdapter(Context context, int mode) {
        super(context);
        this.mode = mode;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a newly inflated view gets a holder, stored as its tag, which reused views later
        // read back.
        if (convertView == null) {
            convertView = createView(parent);
        }
        // The item is cast to the record type the adapter is parameterized with.
        ShortSellingBean.ShortSelling item = (ShortSellingBean.ShortSelling) getItem(position);
        ShortSellingViewHolder viewHolder = (ShortSellingViewHolder) convertView.getTag();
        viewHolder.bind(item);

        return convertView;
    }

    private View createView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.short_selling_proportion_item, parent, false);
        ShortSellingViewHolder viewHolder = new ShortSellingViewHolder(view);
        view.setTag(viewHolder);
        return view;
    }

    class ShortSellingViewHolder {
        TextView columnOne;
        TextView columnTwo;
        TextView columnThree;
        TextView columnFour;
        TextView columnFive;

        public ShortSellingViewHolder(View itemView) {
            columnOne = (TextView) itemView.findViewById(R.id.tv_column_one);
            columnTwo = (TextView) itemView.findViewById(R.id.tv_column_two);
            columnThree = (TextView) itemView.findViewById(R.id.tv_column_third);
            columnFour = (TextView) itemView.findViewById(R.id.tv_column_four);
            columnFive = (TextView) itemView.findViewById(R.id.tv_column_five);
        }

        public void bind(ShortSellingBean.ShortSelling shortSelling) {
            // A null item leaves whatever the recycled view showed before.
            if (shortSelling == null) {
                return;
            }
            // Each field is checked for null on its own, so one missing value only blanks its own
            // column. Timestamps are passed to java.util.Date, which reads them as milliseconds,
            // and shown as yyyy-MM-dd.
            if (mode == 0) {
                //日期
                columnOne.setText(shortSelling.getTimestamp() == null ? "--" :
                        DateUtil.formatDate(new Date(shortSelling.getTimestamp().longValue()), "yyyy-MM-dd"));
                //沽空比率
                columnTwo.setText(shortSelling.getSsalesVolRatio() == null ? "--" :
                        NumberFormatter.formatPercentBoxed(shortSelling.getSsalesVolRatio(), 2));
                //沽空量/股
                columnThree.setText(shortSelling.getSsalesVol() == null ? "--" :
                        NumberFormatter.formatSignedInt(shortSelling.getSsalesVol().doubleValue(), false));
                //沽空金额/元
                columnFour.setText(shortSelling.getSsalesAmt() == null ? "--" :
                        NumberFormatter.formatMoneyNullable(shortSelling.getSsalesAmt()));
                //总成交量/股
                columnFive.setText(shortSelling.getVolume() == null ? "--" :
                        NumberFormatter.formatSignedInt(shortSelling.getVolume().doubleValue(), false));
            } else {
                //日期
                columnOne.setText(shortSelling.getTimestamp() == null ? "--" :
                        DateUtil.formatDate(new Date(shortSelling.getTimestamp().longValue()), "yyyy-MM-dd"));
                //淡仓比率
                columnTwo.setText(shortSelling.getShortPositionRatio() == null ? "--" :
                        NumberFormatter.formatPercentBoxed(shortSelling.getShortPositionRatio(), 2));
                //淡仓平均
                columnThree.setText(shortSelling.getShortPositionAvg() == null ? "--" :
                        NumberFormatter.formatTwoDecimalsBoxed(shortSelling.getShortPositionAvg()));
                //淡仓(股/元)
                StringBuilder columnFourTxt = new StringBuilder();
                // Formats volume and amount independently and joins them with a slash, so a
                // missing volume gives -- followed by a slash and the formatted amount.
                columnFourTxt.append(shortSelling.getShortPositionVol() == null ? "--" :
                        NumberFormatter.formatSignedInt(shortSelling.getShortPositionVol().doubleValue(), false))
                        .append("/")
                        .append(shortSelling.getShortPositionAmt() == null ? "--" :
                                NumberFormatter.formatMoneyNullable(shortSelling.getShortPositionAmt()));
                columnFour.setText(columnFourTxt.toString());
                // Column four takes weight 2 in its LinearLayout, so it absorbs the space column
                // five gives up when set to gone.
                LinearLayout.LayoutParams colParams = (LinearLayout.LayoutParams) columnFour.getLayoutParams();
                colParams.weight = 2;
                columnFour.setLayoutParams(colParams);

                columnFive.setVisibility(View.GONE);
            }
        }
    }
}
