/*
 * Feeds a RecyclerView with a list of simulated trade transactions, framed by one header row and
 * one footer row. Transactions that carry a section date are drawn as section-heading rows.
 * getItemViewType maps each adapter position to header, footer, section or item, and
 * onCreateViewHolder turns that type into a TransactionViewHolder over the header view, the footer
 * view or a freshly inflated row. onBindViewHolder shifts the position back by the header count
 * and hands the transaction to the holder's bind. The header and footer views must be set before
 * the list first creates those rows, while the long-press listener may be set at any time because
 * it is read only when a press happens.
 */
package com.sollenex.android.trade.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.common.widget.DINAutoResizeTextView;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.model.SimulateTransaction;

import java.text.DecimalFormat;
import java.util.List;

public class SimulateTransactionAdapter extends RecyclerView.Adapter  {

    /**
     * Held by reference as passed in, not copied, and may be null, in which case getItemCount
     * reports only the header; positions 1 to size map to indices 0 to size - 1.
     */
    private List<SimulateTransaction> transactions;
    /**
     * View-type codes returned by getItemViewType; TYPE_ITEM is the default branch in
     * createTransactionViewHolder, so any unknown code also gets a plain transaction row.
     */
    private final int TYPE_ITEM = 0;
    private final int TYPE_HEADER = 1;
    private final int TYPE_FOOTER = 2;
    private final int TYPE_SECTION = 3;
    /**
     * Never changed after construction; every position calculation subtracts headerCount, so with
     * one header the transaction at index i sits at position i + 1.
     */
    private int headerCount = 1;  //头部View个数
    private int footerCount = 1;  //底部View个数
    private View headerView;    //头部View
    private View footerView;    //尾部View
    /**
     * Optional; checked for null when a row is long-pressed.
     */
    private OnTransactionLongClickListener listener;

    /**
     * Used as-is as the itemView of the header row, so it must be set before that row is created.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    public void setListener(OnTransactionLongClickListener listener) {
        this.listener = listener;
    }

    public SimulateTransactionAdapter(List<SimulateTransaction> transactions) {
        this.transactions = transactions;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createTransactionViewHolder(parent, viewType);
    }

    @NonNull
    public TransactionViewHolder createTransactionViewHolder(@NonNull ViewGroup parent, int viewType) {
        TransactionViewHolder viewHolder;
        switch (viewType) {
            case TYPE_HEADER: {
                viewHolder = new TransactionViewHolder(headerView,viewType);
                break;
            }
            case TYPE_FOOTER: {
                viewHolder = new TransactionViewHolder(footerView,viewType);
                break;
            }
            case TYPE_SECTION: {
                View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.simulate_profit_detail_list_item_section, parent, false);
                viewHolder = new TransactionViewHolder(row,viewType);
                break;
            }
            default:{
                View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.simulate_profit_detail_list_item, parent, false);
                viewHolder = new TransactionViewHolder(row,viewType);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((TransactionViewHolder)holder,position);
    }

    /**
     * Header and footer positions fall outside the range and are left unbound, so their content is
     * whatever the caller put into the supplied views. With three transactions, positions 1, 2 and
     * 3 bind indices 0, 1 and 2, while positions 0 and 4 are skipped.
     */
    public void bindViewHolder(@NonNull TransactionViewHolder holder, int position) {
        //判断当前是头部还是尾部,并处理业务逻辑，当填充数据时需要对标题位置进行偏移
        if (position >= headerCount && position < transactions.size() + headerCount) {
            holder.bind(transactions.get(position - headerCount));
        }
    }

    @Override
    public int getItemCount() {
        //若item为null时，返回头部View个数
        if (transactions == null) {
            return headerCount;
        }
        // Three transactions give 3 + 1 + 1 = 5 rows; an empty list still gives the header and the
        // footer.
        return transactions.size() + headerCount+ footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Order matters: the header test comes first so position 0 never reads the list, and the
        // footer test comes before the list lookup so position size + 1 (4 with three
        // transactions) never indexes past the end.
        if (position < headerCount) {
            return TYPE_HEADER;
        } else if(position > transactions.size() - 1 + headerCount)
        {
            return TYPE_FOOTER;
        } else if(TextUtils.isEmpty(transactions.get(position - headerCount).getSectionDate())) {
            return TYPE_ITEM;
        }else{
            return TYPE_SECTION;
        }
    }

    public interface OnTransactionLongClickListener {

        void onItemLongClick(SimulateTransaction transaction);

    }

    /**
     * For header, footer and section rows the child-view fields stay null, and bind uses a null
     * typeView to tell a section row apart.
     */
    class TransactionViewHolder extends RecyclerView.ViewHolder {
        private TextView typeView;
        private DINAutoResizeTextView priceView;
        private DINAutoResizeTextView numView;
        private DINAutoResizeTextView totalView;
        private TextView dateView;
        private TextView descView;
        private TextView commentView;
        private View commentBlankView;
        private LinearLayout commentLayout;

        public TransactionViewHolder(View itemView,int viewType) {
            super(itemView);
            // Only plain transaction rows have the detail children, so looking them up for other
            // types would find nothing.
            if(viewType == TYPE_ITEM){
                bindViews();
            }
        }

        private void bindViews() {
            descView = itemView.findViewById(R.id.simulate_profit_detail_list_item_desc);
            commentView = itemView.findViewById(R.id.simulate_profit_detail_list_item_comment);
            commentBlankView = itemView.findViewById(R.id.simulate_profit_detail_list_item_comment_blank);
            commentLayout = itemView.findViewById(R.id.simulate_profit_detail_list_item_comment_layout);
            typeView = itemView.findViewById(R.id.simulate_profit_detail_list_item_type);
            priceView = itemView.findViewById(R.id.simulate_profit_detail_list_item_price);
            numView = itemView.findViewById(R.id.simulate_profit_detail_list_item_num);
            totalView = itemView.findViewById(R.id.simulate_profit_detail_list_item_total);
            dateView = itemView.findViewById(R.id.simulate_profit_detail_list_item_date);

            // Starts hidden; bind later sets it visible or gone on every call.
            commentView.setVisibility(View.GONE);

            setupAmountText(priceView);
            setupAmountText(numView);
            setupAmountText(totalView);
        }

        /**
         * Amount fields shrink to no smaller than 8dp and then cut off with an ellipsis on one
         * line rather than wrapping.
         */
        private void setupAmountText(DINAutoResizeTextView view) {
            view.setMinTextSize(DensityUtil.dp2px(8.0F));
            view.setEllipsize(TextUtils.TruncateAt.END);
            view.setSingleLine();
        }

        private void refreshAutoResize(final DINAutoResizeTextView view) {
            // Posting defers resizeText until the queued message runs on the UI thread, after bind
            // has set the new text.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.resizeText();
                }
            });
        }

        public void bind(final SimulateTransaction transaction) {

            // Section rows have no detail views; they only fill the heading text, and an entry
            // with an empty section date leaves the heading untouched.
            if (typeView == null) {
                if (!TextUtils.isEmpty(transaction.getSectionDate())) {
                    TextView sectionView = itemView.findViewById(R.id.simulate_profit_detail_list_item_section);
                    sectionView.setText(transaction.getSectionDate());
                }
                return;
            }

            typeView.setText(transaction.getTypeName());
            priceView.setText(TradeAccountManager.formatPrice(transaction.getPrice()));
            numView.setText(new DecimalFormat("").format(transaction.getShares()));
            totalView.setText(NumberFormatter.formatFixed(transaction.getAmount(), 2));
            dateView.setText(DateUtil.formatMonthDay(transaction.getTime(), "MM月dd日"));

            // The resize is requested after all three amount texts change, since the fitted size
            // depends on the new text.
            refreshAutoResize(priceView);
            refreshAutoResize(numView);
            refreshAutoResize(totalView);

            // Every branch sets each view's visibility explicitly because a recycled holder keeps
            // the state of the transaction it showed before. The blank spacer shows only when both
            // a description and a comment exist; with a description but no comment, the
            // description shows and both the comment and the spacer are hidden.
            if (TextUtils.isEmpty(transaction.getDesc()) && TextUtils.isEmpty(transaction.getComment())) {
                commentLayout.setVisibility(View.GONE);
            } else {
                commentLayout.setVisibility(View.VISIBLE);
                commentBlankView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(transaction.getDesc())) {
                    descView.setText("说明：" + transaction.getDesc());
                    descView.setVisibility(View.VISIBLE);
                } else {
                    descView.setVisibility(View.GONE);
                    commentBlankView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(transaction.getComment())) {
                    commentView.setText("备注：" + transaction.getComment());
                    commentView.setVisibility(View.VISIBLE);
                } else {
                    commentView.setVisibility(View.GONE);
                    commentBlankView.setVisibility(View.GONE);
                }
            }

            // A new listener is set on each bind so the long press reports the transaction
            // currently shown; returning false leaves the event unconsumed.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(transaction);
                    }
                    return false;
                }
            });
        }
    }

}
