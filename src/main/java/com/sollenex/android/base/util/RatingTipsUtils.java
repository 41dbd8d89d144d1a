/*
 * Decides whether to offer a rating prompt from a stored last-show time and show count. It only
 * reads these preferences and resets the count; it never records a new show.
 */
package com.sollenex.android.base.util;

import android.app.Activity;
import android.os.Handler;

import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.preferences.PreferenceHelper;

public class RatingTipsUtils {

	private static final String TAG = "an";
	private static Handler handler = new Handler();

	public static boolean shouldShowRatingTips(final Activity context) {
		Logger2.debug(TAG, "checkToShowRatingTips context = " + context);

		long lastShowTime = PreferenceHelper.getLong(
				"key_rating_tips_show_time", 0L,
				ThemeManager.getInstance().getContext());

		// 86400000 ms is one day, so after 100 days without a show the count starts over. A stored
		// time of 0 passes both this and the 14-day check.
		if ((System.currentTimeMillis() - lastShowTime) >= 86400000L * 100) {  // 重置计数
			PreferenceHelper.putInt(
					"key_rating_tips_show_count", 0, ThemeManager
							.getInstance().getContext());
		}

		if ((System.currentTimeMillis() - lastShowTime) < 86400000L * 14){ // 14 天内不再弹出
			return false;
		} 
		
		int showCount = PreferenceHelper.getInt(
				"key_rating_tips_show_count", 0, ThemeManager
						.getInstance().getContext());

		if (showCount < 2) { // 最多弹两次
			return true;
		} else {
			return false;
		}

	}
}
