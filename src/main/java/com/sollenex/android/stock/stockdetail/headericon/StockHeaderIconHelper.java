/*
 * Decides which header icons a stock detail page keeps and which drawable each one uses.
 * filterIcons drops, in place, every icon whose type is not in the supported set. getIconResource
 * maps a type code to a drawable, choosing a market-specific variant for type 4 and a
 * permission-level variant for type 10, and returns 0 when no case matches.
 */
package com.sollenex.android.stock.stockdetail.headericon;

import com.sollenex.android.R;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.stock.chart.PrivilegeManager;
import com.sollenex.android.stock.model.StockQuote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StockHeaderIconHelper {
    /**
     * Type codes kept by filterIcons; contains compares the boxed Integer type of each icon
     * against these values.
     */
    private static List<Integer> supportedTypes = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 10);

    /**
     * 过滤掉类型不受支持的图标。
     *
     * @return 过滤后的列表（即传入的列表）
     */
    public static ArrayList<StockHeaderIcon> filterIcons(ArrayList<StockHeaderIcon> originalIcons) {
        // Walks from the end so that remove(i) only shifts elements already visited; with three
        // icons where the last two are unsupported, index 2 is removed and then index 1. Since i
        // is an int, remove takes an index, not an object.
        for (int i = originalIcons.size() - 1; i >= 0; i--) {
            StockHeaderIcon stockHeaderIcon = originalIcons.get(i);
            if (!supportedTypes.contains(stockHeaderIcon.type)) {
                originalIcons.remove(i);
            }
        }

        return originalIcons;
    }

    public static int getIconResource(int type, StockQuote quote) {
        switch (type) {
            case 1:
                return R.drawable.stockheadericon_1;
            case 2:
                return R.drawable.stockheadericon_2;
            case 3:
                return R.drawable.stockheadericon_3;
            case 4:
                // The checks run in this order, so a quote type that passes both isPre and a CN
                // check gets the pre icon; quote must be non-null for types 4 and 10, while the
                // other types ignore it.
                if (PriceFormatter.isPre(quote.type)) {
                    return R.drawable.stockheadericon_4_pre;
                } else if (PriceFormatter.isCnMarket(quote.type) || PriceFormatter.isCnStock(quote.type)) {
                    return R.drawable.stockheadericon_4_cn;
                } else if (PriceFormatter.isHkStock(quote.type)) {
                    return R.drawable.stockheadericon_4_hk;
                } else if (PriceFormatter.isUsMarket(quote.type) || PriceFormatter.isUsStock(quote.type)) {
                    return R.drawable.stockheadericon_4_us;
                } else {
                    return 0;
                }
            case 5:
                return R.drawable.stockheadericon_5;
            case 6:
                return R.drawable.stockheadericon_6;
            case 7:
                return R.drawable.stockheadericon_7;
            case 8:
                return R.drawable.stockheadericon_8;
            case 9:
                return R.drawable.stockheadericon_9;
            case 10:
                int permissionLevel = PrivilegeManager.getInstance().getPermissionLevel(quote);
                // Any permission level other than 0, 1 or 2 yields 0.
                if (permissionLevel == 0) {
                    return R.drawable.stockheadericon_10_l0;
                } else if (permissionLevel == 1) {
                    return R.drawable.stockheadericon_10_l1;
                } else if (permissionLevel == 2) {
                    return R.drawable.stockheadericon_10_l2;
                } else {
                    return 0;
                }
            default:
                return 0;
        }
    }
}
