/*
 * Registers a small in-memory ContentProvider under the calendar authority, so CalendarUtils'
 * provider calls land in SQLite tables that the test reads back directly. Two added reminders must
 * share one new calendar, each event must be stored with its reminder, and deleting by title must
 * remove only the matching event.
 */
package com.sollenex.android.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarUtilsTest {

    /** The device's calendar provider: one table per path, nothing more. */
    public static class Calendars extends ContentProvider {
        /**
         * A null path gives an in-memory database that lasts as long as this provider object. The
         * test reads it through this field.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // The table names match the first path segment of the calendar URIs. The columns have
            // no declared types apart from the ids, but inserting values for a column not listed
            // here fails.
            db.execSQL("create table calendars(_id integer primary key, account_name, account_type, name, calendar_displayName,"
                    + " visible, calendar_color, calendar_access_level, sync_events, calendar_timezone, ownerAccount, canOrganizerRespond)");
            db.execSQL("create table events(_id integer primary key, title, description, calendar_id, dtstart, dtend, hasAlarm, eventTimezone)");
            db.execSQL("create table reminders(_id integer primary key, event_id, minutes, method)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The first path segment picks the table, while projection, selection, arguments and
            // order are passed through and group and having are left null.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the URI, and if db.insert fails, its -1 is appended as
            // it is.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes only the row whose id is the URI's last segment and ignores the selection,
            // so callers must delete through an id URI.
            return db.delete(uri.getPathSegments().get(0), "_id=?", new String[]{uri.getLastPathSegment()});
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void aReminderMakesTheAppsCalendarOnceAndIsDeletedByItsTitle() {
        // Registers the provider under the calendar authority and returns the instance, which
        // gives the test its db field.
        Calendars provider = Robolectric.setupContentProvider(Calendars.class, "com.android.calendar");
        // The start time is in milliseconds since the epoch.
        long start = 1600000000000L;
        // From the assertions below, a last argument of 1 gives a reminder 1440 minutes ahead,
        // which is 24 × 60, one day.
        assertTrue(CalendarUtils.addEventWithReminder(RuntimeEnvironment.getApplication(), "X1 财报", "X1 财报", start, 1));
        assertTrue(CalendarUtils.addEventWithReminder(RuntimeEnvironment.getApplication(), "X2 分红", "X2 分红", start, 0));

        Cursor calendars = provider.db.rawQuery("select account_name from calendars", null);
        // There is one calendar row after two adds, because the second add reuses the calendar the
        // first one made.
        assertEquals(1, calendars.getCount());
        Cursor event = provider.db.rawQuery("select e.calendar_id, e.dtend - e.dtstart, r.minutes from events e"
                + " join reminders r on r.event_id = e._id where e.title = ?", new String[]{"X1 财报"});
        assertTrue(event.moveToFirst());
        // The event belongs to calendar id 1, the first calendar row inserted.
        assertEquals(1, event.getInt(0));
        // The event lasts 600000 ms, which is 600 s or 10 minutes.
        assertEquals(600000, event.getLong(1));
        assertEquals(1440, event.getInt(2));

        // Deleting by title must leave the other event in place.
        assertTrue(CalendarUtils.deleteEventsByTitle(RuntimeEnvironment.getApplication(), "X1 财报"));
        Cursor left = provider.db.rawQuery("select title from events", null);
        assertTrue(left.moveToFirst());
        assertEquals(1, left.getCount());
        assertEquals("X2 分红", left.getString(0));
    }
}
