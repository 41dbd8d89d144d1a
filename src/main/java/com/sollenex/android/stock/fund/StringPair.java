/*
 * Holds two public mutable strings, set together by the constructor.
 */
package com.sollenex.android.stock.fund;

public class StringPair {
    public String first, second;

    public StringPair(String first, String second) {
        this.second = second;
        this.first = first;
    }
}
