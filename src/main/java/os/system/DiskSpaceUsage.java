/*
 * Runs df -Pl and waits for it to exit, then reads its output with stderr merged in. Each line
 * after the header whose collapsed text starts with /dev becomes a Details record, and all records
 * from one call share one timestamp. Details converts to and from a JSON object with the same
 * field names. A non-zero exit status, or any failure while reading or parsing, is logged and
 * rethrown as an IOException with the same message, and cleanupResources always receives the
 * process.
 */
package os.system;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import os.io.PlatformExecutable;
import os.log.LogFactory;
import os.util.DateHelper;
import os.util.ExceptionHelper;
import os.util.StringUtils;
import org.json.JSONObject;
import os.util.json.JSONObjectSerializable;

public class DiskSpaceUsage extends PlatformExecutable
{
	private static final Logger log = LogFactory.getLogger("util");
	private static final String DF_PROG = "/bin/df";

	public static List<Details> list() throws IOException
	{
		checkPlatformExecutable(DF_PROG);
		ProcessBuilder pb = new ProcessBuilder();
		// Merging stderr into stdout means df's error text ends up in the exception message.
		pb.redirectErrorStream(true);
		// -P asks for POSIX output of one line per file system with six columns, and -l limits the
		// listing to local file systems.
		pb.command(DF_PROG, "-Pl");

		Process p = pb.start();
		int status;
		try {
			// Output is read only after the process has exited.
			status = p.waitFor();
			StringBuilder sb = new StringBuilder();
			InputStream fp = p.getInputStream();
			byte[] buffer = new byte[512];
			// available() controls the loop, so only bytes that can be read without blocking are
			// collected.
			while (fp.available() > 0) {
				int n = fp.read(buffer);
				// Each chunk is decoded on its own with the platform default charset.
				sb.append(new String(buffer, 0, n));
			}
			if (status != 0) {
				throw new IOException("df:" + sb);
			} else {
				return parseDiskUsageDetails(sb.toString());
			}
		} catch (Throwable t) {
			log.severe(ExceptionHelper.getStackTrace(t));
			throw new IOException(t.getMessage());
		} finally {
			cleanupResources(p);
		}
	}

	private static List<Details> parseDiskUsageDetails(String buffer) throws IOException
	{
		List<Details> list = new ArrayList<Details>();
		boolean first = true;
		Timestamp now = new Timestamp(DateHelper.now().getTimeInMillis());
		// the first line is the header
		for (String line : buffer.split("[\n]")) {
			if (first) {
				first = false;
			} else {
				line = StringUtils.collapseWhitespace(line);
				// Lines for file systems not named under /dev, such as tmpfs, are skipped.
				if (line.startsWith("/dev")) {
					Details details = new Details();
					details.fromLine(now, line);
					list.add(details);
				}
			}
		}
		return list;
	}

	/**
	 * Holds one df row; all sizes are kept exactly as df printed them.
	 */
	public static class Details implements JSONObjectSerializable
	{

		private Timestamp when;
		private String fileSystemName;
		private String mountPoint;
		private long size;
		private long used;
		private long available;
		private int percentCapacity;

		@Override
		public void fromJSON(JSONObject jo)
		{
			try {
				// optLong and optString return 0 and "" for missing keys, so an absent field
				// resets its value rather than failing.
				when = new Timestamp(jo.optLong("when"));
				fileSystemName = jo.optString("fileSystemName");
				mountPoint = jo.optString("mountPoint");
				size = jo.optLong("size");
				used = jo.optLong("used");
				available = jo.optLong("available");
				percentCapacity = jo.optInt("percentCapacity");
			} catch (Exception x) {
				// e.g. wrong input, ignore
			}
		}

		protected void fromLine(Timestamp now, String line) throws IOException
		{
			// The line is expected to be whitespace-collapsed; "/dev/sda1 102400 51200 51200 50%
			// /" splits into six pieces, giving size 102400, used 51200 and capacity 50. A mount
			// point containing a space yields more than six pieces and is rejected.
			String[] snippets = line.split(" ");
			if (snippets.length != 6) {
				throw new IOException("Invalid disk usage reported");
			}
			this.when = now;
			this.fileSystemName = snippets[0];
			this.size = Long.parseLong(snippets[1]);
			this.used = Long.parseLong(snippets[2]);
			this.available = Long.parseLong(snippets[3]);
			// strip the trailing '%'
			this.percentCapacity = Integer.parseInt(snippets[4].substring(0, snippets[4].length() - 1));
			this.mountPoint = snippets[5];
		}

		@Override
		public JSONObject toJSON()
		{
			JSONObject jo = new JSONObject();
			try {
				// A missing timestamp is written as 0, which fromJSON reads back as the epoch.
				jo.put("when", getWhen() == null ? 0L : getWhen().getTime());
				jo.put("fileSystemName", getFileSystemName());
				jo.put("mountPoint", getMountPoint());
				jo.put("size", getSize());
				jo.put("used", getUsed());
				jo.put("available", getAvailable());
				jo.put("percentCapacity", getPercentCapacity());
			} catch (Exception x) {
				// ignored
			}
			return jo;
		}

		@Override
		public String getJSONObjectName()
		{
			return "DiskSpaceUsage.Details";
		}

		public Timestamp getWhen()
		{
			return when;
		}

		public void setWhen(Timestamp when)
		{
			this.when = when;
		}

		public long getAvailable()
		{
			return available;
		}

		public void setAvailable(long available)
		{
			this.available = available;
		}

		public String getFileSystemName()
		{
			return fileSystemName;
		}

		public void setFileSystemName(String fileSystemName)
		{
			this.fileSystemName = fileSystemName;
		}

		public String getMountPoint()
		{
			return mountPoint;
		}

		public void setMountPoint(String mountPoint)
		{
			this.mountPoint = mountPoint;
		}

		public int getPercentCapacity()
		{
			return percentCapacity;
		}

		public void setPercentCapacity(int percentCapacity)
		{
			this.percentCapacity = percentCapacity;
		}

		public long getSize()
		{
			return size;
		}

		public void setSize(long size)
		{
			this.size = size;
		}

		public long getUsed()
		{
			return used;
		}

		public void setUsed(long used)
		{
			this.used = used;
		}

		@Override
		public String toString()
		{
			// The numbers appear in the order size/used/available.
			return "fs:" + getFileSystemName() + " m:" + getMountPoint() + " " + getSize() + "/" + getUsed() + "/" + getAvailable() + " c:" + getPercentCapacity();
		}

	}
}
