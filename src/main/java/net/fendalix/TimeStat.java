/*
 * Holds a map from int keys to lists of strings at optional tag 0 and a long time at optional tag
 * 1. The map's type sample is built once, on the first read, and is shared by all instances.
 */
package net.fendalix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class TimeStat extends JceStruct {
    private static Map valuesTemplate;
    public Map values;
    public long time;

    public TimeStat() {
        values = null;
        time = 0L;
    }

    @Override
    public final void readFrom(JceInputStream jceinputstream) {
        if (valuesTemplate == null) {
            valuesTemplate = new HashMap();
            // The sample entry, an Integer key mapped to a list holding one string, tells the
            // stream to decode the map's values as lists of strings.
            ArrayList arraylist = new ArrayList();
            arraylist.add("");
            valuesTemplate.put(Integer.valueOf(0), arraylist);
        }
        values = (Map) jceinputstream.read(valuesTemplate, 0, false);
        // The current time value, 0 after construction, serves as the default for the optional
        // read.
        time = jceinputstream.read(time, 1, false);
    }

    @Override
    public final void writeTo(JceOutputStream jceoutputstream) {
        // values is written only when non-null, while time is written every time, even when 0.
        if (values != null) {
            jceoutputstream.write(values, 0);
        }
        jceoutputstream.write(time, 1);
    }
}
