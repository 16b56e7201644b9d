package os.util;

import java.util.Date;

public class GUID {

    private static long last = 0;

    /**
     * Waits until the clock passes the millisecond last returned, so consecutive calls differ; the
     * time is written in base 36. Synchronized, so two threads never get the same millisecond.
     */
    public final static synchronized String createGuid() {
        long time = new Date().getTime();
        while (last == time) {
            try {
                Thread.sleep(1);
            }
            catch (Exception e) {
            }
            time = new Date().getTime();
        }
        last = time;
        return Long.toString(time, 36);
    }

    public final static String createGuid(final String prefix) {
        final StringBuilder sb = new StringBuilder();
        sb.append(prefix).append("-").append(createGuid());
        return sb.toString();
    }

}
