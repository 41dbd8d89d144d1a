/*
 * Adds timed events with a reminder to the device calendar through the Calendar content provider,
 * and deletes events by exact title. addEventWithReminder first resolves a calendar id, creating a
 * calendar under a fixed local account if the provider lists none, then inserts the event and
 * finally a reminder tied to the event's id. Each failing step makes it return false, but an event
 * inserted before a failed reminder insert is left in place. The shared URIs and account fields
 * serve both the query and insert paths.
 */
package com.sollenex.android.common.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalendarUtils {

    /**
     * Provider URIs for calendars, events and reminders, parsed anew at each use.
     */
    private static String calendarsUri = "content://com.android.calendar/calendars";
    private static String eventsUri = "content://com.android.calendar/events";
    private static String remindersUri = "content://com.android.calendar/reminders";

    // 日历名字
    private static String calendarName = "提醒日历";

    // 用户信息
    private static String accountName = "calendar@app.example";
    /**
     * The account type and name identify the calendar this class creates and are also passed as
     * sync-adapter query parameters.
     */
    private static String accountType = "com.android.xueqiu";
    private static String calendarDisplayName = "提醒日历";

    /**
     * 获取要保存在的日历
     */
    private static int getCalendarId(Context ctx) {
        // Creates a calendar only when the query finds no row, then queries again; -1 means no
        // calendar could be found or made.
        int id = queryCalendarId(ctx);
        if (id >= 0)
            return id;

        if (createCalendar(ctx) >= 0)
            return queryCalendarId(ctx);

        return -1;
    }

    /**
     * Returns the _id of the first calendar row the provider lists, whichever account owns it, or
     * -1 when the cursor is null or empty.
     */
    private static int queryCalendarId(Context ctx) {
        Cursor cursor = ctx.getContentResolver().query(Uri.parse(calendarsUri),
                null, null, null, null);
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return -1;
        }
        try {
            if (cursor.getCount() <= 0) {
                return -1;
            }
            cursor.moveToFirst();
            return cursor.getInt(cursor.getColumnIndex("_id"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Returns the new calendar's row id, or -1 when the insert returns no URI.
     */
    private static long createCalendar(Context ctx) {
        TimeZone defaultTimeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
        value.put(CalendarContract.Calendars.NAME, calendarName);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                calendarDisplayName);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR,
                Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE,
                defaultTimeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = Uri.parse(calendarsUri);
        // Calendars can be inserted only by a sync adapter, so the URI marks the caller as one and
        // names the account the row belongs to.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(
                        CalendarContract.CALLER_IS_SYNCADAPTER,
                        "true")
                .appendQueryParameter(
                        CalendarContract.Calendars.ACCOUNT_NAME,
                        accountName)
                .appendQueryParameter(
                        CalendarContract.Calendars.ACCOUNT_TYPE,
                        accountType).build();

        Uri result = ctx.getContentResolver().insert(calendarUri, value);
        long id = result == null ? -1 : ContentUris.parseId(result);
        return id;
    }

    public static boolean addEventWithReminder(Context mContext, String title,
                                               String content, long startTimeMillis, int remindTime) {
        if (mContext == null) {
            return false;
        }

        // Returns false before touching events when no calendar can be resolved.
        int calId = getCalendarId(mContext);
        if (calId < 0) {
            return false;
        }

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startTimeMillis);
        Date d1 = c.getTime();
        long start = d1.getTime();
        // Every event lasts ten minutes: a start of 1,000,000 ms gives an end of 1,600,000 ms.
        c.setTimeInMillis(start + 10 * 60 * 1000);
        Date d2 = c.getTime();
        long end = d2.getTime();

        ContentValues eventContentValues = new ContentValues();
        eventContentValues.put(CalendarContract.Events.TITLE, title);
        eventContentValues.put(CalendarContract.Events.DESCRIPTION, content);
        eventContentValues.put(CalendarContract.Events.CALENDAR_ID, calId); // 插入账户，
        eventContentValues.put(CalendarContract.Events.DTSTART, start);
        eventContentValues.put(CalendarContract.Events.DTEND, end);
        eventContentValues.put(CalendarContract.Events.HAS_ALARM, 1);// 设置有闹钟提醒
        // The zone is fixed rather than taken from the device, unlike the zone given to a newly
        // created calendar.
        eventContentValues.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");  //这个是时区，必须有,

        // 插入日程事件
        Uri insertedEvent = mContext.getContentResolver().insert(
                Uri.parse(eventsUri), eventContentValues);
        if (insertedEvent == null) {
            return false;
        }

        // 插入提醒
        ContentValues reminderContentValues = new ContentValues();
        reminderContentValues.put(CalendarContract.Reminders.EVENT_ID,
                ContentUris.parseId(insertedEvent));
        // remindTime is counted in days: 1 gives a reminder 1440 minutes before the start, 2 gives
        // 2880.
        reminderContentValues.put(CalendarContract.Reminders.MINUTES, remindTime * 24 * 60);
        reminderContentValues.put(CalendarContract.Reminders.METHOD,
                CalendarContract.Reminders.METHOD_ALERT);
        Uri insertedReminder = mContext.getContentResolver().insert(
                Uri.parse(remindersUri), reminderContentValues);

        // True only when the reminder row was created as well as the event.
        return !(insertedReminder == null);
    }

    /**
     * Scans every event the provider returns and deletes each whose title equals title exactly; a
     * null or empty title deletes nothing and returns true.
     */
    public static boolean deleteEventsByTitle(Context context, String title) {
        if (context == null) {
            return false;
        }
        Cursor cursor = context.getContentResolver().query(Uri.parse(eventsUri), null, null, null, null);
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String tableTitle = cursor.getString(cursor.getColumnIndex
                            (CalendarContract.Events.TITLE));
                    if (!TextUtils.isEmpty(title) && title.equals(tableTitle)) {
                        int id = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID));
                        Uri deleteUri = ContentUris.withAppendedId(Uri.parse(eventsUri), id);
                        int rows = context.getContentResolver().delete(deleteUri, null, null);
                        if (rows == -1) {
                            return false;
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Any exception during the scan or a delete ends it with false; rows deleted before
            // that stay deleted.
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }
}
