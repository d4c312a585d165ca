/*
 * Encodes a request as ten JCE tags: a required name, version and list of strings at tags 0 to 2,
 * then optional strings, ints and a string map at tags 3 to 9. The full constructor sets every
 * field, and readFrom replaces them from a stream in tag order. writeTo always emits the required
 * tags and the three ints; the optional strings and the map are written only when non-null.
 */
package net.fendalix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ReportRequest extends JceStruct {
    private static ArrayList itemsTemplate;
    private static Map propertiesTemplate;
    private String name;
    private String version;
    private ArrayList items;
    private String channel;
    private String extra;
    private int type;
    private int flags;
    private int count;
    private String note;
    private Map properties;

    public ReportRequest() {
        name = "";
        version = "";
        items = null;
        channel = "";
        extra = "";
        type = 0;
        flags = 0;
        count = 0;
        note = "";
        properties = null;
    }

    /**
     * Every field is first reset to its default and then overwritten by the matching argument, so
     * the end state equals the arguments, and a null argument stays null.
     */
    public ReportRequest(String name, String version, ArrayList items, String channel, String extra, int type, int flags, int count, String note, Map properties) {
        this.name = "";
        this.version = "";
        this.items = null;
        this.channel = "";
        this.extra = "";
        this.type = 0;
        this.flags = 0;
        this.count = 0;
        this.note = "";
        this.properties = null;
        this.name = name;
        this.version = version;
        this.items = items;
        this.channel = channel;
        this.extra = extra;
        this.type = type;
        this.flags = flags;
        this.count = count;
        this.note = note;
        this.properties = properties;
    }

    @Override
    public final void readFrom(JceInputStream jceInputStream) {
        // Tags 0 to 2 are required, and the list uses the string-element sample built just below.
        name = jceInputStream.readString(0, true);
        version = jceInputStream.readString(1, true);
        if (itemsTemplate == null) {
            itemsTemplate = new ArrayList();
            itemsTemplate.add("");
        }
        items = (ArrayList) jceInputStream.read(itemsTemplate, 2, true);
        channel = jceInputStream.readString(3, false);
        extra = jceInputStream.readString(4, false);
        // The int fields pass their current value as the default for the optional reads.
        type = jceInputStream.read(type, 5, false);
        flags = jceInputStream.read(flags, 6, false);
        count = jceInputStream.read(count, 7, false);
        note = jceInputStream.readString(8, false);
        if (propertiesTemplate == null) {
            propertiesTemplate = new HashMap();
            propertiesTemplate.put("", "");
        }
        properties = (Map) jceInputStream.read(propertiesTemplate, 9, false);
    }

    @Override
    public final void writeTo(JceOutputStream jceoutputstream) {
        jceoutputstream.write(name, 0);
        jceoutputstream.write(version, 1);
        jceoutputstream.write(items, 2);
        // The strings at tags 3, 4 and 8 start as "" and are skipped only when a caller has set
        // them to null.
        if (channel != null) {
            jceoutputstream.write(channel, 3);
        }
        if (extra != null) {
            jceoutputstream.write(extra, 4);
        }
        // type, flags and count are written even when 0, so tags 5 to 7 always appear in the
        // output.
        jceoutputstream.write(type, 5);
        jceoutputstream.write(flags, 6);
        jceoutputstream.write(count, 7);
        if (note != null) {
            jceoutputstream.write(note, 8);
        }
        if (properties != null) {
            jceoutputstream.write(properties, 9);
        }
    }
}
