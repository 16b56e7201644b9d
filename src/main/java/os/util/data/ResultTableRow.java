/*
 * One table row: an ordered list of cell strings plus a numeric id, stored in JSON as {"id": id,
 * "row": [cells]}.
 */
package os.util.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import os.util.json.JSONObjectSerializable;

public class ResultTableRow extends ArrayList<String> implements JSONObjectSerializable {
    private final long id;

    public ResultTableRow(long id) {
        this.id = id;
    }
    
    /**
     * Reads the form that toJSON writes; a missing id becomes 0 and a missing row array leaves the
     * row empty.
     */
    public ResultTableRow(JSONObject jo) {
        this(jo.optLong("id", 0L));
        JSONArray ja = jo.optJSONArray("row");
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                // getString throws JSONException for a cell that is not a string.
                add(ja.getString(i));
            }
        }
    }
    
    @Override
    public void fromJSON(JSONObject jo) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getJSONObjectName() {
        return "ResultTableRow";
    }

    @Override
    public JSONObject toJSON() {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("row", toJSONArray());
        return jo;
    }
    
    private JSONArray toJSONArray() {
        JSONArray ja = new JSONArray();
        for (String string : this) {
            ja.put(string);
        }
        return ja;
    }
}
