/*
 * Maps a Date to its epoch milliseconds and back; both methods require a non-null argument.
 */
package com.sollenex.android.v2.base.converter;

import java.util.Date;

/**
 * Date 对象通用转换器
 * Date 统一转换为 Long
 */
public class DateConverter {

    public Date toDate(Long timestamp) {
        return new Date(timestamp);
    }

    public Long toTimestamp(Date date) {
        return date.getTime();
    }
}
