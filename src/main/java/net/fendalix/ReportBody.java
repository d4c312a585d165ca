/*
 * Describes one report as a required command, version and map from names to ItemList at tags 0 to
 * 2, followed by an optional TimeStat, NetworkStat, string map and map of byte arrays at tags 3 to
 * 6. Each nested type is decoded through a static type sample that is built once, on the first
 * read. writeTo emits the same tags in the same order and omits the optional ones when they are
 * null.
 */
package net.fendalix;

import java.util.HashMap;
import java.util.Map;

public final class ReportBody extends JceStruct {
    /**
     * Static type samples shared by every instance: each collection holds one entry whose type
     * tells the stream how to decode that collection's elements.
     */
    private static Map itemListsTemplate;
    private static TimeStat timeStatTemplate;
    private static NetworkStat networkStatTemplate;
    private static Map propertiesTemplate;
    private static Map payloadsTemplate;
    private String command;
    private int version;
    public Map itemLists;
    public TimeStat timeStat;
    public NetworkStat networkStat;
    private Map properties;
    private Map payloads;

    public ReportBody() {
        command = "";
        version = 0;
        itemLists = null;
        timeStat = null;
        networkStat = null;
        properties = null;
        payloads = null;
    }

    @Override
    public final void readFrom(JceInputStream jceInputStream) {
        command = jceInputStream.readString(0, true);
        version = jceInputStream.read(version, 1, true);
        if (itemListsTemplate == null) {
            itemListsTemplate = new HashMap();
            // An empty ItemList is enough here, because the stream needs the value's type, not its
            // contents.
            ItemList itemList = new ItemList();
            itemListsTemplate.put("", itemList);
        }
        // Tag 2 is required, so a stream without it fails to decode rather than leaving itemLists
        // null.
        itemLists = (Map) jceInputStream.read(itemListsTemplate, 2, true);
        if (timeStatTemplate == null) {
            timeStatTemplate = new TimeStat();
        }
        timeStat = (TimeStat) jceInputStream.read(timeStatTemplate, 3, false);
        if (networkStatTemplate == null) {
            networkStatTemplate = new NetworkStat();
        }
        networkStat = (NetworkStat) jceInputStream.read(networkStatTemplate, 4, false);
        if (propertiesTemplate == null) {
            propertiesTemplate = new HashMap();
            propertiesTemplate.put("", "");
        }
        properties = (Map) jceInputStream.read(propertiesTemplate, 5, false);
        if (payloadsTemplate == null) {
            payloadsTemplate = new HashMap();
            // The one-byte array marks the map's values as byte arrays, so tag 6 decodes as a map
            // from strings to raw bytes.
            byte payload[] = new byte[1];
            payload[0] = 0;
            payloadsTemplate.put("", payload);
        }
        payloads = (Map) jceInputStream.read(payloadsTemplate, 6, false);
    }

    @Override
    public final void writeTo(JceOutputStream jceoutputstream) {
        // command and itemLists are written unconditionally, to match their required reads.
        jceoutputstream.write(command, 0);
        jceoutputstream.write(version, 1);
        jceoutputstream.write(itemLists, 2);
        // Optional tags are written only when set, so a body built with the constructor writes
        // just tags 0 to 2.
        if (timeStat != null) {
            jceoutputstream.write(timeStat, 3);
        }
        if (networkStat != null) {
            jceoutputstream.write(networkStat, 4);
        }
        if (properties != null) {
            jceoutputstream.write(properties, 5);
        }
        if (payloads != null) {
            jceoutputstream.write(payloads, 6);
        }
    }
}
