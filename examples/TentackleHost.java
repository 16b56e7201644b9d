import org.tentackle.util.Logger;

import os.log.TentackleLogger;

/**
 * Does the part of the Tentackle framework that loads the logger plug-in: it gets a logger through
 * TentackleLogger.getLogger and logs through the org.tentackle.util.Logger interface. The lines
 * appear through java.util.logging.
 *
 * java -cp "target/classes:target/lib/*" examples/TentackleHost.java
 */
public class TentackleHost {

    public static void main(String... args) {
        Logger logger = TentackleLogger.getLogger("tentackle.host");
        logger.info("host started, logging through " + logger.getClass().getName());
        logger.warning("this is a warning");
        logger.logStacktrace(new IllegalStateException("an example failure"));
    }
}
