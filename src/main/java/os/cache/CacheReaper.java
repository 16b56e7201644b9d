package os.cache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One daemon thread that runs the evictor of every registered cache about once a second. The
 * caches are held weakly, so a cache nobody references any more is collected and leaves the
 * reaper.
 */
public class CacheReaper {

    private static final long INTERVAL_MS = 1000L;

    private static final List<WeakReference<Cache<?, ?>>> caches = new ArrayList<>();
    private static Thread reaper;

    private CacheReaper() {
    }

    public static void registerCache(Cache<?, ?> cache) {
        synchronized (caches) {
            caches.add(new WeakReference<Cache<?, ?>>(cache));
            if (reaper == null) {
                reaper = new Thread(CacheReaper::reap, "Cache Reaper");
                reaper.setDaemon(true);
                reaper.start();
            }
        }
    }

    private static void reap() {
        while (true) {
            try {
                Thread.sleep(INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
            List<Cache<?, ?>> live = new ArrayList<>();
            synchronized (caches) {
                Iterator<WeakReference<Cache<?, ?>>> it = caches.iterator();
                while (it.hasNext()) {
                    Cache<?, ?> cache = it.next().get();
                    if (cache == null) {
                        it.remove();
                    } else {
                        live.add(cache);
                    }
                }
            }
            for (Cache<?, ?> cache : live) {
                try {
                    cache.runEvictor();
                } catch (RuntimeException e) {
                    // an onEvict failure must not stop the reaping of the other caches
                }
            }
        }
    }
}
