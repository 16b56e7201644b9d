package os.io;

import java.io.File;
import java.io.IOException;

/**
 * Base of the classes that run a program of the platform.
 */
public class PlatformExecutable {

    protected static void checkPlatformExecutable(String path) throws IOException {
        File program = new File(path);
        if (!program.isFile() || !program.canExecute()) {
            throw new IOException(path + ": missing or not executable");
        }
    }

    /**
     * Closes the streams of the process and destroys it.
     */
    protected static void cleanupResources(Process p) {
        try {
            p.getOutputStream().close();
            p.getInputStream().close();
            p.getErrorStream().close();
        } catch (IOException e) {
            // nothing left to do with it
        }
        p.destroy();
    }
}
