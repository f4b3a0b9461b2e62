/*
 * Finds service implementations in the same way as the JDK ServiceLoader. It reads every
 * META-INF/services file named after the given type from the class loader, collects the listed
 * class names, and creates an instance of each through its no-argument constructor.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

public class ServiceLoaderUtil {

    public static void readServiceFile(URL url, Set<String> names) throws IOException {
        InputStream stream = null;
        BufferedReader reader = null;
        try {
            stream = url.openStream();
            reader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
            String line;
            while ((line = reader.readLine()) != null) {

                // Text after '#' is a comment, and lines left blank after trimming are skipped.
                // Duplicate names collapse because the target is a set.
                int ci = line.indexOf('#');
                if (ci >= 0) {
                    line = line.substring(0, ci);
                }
                line = line.trim();

                if (line.length() == 0) {
                    continue;
                }
                names.add(line);
            }
        } finally {
            GzipUtil.closeQuietly(reader);
            GzipUtil.closeQuietly(stream);
        }
    }

    public static <T> Set<T> loadServices(Class<T> c, ClassLoader classLoader) {
        if (classLoader == null) {
            // A null loader gives an immutable empty set.
            return Collections.emptySet();
        }
        Set<T> set = new HashSet<T>();
        String name = "META-INF/services/" + c.getName();

        Set<String> names = new HashSet<String>();
        // A URL that the loader gives more than once is read once per call.
        Set<String> loadedUrls = new HashSet<String>();
        try {
            Enumeration<URL> configs = classLoader.getResources(name);
            while (configs.hasMoreElements()) {
                URL url = configs.nextElement();
                if (!loadedUrls.contains(url.toString())) {
                    readServiceFile(url, names);
                    loadedUrls.add(url.toString());
                }
            }

        } catch (Throwable e) {
        }

        for (String className : names) {
            try {
                Class<?> clazz = classLoader.loadClass(className);
                // The cast to T is erased and not checked here. Classes that fail to load or
                // construct are skipped silently, and the set's iteration order is unspecified.
                set.add((T) clazz.newInstance());
            } catch (Exception e) {
            }
        }

        return set;
    }
}
