/*
 * Interactive demo that fills a 10-item cache with a 20-second timeout, reads two items, then
 * drops the cache reference and requests garbage collection, pausing for input between steps while
 * Item prints each eviction.
 */
package os.cache;

public class Main {
    
    private static class Item implements Cacheable {
        private String string;
        
        public Item(String string) {
            this.string = string;
        }
        
        @Override
        public void onEvict() {
            System.out.println("**** Evict string: " + this.string);
        }
    }
    
    private static void waiting() throws Exception {
        System.out.print("-- waiting --> ");
        // Blocks until a byte arrives on standard input, usually when Enter is pressed.
        System.in.read();
    }
    
    public static void main(String ... args) throws Exception {
        System.out.println("Cache test");
        
        // -- generate a cache with a maximum of 10 elements,
        //    with evicting timeout of 20sec
        Cache<String, Item> cache;
        cache = new Cache<>(10, 20000);
        
        // -- fire some data set
        cache.put("laber", new Item("laber text"));
        cache.put("lall", new Item("lall text"));
        cache.put("del", new Item("del text"));
        cache.put("hui", new Item("hui text"));

        waiting();
        
        // -- grab some objects
        System.out.println("accessing cache");
        // Reading refreshes the last access of del and lall through getItem, so laber and hui
        // reach the timeout first.
        cache.get("del");
        cache.get("lall");
        
        waiting();
        
        System.out.println("removing cache");
        cache = null;
        
        waiting();
        
        System.out.println("gc");
        // -- request a garbage collection
        System.gc();
        
        waiting();
    }
    
}
