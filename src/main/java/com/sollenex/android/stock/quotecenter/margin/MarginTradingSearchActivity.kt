/*
 * Reuses the parent stock search screen with a margin-trading title and hint, and sends the picked
 * stock to the single-stock margin page.
 */
package com.sollenex.android.stock.quotecenter.margin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.stock.HSBigDealSearchStockActivity
import com.sollenex.android.stock.model.Stock
import com.sollenex.android.stock.model.StockQuote

class MarginTradingSearchActivity : HSBigDealSearchStockActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_title).text = "融资融券"
        // searchInput may be null, in which case no hint is set.
        searchInput?.hint = "查询个股融资融券数据"
    }

    override fun onStockSelected(stock: Stock) {
        val quote = StockQuote()
        // Only the symbol and name are copied into the quote.
        quote.symbol = stock.symbol
        quote.name = stock.name
        SingleStockMarginActivity.start(this, quote)
    }

    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, MarginTradingSearchActivity::class.java))
        }
    }
}
