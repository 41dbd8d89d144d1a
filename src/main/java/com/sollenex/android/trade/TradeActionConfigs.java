/*
 * Keeps a process-wide map of trade action configs. It is parsed with Gson from a saved preference
 * string or, when that is empty, from TradeAccountManager's default JSON.
 */
package com.sollenex.android.trade;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.trade.model.TradeActionConfig;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class TradeActionConfigs {

	private static Map<String, List<TradeActionConfig>> actionConfigCache = null;

	/**
	 * Parses only on first use; later calls return the same cached map.
	 */
	public static Map<String, List<TradeActionConfig>> getActionConfigs() {
		if (actionConfigCache != null) {
			return actionConfigCache;
		} else {
			return loadActionConfigs();
		}
	}

	/**
	 * Always re-reads and re-parses, replacing the cache, so calling it directly picks up a newly
	 * saved string.
	 */
	public static Map<String, List<TradeActionConfig>> loadActionConfigs() {
		// 保存的缓存
		String key = "trade_action_button";
		String savedCache = PreferenceHelper.getString(key, null, ThemeManager.getInstance().getContext());
		String cache = null;
		if (TextUtils.isEmpty(savedCache)) {
			cache = TradeAccountManager.getDefaultActionConfigJson();
		} else {
			cache = savedCache;
		}

		Type type = new TypeToken<Map<String, List<TradeActionConfig>>>(){}.getType();
		actionConfigCache = GsonUtil.getGson().fromJson(cache, type);
		return actionConfigCache;
	}
}
