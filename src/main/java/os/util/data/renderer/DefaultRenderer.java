/*
 * Renders a cell as the record's value for the column name, as plain text.
 */
package os.util.data.renderer;

import os.util.data.ResultElementRenderer;
import org.json.JSONObject;

public class DefaultRenderer implements ResultElementRenderer {

    @Override
    public final String renderElement(JSONObject data, String columnName) {
        // Returns an empty string when the key is missing or null.
        return data.optString(columnName, "");
    }
}
