/*
 * Tests SyncSvcGroup over two kinds of sub-service. Sync fails its start a set number of times and
 * can pause during start; Async reports each status change from a new thread after 50 ms. Every
 * start and stop is appended to the shared calls list, which tests compare with expected orders.
 * The parameterized tests run in every ExecutionMode and cover configure, start, stop and kill, a
 * failing sub breaking the group, ignore and retry start handlers, a sub slower than the group
 * timeout, and the console logger's output line.
 */
package os.util.svc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import os.util.svc.SvcGroup.ExecutionMode;

class SvcGroupTest {

    /**
     * In parallel mode, subs append from several threads at once, so the list must allow
     * concurrent writes.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    class Sync extends SyncSvc<Object> {
        /**
         * Number of starts that will still throw; each start counts it down, so 1 means the first
         * start fails and the second succeeds.
         */
        private int failures;
        private final long startMs;

        Sync(String name, int failures, long startMs) {
            // Each sub starts in BOOT, with 5000 passed to its superclass as its timeout.
            super(name, SvcStatus.BOOT, 5000);
            this.failures = failures;
            this.startMs = startMs;
        }

        @Override
        public void doStart() throws SvcBrokenException {
            calls.add("start " + getName());
            pause(startMs);
            // This is a post-decrement: with failures at 1, the first start sees 1 and throws, and
            // the second sees 0 and passes.
            if (failures-- > 0) {
                throw new SvcBrokenException(getName() + " fails");
            }
        }

        @Override
        public void doStop() {
            calls.add("stop " + getName());
        }
    }

    /** Reports each outcome from a thread of its own, as an async service does. */
    class Async extends AsyncSvc<Object> {
        Async(String name) {
            super(name, SvcStatus.BOOT, 5000);
        }

        /**
         * The status changes on another thread after a pause, so the group has to wait for the
         * change rather than read it when the call returns.
         */
        private void later(SvcStatus status) {
            new Thread(() -> {
                pause(50);
                setStatus(status);
            }).start();
        }

        @Override
        public void doConfigure(Object config) {
            later(SvcStatus.STOPPED);
        }

        @Override
        public void doStart() {
            calls.add("start " + getName());
            later(SvcStatus.STARTED);
        }

        @Override
        public void doStop() {
            calls.add("stop " + getName());
            later(SvcStatus.STOPPED);
        }

        @Override
        public void doKill() {
            later(SvcStatus.STOPPED);
        }
    }

    /**
     * Swallows the interrupt, so a pause that is cut short simply ends early and callers need not
     * handle it.
     */
    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Subs are added in the order given, which the serial ordering checks below depend on.
     */
    private SyncSvcGroup<Object> group(ExecutionMode mode, int timeoutMs, Svc... subs) throws SvcBrokenException {
        SyncSvcGroup<Object> group = new SyncSvcGroup<>("group", timeoutMs, mode);
        for (Svc sub : subs) {
            group.add(sub);
        }
        return group;
    }

    private static void assertStatus(SvcStatus expected, Svc... services) {
        for (Svc service : services) {
            assertEquals(expected, service.getStatus(), service.getName());
        }
    }

    @ParameterizedTest
    @EnumSource(ExecutionMode.class)
    void lifecycleTakesGroupAndSubsThroughTheirStates(ExecutionMode mode) throws Exception {
        Sync sync = new Sync("sync", 0, 0);
        Async async = new Async("async");
        SyncSvcGroup<Object> group = group(mode, 5000, sync, async);

        group.configure("config");
        assertStatus(SvcStatus.STOPPED, group, sync, async);
        group.start();
        assertStatus(SvcStatus.STARTED, group, sync, async);
        group.stop();
        assertStatus(SvcStatus.STOPPED, group, sync, async);
        group.start();
        group.kill();
        assertStatus(SvcStatus.STOPPED, group, sync, async);
        // In serial mode, subs start in the order they were added and stop in reverse order. Kill
        // adds no entry to calls.
        if (mode == ExecutionMode.SERIAL) {
            assertEquals(List.of("start sync", "start async", "stop async", "stop sync", "start sync", "start async"), calls);
        }
    }

    @ParameterizedTest
    @EnumSource(ExecutionMode.class)
    void failingSubBreaksTheGroupWithoutHandler(ExecutionMode mode) throws Exception {
        Sync bad = new Sync("bad", 1, 0);
        SyncSvcGroup<Object> group = group(mode, 5000, bad, new Async("async"));
        group.configure("config");

        // Without a handler, start throws SvcBrokenException, and both the failing sub and the
        // group end up BROKEN.
        assertThrows(SvcBrokenException.class, group::start);
        assertStatus(SvcStatus.BROKEN, bad, group);
    }

    @ParameterizedTest
    @EnumSource(ExecutionMode.class)
    void handlersLetTheGroupStart(ExecutionMode mode) throws Exception {
        Sync ignored = new Sync("ignored", 1, 0);
        SyncSvcGroup<Object> group = group(mode, 5000, ignored);
        group.configure("config");
        // With IgnoreExceptionHandler the group reaches STARTED, while the failed sub stays
        // BROKEN.
        group.setStartExceptionHandler(new IgnoreExceptionHandler(null, null));
        group.start();
        assertStatus(SvcStatus.STARTED, group);
        assertStatus(SvcStatus.BROKEN, ignored);

        Sync retried = new Sync("retried", 1, 0);
        group = group(mode, 5000, retried);
        group.configure("config");
        // The retry handler starts the failed sub again, so retried is recorded twice and ends
        // STARTED. The ignore handler is passed in as the next handler.
        group.setStartExceptionHandler(new RetryExceptionHandler(2, 10, new IgnoreExceptionHandler(null, null)));
        group.start();
        assertStatus(SvcStatus.STARTED, group, retried);
        // ignored appears only once, so the ignore handler does not start it again.
        assertEquals(List.of("start ignored", "start retried", "start retried"), calls);
    }

    @Test
    void retryHandlerRetriesEveryFailedSub() throws Exception {
        Sync one = new Sync("one", 1, 0);
        Sync two = new Sync("two", 1, 0);
        SyncSvcGroup<Object> group = group(ExecutionMode.PARALLEL, 5000, one, two);
        group.configure("config");
        // This next handler throws if it is ever reached, so a successful group start shows that
        // the retry handler restarted both failed subs by itself.
        group.setStartExceptionHandler(new RetryExceptionHandler(2, 10, errors -> {
            throw new SvcBrokenException(errors.size() + " not retried");
        }));
        group.start();
        assertStatus(SvcStatus.STARTED, group, one, two);
    }

    @Test
    void asyncSubReportingOnTheCallingThreadIsConfigured() throws Exception {
        // This sub sets STOPPED inside doConfigure, on the calling thread, before the call
        // returns; the group must still see the sub as configured.
        Async eager = new Async("eager") {
            @Override
            public void doConfigure(Object config) {
                setStatus(SvcStatus.STOPPED);
            }
        };
        SyncSvcGroup<Object> group = group(ExecutionMode.SERIAL, 1000, eager);
        group.configure("config");
        assertStatus(SvcStatus.STOPPED, group, eager);
    }

    @ParameterizedTest
    @EnumSource(ExecutionMode.class)
    void slowSubPastTheGroupTimeoutBreaksTheStart(ExecutionMode mode) throws Exception {
        // The sub pauses 1000 ms in doStart while the group allows 200 ms, so start must throw.
        SyncSvcGroup<Object> group = group(mode, 200, new Sync("slow", 0, 1000));
        group.configure("config");
        assertThrows(SvcBrokenException.class, group::start);
    }

    @Test
    void consoleLoggerPrintsStarts() throws Exception {
        Sync sync = new Sync("sync", 0, 0);
        SyncSvcGroup<Object> group = group(ExecutionMode.SERIAL, 5000, sync);
        group.configure("config");
        // The listener is added after configure, so only the start is logged.
        sync.addListener(new ConsoleLogger(true));

        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            group.start();
        } finally {
            System.setOut(stdout);
        }
        // The expected line pads Started sync to 70 columns, then adds [OK] and the platform line
        // separator.
        assertEquals(String.format("%-70s[OK]%n", "Started sync"), out.toString());
    }
}
