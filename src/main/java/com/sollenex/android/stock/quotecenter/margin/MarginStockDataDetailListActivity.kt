/*
 * Shows one of four margin-trading rankings as four tabbed pages. The type string in the launch
 * intent picks the screen title and which fragment family fills the pages. The bank type also
 * reads a title, category and industry code that only startWithTitle puts in the intent. initPager
 * builds the fragment list once, then the inner adapter hands those prebuilt fragments and the
 * string-array titles to the pager by position, and the tab indicator follows the pager.
 */
package com.sollenex.android.stock.quotecenter.margin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import com.viewpagerindicator.TabPageIndicator
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.common.BaseActivity
import com.sollenex.android.stock.quotecenter.margin.fragment.MarginBandStockListFragment
import com.sollenex.android.stock.quotecenter.margin.fragment.MarginForumStockListFragment
import com.sollenex.android.stock.quotecenter.margin.fragment.MarginTradingStockListFragment

class MarginStockDataDetailListActivity : BaseActivity() {
    private var tabIndicator: TabPageIndicator? = null
    private var viewPager: ViewPager? = null
    private var titles: Array<String>? = null
    private val fragments = ArrayList<Fragment>()
    private var marginType = ""
    private var bankIndCode = ""

    /**
     * The content view must be set before initPager, which looks up the pager and
     * indicator inside it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_margin_stock_data_detail_list)
        initPager()
    }

    private fun initPager() {
        // An empty type falls back to the personal-stock ranking.
        marginType = intent.getStringExtra(MARGIN_TRADING_TYPE)
        if (TextUtils.isEmpty(marginType)) {
            marginType = "MarginTradingPersonal"
        }

        tabIndicator = findViewById(R.id.tp_indicator) as TabPageIndicator?
        viewPager = findViewById(R.id.tp_view_pager) as ViewPager?
        titles = resources.getStringArray(R.array.margin_tading_titles)

        //根据类型创建Fragment
        when (marginType) {
            "MarginTradingPersonal" -> {
                setTitle("个股两融数据榜")
                // Each fragment gets the index of its tab, 0 to 3, so a fragment and its tab title
                // share a position.
                fragments.add(MarginTradingStockListFragment.create(0))
                fragments.add(MarginTradingStockListFragment.create(1))
                fragments.add(MarginTradingStockListFragment.create(2))
                fragments.add(MarginTradingStockListFragment.create(3))
            }
            "MarginTradingConcept" -> {
                setTitle("概念两融数据榜")
                // Concept and industry lists share one fragment class, told apart by the second
                // argument.
                fragments.add(MarginForumStockListFragment.create(0, "concept"))
                fragments.add(MarginForumStockListFragment.create(1, "concept"))
                fragments.add(MarginForumStockListFragment.create(2, "concept"))
                fragments.add(MarginForumStockListFragment.create(3, "concept"))
            }
            "MarginTradingIndustry" -> {
                setTitle("行业两融数据榜")
                fragments.add(MarginForumStockListFragment.create(0, "industry"))
                fragments.add(MarginForumStockListFragment.create(1, "industry"))
                fragments.add(MarginForumStockListFragment.create(2, "industry"))
                fragments.add(MarginForumStockListFragment.create(3, "industry"))
            }
            "MarginTradingBank" -> {
                // Only startWithTitle sets these extras; the category and code go to all four bank
                // fragments.
                bankIndCode = intent.getStringExtra(MARGIN_TRADING_INDCODE)
                val category: String = intent.getStringExtra(MARGIN_TRADING_CATEGORY)
                val title: String = intent.getStringExtra(MARGIN_TRADING_TITLE)
                setTitle("$title-成分股")
                fragments.add(MarginBandStockListFragment.create(0, category, bankIndCode))
                fragments.add(MarginBandStockListFragment.create(1, category, bankIndCode))
                fragments.add(MarginBandStockListFragment.create(2, category, bankIndCode))
                fragments.add(MarginBandStockListFragment.create(3, category, bankIndCode))
            }
        }

        // A type that matched no branch leaves the list empty, so the pager gets zero pages.
        viewPager?.let {
            it.setAdapter(MarginStockDeatilAdapter(supportFragmentManager))

            // A limit of 3 keeps the current page plus three others alive, which with four pages
            // means none is ever destroyed.
            it.setOffscreenPageLimit(3)
            tabIndicator?.setViewPager(it)

            // The start tab comes from the intent and defaults to 0; ViewPager clamps an
            // out-of-range value into 0 to count minus 1.
            val position = intent.getIntExtra(MARGIN_POSITION, 0)
            it.setCurrentItem(position)
        }

    }

    /**
     * Chooses the night or day style from the engine's night-mode flag, overriding the base
     * activity's hook.
     */
    override fun applyTheme() {
        val appEngine = AppEngine.getInstance()
        if (appEngine.isNightMode) {
            this.setTheme(R.style.SNB_Theme_Night)
        } else {
            this.setTheme(R.style.SNB_Theme)
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only for positions whose fragment its manager does not
     * already hold, so this list supplies pages on first creation.
     */
    private inner class MarginStockDeatilAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // titles is loaded before the adapter is attached, so it is set here; the string array
            // needs an entry for every fragment position.
            return titles!![position]
        }
    }

    /**
     * The extra keys are private, so launching with the right extras goes through these two
     * methods.
     */
    companion object Launcher {
        private const val MARGIN_TRADING_TYPE = "MarginTradingType"
        private const val MARGIN_TRADING_TITLE = "MarginTradingTitle"
        private const val MARGIN_TRADING_CATEGORY = "MarginTradingCategory"
        private const val MARGIN_TRADING_INDCODE = "MarginTradingBankIndCode"
        private const val MARGIN_POSITION = "MarginTradingPosition"

        /**
         * Sets only the type and start tab, which is enough for the personal, concept and industry
         * types.
         */
        fun start(context: Context, typeStr: String, position: Int) {
            val intent = Intent(context, MarginStockDataDetailListActivity::class.java)
            intent.putExtra(MARGIN_TRADING_TYPE, typeStr)
            intent.putExtra(MARGIN_POSITION, position)
            context.startActivity(intent)
        }

        /**
         * Adds the title, category and industry code that the bank type reads; the title becomes
         * the header with 成分股 appended.
         */
        fun startWithTitle(context: Context, typeStr: String, title: String, category: String, indCode: String, position: Int) {
            val intent = Intent(context, MarginStockDataDetailListActivity::class.java)
            intent.putExtra(MARGIN_TRADING_TYPE, typeStr)
            intent.putExtra(MARGIN_TRADING_TITLE, title)
            intent.putExtra(MARGIN_TRADING_CATEGORY, category)
            intent.putExtra(MARGIN_TRADING_INDCODE, indCode)
            intent.putExtra(MARGIN_POSITION, position)
            context.startActivity(intent)
        }
    }
}
