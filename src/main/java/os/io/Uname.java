/*
 * Runs /bin/uname once per option in FIELDS and keeps each trimmed output under its field name in
 * one JSON object. Only the first getInstance call does this; later calls get the same shared
 * instance.
 */
package os.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The facts that uname gives, asked once per JVM.
 */
public class Uname extends PlatformExecutable {

    private static final String UNAME_PROG = "/bin/uname";
    /**
     * Each row pairs a JSON key with the uname option whose output is stored under that key.
     */
    private static final String[][] FIELDS = {
        { "nodeName", "-n" },
        { "kernelName", "-s" },
        { "kernelRelease", "-r" },
        { "kernelVersion", "-v" },
        { "machine", "-m" },
        { "processor", "-p" },
        { "hardwarePlatform", "-i" },
        { "operatingSystem", "-o" },
    };

    private static Uname instance;

    private final JSONObject facts = new JSONObject();

    /**
     * Checks the program is executable first, so a missing uname fails once instead of once per
     * field.
     */
    private Uname() throws IOException {
        checkPlatformExecutable(UNAME_PROG);
        for (String[] field : FIELDS) {
            facts.put(field[0], run(field[1]));
        }
    }

    public static synchronized Uname getInstance() throws IOException {
        if (instance == null) {
            instance = new Uname();
        }
        return instance;
    }

    private static String run(String option) throws IOException {
        Process p = new ProcessBuilder(UNAME_PROG, option).start();
        try (InputStream in = p.getInputStream()) {
            // Reads all output before waitFor, so the process is not left blocked writing to a
            // full pipe.
            String out = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            if (p.waitFor() != 0) {
                throw new IOException("uname " + option + ": exit " + p.exitValue());
            }
            return out;
        } catch (InterruptedException e) {
            throw new IOException("uname " + option + ": interrupted");
        } finally {
            // Runs on success, failure and interruption alike, so every process is closed and
            // destroyed.
            cleanupResources(p);
        }
    }

    /**
     * A copy, so callers can not change the shared facts.
     */
    public JSONObject toJSON() {
        // Rebuilt from a map, so later changes to the copy do not touch the shared facts.
        return new JSONObject(facts.toMap());
    }
}
