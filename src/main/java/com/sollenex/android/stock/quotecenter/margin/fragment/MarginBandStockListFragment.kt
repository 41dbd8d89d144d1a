/*
 * Loads the margin-trading stock list for one sector, picked by category and industry code, and
 * hands it to the shared list base class. requestData caches the sort and sends sector, paging and
 * sort to the band endpoint. Success goes to refreshUI; failure calls onErrorFail and then shows
 * an error toast. create packs its arguments into a Bundle.
 */
package com.sollenex.android.stock.quotecenter.margin.fragment

import android.os.Bundle
import com.sollenex.android.base.ApiSession
import com.sollenex.android.base.util.ToastUtil
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.model.MarginListData

/**
 * 板块成分股 带接口
 */
class MarginBandStockListFragment : MarginTradingStockItemFragment() {

    /**
     * 刷新接口
     */
    override fun requestData(refreshType: Int, orderBy: String, order: String) {
        // The sort is cached before the request goes out, so it is kept even if the call fails.
        this.cacheOrderBy = orderBy
        this.cacheOrder = order
        val paramMap = hashMapOf("category" to category,
                "ind_code" to indCode,
                "page" to (page).toString(),
                "size" to (size).toString(),
                "order" to order,
                "order_by" to orderBy)
        ApiSession.getHttpClient().getMarginBandStockList(paramMap, object : HttpCallback<MarginListData> {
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
        fun create(type: Int,category:String,indCode:String,count: Int = 0): MarginBandStockListFragment {
            val fragment = MarginBandStockListFragment()
            val args = Bundle()
            args.putInt("max_show_count", count)
            args.putString("indCode",indCode)
            args.putString("category",category)
            args.putInt("type", type)
            // Of the three list classes, only this one sets band to true; a count left at 0 is
            // stored unchanged under max_show_count.
            args.putBoolean("band",true)
            fragment.arguments = args
            return fragment
        }
    }

}
