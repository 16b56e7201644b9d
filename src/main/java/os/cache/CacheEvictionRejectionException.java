package os.cache;

/**
 * Thrown by Cacheable.onEvict to keep the item in the cache.
 */
public class CacheEvictionRejectionException extends RuntimeException {

    public CacheEvictionRejectionException(String message) {
        super(message);
    }
}
