package os.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Access ordered map holding the cached items. When the maximum number of
 * items is exceeded, the least recently used item is evicted.
 */
public class CacheMap<K,V extends CachedItem<? extends Cacheable>> extends LinkedHashMap<K,V> {
    
    private int maxItems;
    
    /**
     * The table starts about a third above maxItems, and at least 10 (maxItems 100 gives 134). The
     * true argument selects access order, so the eldest entry is the least recently used.
     */
    protected CacheMap(int maxItems) {
        // a little spare room is aspected
        // minimum cache size to 10 items
        super(Math.abs(Math.max(Math.round(1.34f * maxItems), 10)), 0.75f, true);
        this.maxItems = maxItems;
    }
    
    protected int getMaxItems() {
        return this.maxItems;
    }
    
    protected void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }
    
    @Override
    public V put(K key, V value) {
        return super.put(key, value);
    }
    
    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // -- maxItems <= 0 = no size limit, nothing is evicted
        if (this.maxItems > 0) {
            // At most one entry goes per insertion. Only a timed out item can reject its eviction,
            // so the eldest goes even when its onEvict rejects, and the size cap holds.
            if (this.size() > this.maxItems) {
                // -- fire item eviction
                Cacheable c = eldest.getValue().getItem();
                try {
                    c.onEvict();
                } catch (CacheEvictionRejectionException e) {
                    // -- the capacity eviction is not rejectable
                }

                return true;
            }

            return false;
        }

        return false;
    }
}
