/*
 * Checks StrategyCacheUtils' conversions without the server. Range bounds with a unit become
 * request values and display titles, and the request values do not depend on the device's locale.
 * Selected options are saved as Base64 JSON of a CacheStrategyData, decoded, and laid onto a fresh
 * option tree by title. StrategyHelper reads the same saved string as a description.
 */
package com.sollenex.android.stock.stockselector.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sollenex.android.stock.stockselector.StrategyHelper;
import com.sollenex.android.stock.stockselector.bean.CacheStrategyData;
import com.sollenex.android.stock.stockselector.bean.CreateStrategyData.StrateGyData;
import com.sollenex.android.stock.stockselector.bean.CreateStrategyData.StrateGyData.ListBean;
import com.sollenex.android.stock.stockselector.bean.CreateStrategyData.StrateGyData.ListBean.OptionsBean;
import com.sollenex.android.stock.stockselector.bean.FavoriteStrategyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StrategyCacheUtilsTest {

    /** Ranges become scaled "min_max" request values and their titles; an empty bound stays open. */
    @Test
    public void rangesScaleByUnit() {
        // 5 with 万 is 5 × 10000 = 50000; the empty lower bound becomes "min".
        assertEquals("min_50000", StrategyCacheUtils.formatRange("", "5", "万"));
        // 1.5 with 亿 is 1.5 × 100000000 = 150000000; the empty upper bound becomes "max". A value
        // with % is left unscaled.
        assertEquals("150000000_max", StrategyCacheUtils.formatRange("1.5", "", "亿"));
        assertEquals("2_8", StrategyCacheUtils.formatRange("2", "8", "%"));
        // Titles keep the number as typed and append the unit. A missing bound is null here, where
        // formatRange takes an empty string, and it turns into "<" or ">".
        assertEquals("<10%", StrategyCacheUtils.buildRangeText(null, "10", "%"));
        assertEquals(">5亿", StrategyCacheUtils.buildRangeText("5", null, "亿"));
        assertEquals("1-3万", StrategyCacheUtils.buildRangeText("1", "3", "万"));
        assertEquals("-5%-0", StrategyCacheUtils.buildRangeText("-5", "0", "%"));
    }

    /** A fractional bound is sent with a "." and all its digits, whatever the device's locale. */
    @Test
    public void fractionalRangeKeepsPointAndDigits() {
        Locale locale = Locale.getDefault();
        // Germany writes a decimal comma, so a formatter that followed the default locale would
        // give "0,12345". The default is restored in finally so other tests keep the JVM's locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("0.12345_2.5", StrategyCacheUtils.formatRange("0.12345", "2.5", "%"));
            // 0.07 × 10000 = 700, written without a fractional part.
            assertEquals("700_max", StrategyCacheUtils.formatRange("0.07", "", "万"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Chosen conditions saved as a strategy come back onto the options of the same titles and read as its description. */
    @Test
    public void savedConditionsComeBackByTitle() {
        OptionsBean pe = option("市盈率");
        pe.setHasSelected(true);
        pe.setSubOptionDesc("<10");
        pe.setRequestString("pe_ttm=min_10");
        OptionsBean hs300 = option("沪深300");
        hs300.setHasSelected(true);
        hs300.setRequestString("hs300=1");
        // Only the two options passed are saved; 市净率 never enters the cache.
        String saved = StrategyCacheUtils.encodeToBase64Json(StrategyCacheUtils.toCacheStrategy(List.of(pe, hs300)));

        StrateGyData fresh = data(option("沪深300"), option("市盈率"), option("市净率"));
        List<OptionsBean> checked = new ArrayList<>();
        // Fills checked with the saved conditions and marks the matching options of fresh. checked
        // follows the saved order, so 市盈率 comes first although fresh lists 沪深300 first.
        StrategyCacheUtils.applyCachedOptions(checked, fresh, StrategyCacheUtils.decodeFromBase64Json(saved, CacheStrategyData.class));
        assertEquals(2, checked.size());
        assertEquals("pe_ttm=min_10", checked.get(0).getRequestString());
        assertEquals("<10", checked.get(0).getSubOptionDesc());
        assertTrue(fresh.getList().get(0).getOptions().get(0).isHasSelected());
        // Index 0 of fresh is 沪深300, found by title; index 2 is 市净率, which was not saved.
        assertFalse(fresh.getList().get(0).getOptions().get(2).isHasSelected());

        FavoriteStrategyData favorite = new FavoriteStrategyData();
        favorite.ext = saved;
        // An option's sub-description is joined straight onto its title, and conditions are
        // separated by "  |  ".
        assertEquals("市盈率<10  |  沪深300", StrategyHelper.getStrategyDescription(favorite));
    }

    private static OptionsBean option(String title) {
        OptionsBean option = new OptionsBean();
        option.setTitle(title);
        return option;
    }

    /**
     * Wraps the options in one group of one StrateGyData. The lists are mutable ArrayList copies,
     * not the List.of results.
     */
    private static StrateGyData data(OptionsBean... options) {
        ListBean group = new ListBean();
        group.setOptions(new ArrayList<>(List.of(options)));
        StrateGyData data = new StrateGyData();
        data.setList(new ArrayList<>(List.of(group)));
        return data;
    }
}
