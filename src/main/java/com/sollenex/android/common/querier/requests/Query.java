/*
 * Empty marker interface, implemented by StockQuoteQuery and SymbolQuery; it declares no methods.
 */
package com.sollenex.android.common.querier.requests;

public interface Query {

}
