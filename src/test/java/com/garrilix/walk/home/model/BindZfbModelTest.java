/*
 * Tests BindZfbModel against the local backend. The model is built with a listener that records
 * each callback in heard, as "auth" or "bound" or the failure message, and keeps the loaded
 * ZfbAuthBean. Because the callbacks arrive asynchronously, the test waits on the size of heard
 * after each request. A bind before authorisation fails, then authorisation followed by a bind
 * succeeds and the backend stores the account under "zfb_account:0".
 */
package com.garrilix.walk.home.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.garrilix.common.bean.walk.ZfbAuthBean;
import com.garrilix.ydyb.TestApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import unnamed.BindZfbListener;

@RunWith(RobolectricTestRunner.class)
public class BindZfbModelTest {
    private BackendServer server;
    private final List<String> heard = new ArrayList<>();
    private ZfbAuthBean auth;
    /**
     * The model is built during field setup, and JUnit makes a new test instance for each test, so
     * heard starts empty every time.
     */
    private final BindZfbModel model = new BindZfbModel(new BindZfbListener() {
        public void onAuthInfoLoaded(ZfbAuthBean authBean) {
            auth = authBean;
            heard.add("auth");
        }

        public void onBindSuccess() {
            heard.add("bound");
        }

        public void onRequestFailed(String msg) {
            heard.add(msg);
        }
    });

    @Before
    public void start() throws Exception {
        server = TestApp.startBackend();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void bindingNeedsTheAuthorisationFirst() {
        // The first bind comes before any authorisation, so its only callback is the failure
        // message checked at the end.
        model.requestZfbBind("token", "a@b.c", "张三");
        TestApp.waitUntil(() -> heard.size() == 1);
        model.requestZfbAuth();
        TestApp.waitUntil(() -> heard.size() == 2);
        assertNotNull(auth.getAuth_info());
        model.requestZfbBind("token", "a@b.c", "张三");
        TestApp.waitUntil(() -> heard.size() == 3);

        assertEquals(List.of("请先完成支付宝授权", "auth", "bound"), heard);
        assertEquals("a@b.c", server.state.get("zfb_account:0"));
    }
}
