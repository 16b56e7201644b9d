package os.util.json;

import org.json.JSONObject;

/**
 * An object that writes itself to, and reads itself from, a JSONObject.
 */
public interface JSONObjectSerializable {

    public JSONObject toJSON();

    public void fromJSON(JSONObject jo);

    public String getJSONObjectName();
}
