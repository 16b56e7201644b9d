/*
 * Exercises IndexedTable over DiskSpaceUsage.Details records, using three indexes keyed by mount
 * point, by used percent as a Long, and by a flag for more than 90 percent. The helper table fills
 * a table from a file that need not exist with three records, two of which share 50 percent. The
 * tests select by each index, combine results with and and or, and save the table and load it
 * again from JSON. Results are collections of entries keyed by Long, and mounts reduces them to a
 * sorted set of mount points for comparison.
 */
package os.util.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import os.system.DiskSpaceUsage.Details;

class IndexedTableTest {

    @TempDir
    Path dir;

    /**
     * Adapts a key function to IndexableName. The unchecked cast returns whatever type the caller
     * asks for, so the stored key type comes from the function: String, Long or Boolean here.
     */
    private static IndexableName<Details> indexer(String name, Function<Details, Object> key) {
        return new IndexableName<Details>() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            @SuppressWarnings("unchecked")
            public <I> I getIndex(Details value) {
                return (I) key.apply(value);
            }
        };
    }

    private static final IndexableName<Details> BY_MOUNT = indexer("mount", Details::getMountPoint);
    /**
     * The key is boxed as a Long, while selectByIndex is later called with the int 50; the test
     * expects that call to find these keys.
     */
    private static final IndexableName<Details> BY_PERCENT = indexer("percent", d -> (long) d.getPercentCapacity());
    /**
     * The /dev/sda1 record at 95 percent gives true; the other two give false.
     */
    private static final IndexableName<Details> BY_FULL = indexer("full", d -> d.getPercentCapacity() > 90);

    /**
     * Every record is on a 100-unit disk, so used equals the percent and available is the rest.
     * All records share one timestamp.
     */
    private static Details details(String fs, int percent, String mount) {
        Details d = new Details();
        d.setWhen(new Timestamp(1000L));
        d.setFileSystemName(fs);
        d.setSize(100);
        d.setUsed(percent);
        d.setAvailable(100 - percent);
        d.setPercentCapacity(percent);
        d.setMountPoint(mount);
        return d;
    }

    private IndexedTable<Details> table(File file) throws IOException {
        // The file is read only if it exists. The tests pass a name that was never created, so the
        // selections below see only the three records added here.
        IndexedTable<Details> table = IndexedTableFactory.fromJSONFile(file, BY_MOUNT, BY_PERCENT, BY_FULL);
        table.add(details("/dev/sda1", 95, "/"));
        table.add(details("/dev/sdb1", 50, "/data"));
        table.add(details("/dev/sdc1", 50, "/backup"));
        return table;
    }

    private static Set<String> mounts(Collection<Entry<Long, Details>> entries) {
        Set<String> mounts = new TreeSet<>();
        for (Entry<Long, Details> e : entries) {
            mounts.add(e.getValue().getMountPoint());
        }
        return mounts;
    }

    @Test
    void selectsByStringIntAndBooleanIndexes() throws Exception {
        IndexedTable<Details> table = table(new File(dir.toFile(), "absent.json"));

        assertEquals(Set.of("/data"), mounts(table.selectByIndex("mount", "/data")));
        assertEquals(Set.of("/backup", "/data"), mounts(table.selectByIndex("percent", 50)));
        assertEquals(Set.of("/"), mounts(table.selectByIndex("full", true)));
        // A key that no record holds gives an empty collection, not null.
        assertEquals(Set.of(), mounts(table.selectByIndex("mount", "/none")));
    }

    @Test
    @SuppressWarnings("unchecked")
    void andKeepsCommonEntriesAndOrJoinsThem() throws Exception {
        IndexedTable<Details> table = table(new File(dir.toFile(), "absent.json"));
        Collection<Entry<Long, Details>> half = table.selectByIndex("percent", 50);

        // and keeps entries found in both inputs. Of the two 50 percent records, only /data also
        // matches the mount.
        assertEquals(Set.of("/data"), mounts(table.and(half, table.selectByIndex("mount", "/data"))));
        // or joins both inputs, so the two 50 percent records plus the full one give all three
        // mounts.
        assertEquals(Set.of("/", "/backup", "/data"), mounts(table.or(half, table.selectByIndex("full", true))));
    }

    @Test
    void unknownIndexNameThrows() throws Exception {
        IndexedTable<Details> table = table(new File(dir.toFile(), "absent.json"));
        // An index name that was never registered, such as size, surfaces as a
        // NullPointerException.
        assertThrows(NullPointerException.class, () -> table.selectByIndex("size", 1));
    }

    @Test
    void savedTableIsReadBackIndexed() throws Exception {
        File file = new File(dir.toFile(), "table.json");
        table(file).save();

        // Reloads with only the mount index. All three records come back, and they are indexed by
        // it.
        IndexedTable<Details> back = IndexedTableFactory.fromJSONFile(file, BY_MOUNT);
        assertEquals(3, back.selectAll().size());
        Collection<Entry<Long, Details>> data = back.selectByIndex("mount", "/data");
        assertEquals(1, data.size());
        // Every field survives the save: device, mount point, size, used, available and capacity,
        // the last shown without a percent sign.
        assertEquals("fs:/dev/sdb1 m:/data 100/50/50 c:50", data.iterator().next().getValue().toString());
    }
}
