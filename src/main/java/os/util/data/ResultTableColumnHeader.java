package os.util.data;

import org.json.JSONException;
import org.json.JSONObject;
import os.util.data.renderer.DefaultRenderer;
import os.util.json.JSONObjectSerializable;

public class ResultTableColumnHeader implements JSONObjectSerializable {

    public enum Alignment {
        Left,
        Right,
        Center
    }
    
    private final String name;      // The database column name

    private final String display;   // The string to display as table header

    private Alignment elementAlign; // Alignment of elements in this column (default Left)
    
    private Alignment headerAlign;   // Alignment of header in this column (default Left)

    private boolean visible;        // Whether this column should be visible

    private final ResultElementRenderer renderer;

    
    /**
     * A missing name or display becomes "undefined", and cells are rendered by a DefaultRenderer.
     * Alignment text must match a constant exactly, for example "Right", or valueOf throws
     * IllegalArgumentException.
     */
    public ResultTableColumnHeader(JSONObject jo) {
        this(
            jo.optString("name", "undefined"),
            jo.optString("display", "undefined"),
            new DefaultRenderer()
        );

        // This runs after the delegated constructor, so these values replace its defaults.
        this.elementAlign = Alignment.valueOf(jo.optString("elementAlign", "Left"));
        this.headerAlign = Alignment.valueOf(jo.optString("headerAlign", "Left"));
        this.visible = jo.optBoolean("visible", true);
    }

    public ResultTableColumnHeader(String name, String display, ResultElementRenderer renderer) {
        this.name = name;
        this.display = display;
        this.visible = true;
        this.elementAlign = Alignment.Left;
        this.headerAlign = Alignment.Left;
        this.renderer = renderer;
    }

    public String getName() {
        return name;
    }
    
    public String getDisplay() {
        return display;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Alignment getElementAlign() {
        return elementAlign;
    }

    public void setElementAlign(Alignment elementAlign) {
        this.elementAlign = elementAlign;
    }

    public Alignment getHeaderAlign() {
        return headerAlign;
    }

    public void setHeaderAlign(Alignment headerAlign) {
        this.headerAlign = headerAlign;
    }
    
    /**
     * The renderer receives the database column name, not the display text.
     */
    public String renderElement(JSONObject jo) {
        return renderer.renderElement(jo, name);
    }
    
    @Override
    public void fromJSON(JSONObject jo) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public String getJSONObjectName() {
        return "ResultTableColumnHeader";
    }

    @Override
    public JSONObject toJSON() {

        JSONObject jo = new JSONObject();

        try {
            jo.put("name", this.name);
            jo.put("display", this.display);
            jo.put("visible", this.visible);
            // toString gives the bare constant name, which the JSON constructor reads back through
            // valueOf.
            jo.put("headerAlign", this.headerAlign.toString());
            jo.put("elementAlign", this.elementAlign.toString());
        }

        catch (JSONException e) {
            
        }

        return jo;
    }
}
