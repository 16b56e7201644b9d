package os.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class StringUtils {

    private StringUtils() {
    }

    /**
     * Trims the text and folds each run of blanks and tabs into one space, so "  a \t b " gives
     * "a b".
     */
    public static String collapseWhitespace(String s) {
        return s.trim().replaceAll("[ \t]+", " ");
    }

    /**
     * URL-encodes a query key or value in UTF-8.
     */
    public static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
