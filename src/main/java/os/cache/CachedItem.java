package os.cache;

/**
 * Holder of a cached item with its creation and last access time stamps.
 * @param <V> the cached item type
 */
public class CachedItem<V extends Cacheable> {
    // item holder
    private final V item;
    
    // caller thread time stamps. these are per cached item
    private long lastAccess;
    /**
     * Set once, so lifetime counts from here however often the item is read.
     */
    private long created;
    
    public CachedItem(V theItem) {
        this.item = theItem;
        this.created = System.currentTimeMillis();
        // -- initialize item last access
        this.updateLastAccess();
    }
    
    /**
     * Get the referenced item
     * @return the cached item
     */
    public V getItem() {
        // Every read restarts the timeout, so an item read more often than the timeout never times
        // out.
        this.updateLastAccess();
        return this.item;
    }
    
    /**
     * Updates the last access time on the cached item
     */
    public void updateLastAccess() {
        this.lastAccess = System.currentTimeMillis();
    }
    
    /**
     * Return the elapsed milleseconds between previous access time and now
     */
    public long getElapsed() {
        /*
         it can be that another process changes the lastAccess, so the elapsed
         value become negative.
         
         Only timed out elements will be evicted on cache evicting process run.
         In case a change of lastAccess value is made by another thread after the
         "if elapsed is greater than timeout" result, a false negative effect
         will be produced: The item will be kept in cache although it actually
         reached the timeout, so the real element lifetime in cache will be
         longer that expected as the worst case.
        
         It represent the slip of few milliseconds with respect to the min item
         evictionat the next iteration. this impact can be seen as irrelevant...
          */

        return System.currentTimeMillis() - this.lastAccess;
    }

    /**
     * Unchanged by reads and by updateLastAccess. Both ages use the wall clock, so a clock change
     * shifts them.
     */
    public long getElapsedSinceCreation() {
        return System.currentTimeMillis() - this.created;
    }
    
    /**
     * Does not touch lastAccess. Whatever onEvict throws reaches the caller.
     */
    public void evictThis() {
        this.item.onEvict();
    }
}
