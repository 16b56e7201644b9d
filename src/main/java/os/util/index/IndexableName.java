/*
 * An indexer that also names the index it should fill.
 */
package os.util.index;

public interface IndexableName<T> extends Indexable<T> {

    public String getName();

}
