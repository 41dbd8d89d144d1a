/*
 * Holds the series for one radar chart as seven lists passed in together. The constructor keeps
 * the caller's list references without copying or checking them, so nulls or lists of unequal
 * length pass through, and later edits to a list show here.
 */
package com.sollenex.android.stock.model;

import java.util.List;

public class RadarBean {
        public List<String> indicators;
        public List<String> titles;
        public List<String> units;
        public List<Double> min;
        public List<Double> max;
        public List<Double> avg;
        public List<Double> item;

        public RadarBean(List<String> indicators, List<String> titles,
                         List<String> units, List<Double> min, List<Double> max,
                         List<Double> avg, List<Double> item) {
            super();
            this.indicators = indicators;
            this.titles = titles;
            this.units = units;
            this.min = min;
            this.max = max;
            this.avg = avg;
            this.item = item;
        }

}
