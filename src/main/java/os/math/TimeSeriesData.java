package os.math;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import os.util.json.JSONObjectSerializable;

/**
 * A time series: values by time, kept in time order.
 */
public class TimeSeriesData extends TreeMap<Long, Double> implements JSONObjectSerializable {

    /**
     * Each point is written as "time": value.
     */
    @Override
    public JSONObject toJSON() {
        JSONObject jo = new JSONObject();
        for (Map.Entry<Long, Double> point : entrySet()) {
            jo.put(point.getKey().toString(), point.getValue());
        }
        return jo;
    }

    @Override
    public void fromJSON(JSONObject jo) {
        for (String time : jo.keySet()) {
            put(Long.valueOf(time), jo.getDouble(time));
        }
    }

    @Override
    public String getJSONObjectName() {
        return "TimeSeriesData";
    }
}
