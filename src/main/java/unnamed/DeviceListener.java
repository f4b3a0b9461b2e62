package unnamed;

import com.garrilix.common.bean.walk.DeviceInfo;

import java.util.List;

/** Results of a DeviceScanner scan, on the main thread: each device as it answers, then the whole list. */
public interface DeviceListener {

    void onDeviceFound(DeviceInfo device);

    void onDevicesFound(List<DeviceInfo> devices);
}
