/*
 * Keeps elements in memory, keyed by their hash code, and keeps named secondary indexes that map
 * an indexer's key to the ids of the elements with that key. Adding an element stores it and files
 * its id in every index registered at that moment. A lookup goes from an index name and a key to
 * ids, then to the elements. Subclasses supply save and reread to persist the table.
 */
package os.util.index;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;

public abstract class IndexedTable<K> {

    private final Map<Long, K> table;
    private final Map<String, Indexable<K>> indexers;
    /**
     * Maps each index name to a map from indexer key to element ids; there is one such map for
     * each name in indexers.
     */
    private final Map<String, Map<Object, Set<Long>>> indexes;

    public IndexedTable() {
        this.table = new HashMap<>();
        this.indexers = new HashMap<>();
        this.indexes = new HashMap<>();
    }

    /**
     * Registering a name a second time replaces its indexer and empties its index; elements added
     * before registration are not filed in the new index.
     */
    public void addIndex(String name, Indexable<K> indexer) {
        indexers.put(name, indexer);
        
        Map<Object, Set<Long>> index = new HashMap<>();
        indexes.put(name, index);
    }
    
    private void runIndexers(K element) {

        for (Entry<String, Indexable<K>> entry : indexers.entrySet()) {
            Map<Object, Set<Long>> index = indexes.get(entry.getKey());
            Object o = entry.getValue().getIndex(element);
            Set<Long> indexSet = index.get(o);
            if (indexSet == null) {
                indexSet = new HashSet<>();
                index.put(o, indexSet);
            }
            // The id filed here is the same hash code that add uses as the table key.
            indexSet.add((long) element.hashCode());
        }
    }

    public void add(K element) {
        // An element whose hash code equals that of a stored element replaces it in the table.
        table.put((long)element.hashCode(), element);
        runIndexers(element);
    }

    public Collection<Entry<Long, K>> selectAll() {
        // Returns the table's live entry set, not a copy.
        return table.entrySet();
    }

    /**
     * An unknown index name throws NullPointerException, and an unknown key gives an empty
     * collection. Each hit becomes a new TableEntry holding the id and the element.
     */
    public Collection<Entry<Long, K>> selectByIndex(String name, Object o) {
        
        Map<Object, Set<Long>> index = indexes.get(name);
        if (index == null) {
            throw new NullPointerException(name + ": index not found");
        }
        
        Set<Long> values = index.get(o);
        
        if (values == null) {
            return new HashSet<>();
        }

        List<Entry<Long, K>> subset = new ArrayList<>();
        for (Long id : values) {
            subset.add(new TableEntry(id, table.get(id)));
        }
        
        return subset;
    }

    public Collection<Entry<Long, K>> selectByIndex(String name, int number) {
        // The int is widened to a Long, so it only matches an indexer that returns Long: an
        // Integer key 5 is not equal to Long 5.
        return selectByIndex(name, Long.valueOf(number));
    }

    public Collection<Entry<Long, K>> selectByIndex(String name, long number) {
        return selectByIndex(name, Long.valueOf(number));
    }

    public Collection<Entry<Long, K>> selectByIndex(String name, boolean flag) {
        return selectByIndex(name, Boolean.valueOf(flag));
    }

    /**
     * Keeps the entries found in first and in every further collection, compared by their equals;
     * with no further collections it returns a set copy of first.
     */
    public Collection<Entry<Long, K>> and(Collection<Entry<Long, K>> first, Collection<Entry<Long, K>>... more) {
        Collection<Entry<Long, K>> result = new HashSet<>();
        result.addAll(first);
        for (Collection<Entry<Long, K>> second : more) {
            result.retainAll(second);
        }
        return result;
    }

    /**
     * Union of all the given collections, with equal entries kept once.
     */
    public Collection<Entry<Long, K>> or(Collection<Entry<Long, K>> first, Collection<Entry<Long, K>>... more) {
        Collection<Entry<Long, K>> result = new HashSet<>();
        result.addAll(first);
        for (Collection<Entry<Long, K>> second : more) {
            result.addAll(second);
        }
        return result;
    }

    public abstract void save() throws IOException;
    
    public abstract void reread() throws IOException;
    
    /**
     * Read-only entry returned by selectByIndex; its equals only matches another TableEntry with
     * an equal key and value.
     */
    private class TableEntry implements Entry<Long, K> {

        /**
         * The key is the id of the element (its hash code)
         */
        private final Long key;
        
        /**
         * The value is the element itself
         */
        private final K value;
        
        public TableEntry(Long key, K value) {
            this.key = key;
            this.value = value;
        }
        
        @Override
        public Long getKey() {
            return key;
        }

        @Override
        public K getValue() {
            return value;
        }

        @Override
        public K setValue(K value) {
            throw new UnsupportedOperationException("Not supported.");
        }

        @Override
        public int hashCode() {
            int hash = 7;
            hash = 67 * hash + Objects.hashCode(this.key);
            hash = 67 * hash + Objects.hashCode(this.value);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final IndexedTable<K>.TableEntry other = (IndexedTable<K>.TableEntry) obj;
            if (!Objects.equals(this.key, other.key)) {
                return false;
            }
            if (!Objects.equals(this.value, other.value)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return "TableEntry{" + "key=" + key + ", value=" + value + '}';
        }
    }
}
