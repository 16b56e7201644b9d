package os.io;

import java.io.IOException;

/**
 * Handles the submissions that a DataQueue finds.
 */
public interface DataQueueHandler {

    public void handleSubmission(DataQueueInputStream submission) throws IOException;
}
