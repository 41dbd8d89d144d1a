/*
 * Holds two sets, which may have different element types, and returns the same references it was
 * given.
 */
package com.sollenex.android.v2.base.db;

import java.util.Set;

public class SetPair<T, M> {
    private Set<T> first;
    private Set<M> second;

    public SetPair(Set<T> first, Set<M> second) {
        this.first = first;
        this.second = second;
    }


    public Set<T> getFirst() {
        return first;
    }

    public Set<M> getSecond() {
        return second;
    }
}
