/*
 * Holds one market's simulated holdings: aggregate value, accumulated, floating and same-day
 * floating profit/loss amounts and rates, a currency, and the list of individual SimulatePosition
 * entries, which can be passed between Android components as a Parcelable. It also keeps display
 * state: which column orders the position list, whether that order is descending, and which
 * profit/loss rate column is shown. nextOrder and updateSortByColumn change the sort state and
 * then call resort, which reorders the list in place. nextProfitLossColumn cycles the shown rate
 * column. The three state fields have no @Expose annotation and are not written to the parcel, so
 * an instance rebuilt from a parcel starts with open-time descending order and the
 * accumulated-rate column.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SimulateMarketPosition implements Parcelable {

    /**
     * Column ids shared by the sort state and the shown-rate state; resort switches on them to
     * pick the compared value, and COLUMN_OPEN_TIME is the default order.
     */
    public static final int COLUMN_OPEN_TIME = 1;
    public static final int COLUMN_MARKET_VALUE = 2;
    public static final int COLUMN_CURRENT = 3;
    public static final int COLUMN_FLOAT_RATE = 4;
    public static final int COLUMN_ACCUM_RATE = 5;
    public static final int COLUMN_DAY_FLOAT_RATE = 6;

    public static final String MARKET_ALL = "ALL";

    @Expose
    private String name;
    @Expose
    private SimulateMarket market;
    @Expose
    private double marketValue;
    @Expose
    private double accumAmount;
    @Expose
    private double accumRate;
    @Expose
    private double floatAmount;
    @Expose
    private double floatRate;
    @Expose
    private double dayFloatAmount;
    @Expose
    private double dayFloatRate;
    @Expose
    private String currency;
    @Expose
    private List<SimulatePosition> list = new ArrayList<>();

    /**
     * Current sort key; any id that matches no case in resort, such as 0, sorts by open time.
     */
    private int sortByColumn = COLUMN_OPEN_TIME;
    /**
     * Descending is produced in resort by swapping the comparator's two arguments rather than by
     * negating the result.
     */
    private boolean isOrderByDESC = true;
    /**
     * Only the three rate ids take part in the cycle run by nextProfitLossColumn.
     */
    private int showProfitLossColumn = COLUMN_ACCUM_RATE;

    public SimulateMarketPosition() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two methods must change
     * together; market is rebuilt with valueOf from the string writeToParcel produced with
     * toString, and readList appends into the list the field initializer already created.
     */
    protected SimulateMarketPosition(Parcel in) {
        name = in.readString();
        market = SimulateMarket.valueOf(in.readString());
        marketValue = in.readDouble();
        accumAmount = in.readDouble();
        accumRate = in.readDouble();
        floatAmount = in.readDouble();
        floatRate = in.readDouble();
        dayFloatAmount = in.readDouble();
        dayFloatRate = in.readDouble();
        currency = in.readString();
        in.readList(list, SimulatePosition.class.getClassLoader());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SimulateMarket getMarket() {
        return market;
    }

    public void setMarket(SimulateMarket market) {
        this.market = market;
    }

    public double getMarketValue() {
        return marketValue;
    }

    public void setMarketValue(double marketValue) {
        this.marketValue = marketValue;
    }

    public double getAccumAmount() {
        return accumAmount;
    }

    public void setAccumAmount(double accumAmount) {
        this.accumAmount = accumAmount;
    }

    public double getAccumRate() {
        return accumRate;
    }

    public void setAccumRate(double accumRate) {
        this.accumRate = accumRate;
    }

    public double getFloatAmount() {
        return floatAmount;
    }

    public void setFloatAmount(double floatAmount) {
        this.floatAmount = floatAmount;
    }

    public double getFloatRate() {
        return floatRate;
    }

    public void setFloatRate(double floatRate) {
        this.floatRate = floatRate;
    }

    public double getDayFloatAmount() {
        return dayFloatAmount;
    }

    public void setDayFloatAmount(double dayFloatAmount) {
        this.dayFloatAmount = dayFloatAmount;
    }

    public double getDayFloatRate() {
        return dayFloatRate;
    }

    public void setDayFloatRate(double dayFloatRate) {
        this.dayFloatRate = dayFloatRate;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }

    public List<SimulatePosition> getList() {
        return list;
    }

    public void setList(List<SimulatePosition> list) {
        this.list = list;
    }

    public void setShowProfitLossColumn(int showProfitLossColumn) {
        this.showProfitLossColumn = showProfitLossColumn;
    }

    public int getShowProfitLossColumn() {
        return showProfitLossColumn;
    }

    /**
     * Cycles ACCUM_RATE to FLOAT_RATE to DAY_FLOAT_RATE and back; any other value, for example one
     * set through setShowProfitLossColumn, restarts at ACCUM_RATE.
     */
    public void nextProfitLossColumn() {
        if (showProfitLossColumn == COLUMN_ACCUM_RATE) {
            showProfitLossColumn = COLUMN_FLOAT_RATE;
        } else if (showProfitLossColumn == COLUMN_FLOAT_RATE) {
            showProfitLossColumn = COLUMN_DAY_FLOAT_RATE;
        } else {
            showProfitLossColumn = COLUMN_ACCUM_RATE;
        }
    }

    /**
     * Calling repeatedly with the same column steps descending, then ascending, then back to the
     * default. For example, from open-time order, nextOrder(COLUMN_MARKET_VALUE) gives market
     * value descending, a second call gives ascending, and a third gives open time descending. A
     * different column always starts descending.
     */
    public void nextOrder(int targetColumn) {
        if (sortByColumn == targetColumn) {
            // 顺序
            if (isOrderByDESC) {
                isOrderByDESC = !isOrderByDESC;
            } else if (!isOrderByDESC) {
                // 恢复默认状态
                sortByColumn = COLUMN_OPEN_TIME;
                // The second call on an ascending column drops that column and returns to the
                // default open-time order rather than flipping back to descending.
                isOrderByDESC = true;
            }
        } else {
            sortByColumn = targetColumn;
            isOrderByDESC = true;
        }
        resort();
    }

    public int getSortByColumn() {
        return sortByColumn;
    }

    /**
     * Changes the key but keeps the current direction, then reorders.
     */
    public void updateSortByColumn(int sortByColumn) {
        this.sortByColumn = sortByColumn;
        resort();
    }

    public boolean isOrderByDESC() {
        return isOrderByDESC;
    }

    /**
     * True for open time in either direction.
     */
    public boolean isDefaultOrder() {
        return sortByColumn == COLUMN_OPEN_TIME;
    }

    /**
     * Sorts the list in place. The comparator reads sortByColumn and isOrderByDESC each time it
     * runs, so both must be set before this call. A null or empty list is left untouched.
     */
    private void resort() {
        if (list == null || list.size() == 0) {
            return;
        }

        Collections.sort(list, new Comparator<SimulatePosition>() {
            @Override
            public int compare(SimulatePosition lhs, SimulatePosition rhs) {
                // After the swap, the ascending comparison below yields descending order, and it
                // also reverses the name tie-break.
                if (isOrderByDESC) {
                    SimulatePosition swap = lhs;
                    lhs = rhs;
                    rhs = swap;
                }
                // The difference is reduced to its sign instead of being cast to int. For example,
                // rates 0.05 and 0.03 differ by 0.02, which returns 1, whereas a cast would give 0
                // and treat them as equal.
                double compareValue = 0;
                switch (sortByColumn) {
                    default:
                        compareValue = lhs.getOpenTime() - rhs.getOpenTime();
                        break;
                    case COLUMN_MARKET_VALUE:
                        compareValue = lhs.getMarketValue() - rhs.getMarketValue();
                        break;
                    case COLUMN_CURRENT:
                        compareValue = lhs.getCurrent() - rhs.getCurrent();
                        break;
                    case COLUMN_ACCUM_RATE:
                        compareValue = lhs.getAccumRate() - rhs.getAccumRate();
                        break;
                    case COLUMN_FLOAT_RATE:
                        compareValue = lhs.getFloatRate() - rhs.getFloatRate();
                        break;
                    case COLUMN_DAY_FLOAT_RATE:
                        compareValue = lhs.getDayFloatRate() - rhs.getDayFloatRate();
                        break;
                }
                if (compareValue > 0) {
                    return 1;
                }
                if (compareValue < 0) {
                    return -1;
                }

                // Equal values fall back to comparing names, so rows with the same key keep a
                // fixed order between sorts.
                return lhs.getName().compareTo(rhs.getName());
            }
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // market is written through toString, so it must be non-null here and its string form must
        // be accepted by valueOf in the Parcel constructor.
        dest.writeString(market.toString());
        dest.writeDouble(marketValue);
        dest.writeDouble(accumAmount);
        dest.writeDouble(accumRate);
        dest.writeDouble(floatAmount);
        dest.writeDouble(floatRate);
        dest.writeDouble(dayFloatAmount);
        dest.writeDouble(dayFloatRate);
        dest.writeString(currency);
        // Each element is written as a Parcelable together with its class name, which readList
        // resolves with SimulatePosition's class loader.
        dest.writeList(list);
    }

    public static final Creator<SimulateMarketPosition> CREATOR = new Creator<SimulateMarketPosition>() {
        @Override
        public SimulateMarketPosition createFromParcel(Parcel in) {
            return new SimulateMarketPosition(in);
        }

        @Override
        public SimulateMarketPosition[] newArray(int size) {
            return new SimulateMarketPosition[size];
        }
    };

}
