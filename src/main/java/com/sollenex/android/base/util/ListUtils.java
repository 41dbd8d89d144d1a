/*
 * Splits a list into consecutive subList views of partitionSize elements, where the last view may
 * be shorter: five elements with size 2 give ranges 0-2, 2-4 and 4-5.
 */
package com.sollenex.android.base.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {
    public static <T> List<List<T>> partition(List<T> list, int partitionSize) {
        List<List<T>> partitionList = new ArrayList<List<T>>();
        for (int index = 0; index < list.size(); index += partitionSize) {
            partitionList.add(list.subList(index, Math.min(index + partitionSize, list.size())));
        }
        return partitionList;
    }
}
