/*
 * Builds a three-column ResultTable with two rows and a two-cell footer. It then checks the cells
 * each row renders and the JSON that toJSON writes and fromJSON reads back.
 */
package os.util.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ResultTableTest {

    private static ResultTable table() {
        ResultTable table = new ResultTable();
        table.addColumn("name", "Name");
        // The renderer turns 2048 into 2 KiB by integer division, and gives - for a row with no
        // size, such as b.txt.
        table.addColumn("size", "Size", (data, column) -> data.has(column) ? data.getInt(column) / 1024 + " KiB" : "-");
        // A column given only a key renders an empty string for both rows, since neither row holds
        // a note.
        table.addColumn("note");
        table.addRow(1L, new JSONObject().put("name", "a.txt").put("size", 2048));
        table.addRow(2L, new JSONObject().put("name", "b.txt"));
        table.getFooter().add("total");
        table.getFooter().add("2 KiB");
        return table;
    }

    @Test
    void rowsAreRenderedCellByCell() {
        ResultTable table = table();
        ResultTableRow first = table.rows().iterator().next();
        assertEquals(List.of("a.txt", "2 KiB", ""), first);

        JSONObject jo = table.toJSON();
        assertEquals(3, jo.getJSONArray("columns").length());
        assertEquals("Size", jo.getJSONArray("columns").getJSONObject(1).getString("display"));
        assertEquals("[\"total\",\"2 KiB\"]", jo.getJSONArray("footer").toString());
        // Rows keep the order they were added in, along with their ids, so index 1 is b.txt with
        // id 2.
        assertEquals(2L, jo.getJSONArray("rows").getJSONObject(1).getLong("id"));
        assertEquals("[\"b.txt\",\"-\",\"\"]", jo.getJSONArray("rows").getJSONObject(1).getJSONArray("row").toString());
    }

    @Test
    void fromJsonRebuildsColumnsRowsAndFooter() {
        JSONObject jo = table().toJSON();
        ResultTable back = new ResultTable();
        back.fromJSON(jo);
        assertEquals(jo.toString(), back.toJSON().toString());

        // In the rebuilt table, a row without a size shows an empty cell, not the - that the
        // original renderer gave.
        back.addRow(3L, new JSONObject().put("name", "c.txt"));
        assertEquals(List.of("c.txt", "", ""), back.toJSON().getJSONArray("rows").getJSONObject(2).getJSONArray("row").toList());
    }
}
