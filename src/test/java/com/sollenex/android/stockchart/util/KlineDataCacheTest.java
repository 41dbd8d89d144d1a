package com.sollenex.android.stockchart.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.stockchart.model.KlineData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KlineDataCacheTest {

    /** A page in the API's shape: column names and one row a bar. */
    private static JsonObject page(long... timestamps) {
        JsonObject page = new JsonObject();
        JsonArray column = new JsonArray();
        column.add("timestamp");
        column.add("close");
        page.add("column", column);
        JsonArray item = new JsonArray();
        for (long timestamp : timestamps) {
            JsonArray row = new JsonArray();
            row.add(timestamp);
            row.add(10.0);
            item.add(row);
        }
        page.add("item", item);
        return page;
    }

    /** An older page whose newest bar is the first cached one puts its older bars in front of the cache. */
    @Test
    public void olderPageReachingTheFirstCachedBarExtendsHistoryBackwards() {
        KlineDataCache cache = new KlineDataCache();
        cache.updateKlines("day", cache.parseKlineJson("day", page(3000, 4000)));
        List<Long> timestamps = new ArrayList<>();
        for (KlineData bar : cache.parseKlineJson("day", page(1000, 2000, 3000))) {
            timestamps.add(bar.timestamp);
        }
        assertEquals(Arrays.asList(1000L, 2000L, 3000L, 4000L), timestamps);
    }
}
