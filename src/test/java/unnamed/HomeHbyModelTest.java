/*
 * Requests red packets for tasks t1, t1 and t2, waiting for each answer before sending the next so
 * that the backend sees them in order. The first t1 gives 0.50, the repeat gives the server's
 * already-claimed message through onFail, and t2 gives the smaller 0.25.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.garrilix.common.bean.ccy.RedPackageBean;
import com.garrilix.ydyb.TestApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeHbyModelTest {
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = TestApp.startBackend();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aRedPacketOpensOnceAndLaterOnesHoldLess() {
        List<String> heard = new ArrayList<>();
        HomeHbyModel model = new HomeHbyModel(new DataCallback<RedPackageBean>() {
            public void onSuccess(RedPackageBean data, int code) {
                heard.add(data.getRed());
            }

            public void onFail(String msg, int code) {
                heard.add(msg);
            }
        });
        for (String task : new String[]{"t1", "t1", "t2"}) {
            // The count is copied into a local because the lambda below can only capture an
            // effectively final value.
            int before = heard.size();
            model.request(task);
            TestApp.waitUntil(() -> heard.size() > before);
        }

        assertEquals(List.of("0.50", "这个红包已经领过了", "0.25"), heard);
    }
}
