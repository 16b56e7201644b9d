/*
 * Checks that TentackleLogger forwards to the java.util.logging logger of the same name. A
 * capturing handler collects the records so that their count, their levels, the attached throwable
 * and the stack trace message can be checked.
 */
package os.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

class TentackleLoggerTest {

    @Test
    void messagesReachTheNamedLoggerWithTheirLevels() {
        LogFactory.dontComplain();
        List<LogRecord> records = new ArrayList<>();
        java.util.logging.Logger jul = java.util.logging.Logger.getLogger("tentackle.test");
        // Level ALL lets the FINE and FINEST calls through to the handler.
        jul.setLevel(Level.ALL);
        jul.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                records.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });

        TentackleLogger logger = TentackleLogger.getLogger("tentackle.test");
        // getLogger is expected to return the same instance for the same name.
        assertSame(logger, TentackleLogger.getLogger("tentackle.test"));

        RuntimeException boom = new RuntimeException("boom");
        logger.fine("fine");
        logger.warning("careful", boom);
        logger.log(org.tentackle.util.Logger.Level.FINEST, "finest", null);
        logger.logStacktrace(boom);

        // One record per call, four in total.
        assertEquals(4, records.size());
        assertEquals(List.of(Level.FINE, Level.WARNING, Level.FINEST, Level.SEVERE),
                records.stream().map(LogRecord::getLevel).toList());
        assertSame(boom, records.get(1).getThrown());
        // logStacktrace is expected to log at SEVERE with the message "Stacktrace:" and the
        // throwable attached.
        assertEquals("Stacktrace:", records.get(3).getMessage());
    }
}
