/*
 * Checks that PDB keeps data across reopening. Each test opens a store file in a JUnit temporary
 * directory through PDBConfig and PDBManager, writes into a named sorted map, closes the store and
 * opens the same file again to see what survived. The tests expect a commit to persist, a rollback
 * to drop later puts, a close alone to keep uncommitted puts, and an encrypted file not to contain
 * the value's text.
 */
package os.pdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.SortedMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PDBTest {

    @TempDir
    Path dir;

    /**
     * Builds a new PDBConfig on every call, so a reopen reads only what the previous instance left
     * in the file. A null password leaves encryption off.
     */
    private PDB open(String name, char[] password) throws Exception {
        PDBConfig config = new PDBConfig();
        config.useFile(new File(dir.toFile(), name));
        if (password != null) {
            config.useEncryption(password, false);
        }
        return new PDBManager(config).make();
    }

    @Test
    void committedMapIsReadBackAfterReopening() throws Exception {
        // The name includes a subdirectory that does not exist in the fresh temporary directory,
        // so opening is expected to succeed without it.
        PDB db = open("sub/store", null);
        SortedMap<Integer, String> map = db.createTreeMap("m");
        map.put(1, "one");
        db.commit();
        // This put comes after the commit, so the rollback drops it and the reopened map holds
        // only 1=one.
        map.put(2, "two");
        db.rollback();
        db.close();

        db = open("sub/store", null);
        SortedMap<Integer, String> again = db.getTreeMap("m");
        assertEquals("{1=one}", again.toString());
        // A map name that was never created gives null, not an empty map.
        assertNull(db.getTreeMap("unknown"));
        db.close();
    }

    @Test
    void closeKeepsWhatWasNotCommitted() throws Exception {
        PDB db = open("store", null);
        // No commit follows this put; the reopen below expects close alone to write it to the
        // file.
        db.<Long, Double>createTreeMap("m").put(7L, 0.5);
        db.close();

        db = open("store", null);
        assertEquals(0.5, db.<Long, Double>getTreeMap("m").get(7L));
        db.close();
    }

    @Test
    void encryptedStoreOpensAgainWithItsPassword() throws Exception {
        PDB db = open("secret", "laber".toCharArray());
        db.<String, String>createTreeMap("m").put("k", "clear text value");
        db.close();

        byte[] raw = Files.readAllBytes(dir.resolve("secret"));
        // ISO-8859-1 maps each byte to exactly one char, so the search finds the text only if its
        // bytes sit unencrypted in the file.
        assertFalse(new String(raw, StandardCharsets.ISO_8859_1).contains("clear text value"));
        db = open("secret", "laber".toCharArray());
        assertEquals("clear text value", db.<String, String>getTreeMap("m").get("k"));
        db.close();
    }
}
