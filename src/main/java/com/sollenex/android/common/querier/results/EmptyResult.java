/*
 * Result type that carries no data and has only a no-argument constructor.
 */
package com.sollenex.android.common.querier.results;

public class EmptyResult {
    public EmptyResult() {
    }

}
