/*
 * Bundles one InvestmentCalendarEvent with its list of InvestmentCalendar entries as a single
 * Serializable value.
 */
package com.sollenex.android.stock.model;

import java.io.Serializable;
import java.util.ArrayList;

public class EventCalListPair implements Serializable {
    private static final long serialVersionUID = 8060437191153751345L;
    public InvestmentCalendarEvent mEvent;
    public ArrayList<InvestmentCalendar> mCalList;
}
