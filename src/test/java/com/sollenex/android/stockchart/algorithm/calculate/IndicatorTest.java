/*
 * Each test sets periods on the AlgorithmDetailBean registered with the AlgorithmSettings
 * singleton and runs indicators over the six bars. It reads the fields they write back onto each
 * KlineData. A null field marks a bar that has fewer bars behind it than the period. tearDown
 * resets the singleton so one test's periods never reach the next.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.sollenex.android.stockchart.algorithm.manager.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.KlineData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Each indicator on six bars with short periods, against values worked out from its formula:
 * closes 10 11 12 11 13 14, highs 10.5 11.5 12.5 12 13.5 14.5, lows 9.5 10 11 10.5 12 13.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndicatorTest {

    /**
     * The expected values are rounded to four decimals, so comparisons allow 1e-4.
     */
    private static final double E = 1e-4;
    private List<KlineData> bars;
    private AlgorithmDetailBean detail;

    @Before
    public void setUp() {
        double[] close = {10, 11, 12, 11, 13, 14};
        double[] high = {10.5, 11.5, 12.5, 12, 13.5, 14.5};
        double[] low = {9.5, 10, 11, 10.5, 12, 13};
        bars = new ArrayList<>();
        for (int i = 0; i < close.length; i++) {
            KlineData k = new KlineData();
            k.close = close[i];
            k.high = high[i];
            k.low = low[i];
            // The first bar has no previous close, so its change is 0.
            k.chg = i == 0 ? 0 : close[i] - close[i - 1];
            bars.add(k);
        }
        detail = new AlgorithmDetailBean();
        // The tests change this same object afterwards, and the indicators see those setValue
        // calls through the singleton.
        AlgorithmSettings.getInstance().setDetail(detail);
    }

    @After
    public void tearDown() {
        AlgorithmSettings.getInstance().reset();
    }

    @Test
    public void movingAverageBollAndBias() {
        AlgorithmDetailBean.MaBean ma = detail.getMaBean();
        ma.getMa1().setValue(3);
        ma.getMa2().setValue(5);
        // Only ma3 and ma5 are switched off; ma4 keeps its defaults.
        ma.getMa3().setOnOff(0);
        ma.getMa5().setOnOff(0);
        new MaIndicator().calculate(bars);
        assertNull(bars.get(1).ma1);
        assertEquals(11.0, bars.get(2).ma1, E);      // (10+11+12)/3
        assertEquals(11.3333, bars.get(3).ma1, E);   // (11+12+11)/3
        assertEquals(12.2, bars.get(5).ma2, E);      // (11+12+11+13+14)/5
        // ma2's period is 5, and index 3 has only four bars.
        assertNull(bars.get(3).ma2);
        assertNull(bars.get(5).ma3);                 // switched off

        detail.getBollBean().getN().setValue(3);
        new BollIndicator().calculate(bars);
        assertNull(bars.get(1).md);
        // mean 11, population variance (1+0+1)/3, bands 11 +- 2*sqrt(2/3)
        assertEquals(11.0, bars.get(2).md, E);
        // sqrt(2/3) = 0.8165; 11 + 2 × 0.8165 = 12.633 and 11 − 1.633 = 9.367.
        assertEquals(12.632993, bars.get(2).ub, E);
        assertEquals(9.367007, bars.get(2).lb, E);

        detail.getBiasBean().getB1().setValue(3);
        detail.getBiasBean().getB2().setValue(4);
        detail.getBiasBean().getB3().setValue(5);
        new BiasIndicator().calculate(bars);
        assertEquals(9.0909, bars.get(2).bias1, E);  // (12-11)/11*100
        // 34/3 = 11.3333 is the three-bar mean at index 3, the same value as ma1 there.
        assertEquals(-2.9412, bars.get(3).bias1, E); // (11-34/3)/(34/3)*100
        assertEquals(0.0, bars.get(3).bias2, E);     // mean of 10..11 is 11
        // Last five closes are 10, 11, 12, 11, 13, with mean 11.4; at index 3 only four bars
        // exist, hence null.
        assertEquals(14.0351, bars.get(4).bias3, E); // (13-11.4)/11.4*100
        assertNull(bars.get(3).bias3);
    }

    @Test
    public void macd() {
        detail.getMacdBean().getS().setValue(2);
        detail.getMacdBean().getL().setValue(4);
        detail.getMacdBean().getM().setValue(2);
        new MacdIndicator().calculateMacd(bars);
        // Both averages start at the first close, so the first difference is 0.
        assertEquals(0.0, bars.get(0).dif, E);
        // short EMA 2*11/3 + 10/3 = 10.6667, long EMA 2*11/5 + 10*3/5 = 10.4
        assertEquals(0.2667, bars.get(1).dif, E);
        assertEquals(0.1778, bars.get(1).dea, E);    // 2*dif/3 + 0/3
        assertEquals(0.1778, bars.get(1).macd, E);   // (dif - dea) * 2
        // Short EMA 2×12/3 + 10.6667/3 = 11.5556, long EMA 2×12/5 + 10.4×3/5 = 11.04, dif 0.5156;
        // dea 2×0.5156/3 + 0.1778/3 = 0.4030.
        assertEquals(0.5156, bars.get(2).dif, E);
        assertEquals(0.4030, bars.get(2).dea, E);
        // dif 11.1852 − 11.024 = 0.1612, dea 2×0.1612/3 + 0.4030/3 = 0.2418, macd (0.1612 −
        // 0.2418) × 2 = −0.1612.
        assertEquals(-0.1612, bars.get(3).macd, E);
    }

    @Test
    public void kdjStartsFromHundredAndClampsJ() {
        detail.getKdjBean().getN().setValue(3);
        new KdjIndicator().calculate(bars);
        // K and J both start at 100 on the first bar.
        assertEquals(100.0, bars.get(0).kdjk, E);
        assertEquals(100.0, bars.get(0).kdjj, E);
        // RSV (11-9.5)/(11.5-9.5)*100 = 75; K = 100*2/3 + 75/3; D = 100*2/3 + K/3; J = 3K - 2D
        assertEquals(91.6667, bars.get(1).kdjk, E);
        assertEquals(97.2222, bars.get(1).kdjd, E);
        assertEquals(80.5556, bars.get(1).kdjj, E);
        // the window is the last three bars: RSV (11-10)/(12.5-10)*100 = 40
        assertEquals(72.5926, bars.get(3).kdjk, E);
        assertEquals(43.4568, bars.get(3).kdjj, E);
    }

    @Test
    public void rsiWrCciAndPsy() {
        detail.getRsiBean().getRsis().setValue(2);
        detail.getRsiBean().getRsim().setValue(3);
        detail.getRsiBean().getRsil().setValue(4);
        new RsiIndicator().calculateRsi(bars);
        assertEquals(0.0, bars.get(0).rsi1, E);
        // Each average is (previous × (n−1) + current)/n starting from 0, so with period 2 the
        // gain average runs 0.5, 0.75. The first bar, with nothing moved, gives 0.
        assertEquals(100.0, bars.get(2).rsi1, E);
        // period 2: gain avg (0.75*1 + 0)/2 = 0.375, move avg (0.75 + 1)/2 = 0.875
        assertEquals(42.8571, bars.get(3).rsi1, E);
        // Period 3: gain average 0.3704 over move average 0.7037.
        assertEquals(52.6316, bars.get(3).rsi2, E);  // rsi2 follows rsi_m
        assertEquals(56.7568, bars.get(3).rsi3, E);  // rsi3 follows rsi_l

        // wr6 and wr10 follow the wrs and wrl periods, here 3 and 5.
        detail.getWrBean().getWrs().setValue(3);
        detail.getWrBean().getWrl().setValue(5);
        new WrIndicator().calculateWr(bars);
        assertNull(bars.get(1).wr6);
        assertEquals(16.6667, bars.get(2).wr6, E);   // 100*(12.5-12)/(12.5-9.5)
        assertEquals(60.0, bars.get(3).wr6, E);      // 100*(12.5-11)/(12.5-10)
        assertNull(bars.get(3).wr10);
        assertEquals(12.5, bars.get(4).wr10, E);     // 100*(13.5-13)/(13.5-9.5)

        detail.getCciBean().getCcin().setValue(3);
        new CciIndicator().calculate(bars);
        assertNull(bars.get(1).cci);
        // typical 10, 10.8333, 11.8333: mean 10.8889, mean deviation 0.6296
        assertEquals(100.0, bars.get(2).cci, E);
        // Typical prices 10.8333, 11.8333, 11.1667 have mean 11.2778 and mean deviation 0.3704;
        // (11.1667 − 11.2778) / (0.015 × 0.3704) = −20.
        assertEquals(-20.0, bars.get(3).cci, E);

        detail.getPsyBean().getPsy().setValue(3);
        detail.getPsyBean().getPsyMa().setValue(2);
        new PsyIndicator().calculatePsy(bars);
        assertEquals(0.0, bars.get(0).psy, E);
        assertNull(bars.get(0).psyma);
        // The divisor is the full period of 3 even though only two bars exist.
        assertEquals(33.3333, bars.get(1).psy, E);   // one rise of three
        assertEquals(16.6667, bars.get(1).psyma, E); // (0 + 33.33)/2
        assertEquals(66.6667, bars.get(3).psy, E);   // +1 +1 -1
        // psy at index 2 is also 66.6667 (two rises of three), so their two-bar mean is unchanged.
        assertEquals(66.6667, bars.get(3).psyma, E);
    }
}
