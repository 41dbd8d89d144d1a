/*
 * Binds trade accounts into list rows showing the broker logo and name, an account label, and a
 * mark on the selected account. getView takes the row from the base adapter, caches its child
 * views in an AccountViewHolder stored as the row tag, and then fills every field from the account
 * at that position. The selected account passed in at construction decides the mark; when it is
 * null, the current user's account, looked up through TradeAccountManager, is used instead.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.model.SemiTradeAccount;
import com.sollenex.android.trade.model.TradeAccount;

public class TradeAccountAdapter extends BaseGroupAdapter<TradeAccount> {

	/**
	 * May be null; see the fallback in getView.
	 */
	private TradeAccount selectedAccount;

	public TradeAccountAdapter(Context context, TradeAccount selectedAccount) {
		super(context, R.layout.trade_broker_list_item);
		this.selectedAccount = selectedAccount;
	}

	/**
	 * The given layout must contain the four broker item views, while the opening status view is
	 * optional.
	 */
	public TradeAccountAdapter(Context context, TradeAccount selectedAccount, int layoutResource) {
		super(context, layoutResource);
		this.selectedAccount = selectedAccount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		convertView = super.getView(position, convertView, parent);

		AccountViewHolder accountViewHolder;

		// A row without a tag has not been set up yet; recycled rows reuse the cached holder.
		if (convertView.getTag() == null) {
			accountViewHolder = new AccountViewHolder();

			accountViewHolder.nameView = (TextView) convertView.findViewById(R.id.order_broker_item_name);
			accountViewHolder.accountView = (TextView) convertView.findViewById(R.id.order_broker_item_account);
			accountViewHolder.logoView = (ImageView) convertView.findViewById(R.id.order_broker_item_logo);
			accountViewHolder.selectedView = (ImageView) convertView.findViewById(R.id.order_broker_item_selected);

			// Layouts without this view leave openingStatusView null, which the last step of
			// getView checks.
			if(convertView.findViewById(R.id.opening_status) != null){
				accountViewHolder.openingStatusView = (TextView) convertView.findViewById(R.id.opening_status);
			}

			convertView.setTag(accountViewHolder);
		} else {
			accountViewHolder = (AccountViewHolder) convertView.getTag();
		}

		TradeAccount account = getItem(position);

		// Without a logo URL, any pending load into the recycled view is cancelled and the image
		// cleared, so a row never keeps the previous account's logo.
		if (account.getTradeBroker().getTraderLogo() != null) {
			ImageLoader.getInstance().displayImage(account.getTradeBroker().getTraderLogo(), accountViewHolder.logoView);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(accountViewHolder.logoView);
			accountViewHolder.logoView.setImageDrawable(null);
		}
		if (account.getTradeBroker().getTraderName() != null) {
			accountViewHolder.nameView.setText(account.getTradeBroker().getTraderName());
		} else {
			accountViewHolder.nameView.setText("");
		}
		// First match wins: a temporary SDK account shows a fixed not-logged-in text, then comes
		// the nickname, then the real account id, then for semi accounts the formatted mobile
		// number; otherwise the label is hidden. A semi account with no nickname or real id but
		// with a mobile shows the phone string.
		if (account.isSDKAccount() && account.isTemporary()) {
			accountViewHolder.accountView.setText("未登录");
			accountViewHolder.accountView.setVisibility(View.VISIBLE);

		} else if (!TextUtils.isEmpty(account.getNickName())) {
			accountViewHolder.accountView.setText(account.getNickName());
			accountViewHolder.accountView.setVisibility(View.VISIBLE);

		} else if (!TextUtils.isEmpty(account.getRealAccountId())) {
			accountViewHolder.accountView.setText(account.getRealAccountId());
			accountViewHolder.accountView.setVisibility(View.VISIBLE);

		}else if(account instanceof SemiTradeAccount){
			SemiTradeAccount semiTradeAccount = (SemiTradeAccount) account;
			if(!TextUtils.isEmpty(semiTradeAccount.getMobile())){
				accountViewHolder.accountView.setText(getContext().getString(R.string.open_account_phone_number, semiTradeAccount.getMobile()));
				accountViewHolder.accountView.setVisibility(View.VISIBLE);
			}else {
				accountViewHolder.accountView.setVisibility(View.GONE);
			}
		} else {
			accountViewHolder.accountView.setVisibility(View.GONE);
		}

		boolean isSelect;
		// When only one side is a semi account the aid comparison applies; TextUtils.equals counts
		// two null ids as equal, so two accounts with null ids both match.
		if(selectedAccount!=null){
			// Semi accounts are matched by mobile id, all others by aid
			if (selectedAccount instanceof SemiTradeAccount && account instanceof SemiTradeAccount) {
				isSelect = TextUtils.equals(((SemiTradeAccount) account).getMobileId(), ((SemiTradeAccount) selectedAccount).getMobileId());
			} else {
				isSelect = TextUtils.equals(account.getAid(), selectedAccount.getAid());
			}
		}else {
			// With no selection given, the account whose aid matches the current user's account is
			// marked, or none when that lookup returns null.
			TradeAccount currentAccount = TradeAccountManager.getAccountById(TradeAccountManager.getCurrentUserId());
			if(currentAccount != null){
				isSelect = TextUtils.equals(account.getAid(), currentAccount.getAid());
			}else {
				isSelect = false;
			}
		}

		if (isSelect) {
			accountViewHolder.selectedView.setVisibility(View.VISIBLE);
		} else {
			accountViewHolder.selectedView.setVisibility(View.GONE);
		}

		if(accountViewHolder.openingStatusView != null){
			// The opening status label appears only on semi accounts.
			accountViewHolder.openingStatusView.setVisibility(account instanceof SemiTradeAccount ? View.VISIBLE : View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches child lookups so findViewById runs once per inflated row.
	 */
	static class AccountViewHolder {
		ImageView logoView;
		ImageView selectedView;
		TextView nameView, accountView;
		TextView openingStatusView;
	}

}
