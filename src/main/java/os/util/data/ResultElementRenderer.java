package os.util.data;

import org.json.JSONObject;

/**
 * This is the interface that must be implemented by a class
 * that converts a variable from a JSONObject database row to
 * a String that will be returned to the client.
 */
public interface ResultElementRenderer {
    
    /**
     * Called with the column's name, never its display text, once per cell as a row is added.
     */
    public String renderElement(JSONObject data, String columnName);
}
