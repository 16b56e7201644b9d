/*
 * Tests DataQueue against a temporary base directory. A submission is written through
 * newSubmission, then handled once the runner starts, and afterwards no regular file may remain.
 * The tests also check that a quick restart leaves a single runner thread and that a queue without
 * a handler refuses to start.
 */
package os.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataQueueTest {

    @TempDir
    Path base;

    @Test
    void submissionReachesTheHandlerAndIsDeleted() throws Exception {
        BlockingQueue<byte[]> handled = new ArrayBlockingQueue<>(4);
        // The handler copies the submission's bytes into a queue so the test thread can read them.
        DataQueue queue = new DataQueue(base, submission -> handled.add(submission.readAllBytes()));

        // Closing the stream renames the write file to its submit name, which makes it visible to
        // the runner.
        try (OutputStream out = queue.newSubmission("in", "mail")) {
            out.write("hello queue".getBytes());
        }
        queue.startHandlingSubmissions();
        try {
            // Waits up to 10 seconds, so a runner that never delivers fails the test instead of
            // hanging it.
            byte[] bytes = handled.poll(10, TimeUnit.SECONDS);
            assertArrayEquals("hello queue".getBytes(), bytes);
        } finally {
            queue.stopHandlingSubmissions();
        }
        // Gives the handled submission time to be deleted before the directory is checked for
        // leftover files.
        Thread.sleep(200);
        try (Stream<Path> files = Files.walk(base)) {
            assertEquals(0, files.filter(Files::isRegularFile).count());
        }
    }

    @Test
    void restartRightAfterStopLeavesOneRunner() throws Exception {
        DataQueue queue = new DataQueue(base, submission -> { });
        queue.startHandlingSubmissions();
        Thread.sleep(200);
        queue.stopHandlingSubmissions();
        queue.startHandlingSubmissions();
        try {
            // The runner thread is found by this name, built from the base path.
            String name = base + " Data Queue";
            assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> name.equals(t.getName())).count());
        } finally {
            queue.stopHandlingSubmissions();
        }
    }

    @Test
    void queueWithoutHandlerRefusesToStart() throws IOException {
        DataQueue queue = new DataQueue(base.toFile());
        // Built without a handler, so starting must fail with DataQueueException.
        assertThrows(DataQueueException.class, queue::startHandlingSubmissions);
    }
}
