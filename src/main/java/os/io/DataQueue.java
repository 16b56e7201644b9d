/*
 * Stores submissions as files under a base directory and, when a handler is given, feeds them to
 * that handler from a background thread. newSubmission creates a uniquely named .wr file in the
 * queue subdirectory and passes an output stream both that file and a matching name ending in
 * .sub. The runner thread walks the whole tree again and again, handing each file that ends in
 * .sub to the handler as a DataQueueInputStream. The volatile enabled flag is how start and stop
 * steer the runner.
 */
package os.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

public class DataQueue {
    private static final String DATAQUEUE_FILE_PREFIX = "BLOB";
    private static final String SUBMIT_FILE_EXT = ".sub";
    private static final String WRITE_FILE_EXT = ".wr";

    private final Path baseDir;
    private final QueueRunner queueRunner;
    private Thread runnerThread;
    
    /**
     * Fails when the base directory is missing; a null handler leaves no runner, so start and stop
     * then throw.
     */
    public DataQueue(Path baseDir, DataQueueHandler submissionHandler) throws IOException {
        if (!baseDir.toFile().exists()) {
            throw new IOException(baseDir + ": does not exist");
        }
        
        this.baseDir = baseDir;
        if (submissionHandler == null) {
            this.queueRunner = null;
        } else {
            this.queueRunner = new QueueRunner(baseDir, submissionHandler);
        }
    }
    
    public DataQueue(Path baseDir) throws IOException {
        this(baseDir, null);
    }
    
    public DataQueue(File baseDir, DataQueueHandler submissionHandler) throws IOException {
        this(baseDir.toPath(), submissionHandler);
    }
    
    public DataQueue(File baseDir) throws IOException {
        this(baseDir, null);
    }
    
    public DataQueue(String baseDir, DataQueueHandler submissionHandler) throws IOException {
        this(new File(baseDir), submissionHandler);
    }
    
    public DataQueue(String baseDir) throws IOException {
        this(baseDir, null);
    }
    
    public DataQueueOutputStream newSubmission(String... queue) throws IOException {
        // With no queue names the file lands directly in the base directory; each name adds one
        // nested level, e.g. ("a", "b") gives base/a/b.
        File queuePath = baseDir.toFile();
        for (String queueName : queue) {
            queuePath = new File(queuePath, queueName);
        }
        
        // The result of mkdirs is not used because it is also false for an existing directory; the
        // test below decides instead.
        queuePath.mkdirs();
        if (!queuePath.exists() || !queuePath.isDirectory()) {
            throw new DataQueueException(queuePath + ": unable to create");
        }
        
        // createTempFile picks a unique name such as BLOB<digits>.wr, so concurrent submissions to
        // one queue do not collide.
        File writeFile = File.createTempFile(DATAQUEUE_FILE_PREFIX,
                WRITE_FILE_EXT, queuePath);
        // Appending gives BLOB<digits>.wr.sub; the runner hands only names ending in .sub to the
        // handler.
        File submitFile = new File(writeFile.toString() + SUBMIT_FILE_EXT);
        return new DataQueueOutputStream(writeFile, submitFile);
    }
    
    public void startHandlingSubmissions() throws DataQueueException {
        if (this.queueRunner == null) {
            throw new DataQueueException(baseDir + ": no handler found");
        }
        
        // A runner that is enabled is left alone, so repeated calls do not start a second thread.
        if (!this.queueRunner.isEnabled()) {
            try {
                // A runner stopped but still pausing or handling a file ends before the next one starts.
                if (this.runnerThread != null) {
                    // The interrupt cuts short a 30-second sleep; run swallows the
                    // InterruptedException, finds enabled still false and returns, so join does
                    // not wait out the pause, which is why enabling comes after join.
                    this.runnerThread.interrupt();
                    this.runnerThread.join();
                }
                this.queueRunner.setEnabled(true);
                Thread t = new Thread(this.queueRunner, baseDir + " Data Queue");
                this.runnerThread = t;
                // A daemon thread does not keep the JVM alive.
                t.setDaemon(true);
                t.start();
            } catch (Throwable t) {
                // Any failure, including an interrupt during join, leaves the runner disabled and
                // is reported as DataQueueException.
                this.queueRunner.setEnabled(false);
                throw new DataQueueException(baseDir + ": unable to start queue");
            }
        }
    }
    
    public void stopHandlingSubmissions() throws DataQueueException {
        if (this.queueRunner == null) {
            throw new DataQueueException(baseDir + ": no handler found");
        }
        
        // The runner stops after the file it is handling or after its current sleep ends; no
        // interrupt is sent here.
        this.queueRunner.setEnabled(false);
    }
    
    private class QueueRunner implements Runnable {
        private final Path incoming;
        private final DataQueueHandler handler;
        /**
         * Written by the caller's thread and read by the runner thread, hence volatile.
         */
        private volatile boolean enabled;
        private boolean filesProcessed;
        
        public QueueRunner(Path incoming, DataQueueHandler handler) {
            this.incoming = incoming;
            this.handler = handler;
        }
        
        public boolean isEnabled() {
            return this.enabled;
        }
        
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        private void walkQueue() throws IOException {
            filesProcessed = false;
            Files.walkFileTree(incoming, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
                        throws IOException {
                    // Every visited file counts, whatever its extension, so only a tree with no
                    // files leads to the pause.
                    filesProcessed = true;
                    
                    if (file.toString().endsWith(SUBMIT_FILE_EXT)) {
                        // try-with-resources closes the stream even when the handler throws; that
                        // exception then ends the walk.
                        try (DataQueueInputStream fp = new DataQueueInputStream(file)) {
                            handler.handleSubmission(fp);
                        }
                    }
                    
                    if (isEnabled()) {
                        return FileVisitResult.CONTINUE;
                    }
                    
                    // Ends the walk after the current file once the queue has been stopped.
                    return FileVisitResult.TERMINATE;
                }
            });
        }
        
        @Override
        public void run() {
            while (this.isEnabled()) {
                try {
                    this.walkQueue();

                    // A walk that visited files is followed at once by another; an exception also
                    // skips this sleep.
                    if (!filesProcessed) {
                        Thread.sleep(30000L);
                    }
                } catch (Throwable t) {
                    // errors are ignored, the queue keeps running
                }
            }
        }
    }
}
