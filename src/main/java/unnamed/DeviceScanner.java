package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Looper;

import com.garrilix.common.bean.walk.DeviceInfo;
import com.garrilix.ydyb.R;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Finds the devices on the phone's Wi-Fi network: every address of the network (the phone's address and
 * mask from the Wi-Fi, at most the 254 hosts of a /24 around the phone) that answers a reachability
 * probe, the phone itself left out. Devices are reported on the main thread as they answer, then the
 * whole list in address order. No address, no scan: the list is empty.
 */
public class DeviceScanner {
    private static final int TIMEOUT_MS = 400;
    private static final int THREADS = 24;

    private final Handler main = new Handler(Looper.getMainLooper());

    public void startScan(Context context, final DeviceListener listener) {
        final String unknown = context.getString(R.string.unknown);
        WifiInfo info = WifiUtils.getWifiInfo(context);
        final int phone = Integer.reverseBytes(info == null ? 0 : info.getIpAddress());
        int mask = Integer.reverseBytes(WifiUtils.getNetmask(context));
        // a wider or unknown mask scans the /24 around the phone
        if (mask == 0 || Integer.bitCount(mask) < 24) mask = 0xffffff00;
        final int network = phone & mask;
        final int hosts = ~mask;
        new Thread(() -> {
            final List<DeviceInfo> devices = Collections.synchronizedList(new ArrayList<>());
            if (phone != 0) {
                ExecutorService pool = Executors.newFixedThreadPool(THREADS);
                for (int host = 1; host < hosts; host++) {
                    final int address = network | host;
                    if (address == phone) continue;
                    pool.execute(() -> {
                        if (isReachable(address)) {
                            final DeviceInfo device = new DeviceInfo(toDotted(address), unknown);
                            devices.add(device);
                            main.post(() -> listener.onDeviceFound(device));
                        }
                    });
                }
                pool.shutdown();
                try {
                    pool.awaitTermination(1, TimeUnit.MINUTES);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            final List<DeviceInfo> sorted = new ArrayList<>(devices);
            Collections.sort(sorted, (a, b) -> Integer.compareUnsigned(toInt(a.mIp), toInt(b.mIp)));
            main.post(() -> listener.onDevicesFound(sorted));
        }, "DeviceScanner").start();
    }

    private static boolean isReachable(int address) {
        try {
            return InetAddress.getByAddress(new byte[]{(byte) (address >>> 24), (byte) (address >>> 16),
                    (byte) (address >>> 8), (byte) address}).isReachable(TIMEOUT_MS);
        } catch (Exception e) {
            return false;
        }
    }

    private static String toDotted(int address) {
        return (address >>> 24) + "." + (address >>> 16 & 0xff) + "." + (address >>> 8 & 0xff) + "." + (address & 0xff);
    }

    private static int toInt(String dotted) {
        String[] parts = dotted.split("\\.");
        int value = 0;
        for (String part : parts) value = value << 8 | Integer.parseInt(part);
        return value;
    }
}
