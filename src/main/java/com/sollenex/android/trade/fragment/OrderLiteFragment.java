/*
 * Shows a compact order panel that hosts an OrderCoreFragment child for the order form and wraps
 * it with a broker account picker, close and full-order buttons, and a result overlay. Callers
 * forward stock info, quotes and picked prices, and the panel passes them to the child. Order
 * status codes arrive on the EventBus and switch the overlay between submitting, submitted,
 * failed, unknown and editing. The panel slides its root view when the child's keyboard shows or
 * hides, and reports closing to the TradeCallback. openOrderPage clears the child's stock info and
 * account, so updateTradableStockInfo must follow it, and both need onViewCreated to have run
 * first.
 */
package com.sollenex.android.trade.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ViewUtil;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.widget.CustomKeyboardUtil;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.TradeAccountState;
import com.sollenex.android.trade.TradeCallback;
import com.sollenex.android.trade.TradeMessages;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.view.BrokerInfoView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderLiteFragment extends BaseFragment {

	/**
	 * After the fragment is recreated, this tag finds the child already held by the child fragment
	 * manager, so a second copy is not added.
	 */
	public static final String ORDER_BASE_FRAGMENT_TAG = "order_base_fragment_tag";
	@BindView(R.id.close_button)
	ImageView closeBtn;
	@BindView(R.id.full_order_button)
	ImageView fullOrderBtn;
	@BindView(R.id.broker_info_view)
	BrokerInfoView mBrokerInfoView;
	@BindView(R.id.order_result_layout)
	RelativeLayout orderResultLayout;
	@BindView(R.id.order_result_status)
	ImageView orderResultStatusIv;
	@BindView(R.id.order_result_status_tip)
	TextView orderResultStatusTipTv;
	@BindView(R.id.share)
	TextView shareBtn;
	@BindView(R.id.result_next_step)
	TextView nextStepBtnInResult;
	/**
	 * This listener may stay null, so every use checks it first.
	 */
	private TradeCallback mOnLiteEventListener = null;
	private OrderCoreFragment mOrderCoreFragment;

	private String tradeDirection;
	private TradeAccount mCurrentTradeAccount;
	/**
	 * The slide distance is the measured height of the child's keyboard view.
	 */
	private CustomKeyboardUtil.KeyboardViewChangedListener mKeyboardViewChangedListener = new CustomKeyboardUtil.KeyboardViewChangedListener() {
		@Override
		public void onKeyboardViewChanged(boolean isShow) {
			int moveDistance = mOrderCoreFragment.getKeyboardUtil().getKeyboardView().getMeasuredHeight();
			if (isShow) {
				playKeyboardShowingAnim(moveDistance);
			} else {
				playKeyboardHidingAnim(moveDistance);
			}
		}
	};
	/**
	 * Feeds code 0 straight into onOrderStatusChanged, which takes the panel back to editing
	 * without going through the EventBus.
	 */
	private View.OnClickListener onReorderClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			onOrderStatusChanged(new TradeMessages.CodeMessage(0));
		}
	};
	private View.OnClickListener onShareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			mOrderCoreFragment.toShare();
		}
	};
	/**
	 * Builds the statement page from the current account's tid and aid, so mCurrentTradeAccount
	 * must be set when this is clicked.
	 */
	private View.OnClickListener onViewStatementClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			UrlOpener.open(String.format("https://trade.example/broker/trade-history?tid=%s&aid=%s", mCurrentTradeAccount.getTid(), mCurrentTradeAccount.getAid()), getActivity());
		}
	};
	private BrokerInfoView.AccountChangedListener onAccountChangedListener = new BrokerInfoView.AccountChangedListener() {
		@Override
		public void onAccountChanged(TradeAccount newTradeAccount) {
			// Accounts count as the same only when both are non-null and their aids are equal; a
			// null current account never counts as a match.
			boolean isSameAccount = (mCurrentTradeAccount != null && newTradeAccount != null
					&& newTradeAccount.getAid() != null
					&& newTradeAccount.getAid().equals(mCurrentTradeAccount.getAid()));
			if (isSameAccount) {
				return;
			}
			// SDK accounts are not switched here: the panel posts a TradeAccountState with a flag
			// that is true only for a "SELL" direction, then closes without confirming.
			if (newTradeAccount.isSDKAccount()) {
				EventBus.getDefault().post(new TradeAccountState(newTradeAccount, tradeDirection.equals("SELL")));
				closeOrderPage(false);
				return;
			}

			// For other accounts, the child takes the new account and reloads its terms, and the
			// account's tid is saved as the user's last choice while the fragment still has a
			// context.
			mCurrentTradeAccount = newTradeAccount;
			mOrderCoreFragment.updateTradeAccount(newTradeAccount);
			mOrderCoreFragment.refreshTradeTerms();
			if (getContext() != null) {
				TradeAccountManager.saveLastTradeAccount(
						UserSession.getInstance().getUserId(), mCurrentTradeAccount.getTid(), getContext());
			}
		}
	};
	/**
	 * Holds the last status code received. openOrderPage resets it to 0, and closeOrderPage
	 * reports whether it is 2.
	 */
	private int mOrderStatus;
	/**
	 * Time the panel was opened, in milliseconds. Zero means the stay has already been reported or
	 * the panel was never opened.
	 */
	private long mEnterTime;
	private Animation mRotateAnim;

	public static OrderLiteFragment newInstance() {
		return new OrderLiteFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The rotation repeats until it is cleared on the next status change.
		mRotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.prograss_rotate);
		mRotateAnim.setRepeatCount(Animation.INFINITE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_order_lite, container, false);
		ButterKnife.bind(this, root);
		return root;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registration here is paired with unregistering in onDestroyView, so status events arrive
		// only while the view exists.
		EventBus.getDefault().register(this);

		FrameLayout orderCoreLayout = (FrameLayout) findViewById(R.id.order_core);
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		mOrderCoreFragment = (OrderCoreFragment) fragmentManager.findFragmentByTag(ORDER_BASE_FRAGMENT_TAG);
		// The keyboard listener is attached below whether the child was reused or newly added,
		// since a recreated child would not keep it.
		if (mOrderCoreFragment == null) {
			mOrderCoreFragment = OrderCoreFragment.newInstance(true);
			transaction.add(orderCoreLayout.getId(), mOrderCoreFragment, ORDER_BASE_FRAGMENT_TAG);
			transaction.commitAllowingStateLoss();
		}
		mOrderCoreFragment.setKeyboardViewChangedListener(mKeyboardViewChangedListener);

		// Close calls onConfirm and then closes with confirm set to true.
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnLiteEventListener != null) {
					mOnLiteEventListener.onConfirm();
				}
				closeOrderPage(true);
				EventTracker.track(1505, 8);
			}
		});

		// The full-order button only switches the child to its full view; the panel does not close
		// itself here.
		fullOrderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnLiteEventListener != null) {
					mOnLiteEventListener.onCancel();
				}
				mOrderCoreFragment.toFullOrderView();
                EventTracker.track(1505, 10);
			}
		});
		mBrokerInfoView.setOnAccountChangedListener(onAccountChangedListener);
	}

	/**
	 * Resolves the account ids allowed for the stock, then their accounts and the selected one.
	 * The child gets the account before the stock info, and the picker shows the same selection.
	 */
	public void updateTradableStockInfo(TradableStockInfo tradableStockInfo) {
		List<String> accountIds = TradeAccountManager.getAccountIds(tradableStockInfo);
		ArrayList<TradeAccount> accounts = TradeAccountManager.getAccounts(accountIds);
		TradeAccount currentAccount = TradeAccountManager.getSelectedAccount(accountIds);

		mCurrentTradeAccount = currentAccount;
		mOrderCoreFragment.updateTradeAccount(currentAccount);

		mBrokerInfoView.setAccounts(currentAccount, accounts);

		mOrderCoreFragment.updateTradableStockInfo(tradableStockInfo);
	}

	/**
	 * Resets the direction, timer, status and account lock. It clears the child's data and
	 * restores the default view before the new direction is applied.
	 */
	public void openOrderPage(String tradeDirection) {
		this.tradeDirection = tradeDirection;
		mEnterTime = System.currentTimeMillis();
		mOrderStatus = 0;
		mBrokerInfoView.setSelectable(true);
		clearData();
		resetView(tradeDirection);
		mOrderCoreFragment.resetView();
		mOrderCoreFragment.updateTradeDirection(tradeDirection);
		if (mOnLiteEventListener != null) {
			mOnLiteEventListener.onResult(true);
		}
        EventTracker.track(1505, 0);
	}

	private void resetView(String tradeDirection) {
		fullOrderBtn.setVisibility(View.VISIBLE);
		orderResultLayout.setVisibility(View.GONE);
		shareBtn.setVisibility(View.GONE);

		// Any direction other than "BUY", including null, gets the second background selector.
		boolean buy = "BUY".equals(tradeDirection);
		int tradeButtonBackgroundDrawableRes = buy ? R.drawable.bg_gradient_blu_selector : R.drawable.bg_gradient_org_selector;
		ViewUtil.setBackground(nextStepBtnInResult, ResourceUtils.getDrawable(tradeButtonBackgroundDrawableRes));
	}

	/**
	 * The keyboard is always hidden. Tracking and the result callback happen only when a listener
	 * is set.
	 */
	public void closeOrderPage(boolean confirm) {
		mOrderCoreFragment.hideKeyborad();

		if (mOnLiteEventListener != null) {
			// Example: opened at 1000 ms and closed at 4500 ms sends cost_time "3500". Zeroing
			// mEnterTime keeps a later onPause or rotation from reporting the same stay again.
			if (mEnterTime != 0) {
				TrackEvent event = new TrackEvent(1505, 5);
				event.addParam("cost_time", String.valueOf(System.currentTimeMillis() - mEnterTime));
				EventTracker.track(event);
				mEnterTime = 0;
			}
			// status 2: order has been submitted
			mOnLiteEventListener.onResultWithFlag(mOrderStatus == 2, confirm);
		}
	}

	private void clearData() {
		mOrderCoreFragment.updateTradableStockInfo(null);
		mOrderCoreFragment.updateTradeAccount(null);
		mCurrentTradeAccount = null;
	}

	@Subscribe
	public void onOrderStatusChanged(final TradeMessages.CodeMessage codeMessage) {
		// Repeated codes are ignored. For example, a second 5 does not restart the rotation, and a
		// second 0 does not reset the view again.
		if (mOrderStatus == codeMessage.getCode()) {
			return;
		}

		mOrderStatus = codeMessage.getCode();

		// Stops whatever animation the status icon is running, including the endless rotation,
		// before the next state is drawn.
		orderResultStatusIv.clearAnimation();
		final Animation scaleOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out);
		scaleOutAnim.setInterpolator(new BounceInterpolator());

		switch (mOrderStatus) {
			// submitting
			case 5:
				orderResultLayout.setVisibility(View.VISIBLE);
				// The overlay is sized to the child's current view height so it covers the whole
				// form.
				ViewGroup.LayoutParams params = orderResultLayout.getLayoutParams();
				params.height = mOrderCoreFragment.getView().getHeight();
				orderResultLayout.setLayoutParams(params);
				orderResultStatusTipTv.setText(getResources().getString(R.string.trade_order_is_submitting));
				orderResultStatusIv.setBackgroundResource(R.drawable.icon_trade_loading);
				orderResultStatusIv.startAnimation(mRotateAnim);
				break;
			// submitted
			case 2:
				// Once submitted, the account picker is locked, and share plus a link to the
				// statement page are offered.
				mBrokerInfoView.setSelectable(false);
				shareBtn.setVisibility(View.VISIBLE);
				shareBtn.setOnClickListener(onShareClickListener);
				orderResultStatusIv.setBackgroundResource(R.drawable.icon_trade_succeed);
				orderResultStatusIv.startAnimation(scaleOutAnim);
				orderResultStatusTipTv.setText(getResources().getString(R.string.trade_order_has_been_submitted));
				nextStepBtnInResult.setText(getResources().getString(R.string.trade_lite_order_check_orders));
				nextStepBtnInResult.setOnClickListener(onViewStatementClickListener);
				fullOrderBtn.setVisibility(View.INVISIBLE);
				break;
			// failed
			case 3:
				mBrokerInfoView.setSelectable(false);
				orderResultStatusIv.setBackgroundResource(R.drawable.icon_trade_failed);
				orderResultStatusIv.startAnimation(scaleOutAnim);
				// A non-empty message from the event is shown; otherwise the generic failure text
				// is used. The next-step button then returns the panel to editing.
				if (TextUtils.isEmpty(codeMessage.getMessage())) {
					orderResultStatusTipTv.setText(getResources().getString(R.string.submitting_trade_order_is_failed));
				} else {
					orderResultStatusTipTv.setText(codeMessage.getMessage());
				}
				nextStepBtnInResult.setText(getResources().getString(R.string.trade_lite_order_replace));
				nextStepBtnInResult.setOnClickListener(onReorderClickListener);
				fullOrderBtn.setVisibility(View.INVISIBLE);
				break;
			// status unknown
			case 4:
				mBrokerInfoView.setSelectable(false);
				fullOrderBtn.setVisibility(View.INVISIBLE);
				orderResultStatusIv.setBackgroundResource(R.drawable.icon_trade_unknown);
				orderResultStatusIv.startAnimation(scaleOutAnim);
				orderResultStatusTipTv.setText(getResources().getString(R.string.trade_order_status_is_unknown));
				nextStepBtnInResult.setText(getResources().getString(R.string.trade_lite_order_check_orders));
				nextStepBtnInResult.setOnClickListener(onViewStatementClickListener);
				break;
			// back to editing the order
			case 0:
				mBrokerInfoView.setSelectable(true);
				fullOrderBtn.setVisibility(View.VISIBLE);
				shareBtn.setVisibility(View.GONE);
				orderResultLayout.setVisibility(View.GONE);
				break;
			// Unlisted codes are still stored in mOrderStatus but leave the views unchanged.
			default:
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen closes the panel without confirmation.
		closeOrderPage(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Turning to landscape closes the panel; portrait changes keep it open.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			closeOrderPage(false);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The float becomes text by string concatenation; for example, 12.5f becomes "12.5".
	 */
	public void pickPrice(float selectedPrice) {
		// UpdateUI
		mOrderCoreFragment.setPriceOnView("" + selectedPrice);
	}

	public void onQuoteRefreshed(StockQuote quote) {
		// Quotes can arrive before onViewCreated has created the child, so they are dropped until
		// then.
		if (mOrderCoreFragment != null) {
			mOrderCoreFragment.onQuoteRefreshed(quote);
		}
	}

	public void setOnLiteEventListener(TradeCallback onLiteEventListener) {
		mOnLiteEventListener = onLiteEventListener;
	}

	/**
	 * Slides the view down by the keyboard height minus 50dp. For example, a 600px keyboard at a
	 * density of 3 gives 600 - 150 = 450px.
	 */
	private void playKeyboardHidingAnim(int moveDistance) {
		final int margin = (int) DensityUtil.dipToPx(50);

		TranslateAnimation outAnim = new TranslateAnimation(0, 0, 0, moveDistance - margin);
		outAnim.setDuration(200);
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
				.WRAP_CONTENT);
		getView().startAnimation(outAnim);
		outAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The animation may finish after the fragment is detached, so the view is left
				// alone in that case.
				if (!isAdded()) {
					return;
				}
				// After the slide, the bottom margin goes back to 0 and a zero-distance animation
				// replaces the finished one, so the view stays in its new place.
				params.bottomMargin = 0;
				getView().setLayoutParams(params);
				getView().invalidate();
				TranslateAnimation outAnim = new TranslateAnimation(0, 0, 0, 0);
				getView().setAnimation(outAnim);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	/**
	 * The view is first laid out with a bottom margin of keyboard height minus 50dp. It is then
	 * drawn from that same offset back to 0, so it appears to rise from where it was rather than
	 * jump.
	 */
	private void playKeyboardShowingAnim(int moveDistance) {
		final int margin = (int) DensityUtil.dipToPx(50);

		TranslateAnimation inAnim = new TranslateAnimation(0, 0, moveDistance - margin, 0);
		inAnim.setDuration(200);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
				.WRAP_CONTENT);
		params.bottomMargin = moveDistance - margin;
		getView().setLayoutParams(params);
		getView().invalidate();
		getView().startAnimation(inAnim);
	}
}
