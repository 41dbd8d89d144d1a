package com.sollenex.android.base.util;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.sollenex.android.base.TrackingCodes;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.h5.H5Activity;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.model.Stock;

import java.util.ArrayList;
import java.util.List;

public class StockIntents {
    /**
     * create specified intent with intentType
     *
     * @param intentType: Long or String or Integer or Boolean or Parcelable
     */
    public static Intent createIntent(Context context, Class intentClassz, String key, Object intentType) {
        // A value that is not a Long, String, Integer or Boolean is cast to Parcelable, so any
        // other type throws ClassCastException. A null value is stored as a null Parcelable extra.
        Intent intent = new Intent(context, intentClassz);
        if (intentType instanceof Long) {
            intent.putExtra(key, (Long) intentType);
        } else if (intentType instanceof String) {
            intent.putExtra(key, (String) intentType);
        } else if (intentType instanceof Integer) {
            intent.putExtra(key, (Integer) intentType);
        } else if (intentType instanceof Boolean) {
            intent.putExtra(key, (Boolean) intentType);
        } else {
            intent.putExtra(key, (Parcelable) intentType);
        }
        return intent;
    }

    /**
     * 根据股票代码打开股票详情
     */
    public static Intent createStockIntentBySymbol(@NonNull Context context, String symbol) {
        return createStockIntent(context, new Stock(symbol));
    }

    /**
     * A single stock becomes a one-element list at index 0, so it gets the same filtering and H5
     * routing as a list.
     */
    public static Intent createStockIntent(@NonNull Context context, Stock stock) {
        ArrayList<Stock> stockList = new ArrayList<>();
        stockList.add(stock);
        return createStockListIntent(context, stockList, 0);
    }

    public static Intent createStockListIntent(@NonNull Context context, List<Stock> stockList, int selectedIndex) {
        return buildStockListIntent(context, stockList, selectedIndex, false);
    }

    /**
     * 构建转到个股详情页的Intent
     *
     * @param context 调用方Activity
     * @param stockList stock list
     * @param selectedIndex 当前选中股票索引
     * @return 转到个股详情页的Intent
     */
    public static Intent buildStockListIntent(@NonNull Context context, List<Stock> stockList, int selectedIndex, boolean fund) {
        Stock selectedStock = null;
        // stockList must not be null. An index outside the list, or a null entry at it, yields a
        // bare StockDetailActivity intent with neither list nor index extras.
        if(stockList.size() > selectedIndex && selectedIndex >= 0) {
            selectedStock = stockList.get(selectedIndex);
        }
        if (selectedStock == null) {
            return TrackingCodes.addComeFromExtra(context, new Intent(context, StockDetailActivity.class));
        } else if(selectedStock.getSymbol()!=null&&(selectedStock.getType()== 21 ||selectedStock.getSymbol().matches("[Pp][0-9]+"))){
            // type 21 and P-prefixed symbols are shown as a web page
            Intent intent = new Intent(context,H5Activity.class);
            // The symbol must match [Pp][0-9]+ in full, so "p123" qualifies but "SP123" does not.
            // This branch adds no come-from extra and drops the rest of the list.
            intent.putExtra("extra_url",UrlBuilder.buildUrl("/S/"+selectedStock.getSymbol()));
            return intent;
        } else {
            List<Stock> filterList = new ArrayList<Stock>();
            int newSelectedIndex = 0;
            // Null entries and excluded types other than the selected stock are dropped, and the index is recomputed against the
            // filtered list. For [A, X, B] with X excluded and B selected at 2, the result is [A,
            // B] with index 1.
            for(int i=0;i<stockList.size();i++) {
                Stock stock = stockList.get(i);
                if(stock != null) {
                    if (!PriceFormatter.isExcludedType(stock.getType()) || selectedStock == stock) {
                        filterList.add(stockList.get(i));
                    }
                    // The match is by identity, not equals, so an equal but distinct Stock does
                    // not set the index. If the same object appears twice, the later position
                    // wins.
                    if (selectedStock == stock) {
                        newSelectedIndex = filterList.size() - 1;
                    }
                }
            }

            Intent stockIntent = new Intent(context, StockDetailActivity.class);
            stockIntent.putParcelableArrayListExtra("extra_stock_list", (ArrayList<? extends Parcelable>) filterList);
            Intent targetIntent = TrackingCodes.addComeFromExtra(context, stockIntent);
            targetIntent.putExtra("extra_current_index", newSelectedIndex);
            return targetIntent;
        }
    }
}
