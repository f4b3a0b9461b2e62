package unnamed;

import static org.junit.Assert.assertEquals;

import com.garrilix.common.bean.tx.WechatBean;
import com.garrilix.common.bean.walk.BindWXEvent;
import androidx.fragment.app.FragmentActivity;
import com.garrilix.ydyb.TestApp;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Job 4's binding: the chat login's code comes back for the page that asked, and binds once at the server. */
@RunWith(RobolectricTestRunner.class)
public class WechatBindPresenterTest {
    private BackendServer server;
    public final List<BindWXEvent> codes = new ArrayList<>();

    @Subscribe
    public void onCode(BindWXEvent event) {
        codes.add(event);
    }

    @Before
    public void start() throws Exception {
        server = TestApp.startBackend();
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Test
    public void theLoginCodeBindsTheAccountOnce() {
        List<String> heard = new ArrayList<>();
        WechatBindPresenter presenter = new WechatBindPresenter(Robolectric.buildActivity(FragmentActivity.class).setup().get(),
                new WechatBindCallback() {
                    public void onBindWechatSuccess(WechatBean wechatBean) {
                        heard.add("bound");
                    }

                    public void onBindWechatFail(String message) {
                        heard.add(message);
                    }
                });
        presenter.startBind("1");
        TestApp.waitUntil(() -> codes.size() == 1);
        assertEquals("1", codes.get(0).getPosition());
        presenter.bindWechat(codes.get(0).getCode());
        TestApp.waitUntil(() -> heard.size() == 1);
        presenter.bindWechat(codes.get(0).getCode());
        TestApp.waitUntil(() -> heard.size() == 2);

        assertEquals(List.of("bound", "授权码已使用"), heard);
        assertEquals(Boolean.TRUE, server.state.get("bind_wx:0"));
    }
}
