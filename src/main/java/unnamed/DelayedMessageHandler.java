package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that hands its messages to a listener it holds weakly, so a pending timeout
 * does not keep a finished screen alive.
 */
public class DelayedMessageHandler extends Handler {

    public interface TimeoutListener {
        void handleMsg(Message msg);
    }

    private final WeakReference<TimeoutListener> listener;

    public DelayedMessageHandler(TimeoutListener listener) {
        super(Looper.getMainLooper());
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        TimeoutListener target = listener.get();
        if (target != null) target.handleMsg(msg);
    }
}
