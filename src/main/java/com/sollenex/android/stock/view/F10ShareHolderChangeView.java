/*
 * Shows a list of share-holding change records as inflated rows, at most five, each with change
 * date, total shares, float shares and reason. Construction inflates one layout into this view and
 * caches its title, row container and two empty-state views. setData either fills the row
 * container or switches to the empty state through setEmptyState, which is also public so callers
 * can set a state directly.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.stock.model.HSF10ShareHolderChange;

import java.util.Date;
import java.util.List;

public class F10ShareHolderChangeView extends LinearLayout {

    private final Context context;

    private LinearLayout titleView;
    private LinearLayout changeContainer;
    private LinearLayout emptyAllView;
    private LinearLayout emptyDataView;

    public F10ShareHolderChangeView(Context context) {
        this(context, null);
    }

    public F10ShareHolderChangeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public F10ShareHolderChangeView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setOrientation(VERTICAL);

        initViews();
    }

    private void initViews(){
        // Passing this as root attaches the layout's children under this vertical LinearLayout and
        // returns this view, so the lookups below search the new children.
        View view = inflate(context, R.layout.widget_f10_share_holder_change, this);
        titleView = (LinearLayout) view.findViewById(R.id.shareholder_title);
        changeContainer = (LinearLayout) view.findViewById(R.id.shareholder_change_content);
        emptyAllView = (LinearLayout) view.findViewById(R.id.empty_view_for_all);
        emptyDataView = (LinearLayout) view.findViewById(R.id.empty_data_ll);
    }

    public void setTitleIsShow(boolean isShow){
        titleView.setVisibility(isShow ?VISIBLE :GONE);
    }

    /**
     * The row container is visible only when both flags are false, and emptyAllView whenever
     * either is true; emptyDataView is hidden only for (true, false). For example, setData's
     * (false, true) shows both empty views and hides the rows.
     */
    public void setEmptyState(boolean showDataEmpty,boolean showEmptyAll){
        emptyDataView.setVisibility(showDataEmpty && !showEmptyAll ? GONE : VISIBLE);
        changeContainer.setVisibility(!showDataEmpty && !showEmptyAll ? VISIBLE : GONE);
        emptyAllView.setVisibility(showEmptyAll || showDataEmpty ? VISIBLE : GONE);
    }

    public void setData(List<HSF10ShareHolderChange.ShareHolderChangeItem> list){
        // A null or empty list switches to the empty state and returns without clearing earlier
        // rows, which stay in the hidden container until the next non-empty call.
        if(list != null && list.size()>0){
            //有数据
            setEmptyState(false,false);
            // Clearing before adding keeps repeated setData calls from stacking rows.
            changeContainer.removeAllViews();
        }else {
            //空所有
            setEmptyState(false,true);
            return;
        }

        // Caps the rows at five: a list of 8 gives 5 rows, a list of 3 gives 3.
        int itemCount = list.size() > 5 ? 5 : list.size();
        for(int i=0;i<itemCount;i++) {
            addItemView(list.get(i));
        }
    }

    private void addItemView(HSF10ShareHolderChange.ShareHolderChangeItem shareHolderChangeItem){
        // Inflated with no parent and then added with addView, so the container's default layout
        // parameters apply instead of those on the item layout's root.
        View view = inflate(context, R.layout.item_f10_share_holder_change, null);
        changeContainer.addView(view);
        bindItemView(shareHolderChangeItem,view);
    }

    private void bindItemView(HSF10ShareHolderChange.ShareHolderChangeItem shareHolderChangeItem, View view){
        TextView change_time = (TextView) view.findViewById(R.id.change_time);
        TextView total_share = (TextView) view.findViewById(R.id.total_share);
        TextView float_share = (TextView) view.findViewById(R.id.float_share);
        TextView change_reason = (TextView) view.findViewById(R.id.change_reason);

        // Every field falls back to "--" when null; share counts pass through longValue before
        // formatMoney.
        total_share.setText(shareHolderChangeItem.totalShares == null ? "--" : NumberFormatter.formatMoney(shareHolderChangeItem.totalShares.longValue()));
        float_share.setText(shareHolderChangeItem.floatShares == null ? "--" : NumberFormatter.formatMoney(shareHolderChangeItem.floatShares.longValue()));
        // TextUtils.isEmpty is also true for null, so the reason shows "--" for null or an empty
        // string.
        change_reason.setText(shareHolderChangeItem.chgReason == null || TextUtils.isEmpty(shareHolderChangeItem.chgReason) ? "--" : shareHolderChangeItem.chgReason);
        // chgDate goes to the Date constructor as epoch milliseconds and is shown as
        // year-month-day.
        change_time.setText(shareHolderChangeItem.chgDate == null? "--" : DateUtil.format(new Date(shareHolderChangeItem.chgDate), "yyyy-MM-dd"));
    }
}
