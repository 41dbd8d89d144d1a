/*
 * Fetches the margin-trading list of individual stocks using only paging and sort parameters. It
 * passes the response to the shared base's refreshUI or, on failure, calls onErrorFail and shows
 * an error toast. create stores the type and the display cap as arguments, with the cap defaulting
 * to 0.
 */
package com.sollenex.android.stock.quotecenter.margin.fragment

import android.os.Bundle
import com.sollenex.android.base.ApiSession
import com.sollenex.android.base.util.ToastUtil
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.model.MarginListData

/**
 * 个股两融数据 带接口
 */
class MarginTradingStockListFragment : MarginTradingStockItemFragment() {

    /**
     * 刷新接口
     */
    override fun requestData(refreshType: Int, orderBy: String, order: String) {
        this.cacheOrderBy = orderBy
        this.cacheOrder = order
        // No category or ind_code is sent; the query is scoped only by page, size and sort.
        val paramMap = hashMapOf(
                "page" to (page).toString(),
                "size" to (size).toString(),
                "order" to order,
                "order_by" to orderBy)
        ApiSession.getHttpClient().getMarginTradingStockList(paramMap, object : HttpCallback<MarginListData> {
            override fun onResponse(response: MarginListData) {
                refreshUI(refreshType, response)
            }

            override fun onErrorResponse(exception: SNBFClientException?) {
                onErrorFail()
                ToastUtil.showError(exception, true)
            }
        })


    }
    companion object {
        //指定默认需要展示的数目
        fun create(type: Int,count:Int = 0): MarginTradingStockListFragment {
            val fragment = MarginTradingStockListFragment()
            val args = Bundle()
            args.putInt("max_show_count",count)
            args.putInt("type", type)
            fragment.arguments = args
            return fragment
        }
    }

}
