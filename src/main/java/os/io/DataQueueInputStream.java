package os.io;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads a submission. Closing deletes its file, so it is not handled again.
 */
public class DataQueueInputStream extends FileInputStream {

    private final Path path;

    public DataQueueInputStream(Path path) throws IOException {
        super(path.toFile());
        this.path = path;
    }

    @Override
    public void close() throws IOException {
        super.close();
        Files.deleteIfExists(path);
    }
}
