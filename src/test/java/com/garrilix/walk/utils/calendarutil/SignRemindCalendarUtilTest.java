/*
 * Checks that the sign-in reminder util writes a calendar event only once the calendar permissions
 * are held, and writes it just once however often it is asked. An in-memory provider registered
 * under the calendar authority stands in for the device calendar. Its query and insert take the
 * table name from the first path segment of the URI, so the events and reminders content URIs land
 * in tables of those names. A callback records each status the util reports, and the test compares
 * that list and the rows left in the tables.
 */
package com.garrilix.walk.utils.calendarutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.Unit;

/** The sign-in reminder goes into the calendar only with the calendar permissions, and once. */
@RunWith(RobolectricTestRunner.class)
public class SignRemindCalendarUtilTest {

    /** The device's calendar provider, in memory. */
    public static class FakeCalendar extends ContentProvider {
        /**
         * Passing null to SQLiteDatabase.create makes the database in memory, so each test run
         * starts with empty tables.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Columns carry CalendarContract's names so that queries and inserts by those names
            // resolve here; columns declared without a type accept any value.
            db.execSQL("CREATE TABLE calendars(_id INTEGER PRIMARY KEY, name, account_name, account_type, calendar_displayName,"
                    + " visible, calendar_color, calendar_access_level, ownerAccount, sync_events)");
            // deleted defaults to 0, so an inserted event that sets no deleted value still reads
            // as 0 to any query that filters on it.
            db.execSQL("CREATE TABLE events(_id INTEGER PRIMARY KEY, calendar_id, title, description, dtstart, duration, rrule,"
                    + " eventTimezone, hasAlarm, deleted DEFAULT 0)");
            db.execSQL("CREATE TABLE reminders(_id INTEGER PRIMARY KEY, event_id, minutes, method)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The first path segment names the table, e.g. "events" for Events.CONTENT_URI;
            // groupBy and having are always null.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The row id SQLite returns is appended to the URI, as a provider returns it; a failed
            // insert gives -1, and that is appended too.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theReminderIsAddedOnlyWithTheCalendarPermissionsAndOnce() {
        // The fake is registered before the activity is built, so that the activity's content
        // resolver reaches it for CalendarContract.AUTHORITY.
        Robolectric.setupContentProvider(FakeCalendar.class, CalendarContract.AUTHORITY);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Integer> heard = new ArrayList<>();
        SignRemindCalendarUtil util = new SignRemindCalendarUtil();
        // The callback is a Kotlin function type, so the lambda must return Unit.INSTANCE.
        util.setCallBack(status -> {
            heard.add(status);
            return Unit.INSTANCE;
        });

        // This first call comes before any permission is granted.
        util.checkCalendarPermissions(activity, true);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Granting alone writes nothing; the reminder appears only when the util is asked again.
        assertFalse(SignRemindCalendarUtil.hasReminder(activity));
        util.checkCalendarPermissions(activity, true);
        util.checkCalendarPermissions(activity, true);

        // The expected statuses are 0 for the call without permission, then 1 for each of the two
        // calls with it; the second call still reports 1 although, as the counts below show, no
        // second event or reminder is added.
        assertEquals(List.of(0, 1, 1), heard);
        assertTrue(SignRemindCalendarUtil.hasReminder(activity));
        try (Cursor events = activity.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.RRULE}, null, null, null);
             Cursor reminders = activity.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, events.getCount());
            events.moveToFirst();
            // The event repeats daily for seven occurrences.
            assertEquals("FREQ=DAILY;COUNT=7", events.getString(0));
            assertEquals(1, reminders.getCount());
        }
    }
}
