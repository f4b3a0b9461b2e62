package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {
    @Test
    public void deliversEachEventToTheListenersRegisteredAtTheTime() {
        List<Object> got = new ArrayList<>();
        Listener first = got::add;
        Listener second = event -> got.add("second " + event);
        EventDispatcher dispatcher = EventDispatcher.getInstance();

        dispatcher.addListener(first);
        dispatcher.addListener(second);
        dispatcher.notifyListeners("complete");
        dispatcher.removeListener(second);
        dispatcher.notifyListeners("back");
        dispatcher.removeListener(first);
        dispatcher.notifyListeners("late");

        assertEquals(Arrays.asList("complete", "second complete", "back"), got);
    }
}
