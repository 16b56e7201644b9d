/*
 * Tests TimeSeriesDataSet with two series: "A" with points 1→2.0 and 3→4.0, and "B" with 3→1.0.
 * The tests check the union of times, zero-filling of missing values, row sums, a JSON round trip,
 * the text form, and that a repeated name is rejected.
 */
package os.math;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TimeSeriesDataSetTest {

    private static TimeSeriesData series(long t0, double v0, Long t1, Double v1) {
        TimeSeriesData data = new TimeSeriesData();
        data.put(t0, v0);
        if (t1 != null) {
            data.put(t1, v1);
        }
        return data;
    }

    private static TimeSeriesDataSet example() {
        TimeSeriesDataSet set = new TimeSeriesDataSet();
        set.put("A", series(1L, 2.0, 3L, 4.0));
        set.put("B", series(3L, 1.0, null, null));
        return set;
    }

    private static <T> List<T> list(Iterable<T> it) {
        List<T> list = new ArrayList<>();
        it.forEach(list::add);
        return list;
    }

    @Test
    void timesAreTheUnionAndMissingValuesAreZero() {
        TimeSeriesDataSet set = example();

        // Times 1 and 3 form the union of both series, in ascending order.
        assertEquals(List.of(1L, 3L), list(set.times()));
        // B has no point at time 1, so its value there reads as 0.0.
        assertArrayEquals(new Double[] { 2.0, 0.0 }, set.valuesAt(1L));
        assertEquals(series(1L, 0.0, 3L, 1.0), set.get("B"));
        // Row sums: at time 1, 2.0 + 0.0 = 2.0; at time 3, 4.0 + 1.0 = 5.0.
        assertEquals(series(1L, 2.0, 3L, 5.0), set.getRowSums());
    }

    @Test
    void jsonRoundTripKeepsNamesOrderAndValues() {
        TimeSeriesDataSet set = example();
        // The series are compared below as they stand after times() has run.
        set.times();

        TimeSeriesDataSet back = new TimeSeriesDataSet();
        back.fromJSON(set.toJSON());

        assertEquals(List.of("A", "B"), list(back.names()));
        assertEquals(set.get("A"), back.get("A"));
        assertEquals(set.get("B"), back.get("B"));
    }

    @Test
    void toStringListsEveryTimeBeforeTimesWasCalled() {
        String eol = System.lineSeparator();
        // Expects a header, then the numbered names, then one line per time with A's and B's
        // values and the missing value as 0.0.
        assertEquals("Time series data:" + eol + "1. A" + eol + "2. B" + eol + "1:  2.0 0.0" + eol + "3:  4.0 1.0" + eol,
                example().toString());
    }

    @Test
    void repeatedNameThrows() {
        TimeSeriesDataSet set = example();
        // Adding a second series named "A" must throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> set.put("A", new TimeSeriesData()));
    }
}
