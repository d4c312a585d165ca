/*
 * Carries a code, a list of strings, a label and a string-to-string map as JCE tags 0 to 3.
 * readFrom and writeTo must use the same tag number and value type for each field, because the
 * stream matches values by tag. Tags 0 and 1 are required on read and always written; tags 2 and 3
 * are optional and are skipped on write when null.
 */
package net.fendalix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ItemList extends JceStruct {
    /**
     * These lazily built static samples tell the stream which element types to decode: a list
     * holding strings and a map from strings to strings.
     */
    private static ArrayList itemsTemplate;
    private static Map propertiesTemplate;
    public ArrayList items;
    public String label;
    private int code;
    private Map properties;

    public ItemList() {
        code = 0;
        items = null;
        label = "";
        properties = null;
    }

    @Override
    public final void readFrom(JceInputStream jceInputStream) {
        code = jceInputStream.read(code, 0, true);
        if (itemsTemplate == null) {
            itemsTemplate = new ArrayList();
            itemsTemplate.add("");
        }
        // The template holds one string, so tag 1 is decoded as a list of strings.
        items = (ArrayList) jceInputStream.read(itemsTemplate, 1, true);
        label = jceInputStream.readString(2, false);
        if (propertiesTemplate == null) {
            propertiesTemplate = new HashMap();
            propertiesTemplate.put("", "");
        }
        properties = (Map) jceInputStream.read(propertiesTemplate, 3, false);
    }

    @Override
    public final void writeTo(JceOutputStream jceoutputstream) {
        jceoutputstream.write(code, 0);
        jceoutputstream.write(items, 1);
        // The label starts as "" rather than null, so it is written unless a caller sets it to
        // null.
        if (label != null) {
            jceoutputstream.write(label, 2);
        }
        if (properties != null) {
            jceoutputstream.write(properties, 3);
        }
    }
}
