package os.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a submission into its write file. Closing renames it to the submit name, which makes it
 * visible to the queue runner.
 */
public class DataQueueOutputStream extends FileOutputStream {

    private final File writeFile;
    private final File submitFile;

    public DataQueueOutputStream(File writeFile, File submitFile) throws IOException {
        super(writeFile);
        this.writeFile = writeFile;
        this.submitFile = submitFile;
    }

    @Override
    public void close() throws IOException {
        super.close();
        if (writeFile.exists() && !writeFile.renameTo(submitFile)) {
            throw new DataQueueException(writeFile + ": unable to submit");
        }
    }
}
