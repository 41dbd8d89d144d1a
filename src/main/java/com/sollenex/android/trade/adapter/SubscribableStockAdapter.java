/*
 * Builds rows for a flat list of new issues open for subscription, in one of two column modes
 * fixed per adapter: mode 1 shows issue quantity and issue price in shares, and any other mode
 * shows the underlying's current price and conversion price in "张". Each row compares its
 * formatted subscription start date with a "today" string cached from the first row rendered. That
 * comparison labels today's issues, gates the subscribe button together with a subscription-time
 * check, and places a divider before the first upcoming issue. Tapping the name row opens the
 * stock's page, and tapping subscribe reports the stock to the registered listener.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.common.widget.DrawableStyle;
import com.sollenex.android.common.widget.XmlCustomTextView;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.model.SubscribableStock;

public class SubscribableStockAdapter extends BaseGroupAdapter<SubscribableStock> {
  private static final int ROW_TWO_COLUMN_MODE = 1;

  /**
   * Fixed at construction; both the holder labels and the row values are chosen from it.
   */
  private int columnMode;
  private OnSubscribeClickListener listener;
  /**
   * Set from the first row rendered and never reset, so it holds that row's date for the adapter's
   * lifetime.
   */
  private String cachedDate;
  private Context context;

  public SubscribableStockAdapter(Context context, int columnMode) {
    super(context);
    this.context = context;
    this.columnMode = columnMode;
  }

  @Override
  public View getView(final int position, View view, ViewGroup viewGroup) {
    SubscribeViewHolder viewHolder = null;
    if (view == null) {
      view = LayoutInflater.from(context).inflate(R.layout.trade_new_stock_subscribe_list_item, viewGroup, false);
      viewHolder = new SubscribeViewHolder(view, columnMode);
      view.setTag(viewHolder);
    } else {
      viewHolder = (SubscribeViewHolder) view.getTag();
    }

    final SubscribableStock stock = (SubscribableStock) getItem(position);

    // 当前日期缓存
    if (cachedDate == null) {
      // Formatted with DateUtil.DEFAULT_FORMAT. The equality check below only matches if the
      // subscription start date uses the same format.
      cachedDate = DateUtil.formatTimestamp(stock.getTimestamp(), DateUtil.DEFAULT_FORMAT);
    }

    // bind stock name
    viewHolder.stockName.setText(String.format("%s(%s)", stock.getName(), stock.getCode()));
    // bind values
    boolean showColumn1 = columnMode == ROW_TWO_COLUMN_MODE;
    String unitOfCount = columnMode == ROW_TWO_COLUMN_MODE ? "股" : "张";
    // Mode 1 shows issue quantity plus unit. Other modes show the underlying's current price in 元.
    viewHolder.row1Column1Value.setText(showColumn1 ? TradeAccountManager.formatNumber(stock.getOnlActissqty()) + unitOfCount :
        formatPrice(stock.getUnderlyingCurrent()));
    viewHolder.row1Column2Value.setText(TradeAccountManager.formatNumber(stock.getOnlSubMaxqty()) + unitOfCount);
    viewHolder.row2Column1Value.setText(formatPrice(showColumn1 ? stock.getIssPrice() : stock.getConversionPrice()));
    String date = stock.getFormattedOnlSubbegDate();
    // The start date must be non-null here, since equals is called on it.
    boolean today = date.equals(cachedDate);
    viewHolder.row2Column2Value.setText(today ? context.getString(R.string.trade_subscribe_today) : date);

    // bind subscribe button
    boolean enable = today && TradeAccountManager.isSubscribeTime(stock.getTimestamp());
    viewHolder.subscribeButton.setEnabled(enable);
    int textColor = enable ? ResourceUtils.getColor(R.color.primary_yellow) :
        ResourceUtils.getThemeColor(R.attr.attr_blk_level4, context.getTheme());
    viewHolder.subscribeButton.setTextColor(textColor);
    DrawableStyle style = viewHolder.subscribeButton.getXmlCustomViewParams();
    style.setStrokeColor(textColor);
    viewHolder.subscribeButton.setXmlCustomViewParams(style);

    // 即将发行分割线
    boolean isNotFirstBorn = position != 0 &&
        !((SubscribableStock) getItem(position - 1)).getFormattedOnlSubbegDate().equals(cachedDate);
    boolean subBegin = today || isNotFirstBorn;
    viewHolder.willSoonDivider.setVisibility(subBegin ? View.GONE : View.VISIBLE);

    // 点击打开个股页面
    viewHolder.stockNameRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The path comes from the symbol, and the account id is added as a query parameter only
        // when one is set.
        String url = String.format("%s/S/%s/preipo", "https://stocks.example", stock.getSymbol());
        if (!TextUtils.isEmpty(TradeAccountManager.getAccountId())) {
          url += "?aid=" + TradeAccountManager.getAccountId();
        }
        UrlOpener.open(url, getContext());
      }
    });

    // 打新按钮
    viewHolder.subscribeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Taps are ignored until a listener is registered.
        if (listener != null) {
          listener.onSubscribe(stock);
        }
      }
    });

    return view;
  }

  private String formatPrice(Double v) {
    // Appends 元 to whatever TradeAccountManager.formatMoney returns.
    return TradeAccountManager.formatMoney(v) + "元";
  }

  public void setOnSubscribeClickListener(OnSubscribeClickListener listener) {
    this.listener = listener;
  }

  public interface OnSubscribeClickListener {
    void onSubscribe(SubscribableStock stock);
  }

  static class SubscribeViewHolder {
    View stockNameRow;
    TextView stockName;

    TextView row1Column1Value;
    TextView row1Column2Value;
    TextView row2Column1Value;
    TextView row2Column2Value;

    XmlCustomTextView subscribeButton;
    View willSoonDivider;

    /**
     * Labels are set once per view from columnMode. Recycled holders stay correct because the mode
     * never changes for an adapter.
     */
    public SubscribeViewHolder(View rootView, int columnMode) {
      // setup custom titles
      TextView row1Column1Label = (TextView) rootView.findViewById(R.id.row_1_column_1_label);
      TextView row1Column2Label = (TextView) rootView.findViewById(R.id.row_1_column_2_label);
      TextView row2Column1Label = (TextView) rootView.findViewById(R.id.row_2_column_1_label);
      TextView row2Column2Label = (TextView) rootView.findViewById(R.id.row_2_column_2_label);

      boolean showColumn1 = columnMode == ROW_TWO_COLUMN_MODE;
      row1Column1Label.setText(showColumn1 ? R.string.trade_subscribe_issue_amount :
          R.string.trade_subscribe_underlying_current);
      row1Column2Label.setText(R.string.trade_subscribe_limit_amount);
      row2Column1Label.setText(showColumn1 ? R.string.trade_subscribe_issue_price :
          R.string.trade_subscribe_conversion_price);
      row2Column2Label.setText(R.string.trade_subscribe_date);
      // bind all components
      row1Column1Value = (TextView) rootView.findViewById(R.id.row_1_column_1_value);
      row1Column2Value = (TextView) rootView.findViewById(R.id.row_1_column_2_value);
      row2Column1Value = (TextView) rootView.findViewById(R.id.row_2_column_1_value);
      row2Column2Value = (TextView) rootView.findViewById(R.id.row_2_column_2_value);

      stockNameRow = rootView.findViewById(R.id.stock_name_row);
      stockName = (TextView) rootView.findViewById(R.id.stock_name);

      subscribeButton = (XmlCustomTextView) rootView.findViewById(R.id.subscribe);
      willSoonDivider = rootView.findViewById(R.id.will_soon_divider);
    }
  }
}
