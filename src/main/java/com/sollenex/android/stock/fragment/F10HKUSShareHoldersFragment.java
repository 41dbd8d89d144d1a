/*
 * Shows the top shareholders of a Hong Kong or US stock. onCreate reads the StockQuote from the
 * arguments, and onCreateView shows the HK list or the US list depending on that quote's type.
 * onViewCreated then starts requestShareHolders. The reply is parsed into HKF10ShareHolder or
 * USF10ShareHolder, and at most ITEM_LIMIT holders are turned into rows of CharSequence cells for
 * the visible list. The same parsed holder is also bound to the restricts view. Whether the
 * request succeeds or fails, the optional f10Page is hidden; refreshData repeats the same request.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.F10HKShareHolderDetailActivity;
import com.sollenex.android.stock.F10ShareHolderDetailActivity;
import com.sollenex.android.stock.F10USShareHolderDetailActivity;
import com.sollenex.android.stock.fragment.subpage.HideableSubPage;
import com.sollenex.android.stock.model.HKF10ShareHolder;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.USF10ShareHolder;
import com.sollenex.android.stock.view.CommonInfoListView;
import com.sollenex.android.stock.view.F10ShareHolderRestrictsView;
import com.sollenex.android.stock.view.TabTitleViewWithTips;
import com.sollenex.android.trade.view.MainShareHoldersDialog;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 美国 和 港股 股东通用页
 */
public class F10HKUSShareHoldersFragment extends BaseFragment {

	/**
	 * Bundle key under which newInstance stores the StockQuote parcelable and onCreate reads it
	 * back.
	 */
	private static final String ARG_PARAM_STOCK = "arg_param_stock";

	private View root;
	private TabTitleViewWithTips title;
	private CommonInfoListView hkInfoList;
	private CommonInfoListView usInfoList;
	private StockQuote stockQuote;
	private StockColorScheme stockColor;
	private F10ShareHolderRestrictsView restrictsView;
	/**
	 * Row cap used by both convert methods: a reply with 8 holders shows only the first 5, and one
	 * with 3 shows all 3.
	 */
	private final int ITEM_LIMIT = 5;
	/**
	 * Optional host page, hidden when the share-holder request answers or fails; when the setter
	 * was never called it stays null and is skipped.
	 */
	private HideableSubPage f10Page;

	public static F10HKUSShareHoldersFragment newInstance(StockQuote stock) {
		F10HKUSShareHoldersFragment fragment = new F10HKUSShareHoldersFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_PARAM_STOCK, stock);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Only has an effect if set before the request callback runs, because the callbacks read the
	 * field at that moment.
	 */
	public void setStockDetailF10Page(HideableSubPage f10Page) {
		this.f10Page = f10Page;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Without arguments stockQuote stays null, while onCreateView reads stockQuote.type
			// directly, so the fragment expects to be created through newInstance with a quote.
			stockQuote = getArguments().getParcelable(ARG_PARAM_STOCK);
		}
		stockColor = StockColorScheme.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_f10_shareholders_hk_us, container, false);
		title = (TabTitleViewWithTips) root.findViewById(R.id.shareholder_title);
		restrictsView = (F10ShareHolderRestrictsView) root.findViewById(R.id.shareholder_restricts);
		hkInfoList = (CommonInfoListView) root.findViewById(R.id.hk_list);
		usInfoList = (CommonInfoListView) root.findViewById(R.id.us_list);
		title.setData(ResourceUtils.getString(R.string.share_holder_title),
				"",
				true,
				//点击查看更多
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Picks the detail screen by market; the HS branch uses start, as HK does,
						// while US uses launch.
						if (PriceFormatter.isHSStock(stockQuote.type)) {
							F10ShareHolderDetailActivity.start(getContext(), stockQuote);
						} else if (PriceFormatter.isHKStock(stockQuote.type)) {
							F10HKShareHolderDetailActivity.start(getContext(), stockQuote);
						} else if (PriceFormatter.isUSStock(stockQuote.type)) {
							F10USShareHolderDetailActivity.launch(getContext(), stockQuote);
						}
						// The tap is tracked even when no market branch matched.
						TrackEvent event = new TrackEvent(1600, 89);
						event.addProperty("bar_name", "股本股东");
						EventTracker.track(event);
					}
				});
		// HK shows the HK list and a tips icon that opens MainShareHoldersDialog; US shows the US
		// list without tips; for any other type both lists keep their layout visibility.
		if (PriceFormatter.isHKStock(stockQuote.type)) {
			hkInfoList.setVisibility(View.VISIBLE);
			usInfoList.setVisibility(View.GONE);
			title.setIvTipsIsShow(true);
			title.setOnTipsClickListener(new TabTitleViewWithTips.TipsClickListener() {
				@Override
				public void onTipsClick() {
					// 港股股东TIps点击
					MainShareHoldersDialog mainShareHoldersDialog = new MainShareHoldersDialog(getContext());
					mainShareHoldersDialog.show();
				}
			});
		} else if (PriceFormatter.isUSStock(stockQuote.type)) {
			hkInfoList.setVisibility(View.GONE);
			usInfoList.setVisibility(View.VISIBLE);
			//美股,股东页面不显示tips
			title.setIvTipsIsShow(false);
		}
		hkInfoList.setContentTextSize(13);
		usInfoList.setContentTextSize(13);
		return root;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Requested only after the views exist, because the callbacks write into hkInfoList,
		// usInfoList and restrictsView.
		requestShareHolders();
	}

	private void requestShareHolders() {
		// With no quote or symbol nothing is requested, so f10Page is not hidden either.
		if (stockQuote == null || TextUtils.isEmpty(stockQuote.symbol)) {
			return;
		}
		String stockTyps = PriceFormatter.toTypeString(stockQuote.type);
		ApiSession.getOrCreateInstance().getHttpClient()
				.getF10ShareHolders(stockQuote.symbol, stockTyps, new HostBoundRequest<JsonObject>(F10HKUSShareHoldersFragment.this) {

					@Override
					public void onFailure(SNBFClientException e) {
						// A failure only hides the host page; the lists keep whatever rows they
						// already had.
						if (f10Page != null) {
							f10Page.hide();
						}
					}

					@Override
					public void onResponse(JsonObject response) {
						if (f10Page != null) {
							f10Page.hide();
						}
						// An empty JSON object is treated the same as a null reply: no list or
						// restricts update.
						if (response == null || TextUtils.equals(response.toString(), "{}")) {
							return;
						} else {
							// The instanceof test rejects a missing member, a JSON null or an
							// array under "data", any of which would make getAsJsonObject fail.
							if (!(response.get("data") instanceof JsonObject)) {
								return;
							}
							JsonObject data = response.getAsJsonObject("data");
							// The market is checked again here from the same stockQuote.type, so
							// only the list made visible in onCreateView is filled.
							if (PriceFormatter.isHKStock(stockQuote.type)) {
								Type type = new TypeToken<HKF10ShareHolder>() {}.getType();
								HKF10ShareHolder holder = GsonUtil.getGson().fromJson(data.toString(), type);
								// An empty or missing holder list leaves the old rows in place,
								// yet the restricts view is still bound whenever a holder object
								// was parsed.
								if (holder != null && holder.holderItemist != null && holder.holderItemist.size() > 0) {
									hkInfoList.setData(convertHKCommonInfoViewData(holder.holderItemist));
								}
								if (holder != null) {
									restrictsView.bindHkRestricts(holder, stockQuote);
								}
							} else if (PriceFormatter.isUSStock(stockQuote.type)) {
								Type type = new TypeToken<USF10ShareHolder>() {}.getType();
								USF10ShareHolder holder = GsonUtil.getGson().fromJson(data.toString(), type);
								if (holder != null && holder.holderItemist != null && holder.holderItemist.size() > 0) {
									usInfoList.setData(convertUSCommonInfoViewData(holder.holderItemist));
								}
								if (holder != null) {
									restrictsView.bindUsRestricts(holder, stockQuote);
								}
							}
						}
					}
				});
	}

	/**
	 * Each row has four cells in the order name, shares held, held ratio, change; a null or empty
	 * field becomes "--".
	 */
	private CharSequence[][] convertUSCommonInfoViewData(List<USF10ShareHolder.HolderItem> holder) {
		int size = holder.size() > ITEM_LIMIT ? ITEM_LIMIT : holder.size();
		CharSequence[][] models = new CharSequence[size][];
		for (int i = 0; i < size; i++) {
			USF10ShareHolder.HolderItem holderItem = holder.get(i);
			//名称、持股数、占比、增减
			CharSequence[] model = new CharSequence[4];
			// The loop with j tests fills the cells by index, so adding a column means growing the
			// array and adding a branch.
			for (int j = 0; j < model.length; j++) {
				if (j == 0) {
					model[j] = (holderItem.reporter_name == null || TextUtils.isEmpty(holderItem.reporter_name)) ? "--" : holderItem.reporter_name;
				} else if (j == 1) {
					model[j] = (holderItem.share_held_num == null) ? "--" : NumberFormatter.formatMoneyNullable(holderItem.share_held_num);
				} else if (j == 2) {
					model[j] = (holderItem.total_held_ratio_dsclsr_value == null) ? "--" : NumberFormatter.formatPercentZeroAsDefault(holderItem.total_held_ratio_dsclsr_value, 2);
				} else if (j == 3) {
					model[j] = (getChar(holderItem.chg));
				}
			}
			models[i] = model;
		}
		return models;
	}

	/**
	 * Change cell. A null change gives "新进股东", coloured as the value 1 would be. A value whose
	 * signed two-decimal percent text is exactly "0.00%" gives "不变". Otherwise the signed percent
	 * text is shown. For a non-null value the colour always comes from getChangeColor of that
	 * value, so a tiny negative shown as "不变" still takes the colour of a negative.
	 */
	private CharSequence getChar(Double num) {
		return getChar(num == null ? "新进股东" : TextUtils.equals(NumberFormatter.formatSignedPercentBoxed(num, 2), "0.00%") ? "不变"
				: NumberFormatter.formatSignedPercentBoxed(num, 2), stockColor.getChangeColor(num == null ? 1 : num));
	}

	/**
	 * Spans the whole string with one foreground colour; value must be non-null, which the caller
	 * guarantees because each branch yields a string.
	 */
	private CharSequence getChar(String value, int color) {
		SpannableString spannableString = new SpannableString(value);
		spannableString.setSpan(new ForegroundColorSpan(color), 0, value.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/**
	 * HK rows have three cells (name, shares held, held ratio) and no change column, unlike the US
	 * rows.
	 */
	private CharSequence[][] convertHKCommonInfoViewData(List<HKF10ShareHolder.HolderItem> holder) {
		int size = holder.size() > ITEM_LIMIT ? ITEM_LIMIT : holder.size();
		CharSequence[][] models = new CharSequence[size][];
		for (int i = 0; i < size; i++) {
			HKF10ShareHolder.HolderItem holderItem = holder.get(i);
			//名称、持股数、占比
			CharSequence[] model = new CharSequence[3];
			for (int j = 0; j < model.length; j++) {
				if (j == 0) {
					model[j] = (holderItem.shhnameOgdis == null || TextUtils.isEmpty(holderItem.shhnameOgdis)) ? "--" : holderItem.shhnameOgdis;
				} else if (j == 1) {
					model[j] = (holderItem.numrts == null) ? "--" : NumberFormatter.formatMoneyNullable(holderItem.numrts);
				} else if (j == 2) {
					model[j] = (holderItem.pctishg == null) ? "--" : NumberFormatter.formatPercentZeroAsDefault(holderItem.pctishg, 2);
				}
			}
			models[i] = model;
		}
		return models;
	}

	/**
	 * Public re-fetch entry; requestData does nothing beyond requestShareHolders.
	 */
	public void refreshData() {
		requestData();
	}

	private void requestData() {
		requestShareHolders();
	}
}
