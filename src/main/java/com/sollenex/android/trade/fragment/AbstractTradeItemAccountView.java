/*
 * Declares the abstract base for an account row in trade screens: a FrameLayout that must also
 * implement HostLiveness and SelectableItem, and that subclasses complete to show, change, clear
 * and refresh a TradeAccount and to report taps on choosing a broker account.
 */
package com.sollenex.android.trade.fragment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.common.widget.selection.SelectableItem;
import com.sollenex.android.trade.model.TradeAccount;

public abstract class AbstractTradeItemAccountView extends FrameLayout implements HostLiveness, SelectableItem {

    public abstract void clear();

    /**
     * 设置交易账户
     */
    public abstract void setAccount(TradeAccount selectedAccount);

    /**
     * 获取交易账户
     */
    public abstract TradeAccount getAccount();

    public abstract void refresh();

    /**
     * 设置选择证券账户的点击监听
     */
    public abstract void setChooseBrokerClickListener(View.OnClickListener clickListener);

    public AbstractTradeItemAccountView(@NonNull Context context) {
        super(context);
    }
}
