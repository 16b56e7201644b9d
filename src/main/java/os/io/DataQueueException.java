/*
 * IOException subtype raised for data queue failures, such as an unsubmittable file.
 */
package os.io;

import java.io.IOException;

public class DataQueueException extends IOException {

    public DataQueueException(String message) {
        super(message);
    }
}
