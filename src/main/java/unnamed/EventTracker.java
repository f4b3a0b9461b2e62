/*
 * Counts events on the device instead of sending them anywhere. onEvent reads the stored count,
 * adds one, stores it back and logs it. track and trackEvent only forward to onEvent.
 */
package unnamed;

import android.content.Context;

/**
 * 埋点统计。没有统计服务器，事件次数记在本地 ConfigPrefs 的 "EVENT_" + eventId 下。
 */
public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void onEvent(Context context, String eventId) {
        // The first event for an id reads the default 0 and stores 1.
        int count = ConfigPrefs.getInt("EVENT_" + eventId, 0) + 1;
        ConfigPrefs.putInt("EVENT_" + eventId, count);
        LogUtils.d("EventTracker", eventId + " = " + count);
    }

    public void track(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public void trackEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }
}
