package os.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHelper {

    private ExceptionHelper() {
    }

    /**
     * The stack trace as printStackTrace writes it, causes included.
     */
    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
