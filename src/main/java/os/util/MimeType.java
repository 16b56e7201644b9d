package os.util;

/**
 * A MIME type such as "text/html".
 */
public class MimeType {

    private final String type;

    public MimeType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}
