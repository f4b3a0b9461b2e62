package com.garrilix.common.app;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;

/**
 * The app under test (robolectric.properties): each test starts like a new process, with no EventBus
 * subscribers left over from screens of an earlier test.
 */
public class TestAppConfig extends AppConfig implements TestLifecycleApplication {
    @Override
    public void beforeTest(Method method) {
        try {
            java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}
