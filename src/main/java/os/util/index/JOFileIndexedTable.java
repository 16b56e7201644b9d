/*
 * Persists an indexed table as one JSON array in a UTF-8 file. Each entry names the element's
 * class, so reread can rebuild it through reflection. Element classes need a no-argument
 * constructor and a working fromJSON.
 */
package os.util.index;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import os.util.json.JSONObjectSerializable;

public class JOFileIndexedTable<T extends JSONObjectSerializable> extends IndexedTable<T> {

    private static final String CLASS_KEY = "class";
    private static final String DATA_KEY = "data";

    private final File file;
    
    public JOFileIndexedTable(File file) {
        this.file = file;
    }
    
    /**
     * Writes every element as {"class": its class name, "data": its toJSON()}.
     */
    @Override
    public void save() throws IOException {
        JSONArray ja = new JSONArray();
        // Entries come out in hash-map order, so the order in the file is not the order in which
        // elements were added.
        for (Entry<Long, T> entry : selectAll()) {
            JSONObject jo = new JSONObject();
            jo.put(CLASS_KEY, entry.getValue().getClass().getName());
            jo.put(DATA_KEY, entry.getValue().toJSON());
            ja.put(jo);
        }
        // The whole file is overwritten with the new array.
        Files.write(file.toPath(), ja.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Adds each element of the file, made through its class's no-argument constructor and
     * fromJSON. A file that does not exist yet reads as an empty table.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void reread() throws IOException {
        if (!file.exists()) {
            return;
        }
        try {
            JSONArray ja = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                T element = (T) Class.forName(jo.getString(CLASS_KEY)).getDeclaredConstructor().newInstance();
                element.fromJSON(jo.getJSONObject(DATA_KEY));
                // Elements are added to what is already in memory; nothing is cleared first.
                add(element);
            }
        } catch (JSONException | ReflectiveOperationException e) {
            // Parse and construction failures surface as an IOException that names the file and
            // keeps the cause.
            throw new IOException(file + ": " + e.getMessage(), e);
        }
    }

}
