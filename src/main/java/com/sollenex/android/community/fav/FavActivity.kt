/*
 * Shows the signed-in user's favorited statuses as a paged list with load-more. onCreate wires the
 * views and calls resetPage, which fetches page 1 through setActionBarBackground(true); each
 * load-more request calls the same method with false so the new page is appended. dataList is the
 * shared backing list: fetch results fill it, and it is also what item clicks index into. Entries
 * leave it in two ways: through local broadcasts when a favorite is cancelled or a status deleted,
 * and through the result that StatusDetailActivity returns.
 */
package com.sollenex.android.community.fav

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sollenex.android.R
import com.sollenex.android.base.ApiSession
import com.sollenex.android.base.ThemeManager
import com.sollenex.android.base.UserSession
import com.sollenex.android.base.util.ext.bindView
import com.sollenex.android.common.model.PagedGroup
import com.sollenex.android.common.BaseActivity
import com.sollenex.android.common.widget.SNBRecyclerView
import com.sollenex.android.community.RepostListener
import com.sollenex.android.community.StatusDetailActivity
import com.sollenex.android.community.TopicFeaturedListActivity
import com.sollenex.android.community.model.Status
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.stockdetail.subpage.status.StockDetailStatusAdapter
import com.sollenex.android.stock.view.LoadMoreFooterView
import com.sollenex.android.stock.view.SNBSmartRefreshLayout

/**
 * 我的收藏
 *
 */
class FavActivity : BaseActivity() {
    private val mRvList: SNBRecyclerView by bindView(R.id.rv_list)
    private val mLayoutRefresh: SNBSmartRefreshLayout by bindView(R.id.layout_refresh)
    /**
     * The next page to request. It starts at 1, resetPage sets it back to 1, and only a successful
     * non-null response moves it on. After the first load it is 2, so the first load-more asks for
     * page 2.
     */
    private var pageIndex = 1

    private val dataList = ArrayList<Status>()
    private val mAdapter: StockDetailStatusAdapter by lazy { StockDetailStatusAdapter(this) }
    /**
     * Held so that onDestroy can unregister the same receiver instance.
     */
    private var mStatusReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_fav)
        initViews()
        resetPage()
    }

    private fun initViews() {
        title = resources.getString(R.string.my_favorites)
        mRvList.layoutManager = LinearLayoutManager(this)
        mAdapter.setHeaderAndEmpty(true)
        mRvList.adapter = mAdapter
        mLayoutRefresh.setRefreshEnabled(false)
        mAdapter.setLoadMoreView(LoadMoreFooterView())
        // The position is used directly as an index into dataList, so this relies on the adapter
        // showing dataList in the same order with no header rows.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val status = dataList[position]

            val intent = Intent(this@FavActivity, StatusDetailActivity::class.java)
            intent.putExtra("status", status)
            intent.putExtra("extra_source", "fvtl")
            // Request code 1 is the one onActivityResult checks for.
            startActivityForResult(intent, 1)
        }
        mAdapter.setActionListener(object : RepostListener {
            override fun clickRepost(statusId: Long, type: Int) {

            }
        })
        mLayoutRefresh.setLoadMoreEnabled(true)
        // Refresh restarts from page 1 and replaces the list rather than appending.
        mLayoutRefresh.setOnRefreshListener { resetPage() }
        mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Passing false makes the fetch append to the list and end the load-more footer
                // instead of the refresh spinner.
                setActionBarBackground(false)
            }
        }, mRvList)
        val actionFilter = IntentFilter()
        actionFilter.addAction("com.sollenex.android.action_STATUS_FAVORITE_CANCEL")
        actionFilter.addAction("com.sollenex.android.action.statusDelete")
        val broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Both extras are read whichever of the two actions arrived. A missing extra reads
                // as 0, which is skipped.
                if (intent != null) {
                    val statusId = intent.getLongExtra("extra_status_id", 0)
                    if (statusId != 0L) {
                        removeStatus(statusId)
                    }
                }
                if (intent != null) {
                    val statusId = intent.getLongExtra("delete_status_id", 0)
                    if (statusId != 0L) {
                        removeStatus(statusId)
                    }
                }
            }
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(
                broadcastReceiver,
                actionFilter)
        mStatusReceiver = broadcastReceiver

    }

    @SuppressLint("InflateParams")
    private fun initEmptyView() {
        // The empty view is rebuilt each time a first page succeeds, after the list has been
        // cleared.
        val emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view_fav, null, false)
        emptyView.findViewById<TextView>(R.id.tv_main_operation).setOnClickListener {
            val intent = Intent(this@FavActivity, TopicFeaturedListActivity::class.java)
            this@FavActivity.startActivity(intent)
        }
        mAdapter.emptyView = emptyView
    }

    override fun onDestroy() {
        // Unregistering here stops the receiver from calling removeStatus on a destroyed activity.
        mStatusReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        mStatusReceiver = null
        super.onDestroy()
    }

    companion object {
        /**
         * Page size sent with every favorites request.
         */
        private const val COUNT_PATE = 20
    }

    private fun resetPage() {
        pageIndex = 1
        setActionBarBackground(true)
    }

    /**
     * Removes only the first status with a matching id. An unknown id changes nothing and does not
     * refresh the adapter.
     */
    private fun removeStatus(statusId: Long) {
        val status = dataList.firstOrNull { it.statusId == statusId }
        if (status != null) {
            dataList.remove(status)
            mAdapter.refreshList()
        }
    }

    /**
     * Fetches page pageIndex of the user's favorites, COUNT_PATE items at a time. needNotify true
     * means a first-page load that replaces the list and finishes the refresh. False means a
     * load-more that appends and completes the footer.
     */
    private fun setActionBarBackground(needNotify: Boolean) {
        val client = ApiSession.getHttpClient()
        val uSession = UserSession.getInstance()
        client.fetchFavorites(uSession.getUserId(), pageIndex, COUNT_PATE,
                object : HttpCallback<ArrayList<Status>> {
                    override fun onSuccess(list: ArrayList<Status>?) {
                        // A null list skips every step below, so the refresh spinner or load-more
                        // footer is never finished.
                        list?.let {
                            if (needNotify) {
                                // Clearing before adding keeps a refresh from duplicating the
                                // entries already shown.
                                dataList.clear()
                                mAdapter.setNewData(dataList)
                                initEmptyView()
                            }
                            pageIndex++
                            dataList.addAll(it)
                            mAdapter.refreshList()
                            if (needNotify) {
                                mLayoutRefresh.finishRefresh()
                            } else {
                                mAdapter.loadMoreComplete()
                            }
                            // The returned list is viewed as a PagedGroup, and its hasMore decides
                            // whether scrolling to the end triggers another load-more.
                            mAdapter.setEnableLoadMore((it as PagedGroup<*>).hasMore())
                        }

                    }

                    // A failure only ends the spinner or footer. pageIndex and dataList stay the
                    // same, so the next attempt asks for the same page again.
                    override fun onFailure(e: SNBFClientException?) {
                        if (needNotify) {
                            mLayoutRefresh.finishRefresh()
                        } else {
                            mAdapter.loadMoreComplete()
                        }
                    }
                })


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results from the detail screen opened with request code 1, with result code 5 and
        // data present, are handled.
        if (requestCode == 1 && resultCode == 5 && data != null) {
            val status = data.getParcelableExtra<Status>("back_status")
            if (status != null) {
                val originStatus = dataList.firstOrNull { it.statusId == status.statusId }
                if (originStatus != null) {
                    // If the status is still favorited, the fresh counters and like state are
                    // copied onto the listed object in place. If it was unfavorited, the status is
                    // removed from the list.
                    if (status.isFavorited) {
                        originStatus.retweetsCount = status.retweetsCount
                        originStatus.commentsCount = status.commentsCount
                        originStatus.rewardUserCount = status.rewardUserCount
                        originStatus.offer = status.offer
                        originStatus.likeCount = status.likeCount
                        originStatus.isLiked = status.isLiked
                        originStatus.viewCount = status.viewCount
                    } else {
                        removeStatus(originStatus.statusId)
                    }
                    mAdapter.refreshList()
                }
            }
        }
    }

    /**
     * Unlike NewAboutActivity, this activity sets the day style itself rather than calling the
     * base applyTheme.
     */
    override fun applyTheme() {
        if (ThemeManager.getInstance().isNightMode) {
            setTheme(R.style.SNB_Theme_Night)
        } else {
            setTheme(R.style.SNB_Theme)
        }
    }
}
