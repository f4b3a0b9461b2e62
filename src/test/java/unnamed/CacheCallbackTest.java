/*
 * Runs CacheCallback against file URLs with a cache entry holding "old" and records each callback
 * as a short string. run idles the main looper in 5 ms steps until the expected number of events
 * has arrived or 5 s have passed. On a timeout it returns the events gathered so far, so a failing
 * assertion shows how far the flow got. The tests cover a readable file, a missing file and a URL
 * with no scheme.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import java.io.File;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheCallbackTest {
    private List<String> run(String url, String cached, int events) throws Exception {
        List<String> got = new ArrayList<>();
        CacheEntity<String> cache = new CacheEntity<>();
        cache.setData(cached);
        new CacheCallback<String>(new Request<String, Request>(url)).start(cache, new Callback<String>() {
            @Override
            public String convertResponse(URLConnection response) throws Throwable {
                try (InputStream in = response.getInputStream()) {
                    return new String(in.readAllBytes(), "UTF-8");
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                got.add("start");
            }

            @Override
            public void onSuccess(Response<String> response) {
                got.add("network " + response.body());
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                got.add("cache " + response.body());
            }

            @Override
            public void onError(Response<String> response) {
                got.add("error " + response.getException().getClass().getSimpleName());
            }

            @Override
            public void onFinish() {
                got.add("finish");
            }
        });
        // Idling the main looper lets callbacks posted to it run, and the short sleep gives
        // background work time to finish.
        for (long end = System.currentTimeMillis() + 5000; got.size() < events && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return got;
    }

    @Test
    public void servesTheCachedDataFirstAndThenTheNetworks() throws Exception {
        File fresh = File.createTempFile("fresh", ".txt");
        Files.write(fresh.toPath(), "fresh".getBytes("UTF-8"));

        // The cached data is reported before the network response, and finish comes last.
        assertEquals(Arrays.asList("start", "cache old", "network fresh", "finish"),
                run(fresh.toURI().toString(), "old", 4));
    }

    @Test
    public void reportsFailuresAsFailures() throws Exception {
        File gone = new File(Files.createTempDirectory("gone").toFile(), "missing.txt");
        // A missing file fails after the cached data has been served, and finish still follows.
        assertEquals(Arrays.asList("start", "cache old", "error FileNotFoundException", "finish"),
                run(gone.toURI().toString(), "old", 4));
        // A URL that cannot be prepared: reported before the cache, with no finish.
        assertEquals(Arrays.asList("start", "error MalformedURLException"), run("no scheme", "old", 2));
    }
}
