package net.fendalix;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

public final class JceOutputStream {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    private void writeHead(int type, int tag) {
        // Tags below 15 share the head byte with the type; larger tags take a second byte, for
        // example type 2 tag 20 gives 0xF2 0x14.
        if (tag < 15) {
            out.write((tag << 4) | type);
        } else {
            out.write(0xF0 | type);
            out.write(tag);
        }
    }

    private void writeBytes(long v, int n) {
        // Big-endian, most significant byte first: 0x1234 with n = 2 writes 0x12 then 0x34.
        for (int i = n - 1; i >= 0; i--) {
            out.write((int) (v >> (8 * i)));
        }
    }

    private void write(byte v, int tag) {
        // Zero costs only the head byte, written as ZERO.
        if (v == 0) {
            writeHead(JceStruct.ZERO, tag);
        } else {
            writeHead(JceStruct.BYTE, tag);
            out.write(v);
        }
    }

    public void write(int v, int tag) {
        // Uses the smallest width that holds the value: 100 is a BYTE, 300 a SHORT, 70000 an INT.
        if (v >= Byte.MIN_VALUE && v <= Byte.MAX_VALUE) {
            write((byte) v, tag);
        } else if (v >= Short.MIN_VALUE && v <= Short.MAX_VALUE) {
            writeHead(JceStruct.SHORT, tag);
            writeBytes(v, 2);
        } else {
            writeHead(JceStruct.INT, tag);
            writeBytes(v, 4);
        }
    }

    public void write(long v, int tag) {
        // Longs within int range reuse the int path, so only larger values take 8 bytes.
        if (v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE) {
            write((int) v, tag);
        } else {
            writeHead(JceStruct.LONG, tag);
            writeBytes(v, 8);
        }
    }

    public void write(String s, int tag) {
        // null is written as the empty string and reads back as "".
        byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        // Up to 255 bytes the length is one unsigned byte; longer strings need a 4-byte length.
        if (b.length > 255) {
            writeHead(JceStruct.STRING4, tag);
            writeBytes(b.length, 4);
        } else {
            writeHead(JceStruct.STRING1, tag);
            out.write(b.length);
        }
        out.write(b, 0, b.length);
    }

    public void write(byte[] b, int tag) {
        writeHead(JceStruct.SIMPLE_LIST, tag);
        // Element head BYTE at tag 0, which the reader steps over before the length.
        writeHead(JceStruct.BYTE, 0);
        write(b.length, 0);
        out.write(b, 0, b.length);
    }

    public void write(Collection c, int tag) {
        writeHead(JceStruct.LIST, tag);
        // A null collection is written as an empty one.
        write(c == null ? 0 : c.size(), 0);
        if (c != null) {
            for (Object o : c) {
                writeObject(o, 0);
            }
        }
    }

    public void write(Map m, int tag) {
        writeHead(JceStruct.MAP, tag);
        write(m == null ? 0 : m.size(), 0);
        if (m != null) {
            for (Object o : m.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                // Keys at tag 0, values at tag 1, in the map's iteration order.
                writeObject(e.getKey(), 0);
                writeObject(e.getValue(), 1);
            }
        }
    }

    public void write(JceStruct s, int tag) {
        writeHead(JceStruct.STRUCT_BEGIN, tag);
        // writeTo must write fields in rising tag order for the reader to find them.
        s.writeTo(this);
        writeHead(JceStruct.STRUCT_END, 0);
    }

    private void writeObject(Object o, int tag) {
        if (o instanceof Byte) {
            write(((Byte) o).byteValue(), tag);
        } else if (o instanceof Integer) {
            write(((Integer) o).intValue(), tag);
        } else if (o instanceof Long) {
            write(((Long) o).longValue(), tag);
        } else if (o instanceof String) {
            write((String) o, tag);
        } else if (o instanceof byte[]) {
            write((byte[]) o, tag);
        } else if (o instanceof Collection) {
            write((Collection) o, tag);
        } else if (o instanceof Map) {
            write((Map) o, tag);
        } else if (o instanceof JceStruct) {
            write((JceStruct) o, tag);
        } else {
            // null elements, keys and values cannot be written.
            throw new IllegalArgumentException("jce: can't write " + (o == null ? "null" : o.getClass().getName()));
        }
    }
}
