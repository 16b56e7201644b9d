/*
 * Builds a table of text cells from JSON records. Each column header holds a renderer that turns
 * one record into one cell, so addRow produces cells in column order. Headers, rows and a footer
 * row can be written to one JSON object with "columns", "rows" and "footer" arrays, and read back
 * from it. Columns must be added before rows, because a row only gets cells for the headers
 * present when it is added.
 */
package os.util.data;

import java.util.ArrayList;
import java.util.List;

import os.util.data.renderer.DefaultRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import os.util.json.JSONObjectSerializable;

public class ResultTable implements JSONObjectSerializable {

    private final List<ResultTableColumnHeader> headers = new ArrayList<>();
    private final List<ResultTableRow> rows = new ArrayList<>();
    /**
     * The footer row always has id 0 and starts empty; callers fill it through getFooter.
     */
    private final ResultTableRow footer = new ResultTableRow(0L);
    
    public Iterable<ResultTableRow> rows() {
        return rows;
    }
    
    public void addRow(long id, JSONObjectSerializable row) {
        addRow(id, row.toJSON());
    }
    
    /**
     * With columns "a" and "b" and the default renderer, the record {"a":1} becomes the cells "1"
     * and "".
     */
    public void addRow(long id, JSONObject jo) {
        
        ResultTableRow tableRow = new ResultTableRow(id);
        rows.add(tableRow);
        
        for (ResultTableColumnHeader col : headers) {
            tableRow.add(col.renderElement(jo));
        }
    }
    
    public ResultTableColumnHeader addColumn(String name) {
        return addColumn(name, name);
    }
    
    public ResultTableColumnHeader addColumn(String name, String display) {
        return addColumn(name, display, new DefaultRenderer());
    }
    
    public ResultTableColumnHeader addColumn(String name, String display, ResultElementRenderer renderer) {
        ResultTableColumnHeader header = new ResultTableColumnHeader(name, display, renderer);
        headers.add(header);
        return header;
    }
    
    public Iterable<ResultTableColumnHeader> headers() {
        return headers;
    }
    
    public ResultTableRow getFooter() {
        return footer;
    }
    
    @Override
    public void fromJSON(JSONObject jo) {
        // A malformed entry stops reading at that point; whatever was read before it stays in the
        // table, and no error reaches the caller.
        try {
            JSONArray ja = jo.optJSONArray("columns");
            if (ja != null) {
                int len = ja.length();
                for (int i = 0; i < len; i++) {
                    ResultTableColumnHeader col = new ResultTableColumnHeader(ja.getJSONObject(i));
                    headers.add(col);
                }
            }

            ja = jo.optJSONArray("rows");
            if (ja != null) {
                int len = ja.length();
                for (int i = 0; i < len; i++) {
                    rows.add(new ResultTableRow(ja.getJSONObject(i)));
                }
            }

            ja = jo.optJSONArray("footer");
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    footer.add(ja.getString(i));
                }
            }
        }

        catch(JSONException e) {
            
        }
    }

    @Override
    public final String getJSONObjectName() {
        return "ResultTable";
    }

    @Override
    public JSONObject toJSON() {

        // Writes under the same keys that fromJSON reads, so the object can be loaded back into an
        // empty table.
        JSONObject jo = new JSONObject();
        
        try {
            JSONArray ja = new JSONArray();
            for (ResultTableColumnHeader header : headers) {
                ja.put(header.toJSON());
            }
            jo.put("columns", ja);

            ja = new JSONArray();
            for (String element : footer) {
                ja.put(element);
            }
            jo.put("footer", ja);
            
            ja = new JSONArray();
            for (ResultTableRow row : rows) {
                ja.put(row.toJSON());
            }
            jo.put("rows", ja);
        }

        catch (JSONException e) {
            
        }

        return jo;
    }
}
