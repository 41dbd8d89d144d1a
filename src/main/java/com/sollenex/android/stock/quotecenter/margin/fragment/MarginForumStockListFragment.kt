/*
 * Requests margin-trading data for one sector category and feeds the response into the shared list
 * base class. requestData caches the sort and sends category, paging and sort to the forum
 * endpoint. On failure it calls onErrorFail before showing the error toast. create stores the
 * category, type and optional display count as arguments.
 */
package com.sollenex.android.stock.quotecenter.margin.fragment

import android.os.Bundle
import com.sollenex.android.base.ApiSession
import com.sollenex.android.base.util.ToastUtil
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.model.MarginListData

/**
 * 板块两融数据 带接口
 */
class MarginForumStockListFragment : MarginTradingStockItemFragment() {

    /**
     * 刷新接口
     */
    override fun requestData(refreshType: Int, orderBy: String, order: String) {
        this.cacheOrderBy = orderBy
        this.cacheOrder = order
        // Unlike the band list, no ind_code is sent, so the query is scoped only by category, such
        // as concept or industry, plus paging and sort.
        val paramMap = hashMapOf("category" to category,
                "page" to (page).toString(),
                "size" to (size).toString(),
                "order" to order,
                "order_by" to orderBy)
        ApiSession.getHttpClient().getMarginForumStockList(paramMap, object : HttpCallback<MarginListData> {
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
        fun create(type: Int,category:String,count: Int = 0): MarginForumStockListFragment {
            val fragment = MarginForumStockListFragment()
            val args = Bundle()
            args.putInt("max_show_count", count)
            args.putString("category",category)
            args.putInt("type", type)
            fragment.arguments = args
            return fragment
        }
    }

}
