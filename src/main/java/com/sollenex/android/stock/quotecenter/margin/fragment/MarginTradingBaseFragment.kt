/*
 * Lets callers queue work that must wait until the host activity has been created and then run on
 * the main thread.
 */
package com.sollenex.android.stock.quotecenter.margin.fragment

import android.os.Bundle
import com.sollenex.android.base.util.ThreadUtils
import com.sollenex.android.common.BaseFragment
import rx.functions.Action0

/**
 * 基类：等到 onActivityCreated 之后再在主线程执行操作
 */
open class MarginTradingBaseFragment : BaseFragment() {


    private var lock = Object()
    private var isFragmentCreated: Boolean? = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        synchronized(lock) {
            isFragmentCreated = true
            lock.notify()
        }
    }

    /**
     * An IO worker does the waiting. If the flag is still false, it blocks on lock until
     * onActivityCreated sets the flag and calls notify. It then hands wantDo to the main-thread
     * worker, so the main thread itself never waits.
     */
    fun safeMethod(wantDo: () -> Unit) {
        ThreadUtils.ioWorker.schedule(Action0 {
            if (isFragmentCreated == false) {
                synchronized(lock) {
                    if (isFragmentCreated == false) lock.wait()
                }
            }
            ThreadUtils.mainThreadWorker.schedule(Action0 { wantDo() })
        })

    }
}
