/*
 * Shows the shareholder section with three tabs: shareholder count, top ten circulating holders
 * and top ten holders, plus a restricts view. requestData, run from onViewCreated and refreshData,
 * selects tab 0 and separately fetches the restricts data. Tab taps on the switch button go
 * through switchView, which issues a fresh request for that tab on every tap, toggles the three
 * views and tracks the tab. The holder-count and holder-info callbacks hide the optional f10Page;
 * the restricts request leaves it alone.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.F10HKShareHolderDetailActivity;
import com.sollenex.android.stock.F10ShareHolderDetailActivity;
import com.sollenex.android.stock.F10USShareHolderDetailActivity;
import com.sollenex.android.stock.fragment.subpage.HideableSubPage;
import com.sollenex.android.stock.model.HSF10ShareHolderChange;
import com.sollenex.android.stock.model.HSF10ShareHolderModel;
import com.sollenex.android.stock.model.HSF10ShareHolderNumber;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.F10ShareHolderNumberView;
import com.sollenex.android.stock.view.F10ShareHolderRestrictsView;
import com.sollenex.android.stock.view.F10ShareHolderView;
import com.sollenex.android.stock.view.SNBTabSwitchButtonGroup;
import com.sollenex.android.stock.view.TabTitleView;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Use the {@link F10HSShareHoldersFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class F10HSShareHoldersFragment extends BaseFragment {

	/**
	 * Bundle key shared by newInstance and onCreate for the StockQuote parcelable.
	 */
	private static final String ARG_PARAM_STOCK = "arg_param_stock";
	private View root;
	private TabTitleView title;
	private F10ShareHolderRestrictsView restrictsView;
	private SNBTabSwitchButtonGroup switchBtn;
	private F10ShareHolderNumberView shareholderNumberView;
	private F10ShareHolderView circulaView;
	private F10ShareHolderView top10View;
	private StockQuote stockQuote;
	/**
	 * Optional host page, hidden by the holder-count and holder-info callbacks; null when never
	 * set.
	 */
	private HideableSubPage f10Page;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param stock StockQuote
	 * @return A new instance of fragment F10HSShareHoldersFragment.
	 */
	public static F10HSShareHoldersFragment newInstance(StockQuote stock) {
		F10HSShareHoldersFragment fragment = new F10HSShareHoldersFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_PARAM_STOCK, stock);
		fragment.setArguments(args);
		return fragment;
	}

	public void setStockDetailF10Page(HideableSubPage f10Page) {
		this.f10Page = f10Page;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			stockQuote = getArguments().getParcelable(ARG_PARAM_STOCK);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_f10_shareholders, container, false);
		title = (TabTitleView) root.findViewById(R.id.shareholder_title);
		restrictsView = (F10ShareHolderRestrictsView) root.findViewById(R.id.shareholder_restricts);
		switchBtn = (SNBTabSwitchButtonGroup) root.findViewById(R.id.switch_button);
		shareholderNumberView = (F10ShareHolderNumberView) root.findViewById(R.id.shareholder_number);
		circulaView = (F10ShareHolderView) root.findViewById(R.id.shareholder_circula);
		top10View = (F10ShareHolderView) root.findViewById(R.id.shareholder_top10);
		title.setData(ResourceUtils.getString(R.string.share_holder_title),
				"",
				true,
				//点击查看更多
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unlike the tab requests, the detail tap guards against a missing quote
						// before reading its type.
						if (stockQuote == null) {
							return;
						}
						if (PriceFormatter.isHSStock(stockQuote.type)) {
							F10ShareHolderDetailActivity.start(getContext(), stockQuote);
						} else if (PriceFormatter.isHKStock(stockQuote.type)) {
							F10HKShareHolderDetailActivity.start(getContext(), stockQuote);
						} else if (PriceFormatter.isUSStock(stockQuote.type)) {
							F10USShareHolderDetailActivity.launch(getContext(), stockQuote);
						}
						TrackEvent event = new TrackEvent(1600, 89);
						event.addProperty("bar_name", "股本股东");
						EventTracker.track(event);
					}
				});
		// Every tap refetches its tab's data; nothing is cached between switches.
		switchBtn.setOnSwitchButtonClickListener(new SNBTabSwitchButtonGroup.OnSwitchButtonClickListener() {
			@Override
			public void onSwitchButtonClick(String label, int currentIndex) {
				switchView(currentIndex);
			}
		});


		return root;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		requestData();
	}

	/**
	 * The isAdded guard stops a late call after detachment from starting requests. An index
	 * outside 0 to 2 changes no view and still sends the tab event with an empty name.
	 */
	private void switchView(int index) {
		if (!isAdded()) {
			return;
		}
		String tabName = "";
		switch (index) {
			case 0://股东人数
				// The request is started before the views are toggled; its reply fills the target
				// view whether or not that tab is still shown.
				requestShareHolderNumber();
				shareholderNumberView.setVisibility(View.VISIBLE);
				circulaView.setVisibility(View.GONE);
				top10View.setVisibility(View.GONE);
				tabName = "股东人数";
				break;
			case 1://十大流通股东
				// The integer selects circulating (1) or all holders (0) on the server, and the
				// string selects which view receives the reply.
				requestHolderInfo(1, "type_circula");
				shareholderNumberView.setVisibility(View.GONE);
				circulaView.setVisibility(View.VISIBLE);
				top10View.setVisibility(View.GONE);
				tabName = "十大流通股东";
				break;
			case 2://十大股东
				requestHolderInfo(0, "type_top10");
				shareholderNumberView.setVisibility(View.GONE);
				circulaView.setVisibility(View.GONE);
				top10View.setVisibility(View.VISIBLE);
				tabName = "十大股东";
				break;
		}
		TrackEvent event = new TrackEvent(1600, 91);
		event.addProperty("tab_name", tabName);
		EventTracker.track(event);
	}

	/**
	 * type goes straight to getF10HolderInfo with null as its third argument; viewType is final
	 * because the anonymous callback reads it.
	 */
	private void requestHolderInfo(Integer type, final String viewType) {
		if (stockQuote == null || TextUtils.isEmpty(stockQuote.symbol)) {
			return;
		}
		ApiSession.getOrCreateInstance().getHttpClient()
				.getF10HolderInfo(stockQuote.symbol, type, null, new HostBoundRequest<JsonObject>(F10HSShareHoldersFragment.this) {

					@Override
					public void onFailure(SNBFClientException e) {
						// Only this request shows an error toast on failure; the others fail
						// quietly.
						ToastUtil.showError(e);
						if (f10Page != null) {
							f10Page.hide();
						}
					}

					@Override
					public void onResponse(JsonObject response) {
						if (f10Page != null) {
							f10Page.hide();
						}
						if (response != null) {
							// getAsJsonObject returns null when "data" is absent, which the next
							// check catches.
							JsonObject holderJson = response.getAsJsonObject("data");
							if (holderJson != null) {
								Type holderType = new TypeToken<HSF10ShareHolderModel>() {

								}.getType();
								HSF10ShareHolderModel holderModel = GsonUtil.getGson().fromJson(holderJson.toString(), holderType);
								// viewType decides the target view; an unknown value parses the
								// model but binds it nowhere.
								if (TextUtils.equals(viewType, "type_circula")) {
									circulaView.setModel(holderModel, "type_circula", true);
								} else if (TextUtils.equals(viewType, "type_top10")) {
									top10View.setModel(holderModel, "type_top10", true);
								}
							}
						}
					}
				});

	}

	/**
	 * Shareholder count uses the same getF10ShareHolders endpoint as the HK/US fragment, but reads
	 * the array data.items.
	 */
	private void requestShareHolderNumber() {
		if (stockQuote == null || TextUtils.isEmpty(stockQuote.symbol)) {
			return;
		}
		String stockTyps = PriceFormatter.toTypeString(stockQuote.type);
		ApiSession.getOrCreateInstance().getHttpClient()
				.getF10ShareHolders(stockQuote.symbol, stockTyps, new HostBoundRequest<JsonObject>(F10HSShareHoldersFragment.this) {

					@Override
					public void onFailure(SNBFClientException e) {
						if (f10Page != null) {
							f10Page.hide();
						}
						// The failure, an empty reply and an empty array all end in the same
						// empty-state call.
						shareholderNumberView.setEmptyState(false, true);
					}

					@Override
					public void onResponse(JsonObject response) {
						if (f10Page != null) {
							f10Page.hide();
						}
						if (response == null || TextUtils.equals(response.toString(), "{}")) {
							shareholderNumberView.setEmptyState(false, true);
							return;
						} else {
							// Assumes "data" is present in any non-empty reply; a missing "items"
							// array yields null and falls through to the empty state.
							JsonArray array = response.getAsJsonObject("data").getAsJsonArray("items");
							if (array != null && array.size() > 0) {
								Type type = new TypeToken<List<HSF10ShareHolderNumber>>() {

								}.getType();
								List<HSF10ShareHolderNumber> shareHolderNumbers = GsonUtil.getGson().fromJson(array.toString(), type);
								shareholderNumberView.setData(shareHolderNumbers);
							} else {
								shareholderNumberView.setEmptyState(false, true);
							}
						}
					}
				});
	}

	/**
	 * Binds only the first restricts item; an empty list or a failure leaves the restricts view
	 * unchanged.
	 */
	private void requestShareHolderRestricts() {
		if (stockQuote == null || TextUtils.isEmpty(stockQuote.symbol)) {
			return;
		}
		ApiSession.getOrCreateInstance().getHttpClient()
				.getF10ShareHolderChange(stockQuote.symbol, new HostBoundRequest<HSF10ShareHolderChange>(F10HSShareHoldersFragment.this) {
					@Override
					public void onResponse(HSF10ShareHolderChange response) {
						if (response != null && response.restrictsItemList != null && response.restrictsItemList.size() > 0) {
							HSF10ShareHolderChange.ShareHolderRestrictsItem item = response.restrictsItemList.get(0);
							restrictsView.bindHsRestricts(item, stockQuote);
						}
					}

					@Override
					public void onFailure(SNBFClientException e) {

					}
				});
	}

	public void refreshData() {
		requestData();
	}

	/**
	 * Each refresh resets to the shareholder-count tab, so a refresh while another tab is shown
	 * switches back to tab 0 and also sends a tab event.
	 */
	private void requestData() {
		switchView(0);
		requestShareHolderRestricts();
	}
}
