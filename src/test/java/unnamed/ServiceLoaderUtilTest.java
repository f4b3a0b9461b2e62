/*
 * Checks that ServiceLoaderUtil.loadServices reads a META-INF/services file through the given
 * class loader. It should create one instance for each line that names a loadable class, skip
 * comments, blank lines and classes it cannot find, and return an empty set for a null loader.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceLoaderUtilTest {
    public interface Service {
    }

    public static class Impl implements Service {
    }

    @Test
    public void loadsEachLoadableClassTheServiceFileNames() throws Exception {
        File dir = Files.createTempDirectory("services").toFile();
        File file = new File(dir, "META-INF/services/" + Service.class.getName());
        file.getParentFile().mkdirs();
        // The file has a comment line, the Impl name with trailing spaces and a note, a blank line
        // and a class that does not exist, so exactly one service is expected.
        Files.write(file.toPath(), ("# one service\n" + Impl.class.getName() + "  # note\n\nno.such.Impl\n").getBytes("UTF-8"));
        // The test's own loader is the parent, so Service and Impl resolve to the classes the test
        // uses and instanceof holds.
        ClassLoader loader = new URLClassLoader(new URL[] {dir.toURI().toURL()}, getClass().getClassLoader());

        Set<Service> services = ServiceLoaderUtil.loadServices(Service.class, loader);

        assertEquals(1, services.size());
        assertTrue(services.iterator().next() instanceof Impl);
        assertEquals(1, ServiceLoaderUtil.loadServices(Service.class, loader).size()); // again, the same
        assertTrue(ServiceLoaderUtil.loadServices(Service.class, null).isEmpty());
    }
}
