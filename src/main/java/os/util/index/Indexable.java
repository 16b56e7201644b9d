/*
 * Gives the key that an element is filed under in one index.
 */
package os.util.index;

public interface Indexable<K> {

    public <I> I getIndex(K value);
}
