/*
 * Binds margin-trading rows into a RecyclerView list with a name, an optional symbol and three
 * numeric columns. The sort type set through setData or appendData decides which amount and ratio
 * fill the first two columns. The third column always shows the colored change percent. Tapping a
 * row opens either an industry stock list or the single-stock margin page, depending on readOnly
 * and category.
 */
package com.sollenex.android.stock.quotecenter.margin

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.util.NumberFormatter
import com.sollenex.android.base.util.StockColorScheme
import com.sollenex.android.stock.click.setDebouncedClickListener
import com.sollenex.android.stock.model.MarginListData
import com.sollenex.android.stock.model.StockQuote

/**
 * defaultIndCode stands in for rows without their own industry code; readOnly sends every tap to
 * the single-stock page.
 */
class MarginTradingAdapter(var context: Context?, var dataList: MutableList<MarginListData.DataEntry>?, var category: String? = "", var defaultIndCode: String? = "", var readOnly: Boolean = false) : RecyclerView.Adapter<MarginTradingAdapter.ItemHolder>() {

    /**
     * 0 shows the buy amount, 1 the net buy amount, and 2 and 3 the balance; 3 pairs the balance
     * with balancePercent instead of its ratio.
     */
    private var sortType = 0
    private val stockColor: StockColorScheme = StockColorScheme.getInstance()

    class ItemHolder(var rootView: View) : RecyclerView.ViewHolder(rootView) {
        var nameText: TextView = itemView.findViewById(R.id.tv_stock_name) as TextView
        var symbolText: TextView = itemView.findViewById(R.id.tv_stock_symbol) as TextView
        var oneText: TextView = itemView.findViewById(R.id.tv_stock_one) as TextView
        var twoText: TextView = itemView.findViewById(R.id.tv_stock_two) as TextView
        var thirdText: TextView = itemView.findViewById(R.id.tv_stock_third) as TextView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.margin_trading_adapter_item, parent, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val data = dataList!![position]
        holder.nameText.text = data.name
        holder.symbolText.text = data.symbol
        // A null or empty symbol gives GONE: for null, null?.isEmpty() is null, and null != false
        // is true.
        holder.symbolText.visibility = if ((data.symbol?.isEmpty() != false)) View.GONE else View.VISIBLE

        // Any other sort value leaves the first two columns with whatever text the recycled holder
        // last showed.
        when (sortType) {
            0 -> {
                holder.oneText.text = NumberFormatter.formatMoney(data.marginTradingBuyAmt)
                holder.twoText.text = NumberFormatter.formatPercentOrDash(data.marginTradingBuyAmtRatio, 2)
            }
            1 -> {
                holder.oneText.text = NumberFormatter.formatMoney(data.marginTradingNetBuyAmt)
                holder.twoText.text = NumberFormatter.formatPercentOrDash(data.marginTradingNetBuyAmtRatio, 2)
            }
            2 -> {
                holder.oneText.text = NumberFormatter.formatMoney(data.marginTradingAmtBalance)
                holder.twoText.text = NumberFormatter.formatPercentOrDash(data.marginTradingAmtBalanceRatio, 2)
            }
            3 -> {
                holder.oneText.text = NumberFormatter.formatMoney(data.marginTradingAmtBalance)
                holder.twoText.text = NumberFormatter.formatPercentOrDash(data.balancePercent, 2)
            }
        }

        holder.thirdText.text = NumberFormatter.formatPercentOrDash(data.percent, 2)
        holder.thirdText.setTextColor(stockColor.getChangeColor(data.percent))
        // Binding again replaces the listener on a recycled view, so it always acts on the current
        // row; the shared debounce still applies.
        holder.rootView.setDebouncedClickListener {
            if (!readOnly && !category.isNullOrEmpty()) {
                val indCode = if (data.indCode.isNullOrEmpty()) defaultIndCode else data.indCode
                MarginIndustryStockListActivity.start(context, data.name, category, indCode)
            } else {
                val stockQuote = StockQuote()
                stockQuote.name = data.name
                stockQuote.symbol = data.symbol
                SingleStockMarginActivity.start(context, stockQuote)
            }
        }
    }

    /**
     * A null list shows zero rows.
     */
    override fun getItemCount() = dataList?.size ?: 0

    fun setData(sortType: Int, data: MutableList<MarginListData.DataEntry>) {
        this.sortType = sortType
        // The caller's list is kept as is, so appendData later adds to that same list.
        this.dataList = data
        notifyDataSetChanged()
    }

    fun appendData(sortType: Int, data: MutableList<MarginListData.DataEntry>) {
        this.sortType = sortType
        // If no list was set yet, the new rows are dropped, but the sort type still changes and
        // the view refreshes.
        this.dataList?.let {
            it.addAll(data)
        }

        notifyDataSetChanged()
    }
}
