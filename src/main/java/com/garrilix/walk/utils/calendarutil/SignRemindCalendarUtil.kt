/*
 * Puts a daily sign-in reminder into the device calendar through the CalendarContract provider and
 * reports the outcome to a callback. checkCalendarPermissions is the entry point: it needs both
 * calendar permissions, optionally adds the event when hasReminder finds none with the reminder
 * title, and then invokes the callback. addReminder picks a calendar with calendarId, inserts a
 * recurring event, then inserts an alert row pointing at the new event's id. hasReminder is
 * static, so other code can ask without an instance.
 */
package com.garrilix.walk.utils.calendarutil

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.provider.CalendarContract
import androidx.core.content.ContextCompat
import unnamed.LogUtils
import unnamed.ToastUtil
import java.util.Calendar
import java.util.TimeZone

/**
 * The sign-in reminder in the device calendar: an event at 20:00 every day for a week, with an
 * alert. checkCalendarPermissions reports through the callback 0 when the calendar permissions are
 * missing (the page asks for them), else 1 once the reminder is in the calendar.
 */
class SignRemindCalendarUtil {

    /**
     * Set through setCallBack before checkCalendarPermissions; while null, results go nowhere.
     */
    private var callBack: ((Int) -> Unit)? = null

    fun setCallBack(callBack: (Int) -> Unit) {
        this.callBack = callBack
    }

    /** With addReminder, a missing reminder is added first. */
    fun checkCalendarPermissions(activity: Activity, addReminder: Boolean) {
        if (!hasPermissions(activity)) {
            callBack?.invoke(0)
            return
        }
        // An existing event with the title is kept as is, so repeated calls add no duplicates; a
        // failed insert shows a toast and skips the callback entirely.
        if (addReminder && !hasReminder(activity) && !addReminder(activity)) {
            ToastUtil.show("设置提醒失败！")
            return
        }
        callBack?.invoke(1)
    }

    private fun addReminder(context: Context): Boolean {
        return try {
            val resolver = context.contentResolver
            val calendarId = calendarId(context) ?: return false
            // The first 20:00 still ahead: at 21:30 today's 20:00 has passed, so the start moves
            // to tomorrow 20:00; at 19:00 it stays today.
            val start = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 20)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
                if (timeInMillis < System.currentTimeMillis()) add(Calendar.DAY_OF_MONTH, 1)
            }
            val event = ContentValues().apply {
                put(CalendarContract.Events.CALENDAR_ID, calendarId)
                put(CalendarContract.Events.TITLE, TITLE)
                put(CalendarContract.Events.DESCRIPTION, "今天的签到奖励还没领，打开App签到提现")
                put(CalendarContract.Events.DTSTART, start.timeInMillis)
                // The calendar provider wants a recurring event's length as a duration rather than
                // an end time; COUNT=7 gives seven daily occurrences.
                put(CalendarContract.Events.DURATION, "PT10M")
                put(CalendarContract.Events.RRULE, "FREQ=DAILY;COUNT=7")
                put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
                put(CalendarContract.Events.HAS_ALARM, 1)
            }
            val eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event) ?: return false
            val reminder = ContentValues().apply {
                // The inserted event's URI ends in its row id, which links the alert to the event;
                // MINUTES 0 fires the alert at the event's start.
                put(CalendarContract.Reminders.EVENT_ID, eventUri.lastPathSegment!!.toLong())
                put(CalendarContract.Reminders.MINUTES, 0)
                put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            }
            resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) != null
        } catch (e: Exception) {
            // Any provider or parsing failure ends here as false, so the caller shows the failure
            // toast.
            LogUtils.e("SignRemindCalendarUtil", "add reminder: $e")
            false
        }
    }

    /** The first visible calendar; without one, a local calendar made for the app. */
    private fun calendarId(context: Context): Long? {
        val resolver = context.contentResolver
        // Only visible calendars count and the first row wins; use closes the cursor on every
        // path, including the early return.
        resolver.query(CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID),
                "${CalendarContract.Calendars.VISIBLE} = 1", null, null)?.use {
            if (it.moveToFirst()) return it.getLong(0)
        }
        // The provider lets a calendar be created only by a sync adapter, which it checks through
        // these query parameters together with the account name and the local account type.
        val uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build()
        val calendar = ContentValues().apply {
            put(CalendarContract.Calendars.NAME, ACCOUNT)
            put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT)
            put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT)
            put(CalendarContract.Calendars.VISIBLE, 1)
            put(CalendarContract.Calendars.CALENDAR_COLOR, Color.rgb(28, 181, 138))
            put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT)
            put(CalendarContract.Calendars.SYNC_EVENTS, 1)
        }
        // Null when the insert fails, which makes addReminder return false.
        val created: Uri = resolver.insert(uri, calendar) ?: return null
        return created.lastPathSegment?.toLong()
    }

    companion object {
        private const val TITLE = "签到提醒"
        private const val ACCOUNT = "ydyb"

        private fun hasPermissions(context: Context): Boolean =
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED

        /** Whether the sign-in reminder is in the calendar (false without the permissions). */
        @JvmStatic
        fun hasReminder(context: Context): Boolean {
            if (!hasPermissions(context)) return false
            return try {
                // Matches by title alone, ignoring rows marked deleted, so any event with this
                // title counts; a null cursor reads as false.
                context.contentResolver.query(CalendarContract.Events.CONTENT_URI, arrayOf(CalendarContract.Events._ID),
                        "${CalendarContract.Events.TITLE} = ? AND ${CalendarContract.Events.DELETED} = 0", arrayOf(TITLE), null)
                        ?.use { it.count > 0 } ?: false
            } catch (e: Exception) {
                LogUtils.e("SignRemindCalendarUtil", "read reminder: $e")
                false
            }
        }
    }
}
