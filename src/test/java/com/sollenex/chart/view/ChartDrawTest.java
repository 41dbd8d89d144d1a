/*
 * Renders a bar chart and a pie chart into 400 by 300 bitmaps and measures where two exact colours
 * land. draw lays a view out at that fixed size and paints it onto a bitmap. extent then counts
 * the pixel rows holding a colour and finds the leftmost column where it appears. The tests
 * compare those numbers between the two colours.
 */
package com.sollenex.chart.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sollenex.chart.data.ChartData;
import com.sollenex.chart.data.DataSet;
import com.sollenex.chart.data.Entry2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes the canvas paint real pixels, which the pixel scans need; the plain
 * Application keeps the app's own application class out of these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartDrawTest {

    /**
     * Opaque colours compared to pixels exactly, so only fully painted pixels count and blended
     * edge pixels do not.
     */
    private static final int UP = 0xffff0000;
    private static final int DOWN = 0xff00ff00;

    private static Bitmap draw(View view) {
        // Exact specs force 400 by 300 whatever size the view asks for, so every run draws at the
        // same size.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Rows holding the colour, and the first column holding it. */
    private static int[] extent(Bitmap bitmap, int color) {
        int rows = 0;
        // Stays -1 in the result when the colour never appears.
        int left = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            boolean found = false;
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) {
                    found = true;
                    left = left < 0 || x < left ? x : left;
                }
            }
            // Counts rows rather than a span, so rows without the colour between two painted rows
            // are not counted.
            rows += found ? 1 : 0;
        }
        return new int[] {rows, left};
    }

    /** An up bar of 8 and a down bar of -4 in absolute mode: the up bar twice as tall, entry 0 on the right. */
    @Test
    public void barChartDrawsBarsToScale() {
        SimpleBarChart chart = new SimpleBarChart(Robolectric.buildActivity(Activity.class).setup().get());
        Entry2 up = new Entry2("涨", 8);
        up.setGroup(1);
        Entry2 down = new Entry2("跌", -4);
        down.setGroup(-1);
        DataSet dataSet = new DataSet("", new ArrayList<>(Arrays.asList(up, down)));
        dataSet.setUpColor(UP);
        dataSet.setDownColor(DOWN);
        List<DataSet> sets = new ArrayList<>();
        sets.add(dataSet);
        chart.setData(new ChartData(sets));
        chart.enableEntryColors();
        chart.enableAbsoluteValues();
        chart.setMinHeight(0);
        chart.setBarWidth(40);
        chart.setBarSpace(20);
        chart.setGroupSpace(0);
        chart.setPadding(20);

        Bitmap bitmap = draw(chart);
        int[] upBar = extent(bitmap, UP);
        int[] downBar = extent(bitmap, DOWN);
        // More than ten rows keeps a one-row difference inside the 0.1 tolerance below; for
        // example, 41 up rows against 20 down rows gives 2.05.
        assertTrue(downBar[0] > 10);
        assertEquals(2.0, upBar[0] / (double) downBar[0], 0.1);
        assertTrue(upBar[1] > downBar[1]);        // entry 0 is drawn rightmost
    }

    /** A quarter slice from twelve o'clock fills the upper right and leaves the upper left to the other. */
    @Test
    public void pieChartDrawsSlicesFromTwelve() {
        // Null attributes, as when a view is built in code.
        SpiderPieChart chart = new SpiderPieChart(Robolectric.buildActivity(Activity.class).setup().get(), null);
        List<SpiderPieChart.Slice> slices = new ArrayList<>();
        double[] percents = {0.25, 0.75};
        int[] colors = {UP, DOWN};
        for (int i = 0; i < 2; i++) {
            SpiderPieChart.Slice slice = new SpiderPieChart.Slice();
            slice.color = colors[i];
            slice.percent = percents[i];
            slice.label = "AB" + i;
            slices.add(slice);
        }
        chart.setChartData(slices);

        Bitmap bitmap = draw(chart);
        int upRows = extent(bitmap, UP)[0];
        int downRows = extent(bitmap, DOWN)[0];
        assertTrue(upRows > 10);
        assertTrue(downRows > upRows);   // three quarters span the whole height, one quarter half of it
    }
}
