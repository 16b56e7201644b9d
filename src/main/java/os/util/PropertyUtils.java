/*
 * Static helper that reads a property, falling back to a default when absent.
 */
package os.util;

import java.util.Properties;

public class PropertyUtils {

    private PropertyUtils() {
    }

    public static String getString(Properties props, String key, String defaultValue) {
        return props.getProperty(key, defaultValue);
    }
}
