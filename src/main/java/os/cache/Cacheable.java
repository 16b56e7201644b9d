package os.cache;

/**
 * An item that a Cache can hold.
 */
public interface Cacheable {

    /**
     * Called when the item leaves the cache by timeout, lifetime or capacity. Throwing a
     * CacheEvictionRejectionException keeps a timed out item in the cache.
     */
    public void onEvict();
}
