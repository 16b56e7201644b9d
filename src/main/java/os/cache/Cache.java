package os.cache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * LRU cache of Cacheable items. Items are evicted when they have not been
 * accessed within the timeout (in milliseconds) or, if a lifetime is set,
 * when they are older than the lifetime.
 */
public class Cache<K,V extends Cacheable> {
    
    // the cache itself
    private final CacheMap<K, CachedItem<V>> map;
    
    // where the objects in the map can live
    private long timeoutMs;
    /**
     * Zero means no absolute lifetime. Lifetime is checked only by runEvictor, and only while the
     * timeout is positive.
     */
    private long lifetimeMs;
    
    /* ---------------------------- CONSTRUCTOR ---------------------------- */

    /**
     * Create a new Cacheable. Timeout is in millisecond, eg 20sec is 20000.
     * Lifetime is forced even if the cache item is accessed.
     * The items contained are required to inherit from cache enabled item.
     * If the lifetime is set to zero no lifetime limit is forced
     * @param maxSize the initial cache size
     * @param timeoutMs the object timeout
     * @param lifetimeMs the object absolute lifetime
     */
    public Cache(int maxSize, long timeoutMs, long lifetimeMs) {
        // maxSize both sizes the table and caps the entry count. It is not checked here, and zero
        // or less leaves the map unbounded.
        this.map = new CacheMap<>(maxSize);
        // The call will register this cache with the CacheReaper
        // for timeout evaluation.
        this.timeoutMs = timeoutMs;
        this.lifetimeMs = lifetimeMs;
        // Both limits are assigned before the cache is handed to the reaper, so nothing reached
        // through the registration sees them unset.
        CacheReaper.registerCache(this);
    }

    /**
     * Create a new Cacheable. Timeout is in millisecond, eg 20sec is 20000.
     * Cache items can live as long as they are referenced into the cache.
     * The items contained are required to inherit from cache enabled item.
     * @param maxSize the initial cache size
     * @param timeoutMs the object timeout
     */
    public Cache(int maxSize, long timeoutMs) {
        this(maxSize, timeoutMs, 0);
    }

    /* -------------------------- PUBLIC INTERFACE ------------------------- */

    /**
     * Adjust the max capacity of the cache. If the current cache size exceeds
     * the new capacity, the oldest LRU element is evicted on the next insertion
     * @param newMaxSize the new capacity
     */
    public void adjustCapacity(int newMaxSize) {
        // The map is not trimmed now. Each later insertion drops only its single eldest entry, so
        // puts alone keep the count at its current size rather than lowering it.
        if (newMaxSize <= 0)
            throw new IllegalArgumentException("Cache capacity adjustment must greater than zero");
        
        this.map.setMaxItems(newMaxSize);
    }
    
    /**
     * Adjust the cache timeout
     * @param newTimeout the new timeout
     */
    public void adjustTimeout(long newTimeout) {
        // Only the constructor can set a timeout of zero or less, which switches the whole evictor
        // off.
        if (newTimeout <= 0)
            throw new IllegalArgumentException("Cache timeout adjustment must be greater than zero");

        this.timeoutMs = newTimeout;
    }
    
    /**
     * Adjust the cache object lifetime
     * @param newLifetime the new lifetime
     */
    public void adjustLifetime(long newLifetime) {
        if (newLifetime < 0)
            throw new IllegalArgumentException("Cache object lifetime must be greater than zero (or zero)");

        this.lifetimeMs = newLifetime;
    }
    
    /**
     * Push an item into the cache
     * @param key key to be associated with the Cacheable item
     * @param item the item to be pushed
     */
    public void put(K key, V item) {
        // A put on an existing key replaces its holder and restarts both timestamps, and the
        // replaced item gets no onEvict call. A new key can push out the eldest entry, whose
        // onEvict runs under this lock.
        synchronized (this.map) {
            // -- create a cached item and push it into the cache
            CachedItem<V> ci = new CachedItem<>(item);
            this.map.put(key, ci);
        }
    }

    /**
     * Extract an item from the cache.
     * null is returned in case of cache not existant or expired
     * @param key the item key that identify the desired Cacheable item
     * @return the desired Cacheable object
     */
    public V get(K key) {
        synchronized (this.map) {
            // check for hot cache
            // -- if the item is now available, return it to caller
            CachedItem<V> ci = this.map.get(key);
            // The lookup moves the key to the most recent end, and getItem restarts its timeout.
            // An entry past its timeout is still returned, and refreshed, until the evictor
            // removes it.
            return ci == null ? null : ci.getItem();
        }
    }

    /**
     * Evict the required element from the cache (if any)
     * @param key the item key that identify the desired Cacheable item
     */
    public void remove(K key) {
        synchronized (this.map) {
            // Removal here, like clear, does not call onEvict.
            this.map.remove(key);
        }
    }
    
    /**
     * Size of the cache
     * @return the number of cached items
     */
    public int size() {
        return this.map.size();
    }
    
    /**
     * Return true if the cache currently hold a reference for key
     * @param key the item key
     * @return true if the key is cached
     */
    public boolean containsKey(K key) {
        synchronized (this.map) {
            return this.map.containsKey(key);
        }
    }
    
    /**
     * Completely flush this cache
     */
    public void clear() {
        synchronized (this.map) {
            this.map.clear();
        }
    }
    
    /* ---------------------------- INTERNAL API --------------------------- */
    
    /**
     * Run the evictor logic for this cache
     */
    protected void runEvictor() {
        // -- no cache timeout is set. nothing to do
        if (this.timeoutMs <= 0)
            return;
        
        // Timed-out entries are collected first and removed only after every onEvict has run, so
        // the map is not changed while it is iterated. Reading ages neither refreshes nor reorders
        // entries.
        synchronized (this.map) {
            // -- map for storing the timed out keys
            Map<K, CachedItem<V>> deadEntries = new HashMap<>();
            
            // -- set for storing the keys correctly evicted (not rejected by
            //    the Cacheable#onEvict())
            Set<K> deadKeys = new HashSet<>();

            // -- iterate over the elements in the cache in order to look for
            //    cache timeout(s)
            Iterator<Entry<K, CachedItem<V>>> entryIt = this.map.entrySet().iterator();
            // The lifetime test runs only when the timeout test fails, so each key is collected
            // once.
            while (entryIt.hasNext()) {
                // -- entry in the map
                Entry<K, CachedItem<V>> e = entryIt.next();
                // -- current key
                K k = e.getKey();
                // -- current value
                CachedItem<V> ci = e.getValue();
                // -- cache timeout detection
                if (ci.getElapsed() > this.timeoutMs) {
                    // -- push the item into the dead collector
                    deadEntries.put(k, ci);
                } else if (this.lifetimeMs > 0) {
                    // -- look for elements timed out from the lifetime perspective
                    //    for the object absolute lifetime. No matter the amount
                    //    of access made to this cache item
                    if (ci.getElapsedSinceCreation() > this.lifetimeMs) {
                        // Example: lifetime 60000 and a read every second. The item is still
                        // collected on the first run more than 60 s after its put.
                        deadEntries.put(k, ci);
                    }
                }
            }

            // -- eventually evict the timed out item(s)
            entryIt = deadEntries.entrySet().iterator();
            // A rejection restarts the timeout but keeps the creation time, so an item past its
            // lifetime is offered onEvict again on every run.
            while (entryIt.hasNext()) {
                Entry<K, CachedItem<V>> e = entryIt.next();
                // -- current dead key
                K k = e.getKey();
                // -- current dead entry
                CachedItem<V> ci = e.getValue();
                // -- try to eveict this cache element. if successful, then
                //    push it into the correctly evicted element collection
                try {
                    // Any exception other than a rejection leaves this method before removal, so
                    // entries whose onEvict already ran stay in the map.
                    ci.evictThis();
                    // -- keep track of the correctly evicted entry, then
                    //    remove it from the cache
                    deadKeys.add(k);
                } catch (CacheEvictionRejectionException cerEx) {
                    // -- item rejected eviction: update the cache. this way the
                    //    item will be fresh once again
                    ci.updateLastAccess();
                }
            }

            // -- eventually remove the timed out entries (if any left after the
            //    Cacheable#onEvict()
            for (K key : deadKeys) {
                // No second onEvict is called here.
                this.map.remove(key);
            }
            
            // -- cleanup
            deadEntries.clear();
            deadKeys.clear();
        }
    }
}
