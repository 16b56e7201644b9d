/*
 * Checks DiskSpaceUsage and SystemInfo against the host the tests run on. It runs df and uname
 * through ProcessBuilder and reads /proc/cpuinfo and /proc/meminfo directly, then compares those
 * figures with what the classes report, so these tests need a Linux host with those commands and
 * files. One test instead round-trips a Details record through its JSON form without touching the
 * system.
 */
package os.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class SystemTest {

    /**
     * All standard output is read before waitFor, so a large output cannot fill the pipe and block
     * the child. Standard error is not read.
     */
    private static String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    @Test
    void listGivesTheDevFileSystemsThatDfShows() throws Exception {
        Set<String> expected = new TreeSet<>();
        // df -Pl prints local file systems in POSIX format, one line each, with the mount point as
        // the sixth field. Keeping only names that start with /dev skips the header line and
        // pseudo file systems.
        for (String line : run("df", "-Pl").split("\n")) {
            String[] f = line.trim().split("\\s+");
            if (f[0].startsWith("/dev")) {
                // Comparing sets ignores the order of the lines. A device mounted at two places
                // gives two entries.
                expected.add(f[0] + " " + f[5]);
            }
        }

        Set<String> listed = new TreeSet<>();
        List<DiskSpaceUsage.Details> list = DiskSpaceUsage.list();
        for (DiskSpaceUsage.Details d : list) {
            listed.add(d.getFileSystemName() + " " + d.getMountPoint());
        }
        assertFalse(listed.isEmpty());
        assertEquals(expected, listed);
    }

    @Test
    void detailsJsonRoundTripKeepsTheFields() throws Exception {
        DiskSpaceUsage.Details d = new DiskSpaceUsage.Details();
        // The line follows the df column order: device, size, used, available, capacity with its
        // percent sign, and mount point. After the round trip toString shows the capacity as c:25,
        // without the sign.
        d.fromLine(new Timestamp(1234L), "/dev/sda1 1000 250 750 25% /data");

        DiskSpaceUsage.Details back = new DiskSpaceUsage.Details();
        back.fromJSON(d.toJSON());
        assertEquals("fs:/dev/sda1 m:/data 1000/250/750 c:25", back.toString());
        assertEquals(1234L, back.getWhen().getTime());
    }

    @Test
    void systemInfoReadsProcAndUname() throws Exception {
        int cores = 0;
        long memTotal = 0;
        // If there are several cpu cores lines, the last one read wins. A host without the line
        // leaves 0.
        for (String line : Files.readAllLines(Paths.get("/proc/cpuinfo"))) {
            if (line.startsWith("cpu cores")) {
                cores = Integer.parseInt(line.split(":")[1].trim());
            }
        }
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith("MemTotal")) {
                // MemTotal is listed in kB, so it is multiplied by 1024 before being compared as
                // bytes; for example, 16384 becomes 16777216.
                memTotal = Long.parseLong(line.split("\\s+")[1]) * 1024;
            }
        }

        SystemInfo info = new SystemInfo();
        assertEquals(cores, info.toJSON().getInt("cpuCores"));
        assertEquals(memTotal, info.toJSON().getLong("memTotal"));
        assertEquals(run("uname", "-n").trim(), info.toJSON().getString("nodeName"));
    }
}
