package unnamed;

import android.text.TextUtils;

import java.io.File;

/**
 * File checks on the device.
 */
public class FileUtils {

    /** True when the path names a file that is there. */
    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }
}
