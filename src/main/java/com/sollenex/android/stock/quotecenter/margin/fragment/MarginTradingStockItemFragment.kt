/*
 * Shows a sortable list of margin-trading stock rows under three clickable column headers, with
 * pull-to-refresh and paging. onCreateView inflates the layout, reads the arguments, sets a
 * default sort and issues the first request. Subclasses fetch data in requestData and report back
 * through refreshUI or onErrorFail. Each header's tag encodes a column index and a sort direction,
 * which drives both its arrow icon and the orderBy/order pair sent to requestData. The page
 * counter is shared by refresh, load-more, sorting and the result handlers.
 */
package com.sollenex.android.stock.quotecenter.margin.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.sollenex.android.R
import com.sollenex.android.base.util.DateUtil
import com.sollenex.android.common.widget.DrawableTextView
import com.sollenex.android.stock.model.MarginListData
import com.sollenex.android.stock.quotecenter.margin.MarginTradingAdapter

/**
 * Subclasses supply requestData and are expected to call refreshUI on success and onErrorFail on
 * failure so the refresh indicators stop.
 */
abstract class MarginTradingStockItemFragment : MarginTradingBaseFragment() {

    protected var parent: View? = null
    protected var rlParent: RelativeLayout? = null
    protected var tvStockSell: DrawableTextView? = null
    protected var tvStockTurnover: DrawableTextView? = null
    protected var tvStockGains: DrawableTextView? = null
    protected var smartRefreshLayout: SmartRefreshLayout? = null
    protected var listview: RecyclerView? = null
    protected var emptyView: View? = null

    /**
     * Spacing between columns in a sort tag: column 3 descending is -31 and ascending is 31, so
     * tag % offset gives the direction and tag / offset gives the column.
     */
    protected var offset = 10
    protected var page = 1
    protected var size = 60
    /**
     * Index 0 is sent for ascending and index 1 for descending.
     */
    protected var order = arrayOf("asc", "desc")
    // Sort columns; the absolute value of a sort tag divided by offset indexes this array
    protected var orderBy = arrayOf("margin_trading_buy_amt", "margin_trading_buy_amt_ratio", "percent", "margin_trading_net_buy_amt", "margin_trading_net_buy_amt_ratio", "margin_trading_amt_balance", "margin_trading_amt_balance_ratio", "balance_percent")
    // Default sort column for each type
    protected var cacheLocation = arrayOf(orderBy[0], orderBy[3], orderBy[5], orderBy[7])
    protected var cacheOrderBy = ""
    protected var cacheOrder = ""

    protected var category = ""
    protected var indCode = ""
    /**
     * A nonzero value from max_show_count turns the list into a fixed, non-paging block of that
     * many rows.
     */
    protected var count = 0

    /**
     * Must be 0 to 3, because the first request indexes the four-entry cacheLocation with it.
     */
    protected var type = 0
    protected var adapter: MarginTradingAdapter? = null

    protected var linistener: TimeListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        parent = inflater.inflate(R.layout.fragment_margin_trading_stock_item, container, false)
        // The first data request happens inside initView, so it is issued while the view is still
        // being created.
        initView(parent!!)
        initLinistener()
        return parent
    }

    private fun initView(parent: View) {
        rlParent = parent.findViewById<View>(R.id.rl_stock) as RelativeLayout?
        tvStockSell = parent.findViewById<View>(R.id.tv_stock_sell) as DrawableTextView?
        tvStockTurnover = parent.findViewById<View>(R.id.tv_stock_turnover) as DrawableTextView?
        tvStockGains = parent.findViewById<View>(R.id.tv_stock_gains) as DrawableTextView?
        smartRefreshLayout = parent.findViewById<View>(R.id.smart_refresh_layout) as SmartRefreshLayout?
        listview = parent.findViewById<View>(R.id.listview) as RecyclerView?
        emptyView = parent.findViewById(R.id.empty_view_for_all)
        emptyView?.visibility = View.GONE
        // The adapter is created before the arguments are read so that category, indCode and band
        // can be pushed onto it.
        adapter = MarginTradingAdapter(activity, null)
        arguments?.let { argument ->
            count = argument.getInt("max_show_count", 0)
            type = argument.getInt("type", 0)
            if (argument.containsKey("category")) {
                category = argument.getString("category")
                adapter?.category = category
            }
            if (argument.containsKey("indCode")) {
                indCode = argument.getString("indCode")
                adapter?.defaultIndCode = indCode
            }
            if (argument.containsKey("band")) {
                adapter?.readOnly = argument.getBoolean("band", false)
            }
        }
        listview?.adapter = adapter
        smartRefreshLayout?.let { layout ->
            if (count != 0) {
                layout.setEnableRefresh(false)
                layout.setEnableLoadMore(false)
                listview?.setHasFixedSize(true)
                listview?.setNestedScrollingEnabled(false)
                size = count
            }
        }
        smartRefreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-to-refresh restarts at the first page so refreshUI replaces the rows
                // instead of appending.
                page = 1
                requestData(type, cacheOrderBy, cacheOrder)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is raised before the request, and onErrorFail lowers it again if the
                // request fails.
                page++
                requestData(type, cacheOrderBy, cacheOrder)
            }
        })
        page = 1
        setDeaultIconState()
        // The initial request always sorts descending on the type's default column, matching the
        // arrow set just before.
        requestData(type, cacheLocation[type], order[1])
    }

    fun refresh() {
        safeMethod {
            page = 1
            requestData(type, cacheOrderBy, cacheOrder)
        }
    }

    private fun initLinistener() {
        tvStockSell?.setOnClickListener { v ->
            refreshSortAllDataStatus(v as DrawableTextView,
                    when (tvStockSell?.text) {
                        "融资买入" -> 0
                        "融资净买入" -> 3
                        "两融余额" -> 5
                        "余额增幅" -> 4
                        else -> 0
                    } * offset
            )
        }
        tvStockTurnover?.setOnClickListener { v ->
            refreshSortAllDataStatus(v as DrawableTextView,
                    (if (tvStockSell?.text == "融资净买入") 4
                    else when (tvStockTurnover?.text) {
                        "占成交额" -> 1
                        "占流通市值" -> 6
                        "余额增幅" -> 7
                        else -> 0
                    }) * offset
            )
        }
        // The third header always sorts by column 2, percent.
        tvStockGains?.setOnClickListener { v -> refreshSortAllDataStatus(v as DrawableTextView, offset * 2) }
    }

    private fun setDeaultIconState() {
        // Marks the type's default column as descending, e.g. type 2 gives tag -1 - 50 = -51,
        // whose remainder -1 selects the down arrow; the columns agree with cacheLocation.
        when (type) {
            0 -> {
                tvStockSell?.tag = -1 - offset * 0
                refreshSortStatus(tvStockSell)
            }
            1 -> {
                tvStockSell?.tag = -1 - offset * 3
                refreshSortStatus(tvStockSell)
            }
            2 -> {
                tvStockSell?.tag = -1 - offset * 5
                refreshSortStatus(tvStockSell)
            }
            3 -> {
                tvStockTurnover?.tag = -1 - offset * 7
                refreshSortStatus(tvStockTurnover)
            }
        }
        setTopText(type)
    }

    protected var preSelectSortView: DrawableTextView? = null

    // A tag of -1 - step sorts descending, step + 1 ascending, 0 means unsorted
    private fun refreshSortAllDataStatus(v: DrawableTextView, step: Int) {
        // Only one header shows an arrow at a time, so the previously sorted header is reset to
        // unsorted.
        if (preSelectSortView != null && preSelectSortView !== v) {
            preSelectSortView?.tag = 0
            refreshSortStatus(preSelectSortView)
        }

        if (v.tag == null) {
            v.tag = 0
        }
        val curSort = v.tag as Int
        // An unsorted or ascending header switches to descending, and a descending one switches to
        // ascending, so repeated clicks alternate starting with descending.
        if (curSort == 0 || curSort % offset == 1) {
            v.tag = -1 - step
        } else {
            v.tag = step + 1
        }
        refreshSortStatus(v)
        val curSortAll = v.tag as Int
        var orderIndex = 0
        // For column 0 the descending tag is -1 and -1 / 10 is 0 in integer division, so the
        // column index still comes out as 0.
        if (curSortAll % offset == -1) {
            orderIndex = 1
        }
        page = 1
        requestData(type, orderBy[Math.abs(curSortAll / offset)], order[orderIndex])
    }

    private fun refreshSortStatus(v: DrawableTextView?) {
        // The tag must already hold an Int; callers set one before calling, or the cast fails.
        if (v == null) {
            return
        }

        var drawable: Drawable
        if (v.tag as Int % offset == -1) {
            drawable = resources.getDrawable(R.drawable.arrow_down_sort_new)
        } else if (v.tag as Int % offset == 1) {
            drawable = resources.getDrawable(R.drawable.arrow_up_sort_new)
        } else {
            drawable = resources.getDrawable(R.drawable.arrow_no_sort_new)
        }

        // setCompoundDrawables draws nothing without bounds, so the drawable's intrinsic minimum
        // size is applied first.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        v.setCompoundDrawables(null, null, drawable, null)
        // Recording the view here is what lets the next header click find and clear it.
        preSelectSortView = v
    }

    abstract fun requestData(type: Int, orderBy: String, order: String)

    fun refreshUI(type: Int, response: MarginListData) {
        smartRefreshLayout?.let {
            // Both indicators are finished because the response may answer either a refresh or a
            // load-more.
            it.finishRefresh()
            it.finishLoadMore()
        }
        setTopText(type)
        // The listener receives the response's trade date formatted as yyyy-MM-dd.
        linistener?.let {
            val date = DateUtil.formatTime(response.tdDate, "yyyy-MM-dd")
            it.onTimeChanged(date)
        }
        // The first page replaces the adapter's rows and later pages append to them.
        if (page == 1) {
            adapter?.setData(type, response.items)
        } else {
            adapter?.appendData(type, response.items)
        }
        refreshEmptyUI()
    }

    private fun setTopText(type: Int) {
        // These labels are the same strings the header click handlers match on, so changing one
        // requires changing the other.
        when (type) {
            0 -> {
                tvStockSell?.text = "融资买入"
                tvStockTurnover?.text = "占成交额"
            }
            1 -> {
                tvStockSell?.text = "融资净买入"
                tvStockTurnover?.text = "占成交额"
            }
            2 -> {
                tvStockSell?.text = "两融余额"
                tvStockTurnover?.text = "占流通市值"
            }
            3 -> {
                tvStockSell?.text = "两融余额"
                tvStockTurnover?.text = "余额增幅"
            }
        }
    }

    fun onErrorFail() {
        // Undoes the increment made by load-more so the next attempt asks for the same page; page
        // 1 is never lowered.
        if (page > 1) {
            page--
        }
        smartRefreshLayout?.let {
            it.finishRefresh()
            it.finishLoadMore()
        }
        refreshEmptyUI()
    }

    private fun refreshEmptyUI() {
        emptyView?.let { v ->
            v.visibility = if (adapter?.dataList == null || adapter?.dataList?.size == 0) {
                rlParent?.let { layout ->
                    if (layout.layoutParams is FrameLayout.LayoutParams) {
                        val params = layout.layoutParams as FrameLayout.LayoutParams
                        params.gravity = Gravity.CENTER_VERTICAL
                        // The params are reassigned so the layout picks up the changed gravity.
                        layout.layoutParams = params
                    } }
                View.VISIBLE
            } else {
                rlParent?.let { layout ->
                    if (layout.layoutParams is FrameLayout.LayoutParams) {
                        val params = layout.layoutParams as FrameLayout.LayoutParams
                        params.gravity = Gravity.NO_GRAVITY
                        layout.layoutParams = params
                    } }
                View.GONE
            }
        }
    }

    fun setTimeLinistener(linistener: TimeListener) {
        // Only one listener is held, and a later call replaces the earlier one.
        this.linistener = linistener
    }

    interface TimeListener {
        fun onTimeChanged(time: String)
    }

    companion object {
        /**
         * TYPE, CATEGORY, INDCODE, BAND and MAX_SHOW_COUNT equal the literal argument keys that
         * initView reads.
         */
        const val TYPE = "type"
        const val CATEGORY = "category"
        const val INDCODE = "indCode"
        const val BAND = "band"
        const val ASC = "asc"
        const val DESC = "desc"

        /**
         * These column names are the same values held in orderBy.
         */
        const val BUY_AMT_RATIO = "margin_trading_buy_amt_ratio"
        const val PERCENT = "percent"
        const val NET_BUY_AMT = "margin_trading_net_buy_amt"
        const val NET_BUY_AMT_RATIO = "margin_trading_net_buy_amt_ratio"
        const val BALANCE = "margin_trading_amt_balance"
        const val BALANCE_RATIO = "margin_trading_amt_balance_ratio"
        const val BALANCE_PERCENT = "balance_percent"

        const val BUY_AMT = "margin_trading_buy_amt"
        const val MAX_SHOW_COUNT = "max_show_count"
        const val INDUSTRY = "industry"
        const val CONCEPT = "concept"
    }
}
