package unnamed;

/**
 * The same helpers as FileUtils, under the name some files use.
 */
public class FileUtil extends FileUtils {
}
