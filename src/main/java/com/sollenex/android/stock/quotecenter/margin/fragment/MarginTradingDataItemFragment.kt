/*
 * Shows one margin-trading ranking card whose kind (individual stock, concept or industry) comes
 * from the MARGIN_TRADING_TYPE argument. onCreateView inflates the layout, sets the title and adds
 * the tab-0 list, then wires the tab switch and the title click. Each tab's child list is created
 * on first selection and afterwards only hidden and shown. fragmentCurrent tracks the visible
 * list, and refresh acts on it; the title click opens the detail screen at the selected tab.
 */
package com.sollenex.android.stock.quotecenter.margin.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.stock.click.setDebouncedClickListener
import com.sollenex.android.stock.quotecenter.margin.MarginStockDataDetailListActivity
import com.sollenex.android.stock.view.SNBTabSwitchButtonGroup
import com.sollenex.android.stockchart.util.DensityUtil2

/**
 * 两融数据榜
 */
class MarginTradingDataItemFragment : MarginTradingBaseFragment() {

    private var parent: View? = null
    private var rlTitle: RelativeLayout? = null
    private var tvTime: TextView? = null
    private var tvTitle: TextView? = null
    private var rlStockReplace: FrameLayout? = null
    private var switchButton: SNBTabSwitchButtonGroup? = null
    /**
     * Index of the selected tab, passed to the detail screen when the title is tapped.
     */
    private var position = 0//切换到第几个tab
    private var titles: Array<String>? = null

    /**
     * One cached child list per tab, created lazily by the switch listener; fragmentCurrent is
     * whichever list was last added or shown.
     */
    private var fragmentOne: MarginTradingStockItemFragment? = null
    private var fragmentTwo: MarginTradingStockItemFragment? = null
    private var fragmentThird: MarginTradingStockItemFragment? = null
    private var fragmentFour: MarginTradingStockItemFragment? = null
    private var fragmentCurrent: MarginTradingStockItemFragment? = null
    private var typeStr = MARGIN_TRADING_PERSONAL //类型
    /**
     * A time of X is shown as (X). Only the tab-0 list built in initView registers this listener;
     * lists from createFragment do not.
     */
    private var timeLinistener = object : MarginTradingStockItemFragment.TimeListener {
        override fun onTimeChanged(time: String) {
            tvTime?.text = "($time)"
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        parent = inflater.inflate(R.layout.fragment_margin_trading_data_item, container, false)
        initView(parent!!)
        initLinistener()
        return parent
    }

    /**
     * 需要外部刷新数据时调用
     */
    fun refresh() {
        // Deferred through safeMethod, so it waits for onActivityCreated; the list refreshed is
        // the one current when the queued action runs on the main thread.
        safeMethod { fragmentCurrent?.refresh() }

    }


    //初始化View
    private fun initView(parent: View) {
        // A missing argument becomes an empty string, which matches no branch below, so
        // fragmentOne stays null and no list is added.
        typeStr = arguments?.getString(MARGIN_TRADING_TYPE) ?: ""
        titles = this.resources.getStringArray(R.array.margin_tading_titles)
        rlTitle = parent.findViewById(R.id.rl_title)
        tvTime = parent.findViewById(R.id.tv_time)
        tvTitle = parent.findViewById(R.id.tv_title)
        rlStockReplace = parent.findViewById(R.id.rl_stock_replace)
        // If dip2px returns 80 for 40f and 100 for 50f, the minimum height is 80 + 1 + (100 + 1) *
        // 5 = 586.
        rlStockReplace?.let {
            //最小高度 = titileHeight + (subHeight + diver)*row
            it.minimumHeight = (DensityUtil2.dip2px(context, 40f) + 1 + (DensityUtil2.dip2px(context, 50f) + 1) * 5).toInt()
        }
        switchButton = parent.findViewById(R.id.switch_button)
        switchButton?.setTitles(titles)

        when (typeStr) {
            MARGIN_TRADING_PERSONAL -> {
                tvTitle?.text = "个股两融数据榜"
                fragmentOne = MarginTradingStockListFragment.create(0, count = 5)
                fragmentOne?.setTimeLinistener(timeLinistener)
            }
            MARGIN_TRADING_CONCEPT -> {
                tvTitle?.text = "概念两融数据榜"
                fragmentOne = MarginForumStockListFragment.create(0, "concept", count = 5)
                fragmentOne?.setTimeLinistener(timeLinistener)
            }
            MARGIN_TRADING_INDUSTRY -> {
                tvTitle?.text = "行业两融数据榜"
                fragmentOne = MarginForumStockListFragment.create(0, "industry", count = 5)
                fragmentOne?.setTimeLinistener(timeLinistener)
            }
        }
        // Children restored with this fragment are removed first, so tab 0 is not added on top of
        // them when the fragment is recreated.
        childFragmentManager.fragments.forEach { childFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }
        // Adding through commit also makes tab 0 the current list, which refresh and hide depend
        // on.
        commit(fragmentOne)

    }

    //初始化事件
    private fun initLinistener() {
        // Opens the detail list for this card's type at the currently selected tab index.
        rlTitle?.let {
            // 防抖
            it.setDebouncedClickListener { _ ->
                context?.let {
                    MarginStockDataDetailListActivity.Launcher.start(it, typeStr, position)
                }
            }
        }

        switchButton?.setOnSwitchButtonClickListener { title, index ->
            position = index
            // The visible list is hidden first, so after a switch only the chosen tab's list is
            // shown.
            hide()
            when (index) {
                0 -> {
                    // A tab's list is created and added only the first time the tab is picked;
                    // later picks show the same instance again.
                    if (null == fragmentOne) {
                        fragmentOne = createFragment(index)
                        commit(fragmentOne)
                    } else {
                        show(fragmentOne)
                    }
                }
                1 -> {
                    if (null == fragmentTwo) {
                        fragmentTwo = createFragment(index)
                        commit(fragmentTwo)
                    } else {
                        show(fragmentTwo)
                    }
                }
                2 -> {
                    if (null == fragmentThird) {
                        fragmentThird = createFragment(index)
                        commit(fragmentThird)
                    } else {
                        show(fragmentThird)
                    }
                }
                3 -> {
                    if (null == fragmentFour) {
                        fragmentFour = createFragment(index)
                        commit(fragmentFour)
                    } else {
                        show(fragmentFour)
                    }
                }
            }
        }
    }


    /**
     * The tab index becomes the list type, and every list is capped at 5 rows.
     */
    private fun createFragment(tabIndex: Int): MarginTradingStockItemFragment {
        // The tab index becomes the type argument. A typeStr matching none of the three kinds
        // falls back to a list built with no arguments.
        return when (typeStr) {
            MARGIN_TRADING_PERSONAL -> MarginTradingStockListFragment.create(tabIndex, 5)
            MARGIN_TRADING_CONCEPT -> MarginForumStockListFragment.create(tabIndex, "concept", count = 5)
            MARGIN_TRADING_INDUSTRY -> MarginForumStockListFragment.create(tabIndex, "industry", count = 5)
            else -> MarginTradingStockListFragment()
        }
    }

    /**
     * Adds the list into rl_stock_replace and makes it current; a null fragment is ignored and
     * leaves fragmentCurrent unchanged.
     */
    private fun commit(fragment: MarginTradingStockItemFragment?) {
        fragment?.let {
            // commitAllowingStateLoss lets this run after the state is saved, at the cost that the
            // change may not survive a restore.
            childFragmentManager.beginTransaction().add(R.id.rl_stock_replace, it).show(it).commitAllowingStateLoss()
            fragmentCurrent = fragment
        }
    }

    /**
     * Only re-shows a list that was already added through commit.
     */
    private fun show(fragment: MarginTradingStockItemFragment?) {
        fragment?.let {
            childFragmentManager.beginTransaction().show(it).commitAllowingStateLoss()
            fragmentCurrent = it
        }

    }

    /**
     * Hides the current list but does not clear fragmentCurrent; the following commit or show
     * replaces it.
     */
    private fun hide() {
        fragmentCurrent?.let {
            childFragmentManager.beginTransaction().hide(it)
            .commitAllowingStateLoss()
        }

    }

    companion object {
        //两融数据类型
        const val MARGIN_TRADING_TYPE = "MarginTradingType"
        /**
         * These are the only three values initView and createFragment recognise; any other string
         * leaves the title unset.
         */
        const val MARGIN_TRADING_PERSONAL = "MarginTradingPersonal"
        const val MARGIN_TRADING_CONCEPT = "MarginTradingConcept"//概念
        const val MARGIN_TRADING_INDUSTRY = "MarginTradingIndustry"//行业

        //按类型创建
        fun create(typeStr: String): MarginTradingDataItemFragment {
            val fragment = MarginTradingDataItemFragment()
            val args = Bundle()
            args.putString(MARGIN_TRADING_TYPE, typeStr)
            fragment.arguments = args
            return fragment
        }
    }

}
