/*
 * Base for stock-detail tab pages that holds back selection callbacks until the page's view
 * exists. onCreateView reads the "title" and "quote" arguments, then inflates the subclass layout,
 * and onActivityCreated marks the page as created. actionSelect, actionUnSelect and
 * actionScrollToTop run at once when the page is created; otherwise they retry every 100 ms
 * through one shared Handler, whose queued retries onDestroyView drops. Selection calls initView
 * and onFirstShow on the first show after each view creation and onReShow after that. Hiding calls
 * onFirstHide once per instance and onReHide after that. onShow and onHide run every time.
 */
package com.sollenex.android.stock.stockdetail;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.stock.model.StockQuote;

public abstract class BaseSDPageFragment extends BaseFragment
{
    protected StockQuote stockQuote;
    protected View parentView;

    private boolean firstShow = true;
    private boolean firstHide = true;

    private String title = "";


    /**
     * Built with the fragment, so it posts to the looper of the thread that created the fragment;
     * all delayed retries go through this one instance.
     */
    private Handler handler = new Handler();

    /**
     * True only between onActivityCreated and onDestroyView; each action method checks it before
     * touching views.
     */
    private boolean hasCreate = false;

    public abstract int getLayout();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Runs before inflation so title and stockQuote are already set when getLayout and later
        // hooks run.
        onHandleParams();
        parentView = inflater.inflate(getLayout(), container, false);
        return parentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        hasCreate = true;
    }

    @Override
    protected View findViewById(int id)
    {
        // Until onCreateView sets parentView, lookups fall back to the superclass version.
        if (parentView == null) {
            return super.findViewById(id);
        }
        return parentView.findViewById(id);
    }

    public abstract void initView();

    @Override
    public void onDestroyView()
    {
        if (handler != null) {
            // Dropping queued retries stops a pending action from running again after the view is
            // gone. Resetting firstShow makes the next selection call initView again for the new
            // view, while firstHide keeps its value.
            handler.removeCallbacksAndMessages(null);
        }
        hasCreate = false;
        firstShow = true;
        super.onDestroyView();
    }

    public void actionSelect()
    {
        // Either calls the hooks now or reposts itself; retries repeat every 100 ms until
        // hasCreate turns true or onDestroyView clears the queue.
        if (hasCreate) {
            if (firstShow) {
                firstShow = false;
                initView();
                onFirstShow();
            } else {
                onReShow();
            }
            onShow();
        } else {
            // 视图尚未创建，稍后重试
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    actionSelect();
                }
            }, 100);
        }


    }

    public void actionUnSelect()
    {
        if (hasCreate) {
            if (firstHide) {
                firstHide = false;
                onFirstHide();
            } else {
                onReHide();
            }
            onHide();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    actionUnSelect();
                }
            }, 100);
        }
    }

    public void actionScrollToTop()
    {
        if (hasCreate) {
            scrollToTop();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    actionScrollToTop();
                }
            }, 100);
        }
    }

    public abstract void onRefresh();

    public abstract void scrollToTop();

    public void onFirstShow()
    {

    }

    public void onFirstHide()
    {

    }

    public void onShow()
    {

    }

    public void onHide()
    {

    }

    public void onReShow()
    {

    }

    public void onReHide()
    {

    }

    public String getTitle()
    {
        return title;
    }

    /**
     * Re-selection reloads the page through the subclass's onRefresh.
     */
    public void onReselect()
    {
        onRefresh();
    }

    public void onHandleParams()
    {
        if (getArguments() != null) {
            // When the key is absent, the current title is kept.
            title = getArguments().getString("title", title);
            // Null when the "quote" key is absent, and it replaces any earlier value.
            stockQuote = getArguments().getParcelable("quote");
        }
    }

}
