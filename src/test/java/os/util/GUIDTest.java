/*
 * Checks that two GUID.createGuid calls in a row differ and that an id made with a prefix starts
 * with that prefix and a hyphen.
 */
package os.util;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GUIDTest {

    @Test
    void consecutiveIdsDifferAndKeepTheirPrefix() {
        assertNotEquals(GUID.createGuid(), GUID.createGuid());
        assertTrue(GUID.createGuid("prefix").startsWith("prefix-"));
    }
}
