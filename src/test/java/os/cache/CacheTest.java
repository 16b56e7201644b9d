/*
 * Tests Cache through Items that record every onEvict call in the shared evicted list. An Item may
 * also throw CacheEvictionRejectionException to ask to stay. The tests check which items leave on
 * a put and which leave on the reaper's periodic passes.
 */
package os.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class CacheTest {

    private final List<String> evicted = new CopyOnWriteArrayList<>();

    private class Item implements Cacheable {
        private final String name;
        private final boolean reject;

        Item(String name, boolean reject) {
            this.name = name;
            this.reject = reject;
        }

        @Override
        public void onEvict() {
            evicted.add(name);
            if (reject) {
                throw new CacheEvictionRejectionException(name + " stays");
            }
        }
    }

    @Test
    void thirdPutEvictsTheLeastRecentlyUsed() {
        Cache<String, Item> cache = new Cache<>(2, 60000);
        Item a = new Item("a", false);
        cache.put("a", a);
        cache.put("b", new Item("b", false));
        assertSame(a, cache.get("a"));
        cache.put("c", new Item("c", false));

        assertEquals(List.of("b"), evicted);
        assertNull(cache.get("b"));
        assertTrue(cache.containsKey("a"));
        assertTrue(cache.containsKey("c"));
    }

    @Test
    void fullCacheEvictsItsEldestEvenWhenItRejects() {
        Cache<String, Item> cache = new Cache<>(2, 60000);
        cache.put("a", new Item("a", true));
        cache.put("b", new Item("b", true));
        cache.put("c", new Item("c", true));

        assertEquals(List.of("a"), evicted);
        assertEquals(2, cache.size());
        assertFalse(cache.containsKey("a"));
    }

    @Test
    void reaperRemovesAnItemNotReadWithinTheTimeout() throws Exception {
        Cache<String, Item> cache = new Cache<>(10, 200);
        cache.put("a", new Item("a", false));
        // 1700 ms is longer than the reaper's 1000 ms interval, so at least one reaper pass runs
        // before the checks.
        Thread.sleep(1700);

        assertFalse(cache.containsKey("a"));
        assertEquals(List.of("a"), evicted);
    }

    @Test
    void itemThatRejectsEvictionStays() throws Exception {
        Cache<String, Item> cache = new Cache<>(10, 200);
        cache.put("a", new Item("a", true));
        Thread.sleep(1700);

        assertTrue(cache.containsKey("a"));
        // onEvict was called, yet the rejection keeps "a" in the cache.
        assertTrue(evicted.contains("a"));
    }

    @Test
    void itemReadAllTheTimeGoesAfterItsLifetime() throws Exception {
        Cache<String, Item> cache = new Cache<>(10, 500, 800);
        cache.put("a", new Item("a", false));
        // Reads "a" every 100 ms for at most 25 rounds, stopping as soon as get returns null; the
        // test expects the item to be gone anyway.
        for (int i = 0; i < 25 && cache.get("a") != null; i++) {
            Thread.sleep(100);
        }

        assertFalse(cache.containsKey("a"));
        assertEquals(List.of("a"), evicted);
    }
}
