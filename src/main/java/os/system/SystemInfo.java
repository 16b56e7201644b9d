/*
 * Takes a one-time snapshot of the host. The constructor reads the core count and processor model
 * from the CPU info file and total memory from the memory info file. It copies kernel and machine
 * fields from the JSON form of Uname, and takes a distribution name, description and revision from
 * the first readable release file. All values land in final fields, so an instance never changes
 * after construction, and a failure opening or parsing either proc file surfaces as an
 * IllegalStateException. The getters, toString and toJSON only read those fields back.
 */
package os.system;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Properties;

import os.io.Uname;
import os.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import os.util.json.JSONObjectSerializable;

public class SystemInfo implements JSONObjectSerializable {

    private static final String PROC_CPUINFO = "/proc/cpuinfo";
    private static final String PROC_MEMINFO = "/proc/meminfo";

    /**
     * Checked in this order; the first readable one decides the distribution fields.
     */
    private static final String REDHAT_RELEASE = "/etc/redhat-release";
    private static final String MANDRAKE_RELEASE = "/etc/mandrake-release";
    private static final String LSB_RELEASE = "/etc/lsb-release";

    /**
     * Stays 0 when no "cpu cores" line is found.
     */
    private final int cpuCores;
    private final String processorModel;
    /**
     * In bytes; -1 when the MemTotal value has an unexpected form, and 0 when no MemTotal line
     * exists.
     */
    private final long memTotal;
    private final String nodeName;
    private final String kernelName;
    private final String kernelRelease;
    private final String kernelVersion;
    private final String machine;
    private final String processor;
    private final String hardwarePlatform;
    private final String operatingSystem;
    private final String distName;
    private final String distRevision;
    private final String distDescription;

    public SystemInfo() {
        try {
            // Both proc files are opened before anything else, so if either cannot be opened the
            // outer catch turns that into an IllegalStateException.
            try (LineNumberReader cpuinfo = new LineNumberReader(new FileReader(PROC_CPUINFO));
                    LineNumberReader meminfo = new LineNumberReader(new FileReader(PROC_MEMINFO))) {

                // Fetched here but read only after the proc parsing; its keys feed the uname
                // fields below.
                JSONObject jo = Uname.getInstance().toJSON();
                {
                    String line;
                    long mTotal = 0;
                    int nCores = 0;
                    String procModel = "undetermined";
                    // Each matching line overwrites the previous value, so on a listing with
                    // several processors the last entry wins. A non-numeric core count throws
                    // NumberFormatException and ends construction.
                    while ((line = cpuinfo.readLine()) != null) {
                        if (line.startsWith("cpu cores")) {
                            int pos = line.indexOf(":");
                            if (pos > 0) {
                                String valueString = StringUtils.collapseWhitespace(line.substring(pos + 1));
                                nCores = Integer.parseInt(valueString);
                            }
                        }
                        else if (line.startsWith("model name")) {
                            int pos = line.indexOf(":");
                            if (pos > 0) {
                                procModel = StringUtils.collapseWhitespace(line.substring(pos + 1));
                            }
                        }
                    }
                    cpuCores = nCores;
                    processorModel = procModel;

                    while ((line = meminfo.readLine()) != null) {
                        if (line.startsWith("MemTotal")) {
                            int pos = line.indexOf(":");
                            if (pos >= 0) {
                                String valueString = StringUtils.collapseWhitespace(line.substring(pos + 1));
                                // Splits on single spaces, so a value that splits into "16314500"
                                // and "kB" takes the two-part branch.
                                final String[] parts = valueString.split("[ ]");
                                switch (parts.length) {
                                    // Three or more tokens, such as an extra word after the unit,
                                    // mark memory as -1.
                                    default:
                                        mTotal = -1;
                                        break;
                                    case 1:
                                        // A bare number is taken as already being in bytes.
                                        mTotal = Long.parseLong(valueString);
                                        break;
                                    case 2:
                                        long value = Long.parseLong(parts[0]);
                                        switch (parts[1]) {
                                            case "kB":
                                                // For example, 16314500 kB becomes 16314500 * 1024 =
                                                // 16706048000 bytes.
                                                value *= 1024;
                                                break;
                                            case "MB":
                                                // The int product 1048576 is widened when multiplied
                                                // into the long.
                                                value *= (1024 * 1024);
                                                break;
                                            // Any other unit makes the total -1.
                                            default:
                                                value = -1;
                                        }
                                        mTotal = value;
                                        break;
                                }
                            }
                            else {
                                mTotal = -1;
                                // Leaves the read loop at once, keeping -1 even if a later line
                                // also starts with MemTotal.
                                break;
                            }
                        }
                    }
                    memTotal = mTotal;
                }
                {
                    // With a null default, a field stays null whenever Uname's JSON lacks that
                    // key.
                    nodeName = jo.optString("nodeName", null);
                    kernelName = jo.optString("kernelName", null);
                    kernelRelease = jo.optString("kernelRelease", null);
                    kernelVersion = jo.optString("kernelVersion", null);
                    machine = jo.optString("machine", null);
                    processor = jo.optString("processor", null);
                    hardwarePlatform = jo.optString("hardwarePlatform", null);
                    operatingSystem = jo.optString("operatingSystem", null);
                }
                {
                    String name;
                    String desc;
                    String rev;
                    // canRead is tested first, so an unreadable file falls through to the next
                    // candidate rather than into the catch below.
                    if (new File(REDHAT_RELEASE).canRead()) {
                        name = "RedHat";
                        try (FileReader fir = new FileReader(REDHAT_RELEASE);
                                LineNumberReader fp = new LineNumberReader(fir)) {
                            // Only the first line of the file becomes the description.
                            desc = fp.readLine();
                            rev = extractRevision(desc);
                        }
                        catch (IOException ioe) {
                            desc = "unknown";
                            rev = "unknown";
                        }
                    }
                    else if (new File(MANDRAKE_RELEASE).canRead()) {
                        name = "Mandrake";
                        try (FileReader fir = new FileReader(MANDRAKE_RELEASE);
                                LineNumberReader fp = new LineNumberReader(fir)) {
                            desc = fp.readLine();
                            rev = extractRevision(desc);
                        }
                        catch (IOException ioe) {
                            desc = "unknown";
                            rev = "unknown";
                        }
                    }
                    else {
                        if (new File(LSB_RELEASE).canRead()) {
                            try (FileReader fp = new FileReader(LSB_RELEASE)) {
                                final Properties props = new Properties();
                                // Properties reads each KEY=value line as an entry and keeps any
                                // quote characters as part of the value.
                                props.load(fp);
                                name = props.getProperty("DISTRIB_ID", "unknown");
                                desc = props.getProperty("DISTRIB_DESCRIPTION", "unknown");
                                // Drops the first and last characters when the value opens with a
                                // quote, so "Sample 1.0" in quotes becomes Sample 1.0.
                                if (desc.startsWith("\"") || desc.startsWith("'")) {
                                    desc = desc.substring(1, desc.length() - 1);
                                }
                                rev = props.getProperty("DISTRIB_RELEASE", "unknown");
                            }
                            catch (IOException ioe) {
                                name = "unknown";
                                desc = "unknown";
                                rev = "unknown";
                            }
                        }
                        else {
                            // Capitalised Unknown here means no release file was readable, whereas
                            // lowercase unknown comes from a failed read or a missing key.
                            name = "Unknown";
                            rev = "Unknown";
                            desc = "Unknown";
                        }
                    }
                    distName = name;
                    distDescription = desc;
                    distRevision = rev;
                }
            }
        }
        catch (Exception e) {
            // Rethrows every failure from the block above, including unopenable proc files and
            // number parsing errors, as an unchecked exception carrying the original message.
            throw new IllegalStateException(e.getLocalizedMessage());
        }
    }

    /**
     * Returns the token right after the first "release" in a space-split description, so "X
     * release 5.2 (Final)" gives 5.2; no such token, or "release" as the last word, gives unknown.
     */
    private String extractRevision(final String desc) {
        // an empty release file gives no first line
        if (desc == null) {
            return "unknown";
        }
        final String[] items = desc.split(" ");
        for (int i = 0; i < items.length; i++) {
            if ("release".equals(items[i])) {
                if (++i < items.length) {
                    return items[i];
                }
            }
        }
        return "unknown";
    }

    @Override
    public String toString() {
        // Lists the uname and distribution fields but not the CPU or memory values.
        return "SystemInfo{" + "nodeName=" + nodeName + ", kernelName=" + kernelName + ", kernelRelease=" + kernelRelease + ", kernelVersion=" + kernelVersion + ", machine=" + machine + ", processor=" + processor + ", hardwarePlatform=" + hardwarePlatform + ", operatingSystem=" + operatingSystem + ", distName=" + distName + ", distRevision=" + distRevision + ", distDescription=" + distDescription + '}';
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getKernelName() {
        return kernelName;
    }

    public String getKernelRelease() {
        return kernelRelease;
    }

    public String getKernelVersion() {
        return kernelVersion;
    }

    public String getMachine() {
        return machine;
    }

    public String getProcessor() {
        return processor;
    }

    public String getHardwarePlatform() {
        return hardwarePlatform;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public String getDistName() {
        return distName;
    }

    public String getDistRevision() {
        return distRevision;
    }

    public String getDistDescription() {
        return distDescription;
    }

    public int getCpuCores() {
        return cpuCores;
    }

    public String getProcessorModel() {
        return processorModel;
    }

    public long getTotalMemory() {
        return memTotal;
    }

    /**
     * Builds a fresh JSON object on each call.
     */
    public String toJSONString() {
        return toJSON().toString();
    }

    @Override
    public JSONObject toJSON() {
        // The uname keys match those read from Uname in the constructor; org.json drops a key
        // whose value is null, so missing uname fields are simply absent.
        JSONObject jo = new JSONObject();
        try {
            jo.put("cpuCores", getCpuCores());
            jo.put("processorModel", getProcessorModel());
            jo.put("memTotal", getTotalMemory());
            jo.put("nodeName", getNodeName());
            jo.put("kernelName", getKernelName());
            jo.put("kernelRelease", getKernelRelease());
            jo.put("kernelVersion", getKernelVersion());
            jo.put("machine", getMachine());
            jo.put("processor", getProcessor());
            jo.put("hardwarePlatform", getHardwarePlatform());
            jo.put("operatingSystem", getOperatingSystem());
            jo.put("distName", getDistName());
            jo.put("distRevision", getDistRevision());
            jo.put("distDescription", getDistDescription());
        }
        catch (JSONException ex) {
        }
        return jo;
    }

    @Override
    public void fromJSON(JSONObject jo) {
        // Always throws, so instances can only come from the constructor.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public String getJSONObjectName() {
        return "SystemInfo";
    }

}
