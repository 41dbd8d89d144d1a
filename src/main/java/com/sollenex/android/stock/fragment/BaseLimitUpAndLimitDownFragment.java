/*
 * Polls limit-up and limit-down statistics every few seconds during trading time and lets the user
 * switch the period through a popup menu. While the fragment is resumed, a periodic task on
 * ThreadUtils.ioWorker calls the subclass's requestDataFromServer with the shared field tag, and
 * onPause cancels it. Picking a popup item stores that item's view tag in tag, requests data at
 * once, updates the selector label and restarts the polling. A subclass supplies the loading and
 * the press-info display, and it must assign selectView, selectTextView and pressLineChartView
 * before it calls setListener.
 */
package com.sollenex.android.stock.fragment;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.stock.LimitUpAndDownStatisticsActivity;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.LimitUpAndDownTitleView;
import com.sollenex.android.stock.view.PressLineChartView;
import com.sollenex.android.stockchart.util.ChartDensityUtil;
import com.sollenex.android.stockchart.view.PopupWindowWithMask;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

/**
 * 涨跌停统计基础类
 */
public abstract class BaseLimitUpAndLimitDownFragment extends BaseFragment {

    protected static final String ARG_PARAM_STOCK="arg_param_stock";

    /**
     * Seconds used both as the delay before the first poll and as the period between polls.
     */
    protected final int SUBSCRIPTION_TIME = 3;

    /**
     * Handle of the running periodic task; subcribe cancels it before it replaces it, so repeated
     * subcribe calls do not stack tasks.
     */
    protected Subscription subscription;
    protected LimitUpAndDownTitleView titleView;
    protected PressLineChartView pressLineChartView;
    protected View root;
    protected View selectView;
    protected TextView selectTextView;
    protected StockQuote stockQuote;
    protected PopupWindow mSelectPopupWindow;
    private ViewGroup viewGroup;
    private ImageView ivUp,ivDown;
    /**
     * Current period; "1m" means the minute tab (see isMinuteTab), and other values come from the
     * popup items' view tags. The poll task, refresh and the popup clicks all read it.
     */
    protected String tag = "1m";


    /**
     * Reached from the periodic task on ThreadUtils.ioWorker and also directly from refresh and
     * the popup item clicks, so it runs on more than one thread.
     */
    public abstract  void requestDataFromServer(String tag);

    @Override
    public void onResume() {
        super.onResume();
        // Polling starts on each resume and stops on each pause, so nothing is requested while the
        // fragment is not in the foreground.
        subcribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        unSubscribe();
    }

    public void subcribe(){
        /**订阅*/
        unSubscribe();
        // The first request comes after 3 seconds, not at once; outside trading time each tick is
        // skipped, but the task keeps running until unSubscribe.
        subscription = ThreadUtils.ioWorker.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                if(PriceFormatter.isTradingTime()){
                    requestDataFromServer(tag);
                }
            }
        }, SUBSCRIPTION_TIME, SUBSCRIPTION_TIME, TimeUnit.SECONDS);
    }

    public void unSubscribe(){
        if(subscription!=null){
            subscription.unsubscribe();
        }

    }

    public void refresh(){
        requestDataFromServer(tag);
    }




    /**
     * The popup and its item listeners are built on the first call only; later calls reuse them
     * and just reposition the window next to the anchor view.
     */
    public void showSelectPopupWindow(View view) {

        if (mSelectPopupWindow == null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            viewGroup = (ViewGroup) inflater.inflate(R.layout.limit_up_and_down_menu_option,null);
            ivUp = (ImageView) viewGroup.findViewById(R.id.iv_up);
            ivDown = (ImageView) viewGroup.findViewById(R.id.iv_down);
            mSelectPopupWindow = new PopupWindowWithMask(viewGroup,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A transparent background together with the outside-touchable flag lets a tap outside
            // the window close it.
            mSelectPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
            mSelectPopupWindow.setFocusable(true);
            mSelectPopupWindow.setOutsideTouchable(true);
            mSelectPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false passes every touch on to the window's normal handling.
                    return false;
                }
            });

            ViewGroup selectContainer = (ViewGroup) viewGroup.findViewById(R.id.select_container);

            // Only TextView children act as menu items; each item's view tag string becomes the
            // new period when it is clicked.
            for(int i=0;i<selectContainer.getChildCount();i++){
                final View child = selectContainer.getChildAt(i);
                    if(child instanceof TextView){
                        child.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSelectPopupWindow.dismiss();
                                // The cast expects every item to carry a String tag; any other tag
                                // type throws ClassCastException here.
                                tag = (String) v.getTag();
                                requestDataFromServer(tag);
                                setSelectTextView(tag);
                                // Restarting the poll resets the 3-second timer, so the next
                                // periodic request follows the immediate one by a full period.
                                subcribe();
                            }
                        });
                    }
            }

        }
        if (mSelectPopupWindow.getContentView() != null) {
            mSelectPopupWindow.getContentView().measure(0, 0);

            // 弹窗高度
            int h = ChartDensityUtil.dpToPx(getActivity(),88.0f) + (int) DensityUtil.dpToPx(9.0f);
            // location[1] is the anchor's top edge in screen pixels.
            int[] location = ChartDensityUtil.getLocationOnScreen(view);
            ViewGroup contentView = (ViewGroup)getActivity().findViewById(android.R.id.content);

            View x =contentView.getChildAt(0);

            int y_offset = com.sollenex.android.stockchart.util.ChartDensityUtil.dpToPx(getActivity(),27.0f);

            // The popup opens below the anchor when the space under the anchor's top exceeds h.
            // For example, at a density of 3, h is 264 + 27 = 291px; with a 1920px screen and an
            // anchor at 1800, 120 < 291, so the popup is placed at 1509 with the down arrow shown.
            if(DensityUtil.getScreenHeight(getContext())-location[1]>h){
                ivUp.setVisibility(View.VISIBLE);
                ivDown.setVisibility(View.GONE);
                // Top-right gravity with x offset 0 pins the popup to the right edge; the 27dp
                // y_offset puts it under the anchor, and the up arrow points back at it.
                mSelectPopupWindow.showAtLocation(x,Gravity.TOP | Gravity.RIGHT,0,
                        location[1] + y_offset);
            }else{//如果下边的高度小于弹窗则将Y轴向上平移一个popwindow的高度
                ivUp.setVisibility(View.GONE);
                ivDown.setVisibility(View.VISIBLE);
                mSelectPopupWindow.showAtLocation(x,Gravity.TOP | Gravity.RIGHT,0,
                        location[1]-h);

            }
        } else {
            // Without a content view there is nothing to measure, so it just drops down under the
            // anchor.
            mSelectPopupWindow.showAsDropDown(view);
        }
    }

    /**
     * Resets every item to the normal text color and then turns the item whose view tag equals tag
     * blue. It does nothing until the popup has been built, which is why setListener shows the
     * popup before calling it.
     */
    private void selectItem(String tag) {
        if(viewGroup == null){
            return;
        }
        ViewGroup selectContainer = (ViewGroup) viewGroup.findViewById(R.id.select_container);
        if (selectContainer == null||selectContainer.getChildCount()==0) {
            return;
        }

        for(int i=0;i<selectContainer.getChildCount();i++) {
            View v = selectContainer.getChildAt(i);
            if(v instanceof TextView){
                TextView textView = (TextView) v;
                textView.setTextColor(getResources().getColor(R.color.text_level2_color));
            }
        }
        TextView textView = (TextView) viewGroup.findViewWithTag(tag);
        if(textView!=null){
            textView.setTextColor(getResources().getColor(R.color.button_blue_text_color));
        }
    }

    /**
     * The label depends only on isMinuteTab: "日" when tag is "1m", "月" for any other tag.
     */
    private void setSelectTextView(String tag) {
        if (selectTextView != null) {
            selectTextView.setText(isMinuteTab()?"日":"月");
        }
    }

    /**
     * selectView and pressLineChartView must already be set, or this throws NullPointerException.
     */
    protected void setListener() {
        setPressListener();
        selectView.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                showSelectPopupWindow(selectView);
                selectItem(tag);
            }
        });
    }

    protected void setPressListener() {
        pressLineChartView.setShowPressInfoListener(new PressLineChartView.ShowPressInfoListener() {
            @Override
            public void onPressPositionChanged(int pressPosition, boolean isFromClick) {
                showPressInfo(pressPosition,isFromClick);
            }

            @Override
            public void onPressStart() {
                // The host's action bar background is switched on at press start and off at press
                // end, but only when the host is a LimitUpAndDownStatisticsActivity.
                if(getActivity()!=null&&getActivity() instanceof LimitUpAndDownStatisticsActivity){
                    ((LimitUpAndDownStatisticsActivity)getActivity()).setActionBarBackground(true);
                }
            }

            @Override
            public void onPressEnd() {
                if(getActivity()!=null&&getActivity() instanceof LimitUpAndDownStatisticsActivity){
                    ((LimitUpAndDownStatisticsActivity)getActivity()).setActionBarBackground(false);
                }
            }
        });
    }

    public abstract void showPressInfo(int pressPosition, boolean isFromClick);



    protected boolean isMinuteTab() {
        return tag.equals("1m");
    }

    protected String getDateFormatter() {
        // The minute tab keeps hours and minutes; every other period shows only the date.
        return isMinuteTab()?"yyyy-MM-dd HH:mm":"yyyy-MM-dd";
    }

    protected String getDateTimeStr(long timestamp) {
        // Always month-day, whatever the tab.
        return DateUtil.format(new Date(timestamp), "MM-dd");
    }

    /**
     * Ends the host's pull-to-refresh, and only when the host is a
     * LimitUpAndDownStatisticsActivity.
     */
    protected void finishRefresh() {
        if(getActivity() != null&&getActivity() instanceof LimitUpAndDownStatisticsActivity) {
            ((LimitUpAndDownStatisticsActivity) getActivity()).finishRefresh();
        }
    }
}
