package os.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Hands out java.util.logging loggers. On first use the logging.properties of the working
 * directory is loaded when there is one.
 */
public class LogFactory {

    private static final String CONFIG_FILE = "logging.properties";

    private static boolean complain = true;
    private static boolean configured = false;

    private LogFactory() {
    }

    /**
     * Keeps the warning about a missing logging.properties from being printed.
     */
    public static synchronized void dontComplain() {
        complain = false;
    }

    public static Logger getLogger(String name) {
        configure();
        return Logger.getLogger(name);
    }

    private static synchronized void configure() {
        if (configured) {
            return;
        }
        configured = true;
        File config = new File(CONFIG_FILE);
        if (config.canRead()) {
            try (InputStream in = new FileInputStream(config)) {
                LogManager.getLogManager().readConfiguration(in);
            } catch (IOException e) {
                System.err.println(CONFIG_FILE + ": " + e.getMessage());
            }
        } else if (complain) {
            System.err.println("No " + CONFIG_FILE + " in " + config.getAbsoluteFile().getParent()
                    + ", using the default logging setup");
        }
    }
}
