package os.util.index;

import java.io.File;
import java.io.IOException;

import os.util.json.JSONObjectSerializable;

/**
 * The table is bound to one file, given at construction and fixed for its lifetime.
 */
public class JOFileIndexedTable<T extends JSONObjectSerializable> extends IndexedTable<T> {

    private final File file;
    
    public JOFileIndexedTable(File file) {
        this.file = file;
    }
    
    @Override
    public void save() throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void reread() throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
