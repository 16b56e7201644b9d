package os.util.svc;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Expanding pool used to execute service commands.
 */
public class SvcThreadPool extends ThreadPoolExecutor {

    // Static:

    private static long _nextId = 0;

    // Method used to get a new thread ID
    private static synchronized long getNextThreadId() { return _nextId++; }

    // Local class definition for the thread factory
    private static class SvcThreadFactory implements ThreadFactory {

        public Thread newThread(Runnable r) {

            // Create the thread
            Thread t = new Thread(r);
            // The id comes from a synchronized counter, so names run SvcThread0, SvcThread1 and so
            // on without repeats.
            t.setName("SvcThread" + getNextThreadId());
            // Non-daemon, so live pool threads keep the JVM running.
            t.setDaemon(false);
            
            // Return the thread
            return t;

        }

    }


    // Constructors:

    /**
     * Initializes the thread pool; always have at least two threads.  Will
     * terminate idle threads after 60 seconds.
     */
    private SvcThreadPool() {
        // SynchronousQueue holds no tasks, so each submission goes to an idle thread or to a new
        // one, without a practical limit. Threads beyond the two core ones exit after 60 seconds
        // idle.
        super(2,Integer.MAX_VALUE,60L,TimeUnit.SECONDS,new SynchronousQueue<Runnable>(),new SvcThreadFactory());
    }


    // Methods:

    // Static method used by Svc objects to get access to the pool
    private static Object _lock = new Object();
    private static volatile SvcThreadPool _this = null;
    public static SvcThreadPool instance() {
        if (null == _this) {
            synchronized (_lock) {
                if (null == _this) {
                    _this = new SvcThreadPool();
                }
            }
        }
        return _this;
    }

}
