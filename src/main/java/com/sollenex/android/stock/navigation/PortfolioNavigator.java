/*
 * Opens a portfolio's page through UrlOpener: a non-null portfolio whose id is -16 gets one fixed
 * URL, and anything else, including null, gets the other.
 */
package com.sollenex.android.stock.navigation;

import android.content.Context;

import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.stock.model.Portfolio;

/**
 * 组合页面的导航
 */
public class PortfolioNavigator {
    /**
     * 打开对应的组合页面
     */
    public static void openPortfolioPage(Portfolio portfolio, Context context) {
        final String url;
        if (portfolio != null && portfolio.getId() == -16) {
            url = "https://stock-app.example/f/home";

        } else {
            url = "http://fund-app.example";
        }
        UrlOpener.open(url,context);
    }
}
