package com.sollenex.android.stock.stockdetail.subpage.f10;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.model.Stock;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDPageF10FragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** The profile tab shows the institutions' holdings; its executives and dividends titles open their lists. */
    @Test
    public void profileTabShowsHoldingsAndOpensDrillDowns() throws Exception {
        Stock stock = new Stock("浦发银行", "SH600000");
        stock.setType(11);
        Activity detail = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_stock", stock), 2000);
        click(detail, "简况");
        List<String> texts = ProgramHost.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("机构持仓", "2026-09-30", "12.50%", "股东", "公司高管")));

        click(detail, "公司高管");
        Activity executives = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500);
        texts = ProgramHost.visibleTexts(executives);
        assertTrue(texts.toString(), texts.containsAll(List.of("张明", "董事长", "12.00万", "李华", "-2.00万")));

        click(detail, "分红融资");
        Activity dividends = ProgramHost.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1500);
        texts = ProgramHost.visibleTexts(dividends);
        assertTrue(texts.toString(), texts.containsAll(List.of("分红方案", "2025年报", "10派4.1元")));
    }

    /** A HK stock's profile tab shows its shareholders, executives and dividends under their column titles. */
    @Test
    public void hkProfileTabShowsHkLists() throws Exception {
        Stock stock = new Stock("腾讯控股", "00700");
        stock.setType(30);
        Activity detail = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_stock", stock), 2000);
        click(detail, "简况");
        List<String> texts = ProgramHost.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("股东名称", "示例控股有限公司", "26.50%",
                "高管", "陈伟", "执行董事", "末期息每股3.40港元")));
    }

    private static void click(Activity activity, String text) throws Exception {
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
