/*
 * Checks that CashRedVideoSignPresenter reaches the backend while a network is present and asks
 * nothing once the active network is cleared. The first sign request is answered with 0.10 in mode
 * 2. After the network info is set to null, the second request must bring no callback and leave no
 * token for video-2 in the server's state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.garrilix.common.bean.yd.CashRedVideoSignBean;
import com.garrilix.ydyb.TestApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CashRedVideoSignPresenterTest {
    private BackendServer server;
    private final List<String> heard = new ArrayList<>();
    /**
     * Both callbacks write into the same list, prefixed with the mode, so the list records the
     * order and the kind of every answer.
     */
    private final CashRedVideoSignPresenter presenter = new CashRedVideoSignPresenter(new DataCallback<CashRedVideoSignBean>() {
        public void onSuccess(CashRedVideoSignBean data, int mode) {
            heard.add(mode + ":" + data.getMoney());
        }

        public void onError(String msg, int mode) {
            heard.add(mode + ":" + msg);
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
    public void nothingIsAskedOffline() {
        presenter.requestSign("video-1", 2);
        TestApp.waitUntil(() -> heard.size() == 1);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is how the test makes the device look offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        presenter.requestSign("video-2", 2);
        // The pause gives any late callback time to arrive, so the one-entry list below shows that
        // the second request was never answered.
        TestApp.settle(300);

        assertEquals(List.of("2:0.10"), heard);
        assertEquals(null, server.state.get("video_token:video-2"));
    }
}
