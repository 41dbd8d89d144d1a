/*
 * Hosts a pull-to-refresh expandable list of trade history with a floating group header, an
 * optional column title row and an empty-state text. The constructor inflates the frame, builds
 * the list through initListView, puts it into the list container and hands the wrapper's scroll
 * events to the inner list's own listener. Whenever notifyRefresh reports a group, the floating
 * header's date text is rewritten, and for monthly cleared-position groups the signed monthly
 * total as well. setTitle fills the title container by view type; only type 7 creates the
 * statement title that setStatementType, the type popup and the tips dialog rely on.
 */
package com.sollenex.android.trade.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.utils.AssetUtils;
import com.sollenex.android.common.widget.ptr.PullToRefreshExpandableListView;
import com.sollenex.android.trade.model.ClearedPositionMonthGroup;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TradeHistoryExpandableView extends FrameLayout {

    private PullToRefreshExpandableListView listView;
    private TextView emptyView;
    private FrameLayout listContainer;
    private FrameLayout titleContainer;
    private Context context;
    /**
     * Current statement filter as setStatementType labels it: 0 all, 1 trade, 2 transfer; handed
     * to the popup each time it opens.
     */
    private int statementType = 0;
    /**
     * statementTitleView is only set by setTitle(7); groupDateView caches the date text inside the
     * floating header.
     */
    private TextView statementTitleView, groupDateView;
    private OnStatementTypeSelectListener statementSelectListener;
    /**
     * Optional; without it monthly totals keep the header's default text color.
     */
    private StockColorScheme stockColorProvider;

    public TradeHistoryExpandableView(Context context) {
        this(context, null);
    }

    /**
     * A headerLayout of -1 means no floating header is inflated here.
     */
    public TradeHistoryExpandableView(Context context, boolean isFullHeight, int headerLayout) {
        this(context, null, isFullHeight, headerLayout);
    }

    public TradeHistoryExpandableView(Context context, AttributeSet attrs) {
        this(context, attrs, false, -1);
    }

    public TradeHistoryExpandableView(final Context context, AttributeSet attrs, final boolean isFullHeight, final int headerLayout) {
        super(context, attrs);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.trade_history_expandable_view, this, true);
        listContainer = (FrameLayout) findViewById(R.id.trade_history_expandable_list_container);

        initListView(attrs, isFullHeight, headerLayout);
        listContainer.addView(listView);
        // This cast requires the inner list to be a FloatHeaderExpandableListView, as the cast in
        // createRefreshableView also expects for both branches.
        listView.setOnScrollListener(((FloatHeaderExpandableListView) listView.getRefreshableView()).getScrollListener());

        titleContainer = (FrameLayout) findViewById(R.id.trade_history_title_container);
        initEmptyView();

        // Minimum height is the screen height less 150 dp; if dpToPx(150) is 450 px, a 1920 px
        // screen gives 1470 px.
        setMinimumHeight((int) (DensityUtil.getScreenHeight(context) - DensityUtil.dpToPx(150)));
    }

    private void initListView(AttributeSet attrs, final boolean isFullHeight, final int headerLayout) {
        // Anonymous subclass so the inner list can be the floating-header variant chosen by
        // isFullHeight, with headerLayout captured from the constructor.
        listView = new PullToRefreshExpandableListView(context, attrs) {
            @Override
            protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
                if (isFullHeight) {
                    refreshableListView = new FullHeightFloatHeaderExpandableListView(context, attrs) {
                        @Override
                        public void notifyRefresh(View floatHeader, Object groupItem) {
                            super.notifyRefresh(floatHeader, groupItem);
                            // Looked up on the first refresh unless the headerLayout branch below
                            // already set it; later refreshes reuse the cached view.
                            if (groupDateView == null) {
                                groupDateView = (TextView) floatHeader.findViewById(R.id.trade_history_list_group_date);
                            }
                            // A null group leaves the previous text in place.
                            if (groupItem != null) {
                                groupDateView.setText(groupItem.toString());
                            }
                        }

                        @Override
                        public ContextMenu.ContextMenuInfo getContextMenuInfo() {
                            return super.getContextMenuInfo();
                        }
                    };
                } else {
                    refreshableListView = new FloatHeaderExpandableListView(context, attrs) {
                        @Override
                        public void notifyRefresh(View floatHeader, Object groupItem) {
                            super.notifyRefresh(floatHeader, groupItem);
                            if (groupDateView == null) {
                                groupDateView = (TextView) floatHeader.findViewById(R.id.trade_history_list_group_date);
                            }
                            // Monthly cleared-position groups get a reformatted date plus their
                            // total; any other non-null group is shown through toString.
                            if (groupItem instanceof ClearedPositionMonthGroup) {
                                ClearedPositionMonthGroup monthGroup = ((ClearedPositionMonthGroup) groupItem);
                                try {
                                    // The month string must be in yyyy-MM form and is reprinted as
                                    // yyyy年MM月; a parse failure is swallowed, the header keeps its
                                    // previous date, and the total below is still updated.
                                    Date date = new SimpleDateFormat("yyyy-MM").parse(monthGroup.getMonthDate());
                                    DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月");
                                    groupDateView.setText(dateFormat.format(date));
                                } catch (Exception e) {
                                }
                                TextView totalAmountView = (TextView) floatHeader.findViewById(R.id.total_amount);
                                DecimalFormat df = new DecimalFormat("0.000");
                                // Three decimals with a plus sign only for positive values: 12.5
                                // shows +12.500, 0 shows 0.000, and -3 shows -3.000 because the
                                // formatter supplies the minus.
                                totalAmountView.setText(((monthGroup.getTotalAmount() > 0 ? "+" : "") + df.format(monthGroup.getTotalAmount())));
                                if (stockColorProvider != null) {
                                    // The color follows the total's sign through the scheme.
                                    totalAmountView.setTextColor(stockColorProvider.getChangeColor(monthGroup.getTotalAmount()));
                                }
                            } else {
                                if (groupItem != null) {
                                    groupDateView.setText(groupItem.toString());
                                }
                            }
                        }

                        @Override
                        public ContextMenu.ContextMenuInfo getContextMenuInfo() {
                            return super.getContextMenuInfo();
                        }
                    };
                }
                // The header is inflated against the inner list without attaching, and its date
                // view is cached at once so notifyRefresh need not search for it.
                if (headerLayout != -1) {
                    View floatHeader = LayoutInflater.from(context).inflate(headerLayout, (ViewGroup) refreshableListView, false);
                    groupDateView = (TextView) floatHeader.findViewById(R.id.trade_history_list_group_date);
                    ((FloatHeaderExpandableListView) refreshableListView).setFloatHeader(floatHeader);
                }
                return (ExpandableListView) refreshableListView;
            }

            @Override
            protected View createContentView(Context context, AttributeSet attrs) {
                // The content view is built the same way as the refreshable view, through
                // createRefreshableView.
                return this.createRefreshableView(context, attrs);
            }

            @Override
            public ContextMenu.ContextMenuInfo getContextMenuInfo() {
                // Delegates to the inner list's own implementation instead of the wrapper's.
                return ((FloatHeaderExpandableListView) refreshableListView).getContextMenuInfo();
            }
        };
    }

    private void initEmptyView() {
        emptyView = new TextView(getContext());
        // setEmptyView runs first because getLayoutParams on the next line is null for a view that
        // has no parent yet.
        listView.setEmptyView(emptyView);
        emptyView.getLayoutParams().height = (int) DensityUtil.dpToPx(150);
        emptyView.setGravity(Gravity.CENTER);
        // Precondition: this view's context is an Activity, as both theme lookups cast it.
        emptyView.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level4_color, (Activity) getContext()));
        emptyView.setBackgroundDrawable(ResourceUtils.getDrawableFromTheme(R.attr.attr_background_color, (Activity) getContext()));
    }

    public PullToRefreshExpandableListView getExpandableListView() {
        return listView;
    }

    public void setEmptyText(String text) {
        emptyView.setText(text);
    }

    public void hideTitle() {
        titleContainer.setVisibility(GONE);
    }

    public void setEmptyVisible(boolean isVisible) {
        if (isVisible) {
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
        }
    }

    /**
     * Adds a header row for view types 4, 8, 7 and 9; other values add nothing. The column lookups
     * search this whole view for the column ids.
     */
    public void setTitle(int viewType) {
        switch (viewType) {
            case 4: {
                titleContainer.addView(LayoutInflater.from(context).inflate(R.layout.trade_performance_position_list_title, this, false));

                TextView titleOne = (TextView) findViewById(R.id.title_column_one);
                TextView titleTwo = (TextView) findViewById(R.id.title_column_two);
                TextView titleThree = (TextView) findViewById(R.id.title_column_three);
                TextView titleFour = (TextView) findViewById(R.id.title_column_four);
                titleOne.setText(R.string.trade_history_transaction_header_column_1);
                titleTwo.setText(R.string.trade_history_transaction_header_column_2);
                titleThree.setText(R.string.trade_history_transaction_header_column_3);
                titleFour.setText(R.string.trade_history_transaction_header_column_4);
                break;
            }
            // Same as type 4 except the fourth column uses the
            // trade_simulate_history_transaction_header_column_4 string.
            case 8: {
                titleContainer.addView(LayoutInflater.from(context).inflate(R.layout.trade_performance_position_list_title, this, false));

                TextView titleOne = (TextView) findViewById(R.id.title_column_one);
                TextView titleTwo = (TextView) findViewById(R.id.title_column_two);
                TextView titleThree = (TextView) findViewById(R.id.title_column_three);
                TextView titleFour = (TextView) findViewById(R.id.title_column_four);
                titleOne.setText(R.string.trade_history_transaction_header_column_1);
                titleTwo.setText(R.string.trade_history_transaction_header_column_2);
                titleThree.setText(R.string.trade_history_transaction_header_column_3);
                titleFour.setText(R.string.trade_simulate_history_transaction_header_column_4);
                break;
            }
            case 7: {
                titleContainer.addView(LayoutInflater.from(context).inflate(R.layout.trade_statemen_list_title, this, false));

                TextView titleOne = (TextView) findViewById(R.id.title_column_one);
                TextView titleTwo = (TextView) findViewById(R.id.title_column_two);
                TextView titleThree = (TextView) findViewById(R.id.title_column_three);
                TextView titleFour = (TextView) findViewById(R.id.title_column_four);
                // Kept so setStatementType can relabel this column and the popup can anchor on it.
                this.statementTitleView = titleOne;
                titleOne.setText(R.string.trade_history_statement_header_column_1_all);
                titleTwo.setText(R.string.trade_history_statement_header_column_2);
                titleThree.setText(R.string.trade_history_statement_header_column_3);
                titleFour.setText(R.string.trade_history_statement_header_column_4);

                // Reads the tips icon from the current theme and places it right of column two
                // with 2 dp padding; the TypedArray is recycled once the id is read.
                TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.attr_icon_tips_small});
                titleTwo.setCompoundDrawablesWithIntrinsicBounds(0, 0, a.getResourceId(0, 0), 0);
                titleTwo.setCompoundDrawablePadding((int) DensityUtil.dpToPx(2));
                a.recycle();

                titleTwo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTipsDialog(context);
                    }
                });

                // Tapping column one opens the type popup with the current statementType and
                // listener, dropped below the title and shifted 10 dp left and 1 px up.
                findViewById(R.id.title_column_one_layout).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatementTypePopup popup = new StatementTypePopup(context, statementType, statementSelectListener);
                        popup.setBackgroundDrawable(new BitmapDrawable());
                        popup.showAsDropDown(statementTitleView, (int) DensityUtil.dpToPx(-10), -1);
                    }
                });
                break;
            }
            case 9: {
                titleContainer.addView(LayoutInflater.from(context).inflate(R.layout.trade_performance_position_list_title, this, false));

                TextView titleOne = (TextView) findViewById(R.id.title_column_one);
                TextView titleTwo = (TextView) findViewById(R.id.title_column_two);
                TextView titleThree = (TextView) findViewById(R.id.title_column_three);
                TextView titleFour = (TextView) findViewById(R.id.title_column_four);
                titleOne.setText(R.string.trade_history_cleared_position_header_column_1);
                titleTwo.setText(R.string.trade_history_cleared_position_header_column_2);
                titleThree.setText(R.string.trade_history_cleared_position_header_column_3);
                titleFour.setText(R.string.trade_history_cleared_position_header_column_4);
                break;
            }
        }
    }

    /**
     * Must follow setTitle(7), since statementTitleView is null until then; values other than 0, 1
     * and 2 are stored but leave the label unchanged.
     */
    public void setStatementType(int type) {
        this.statementType = type;
        switch (type) {
            case 0:
                statementTitleView.setText(R.string.trade_history_statement_header_column_1_all);
                break;
            case 1:
                statementTitleView.setText(R.string.trade_history_statement_header_column_1_trade);
                break;
            case 2:
                statementTitleView.setText(R.string.trade_history_statement_header_column_1_transfer);
                break;
        }
    }

    public void setStatementTypeSelectListener(OnStatementTypeSelectListener listener) {
        this.statementSelectListener = listener;
    }

    /**
     * Shows the tradeFreeTips.html asset in a WebView inside a dialog, loading the HTML as data
     * with a null base URL.
     */
    private void showTipsDialog(Context context) {
        WebView wv = new WebView(context);
        wv.setVerticalScrollBarEnabled(false);
        String html = AssetUtils.readAssetFile(context, "tradeFreeTips.html");
        wv.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

        FrameLayout container = new FrameLayout(context);
        container.setId(R.id.fragment_container_id);
        // Full width, with the height wrapping the page content.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(wv, lp);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(1);
        // A transparent window background, so only the web page is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(container);
        dialog.show();
    }

    public void setStockColor(StockColorScheme stockColor) {
        this.stockColorProvider = stockColor;
    }

    public interface OnStatementTypeSelectListener {

        void onStatementTypeSelected(int type);

    }


}
