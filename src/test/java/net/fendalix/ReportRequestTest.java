package net.fendalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class ReportRequestTest {
    /**
     * Only fields declared on o's own class are found. An inherited name throws
     * NoSuchFieldException.
     */
    private static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /**
     * This is a deep comparison that recurses into structs, maps and lists. A null expected falls
     * through to assertEquals.
     */
    private static void assertSameFields(Object expected, Object actual) throws Exception {
        if (expected instanceof JceStruct) {
            assertEquals(expected.getClass(), actual.getClass());
            // The class check above guarantees that actual has the same declared fields. Inherited
            // fields are not compared.
            for (Field f : expected.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    assertSameFields(f.get(expected), f.get(actual));
                }
            }
        } else if (expected instanceof Map) {
            assertEquals(((Map) expected).keySet(), ((Map) actual).keySet());
            for (Object k : ((Map) expected).keySet()) {
                assertSameFields(((Map) expected).get(k), ((Map) actual).get(k));
            }
        } else if (expected instanceof List) {
            assertEquals(((List) expected).size(), ((List) actual).size());
            for (int i = 0; i < ((List) expected).size(); i++) {
                assertSameFields(((List) expected).get(i), ((List) actual).get(i));
            }
        } else if (expected instanceof byte[]) {
            // Arrays compare by content here, since equals on byte[] is identity.
            assertArrayEquals((byte[]) expected, (byte[]) actual);
        } else {
            assertEquals(expected, actual);
        }
    }

    @Test
    public void requestWithBodyReadsBackFieldByField() throws Exception {
        Map<String, String> props = new HashMap<>();
        props.put("channel", "应用宝");
        // The values sit at the edges: a 300-character string, 70000, -2, 0, null,
        // Integer.MIN_VALUE later, a negative map key, and bytes -1, 0 and 127.
        ReportRequest request = new ReportRequest("probe", "2.1", new ArrayList<>(Arrays.asList("a", "b")),
                "store", "x".repeat(300), 70000, -2, 0, null, props);

        ItemList items = new ItemList();
        items.items = new ArrayList<>(Arrays.asList("dns", "connect"));
        items.label = "http";
        set(items, "code", -200);
        set(items, "properties", props);
        TimeStat time = new TimeStat();
        time.time = 1700000000123L;
        time.values = new HashMap<>();
        time.values.put(3, new ArrayList<>(Arrays.asList("12", "40")));
        NetworkStat net = new NetworkStat();
        net.first = 1;
        net.second = 300;
        net.fifth = Integer.MIN_VALUE;
        net.sampling = new ParamMap();
        net.sampling.sampleRates = new HashMap<>();
        net.sampling.sampleRates.put(-17, (byte) 50);
        net.sampling.sampleRates.put(0, (byte) 0);
        net.sampling.defaultSampleRate = 10;
        ReportBody body = new ReportBody();
        body.itemLists = new HashMap<>();
        body.itemLists.put("main", items);
        body.timeStat = time;
        body.networkStat = net;
        set(body, "command", "report");
        set(body, "version", 3);
        Map<String, byte[]> payloads = new HashMap<>();
        payloads.put("raw", new byte[] {1, -1, 0, 127});
        set(body, "payloads", payloads);

        JceOutputStream out = new JceOutputStream();
        // Both structs share one stream at tags 0 and 1 and are read back in the same order, each
        // as required.
        out.write(request, 0);
        out.write(body, 1);
        JceInputStream in = new JceInputStream(out.toByteArray());
        ReportRequest requestBack = (ReportRequest) in.read(new ReportRequest(), 0, true);
        ReportBody bodyBack = (ReportBody) in.read(new ReportBody(), 1, true);

        // A null sampling would make the deep comparison fail with a NullPointerException on
        // getClass(), so it is checked here for a clear failure.
        assertNotNull(bodyBack.networkStat.sampling);
        assertSameFields(request, requestBack);
        assertSameFields(body, bodyBack);
    }

    @Test(expected = IllegalStateException.class)
    public void missingRequiredFieldIsRefused() {
        JceOutputStream out = new JceOutputStream();
        // Tag 0 holds a NetworkStat, so reading it as a required ReportRequest must throw
        // IllegalStateException.
        out.write(new NetworkStat(), 0);
        new JceInputStream(out.toByteArray()).read(new ReportRequest(), 0, true);
    }
}
