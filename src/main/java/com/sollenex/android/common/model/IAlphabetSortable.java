/*
 * Contract for items that are sorted by one string and displayed by another.
 */
package com.sollenex.android.common.model;

public interface IAlphabetSortable {
    //需要排序的字段
    String getAlphabets();

    //显示值
    String showName();
}
