/*
 * Holds named time series in insertion order and presents them as a table whose rows are times and
 * whose columns are series. Each series is kept twice: in an ordered list that fixes column order
 * and in a hash map for lookup by name. put keeps the two in step and rejects duplicate names.
 * Before times are iterated, canonicalize pads every series with zero at each time some other
 * series has, and adding a series clears that state. The set serializes to and from JSON as an
 * array of name and data objects under the key "set".
 */
package os.math;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import os.util.json.JSONObjectSerializable;

/**
 * A named set of timeseries data
 */
public class TimeSeriesDataSet implements JSONObjectSerializable  {

    
    /** Internal class for handling the timeseries entry in the set */
    private class Entry {
        public final String name;
        public final TimeSeriesData data;
        /**
         * Zero-based insertion index taken from the set's counter, matching the entry's place in
         * orderedDataSet.
         */
        public final int pos;
        
        public Entry(int pos, String name, TimeSeriesData data) {
            this.pos = pos;
            this.name = name;
            this.data = data;
        }
        
    }
    
    private class TimeSeriesNameIterator implements Iterator<String> {

        /**
         * Wraps the list iterator and exposes only each entry's name, so names come in insertion
         * order; remove throws.
         */
        private final Iterator<Entry> it;
        
        TimeSeriesNameIterator(ArrayList<Entry> dataSet) {
            it = dataSet.iterator();
        }

        @Override
        public boolean hasNext() {
            return it.hasNext();
        }

        @Override
        public String next() {
            return it.next().name;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
    
    private class TimeSeriesTimeIterator implements Iterator<Long> {

        private final Iterator<Long> it;
        
        TimeSeriesTimeIterator(ArrayList<Entry> dataSet) {
            // With no series there are no times, so an empty iterator is used; its next and remove
            // throw IllegalStateException.
            if (dataSet.size()==0) {
                it = new Iterator<Long>() {
                    @Override
                    public boolean hasNext() {
                        return false;
                    }

                    @Override
                    public Long next() {
                        throw new IllegalStateException();
                    }

                    @Override
                    public void remove() {
                        throw new IllegalStateException();
                    }               
                };
            }
            else {
                // take the first datasets times
                TimeSeriesData data = dataSet.get(0).data;
                // Times come from the first series alone; this covers every row only because
                // times() canonicalizes first, giving every series the same keys.
                it = data.keySet().iterator();
            }
        }

        @Override
        public boolean hasNext() {
            return it.hasNext();
        }

        @Override
        public Long next() {
            return it.next();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
    
    /**
     * Entries in insertion order; this fixes column order for names, valuesAt, rowAt, toString and
     * serialization.
     */
    private final ArrayList<Entry> orderedDataSet;
    /**
     * The same entries keyed by name, for lookup and duplicate detection.
     */
    private final HashMap<String,Entry> dataSet;
    /**
     * Next insertion index; it only grows.
     */
    private int pos;
    /**
     * True once canonicalize has padded all series; put resets it so that a new series triggers
     * another pass.
     */
    private boolean isCanonical;
    
    public TimeSeriesDataSet() {
        orderedDataSet = new ArrayList<>();
        dataSet = new HashMap<>();
        pos = 0;
        isCanonical = false;
    }
    
    public void put(String name, TimeSeriesData data) {
        Entry entry = dataSet.get(name);
        if (entry==null) {
            // A new name goes into both collections with the next index.
            entry = new Entry(pos++, name, data);
            orderedDataSet.add(entry);
            dataSet.put(name, entry);
            isCanonical = false;
        }
        else {
            // A duplicate name leaves the set unchanged and throws.
            throw new IllegalArgumentException("Time series '" + name + "' already in set");
        }
    }
    
    public int size() {
        return orderedDataSet.size();
    }
    
    /**
     * Returns an iterator over the names of datasets ordered 
     * by first insertion.
     * 
     * @return iterable
     */
    public Iterable<String> names() {
        return new Iterable<String>() {
            @Override
            public Iterator<String> iterator() {
                return new TimeSeriesNameIterator(orderedDataSet);
            }
        };
    }
    
    /**
     * Iterator for times. 
     * 
     * @return the iterable
     */
    public Iterable<Long> times() {
        // Padding happens here, when times() is called; a series added after the iterable is
        // handed out stays unpadded until times() is called again.
        synchronized(dataSet) {
            canonicalize();
            return new Iterable<Long>() {
                @Override
                public Iterator<Long> iterator() {
                    return new TimeSeriesTimeIterator(orderedDataSet);
                }
            };
        }
    }
    
    public Double[] valuesAt(Long t) {
        // One slot per series, in insertion order.
        Double[] values = new Double[orderedDataSet.size()];
        int n = 0;
        for (Entry entry : orderedDataSet) {
            values[n++] = entry.data.get(t);
        }
        return values;
    }
    
    public Object[] rowAt(Long t) {
        // Slot 0 holds the time itself, so series values sit at indexes 1 to size; for two series
        // at t=5 the row is {5, a, b}.
        Object[] col = new Object[orderedDataSet.size() + 1];
        col[0] = t;
        int n = 1;
        for (Entry entry : orderedDataSet) {
            col[n++] = entry.data.get(t);
        }
        return col;
    }
    
    public TimeSeriesData getRowSums() {
        TimeSeriesData data = new TimeSeriesData();
        // Calling times() pads all series before the sums are taken.
        for (Long t : times()) {
            Double[] values = valuesAt(t);
            double sum = 0.0;
            for (Double value : values) {
                // Nulls count as zero; for values 1.5, null and 2.0 the sum is 3.5.
                if (value != null)
                    sum += value;
            }
            data.put(t, sum);
        }
        return data;
    }
    
    public TimeSeriesData get(String name) {
        // An unknown name finds no entry, so the dereference throws NullPointerException.
        return dataSet.get(name).data;
    }
    
    /**
     * Gives every timeseries the union of all times in the set, 
     * filling missing values with zero.
     */
    private void canonicalize() {
        if (isCanonical)
            return;
        // A sorted set holding the union of every series' times.
        TreeSet<Long> theTimes = new TreeSet<>();
        for (Entry entry : dataSet.values()) 
            theTimes.addAll(entry.data.keySet());
        
        // The zero is written into the caller's own TimeSeriesData objects. Series A with times 1
        // and 2 and series B with 2 and 3 both end with 1, 2 and 3; A gets 0.0 at 3 and B gets 0.0
        // at 1.
        Double fillValue = 0.0;
        
        for (Long t : theTimes) {
            for (Entry entry : dataSet.values()) {
                TimeSeriesData data = entry.data;
                if (!data.containsKey(t))
                    data.put(t, fillValue);
            }
        }
        
        isCanonical = true;
    }
    
    // ------------------------- serialization -----------------------------
    
    @Override
    public String toString() {
        // Uses the platform line separator, falling back to "\n" if the property is unset.
        String eol = System.getProperty("line.separator", "\n");
        StringBuilder sb = new StringBuilder();
        sb.append("Time series data:").append(eol);
        if (orderedDataSet.size() > 0) {
            int i = 0;
            for (Entry entry : orderedDataSet) {
                i++;
                sb.append(i).append(". ").append(entry.name).append(eol);
            }
            // now all times and values; times() first gives every series every time
            for (Long t : times()) {
                sb.append(t).append(": ");
                for (Entry entry : orderedDataSet) {
                    // Unboxing to double relies on canonicalization having given this series a
                    // value at t.
                    double d =  entry.data.get(t);
                    sb.append(" ").append(d);
                }
                sb.append(eol);
            }
        }
        return sb.toString();
    }
    
    public String toJSONString() {
        return toJSON().toString();
    }

    
    @Override
    public JSONObject toJSON() {
        // Each series becomes an object with name and data, in insertion order, inside the array
        // stored under "set".
        JSONArray ja = new JSONArray();
        try {
            for (Entry entry : orderedDataSet) {
                JSONObject jo = new JSONObject();
                jo.put("name", entry.name);
                jo.put("data", entry.data.toJSON());
                ja.put(jo);
            }
        } catch (Exception e) {
            // Any failure while building is rethrown as a JSONException wrapping the cause.
            throw new JSONException(e);
        }
        
        JSONObject tsjo = new JSONObject();
        tsjo.put("set", ja);
        
        return tsjo;
    }

    @Override
    public void fromJSON(JSONObject jo) {
        try {
            // Series are read in array order, so insertion order and column order survive a round
            // trip; they are added to whatever the set already holds.
            JSONArray ja = jo.getJSONArray("set");
            int size = ja.length();
            for (int i=0; i < size; i++) {
                JSONObject joseries = ja.getJSONObject(i);
                String name = joseries.getString("name");
                JSONObject jodata = joseries.getJSONObject("data");
                
                TimeSeriesData data = new TimeSeriesData();
                data.fromJSON(jodata);
                
                // A name seen twice makes put throw, which ends the loop. Series read before that
                // point stay in the set, and the error reaches the caller.
                put(name,data);
            }
        }
        catch(Exception e) {
            // Wraps every failure, including the duplicate-name IllegalArgumentException from put,
            // in a JSONException.
            throw new JSONException(e);
        }
    }

    @Override
    public String getJSONObjectName() {
        // Fixed name this type reports for its JSON object.
        return "TimeSeriesDataSet";
    }
    
}
