/*
 * Builds a file-backed table, registers each indexer under its own name, then loads the file; the
 * indexers go first so that every loaded element is indexed.
 */
package os.util.index;

import java.io.File;
import java.io.IOException;

import os.util.json.JSONObjectSerializable;

public class IndexedTableFactory {

    private IndexedTableFactory() {
        
    }

    public static <T extends JSONObjectSerializable> IndexedTable<T> fromJSONFile(File file, IndexableName<T>... indexers) throws IOException {

        JOFileIndexedTable<T> it = new JOFileIndexedTable<>(file);

        for (IndexableName<T> indexer : indexers) {
            it.addIndex(indexer.getName(), indexer);
        }
        it.reread();

        return it;
    }
}
