/*
 * A Serializable type with no fields, so serializing it carries no data.
 */
package com.sollenex.android.stock.model;

import java.io.Serializable;

public class InvestmentCalendar implements Serializable {

}
