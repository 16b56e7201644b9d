/*
 * Checks that Invoker calls a named method and enforces a timeout on each call. The first call to
 * SlowSecondTime returns at once, while the second sleeps one second, past its 200 ms limit, and
 * must throw TimeoutException.
 */
package os.util.svc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

class InvokerTest {

    public static class SlowSecondTime {
        private int calls;

        public String work() throws InterruptedException {
            // This is a post-increment: the first call sees 0 and skips the sleep, and every later
            // call sleeps. The return uses the incremented count, so the first call returns call
            // 1.
            if (calls++ > 0) {
                Thread.sleep(1000);
            }
            return "call " + calls;
        }
    }

    @Test
    void timedCallPastItsTimeoutThrowsAfterAnEarlierCallCompleted() throws Exception {
        Invoker invoker = new Invoker(new SlowSecondTime(), "work");
        assertEquals("call 1", invoker.execute(500));
        assertThrows(TimeoutException.class, () -> invoker.execute(200));
    }
}
