/*
 * Lists one row for each distinct broker tid among the trade accounts, showing the broker's logo,
 * its name and the trade password expiry stored for it. Rows are built in onViewCreated and
 * separated by inset dividers. Tapping a row opens TokenExpiresDialog; when the dialog reports a
 * new expiry, the cached trade token for that tid is cleared and the row's label is updated.
 * Labels come from TraderConfig's token expiry configs, falling back to TradeAccountManager's
 * label when no config entry matches.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.trade.TokenExpiresDialog;
import com.sollenex.android.trade.TraderConfig;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.model.SnowxTraderConfigItem;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradeTokenExpiresTime;

import java.util.ArrayList;
import java.util.List;

public class TradePasswordExpiresSettingFragment extends BaseFragment {

    /**
     * Created in onCreate from the fragment's context and reused to inflate every row.
     */
    private LayoutInflater layoutInflater = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setHasOptionsMenu(true);
        setTitle(R.string.trade_password_expired_time);

        layoutInflater = LayoutInflater.from(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trade_password_expires_setting, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showBrokerSettings();
    }

    /**
     * 显示券商配置
     */
    private void showBrokerSettings(){
        List<TradeAccount> tradeAccountList = TradeAccountManager.getTradeAccounts();
        List<TradeAccount> brokers = new ArrayList<>();
        List<String> brokerIds = new ArrayList<>();
        // Keeps only the first account seen for each tid, so several accounts at one broker yield
        // a single row; tids A, B, A give rows A and B.
        for(TradeAccount account: tradeAccountList){
            if(!brokerIds.contains(account.getTid())){
                brokerIds.add(account.getTid());
                brokers.add(account);
            }
        }

        LinearLayout brokersContainer = (LinearLayout) findViewById(R.id.list_container);
        for(int i = 0; i < brokers.size(); i++){
            TradeAccount tradeAccount = brokers.get(i);
            View brokerItemView = createBrokerItemView(tradeAccount, brokersContainer);
            brokersContainer.addView(brokerItemView);

            // A divider follows every row except the last, so n rows get n − 1 dividers.
            if (i != brokers.size() - 1) {
                View dividerView = createDividerView();
                brokersContainer.addView(dividerView);
            }

        }
    }

    /**
     * 创建券商item
     */
    private View createBrokerItemView(final TradeAccount tradeAccount, ViewGroup parent){
        // Inflated against the container so its layout params apply, but not attached, because
        // showBrokerSettings adds it itself.
        View convertView = layoutInflater.inflate(R.layout.trade_password_expires_setting_list_item, parent,false);
        ImageView brokerLogo = (ImageView) convertView.findViewById(R.id.broker_logo);
        ImageLoader.getInstance().displayImage(tradeAccount.getTradeBroker().getTraderLogo(),
                brokerLogo);

        TextView brokerName = (TextView) convertView.findViewById(R.id.broker_name);
        brokerName.setText(tradeAccount.getTradeBroker().getTraderName());

        final TextView expireTimeView = (TextView) convertView.findViewById(R.id.expire_time_value);

        // The expiry is read from a per-tid preference key. It falls back to
        // TradeTokenExpiresTime's default value when none is stored.
        int expandedTimeValue = PrivilegePreferences.getInt(getContext(),
                PrivilegePreferences.getRecordExpandedKey(tradeAccount.getTid()),
                TradeTokenExpiresTime.defaultValue().value());

        setPasswordExpiredTimeValueText(expireTimeView, expandedTimeValue);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TokenExpiresDialog tokenExpiresDialog = new TokenExpiresDialog(getActivity(), tradeAccount);
                tokenExpiresDialog.setListener(new TokenExpiresDialog.ExpiresChangeListener() {
                    @Override
                    public void onExpiresChanged(int expiresTime) {
                        // When a new expiry is chosen, the cached trade token for this broker is
                        // cleared and the label shows the chosen value. This fragment does not
                        // write the preference itself.
                        UserSession.getInstance().clearTradeToken(tradeAccount.getTid());
                        setPasswordExpiredTimeValueText(expireTimeView, expiresTime);
                    }
                });
                tokenExpiresDialog.show();

                // The tracking event is sent on every row tap, whether or not the dialog ends in a
                // change.
                TrackEvent trackEvent = new TrackEvent(3411, 1);
                trackEvent.addProperty("tid", tradeAccount.getTid());

                EventTracker.track(trackEvent);
            }
        });

        return convertView;
    }

    /**
     * 显示密码到期时间
     */
    private void setPasswordExpiredTimeValueText(TextView textView, int expiresTimeValue){
        String expiresTimeLabel = getLabel(expiresTimeValue);
        // An empty label means no config entry matched. The value is then mapped through
        // TradeTokenExpiresTime and labelled by TradeAccountManager instead.
        if( NumberFormatter.isNullOrEmpty(expiresTimeLabel)){
            TradeTokenExpiresTime customTime = TradeTokenExpiresTime.fromValue(expiresTimeValue);
            textView.setText(TradeAccountManager.getExpiresTimeLabel(customTime));
        }else{
            textView.setText(expiresTimeLabel);
        }
    }

    /**
     * Searches the token expiry configs in order, parsing each config value as an int; for value
     * 30 with entries "15" and "30", the second entry's message is returned. A non-numeric config
     * value makes parseInt throw here, and no match returns an empty string.
     */
    private String getLabel(int value) {
        List<SnowxTraderConfigItem> configItems = TraderConfig.getTokenExpiresConfigs();
        for (SnowxTraderConfigItem configItem : configItems) {
            int targetValue = Integer.parseInt(configItem.getConfigValue());
            if (value == targetValue) {
                return configItem.getConfigMessage();
            }
        }

        return "";
    }

    /**
     * 创建分隔线
     */
    private View createDividerView() {
        View dividerView = new View(getContext());
        // The divider is one pixel tall and full width, inset 16dp on the left, and coloured from
        // the theme's toolbar line attribute.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        1);
        layoutParams.setMargins((int) DensityUtil.dpToPx(getContext(), 16), 0, 0, 0);
        dividerView.setLayoutParams(layoutParams);
        dividerView.setBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_toolbar_line_color, getActivity()));
        return dividerView;
    }
}
