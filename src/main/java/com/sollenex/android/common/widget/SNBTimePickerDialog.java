/*
 * Time picker dialog that keeps the chosen time inside a minimum and maximum given to the
 * constructor. The constructor normalizes the bounds once. When the dialog is attached, the
 * platform's internal view ids are looked up by reflection to find the hour picker and narrow its
 * range in 24-hour mode. Each time change then checks the minutes at the two boundary hours and
 * wraps minutes that fall outside them to the opposite bound.
 */
package com.sollenex.android.common.widget;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;

public class SNBTimePickerDialog extends TimePickerDialog {
    private final int mMaxHour;
    private final int mMinHour;
    private final int mMaxMinute;
    private final int mMinMinute;
    private final boolean mIs24HourView;

    private TimePicker mTimePicker;
    private NumberPicker mHourSpinner;
    private NumberPicker mMinuteSpinner;
    private int mLastHour = -1;

    /**
     * Hours are clamped to 0..23 (a clamped maximum such as 24:00 becomes 23:59) and reset to
     * 0..23 if inverted; minutes are floored at 0, and values of 60 or more become 59.
     */
    public SNBTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView, int maxHour, int maxMinute, int minHour, int minMinute) {
        super(context, listener, hourOfDay, minute, is24HourView);
        mIs24HourView = is24HourView;
        if (maxHour > 23) {
            maxHour = 23;
            maxMinute = 59;
        }
        if (minHour < 0) {
            minHour = 0;
        }
        if (maxHour < minHour) {
            mMaxHour = 23;
            mMinHour = 0;
        } else {
            mMaxHour = maxHour;
            mMinHour = minHour;
        }
        mMinMinute = minMinute >= 0 ? minMinute : 0;
        mMaxMinute = maxMinute >= 60 ? 59 : maxMinute;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Lookup failures of any kind are only logged, leaving the hour picker unrestricted while
        // the minute checks in onTimeChanged still apply.
        try {
            Class<?> classForId = Class.forName("com.android.internal.R$id");
            Field timePickerField = classForId.getField("timePicker");
            mTimePicker = (TimePicker) findViewById(timePickerField.getInt(null));
            Field fieldHour = classForId.getField("hour");
            mHourSpinner = (NumberPicker) mTimePicker.findViewById(fieldHour.getInt(null));
            if(mIs24HourView){
                mHourSpinner.setMinValue(mMinHour);
                mHourSpinner.setMaxValue(mMaxHour);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);
        // Going below the earliest minute wraps to the latest time, e.g. with bounds 8:30 to
        // 18:00, reaching 8:29 jumps to 18:00; the check below wraps the other way, from 18:01 to
        // 8:30.
        if(hourOfDay==mMinHour && minute<mMinMinute){
            view.setCurrentHour(mMaxHour);
            view.setCurrentMinute(mMaxMinute);
        }

        if (hourOfDay==mMaxHour && minute>mMaxMinute){
            view.setCurrentHour(mMinHour);
            view.setCurrentMinute(mMinMinute);
        }
    }
}
