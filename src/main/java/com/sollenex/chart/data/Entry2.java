package com.sollenex.chart.data;

/**
 * One bar: its label on the x axis, its value and its trend (1 rise, -1 fall, 0 flat).
 */
public class Entry2 {

    private String label;
    private float value;
    private int trend;

    public Entry2(String label, float value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public float getValue() {
        return value;
    }

    public int getTrend() {
        return trend;
    }

    public void setTrend(int trend) {
        this.trend = trend;
    }

    public void setGroup(int trend) {
        setTrend(trend);
    }
}
