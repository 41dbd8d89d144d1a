/*
 * Builds an RxJava Func2 that packs the two lists emitted together by Observable.zip into one
 * ListPair, so the composite search receives stock and user results as a single value.
 */
package com.sollenex.android.common.search.presenter;

import java.util.ArrayList;

public class ListPairZipper<T1, T2> {
    
    static class ListPair<T1, T2> {
        ArrayList<T1> first = new ArrayList<>();
        ArrayList<T2> second = new ArrayList<>();

        /**
         * The constructor replaces the initial empty lists with its arguments, so a null argument
         * leaves that field null.
         */
        public ListPair(ArrayList<T1> first, ArrayList<T2> second) {
            this.first = first;
            this.second = second;
        }
    }

    public rx.functions.Func2<ArrayList<T1>, ArrayList<T2>, ListPair<T1, T2>> createZipper() {
        return new rx.functions.Func2<ArrayList<T1>, ArrayList<T2>, ListPair<T1, T2>>() {
            @Override
            public ListPair call(ArrayList<T1> t12, ArrayList<T2> t22) {
                return new ListPair(t12, t22);
            }
        };
    }
}
