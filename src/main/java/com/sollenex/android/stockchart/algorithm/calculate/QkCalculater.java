/*
 * Finds price gaps between adjacent K-line bars and works out which parts of each gap are still
 * uncovered by the price ranges of later bars. calculateQk walks from the newest bar back to the
 * oldest. At each step mergeInterval folds the bar's low-high range into a sorted list of disjoint
 * intervals, and findGaps returns the pieces of the gap that list does not cover. Results go on
 * the earlier bar's QKs; a bar with no gap to its successor keeps its existing QKs.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import android.util.Log;

import com.sollenex.android.stockchart.model.Interval;
import com.sollenex.android.stockchart.model.KlineData;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class QkCalculater {

    public void calculateQk(List<KlineData> dataList) {
        try {
            // Fewer than two bars means there is no adjacent pair, so no bar is touched.
            if (dataList==null || dataList.size() < 2) {
                return;
            }

            // Union of the ranges of bars from i to the end, kept sorted by start with no
            // overlaps, which findGaps relies on.
            LinkedList<Interval> allRightIntervals = new LinkedList<>();

            //从最后一天开始，遍历所有k线
            for (int i = dataList.size() - 1; i > 0; i--) {
                KlineData curr = dataList.get(i);

                //合并右侧所有缺口
                allRightIntervals = mergeInterval(allRightIntervals, new Interval(curr.low, curr.high));

                //查找后一天(i-1)有没有进入右侧缺口中,结果会写在后一天k线上
                KlineData next = dataList.get(i - 1);
                // Gap up: the earlier bar's high sits below the later bar's low. For example, a
                // next.high of 10 and a curr.low of 12 give the hole [10, 12].
                if (curr.low > next.high) {
                    Interval hole = new Interval(next.high, curr.low);
                    next.QKs = findGaps(hole, allRightIntervals);
                } else if (curr.high < next.low) {
                    Interval hole = new Interval(curr.high, next.low);
                    next.QKs = findGaps(hole, allRightIntervals);
                }

            }

        } catch (Exception err) {
            Log.e("calculate", "calculate QKCalculater error", err);
        }

    }

    /**
     * Sweeps a cursor from target.start to the right across the sorted, disjoint src intervals,
     * emitting each uncovered stretch. For example, target [10,12] with src [11,11.5],[13,15]
     * emits [10,11], moves the cursor to 11.5, then meets 13 >= 12 and emits [11.5,12].
     */
    private static List<Interval> findGaps(Interval target, LinkedList<Interval> src) {
        LinkedList<Interval> gaps = new LinkedList<Interval>();
        double current = target.start;

        for (Interval s : src) {
            if (s.start >= target.end) {
                //src中的已经迈过Target
                //最后一段缺口，位于最后一个区间的外部
                if (current < target.end) {
                    gaps.add(new Interval(current, target.end));
                }
                //结束查找
                return gaps;
            }

            if (s.start > current) {
                //找到一段缺口
                gaps.add(new Interval(current, s.start));
                if (s.end >= target.end) {
                    //结束查找
                    return gaps;
                } else {
                    //接着往下走，开始判断下一个s是否和当前缺口有重合
                    current = s.end;
                    continue;
                }
            }

            // The interval starts at or before the cursor and ends inside the target, so that
            // stretch is covered and the cursor jumps to its end.
            if (s.end >= current && s.end <= target.end) {
                //src中的当前元素和缺口区间开始重合，但是结束点还没触到缺口的右端
                //缺口要向右移动到最新的右端，继续判断下一个s
                current = s.end;
                continue;
            }

            // The interval covers everything from the cursor to the target's end, so nothing
            // uncovered remains.
            if (s.end > target.end) {
                //src中的当前元素和缺口区间开始重合，并且覆盖了整段缺口区间
                //直接结束查找
                return gaps;
            }
        }

        //最后可能跳出了src的循环，但是还剩下一段缺口
        if (current < target.end) {
            gaps.add(new Interval(current, target.end));
        }

        return gaps;
    }


    /**
     * Appends newInterval to the caller's list, sorts by start, then merges intervals that overlap
     * or touch, because only end < start opens a new one. For example, [1,3],[3,4],[6,7] becomes
     * [1,4],[6,7]. Merging widens the end of an existing Interval object rather than copying it.
     */
    private LinkedList<Interval> mergeInterval(List<Interval> src, Interval newInterval) {
        //向src中加入新的区间，并且将src中所有的区间合并处理
        src.add(newInterval);

        Collections.sort(src, new IntervalComparator());

        LinkedList<Interval> result = new LinkedList<Interval>();
        for (Interval curr : src) {
            if (result.isEmpty() || result.getLast().end < curr.start) {
                result.add(curr);
            } else {
                result.getLast().end = Math.max(result.getLast().end, curr.end);
            }
        }

        return result;
    }

    /**
     * 按区间的Start排序
     */
    private class IntervalComparator implements Comparator<Interval> {
        public int compareStart(Interval a, Interval b) {
            return Double.compare(a.start, b.start);
        }

        @Override
        public int compare(Interval a, Interval b) {
            return compareStart(a, b);
        }
    }

}
