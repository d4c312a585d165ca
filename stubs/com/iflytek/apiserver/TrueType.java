/*
 * The font the API server stand-in serves at <host>media/font/<name>.ttf (MaterialPackageManager downloads it for the
 * captions of videos rendered on the device): a TrueType font computed here, whose only glyph is a box, so every
 * character is drawn as a box, as a voice is a tone per character.
 */
package com.iflytek.apiserver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

class TrueType {

    static byte[] font() {
        Map<String, byte[]> t = new TreeMap<String, byte[]>();
        t.put("cmap", bytes(0, 1, 3, 1, 0, 12, 4, 24, 0, 2, 2, 0, 0, 0xffff, 0, 0xffff, 1, 0));
        t.put("glyf", bytes(1, 50, 0, 550, 700, 3, 0, 0x0101, 0x0101, 50, 0, 500, 0, 0, 700, 0, -700, 0));
        t.put("head", bytes(1, 0, 1, 0, 0, 0, 0x5f0f, 0x3cf5, 0x000b, 1000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 550, 700, 0, 8, 2, 0, 0));
        t.put("hhea", bytes(1, 0, 800, -200, 0, 600, 50, 50, 550, 1, 0, 0, 0, 0, 0, 0, 0, 1));
        t.put("hmtx", bytes(600, 50));
        t.put("loca", bytes(0, 18));
        t.put("maxp", bytes(1, 0, 1, 4, 1, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0));
        byte[] family = "UVoice".getBytes(StandardCharsets.UTF_16BE);
        ByteBuffer name = ByteBuffer.allocate(30 + family.length);
        name.put(bytes(0, 2, 30, 3, 1, 0x409, 1, family.length, 0, 3, 1, 0x409, 4, family.length, 0)).put(family);
        t.put("name", name.array());
        t.put("post", bytes(3, 0, 0, 0, -100, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        int offset = 12 + 16 * t.size();
        ByteArrayOutputStream dir = new ByteArrayOutputStream(), data = new ByteArrayOutputStream();
        dir.writeBytes(bytes(1, 0, t.size(), 128, 3, 16 * t.size() - 128));
        for (Map.Entry<String, byte[]> e : t.entrySet()) {
            byte[] table = e.getValue();
            dir.writeBytes(e.getKey().getBytes(StandardCharsets.US_ASCII));
            dir.writeBytes(ByteBuffer.allocate(12).putInt(sum(table)).putInt(offset + data.size()).putInt(table.length).array());
            data.writeBytes(table);
            data.writeBytes(new byte[-table.length & 3]);
        }
        dir.writeBytes(data.toByteArray());
        byte[] font = dir.toByteArray();
        int head = offset;
        for (Map.Entry<String, byte[]> e : t.entrySet()) {
            if (e.getKey().equals("head")) {
                break;
            }
            head += (e.getValue().length + 3) & ~3;
        }
        ByteBuffer.wrap(font).putInt(head + 8, (int) (0xb1b0afbaL - (sum(font) & 0xffffffffL)));
        return font;
    }

    /** Big-endian 16-bit values. */
    private static byte[] bytes(int... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 2);
        for (int v : values) {
            b.putShort((short) v);
        }
        return b.array();
    }

    private static int sum(byte[] b) {
        ByteBuffer buf = ByteBuffer.wrap(java.util.Arrays.copyOf(b, (b.length + 3) & ~3));
        int s = 0;
        while (buf.hasRemaining()) {
            s += buf.getInt();
        }
        return s;
    }
}
