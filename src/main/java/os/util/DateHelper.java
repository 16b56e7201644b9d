package os.util;

import java.util.Calendar;

public class DateHelper {

    private DateHelper() {
    }

    /**
     * The current time in the default time zone.
     */
    public static Calendar now() {
        return Calendar.getInstance();
    }
}
