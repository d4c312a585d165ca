package net.fendalix;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields are read in rising tag order. Each starts with a head byte: type in the low 4 bits, tag
 * in the high 4; tag 15 means the real tag is in the next byte.
 */
public final class JceInputStream {
    private final ByteBuffer buf;
    private int type;
    private int tag;

    public JceInputStream(byte[] data) {
        buf = ByteBuffer.wrap(data);
    }

    private int peekHead() {
        // Peeks without moving the position and returns the head size, for example 0x26 is type 6
        // tag 2 (size 1), and 0xF2 0x20 is type 2 tag 32 (size 2).
        int b = buf.get(buf.position()) & 0xFF;
        type = b & 0x0F;
        tag = b >> 4;
        if (tag == 15) {
            tag = buf.get(buf.position() + 1) & 0xFF;
            return 2;
        }
        return 1;
    }

    private boolean skipToTag(int wanted) {
        while (buf.hasRemaining()) {
            int size = peekHead();
            // A higher tag or the struct end means the wanted tag is absent; the position stays on
            // that head, so it can still be read next.
            if (type == JceStruct.STRUCT_END || tag > wanted) {
                return false;
            }
            buf.position(buf.position() + size);
            if (tag == wanted) {
                return true;
            }
            // Earlier fields are skipped whole, including nested lists, maps and structs.
            skipField(type);
        }
        return false;
    }

    private void skipField(int t) {
        switch (t) {
            case JceStruct.BYTE: buf.get(); break;
            case JceStruct.SHORT: buf.getShort(); break;
            case JceStruct.INT: buf.getInt(); break;
            case JceStruct.LONG: buf.getLong(); break;
            case JceStruct.ZERO:
            case JceStruct.STRUCT_END: break;
            // STRING1 has a one-byte unsigned length and STRING4 a 4-byte big-endian length.
            case JceStruct.STRING1: skip(buf.get() & 0xFF); break;
            case JceStruct.STRING4: skip(buf.getInt()); break;
            // A map holds its entry count as a tag-0 number, then alternating key and value
            // fields, so 2 * count fields are skipped.
            case JceStruct.MAP: skipFields(2 * read(0, 0, true)); break;
            case JceStruct.LIST: skipFields(read(0, 0, true)); break;
            // Byte array layout: element head, length as a tag-0 number, then the raw bytes.
            case JceStruct.SIMPLE_LIST:
                buf.position(buf.position() + peekHead());
                skip(read(0, 0, true));
                break;
            case JceStruct.STRUCT_BEGIN: skipToStructEnd(); break;
            // An unknown type code stops reading, because the field's length cannot be known.
            default: throw new IllegalStateException("jce: unknown type " + t);
        }
    }

    private void skip(int n) {
        buf.position(buf.position() + n);
    }

    private void skipFields(int n) {
        for (int i = 0; i < n; i++) {
            buf.position(buf.position() + peekHead());
            skipField(type);
        }
    }

    /**
     * Consumes fields up to and including the STRUCT_END at this level; nested structs are skipped
     * recursively.
     */
    private void skipToStructEnd() {
        while (true) {
            buf.position(buf.position() + peekHead());
            if (type == JceStruct.STRUCT_END) {
                return;
            }
            skipField(type);
        }
    }

    private boolean find(int wanted, boolean required) {
        if (skipToTag(wanted)) {
            return true;
        }
        if (required) {
            throw new IllegalStateException("jce: required field " + wanted + " missing");
        }
        return false;
    }

    private IllegalStateException mismatch(int wanted) {
        return new IllegalStateException("jce: field " + wanted + " has type " + type);
    }

    /**
     * The writer picks the smallest width that fits, so any narrower type is accepted; ZERO
     * carries no bytes, and LONG is allowed only for long reads and otherwise falls through to the
     * mismatch.
     */
    private long number(int wanted, boolean isLong) {
        switch (type) {
            case JceStruct.ZERO: return 0;
            case JceStruct.BYTE: return buf.get();
            case JceStruct.SHORT: return buf.getShort();
            case JceStruct.INT: return buf.getInt();
            case JceStruct.LONG:
                if (isLong) {
                    return buf.getLong();
                }
            default: throw mismatch(wanted);
        }
    }

    public int read(int def, int tag, boolean required) {
        // Gives def when an optional field is absent; a LONG field here throws a mismatch.
        return find(tag, required) ? (int) number(tag, false) : def;
    }

    public long read(long def, int tag, boolean required) {
        return find(tag, required) ? number(tag, true) : def;
    }

    public String readString(int wanted, boolean required) {
        if (!find(wanted, required)) {
            return null;
        }
        int len;
        if (type == JceStruct.STRING1) {
            len = buf.get() & 0xFF;
        } else if (type == JceStruct.STRING4) {
            len = buf.getInt();
        } else {
            throw mismatch(wanted);
        }
        byte[] b = new byte[len];
        buf.get(b);
        // Always decoded as UTF-8.
        return new String(b, StandardCharsets.UTF_8);
    }

    /**
     * The template's runtime type picks the decoder; maps and lists need one sample entry or
     * element to give the key, value and element types.
     */
    public Object read(Object template, int wanted, boolean required) {
        if (template instanceof String) {
            return readString(wanted, required);
        }
        if (!find(wanted, required)) {
            return null;
        }
        if (template instanceof Byte) {
            return Byte.valueOf((byte) number(wanted, false));
        } else if (template instanceof Integer) {
            return Integer.valueOf((int) number(wanted, false));
        } else if (template instanceof Long) {
            return Long.valueOf(number(wanted, true));
        } else if (template instanceof byte[] && type == JceStruct.SIMPLE_LIST) {
            buf.position(buf.position() + peekHead());
            byte[] b = new byte[read(0, 0, true)];
            buf.get(b);
            return b;
        } else if (template instanceof Map && type == JceStruct.MAP) {
            // The template map must hold at least one entry.
            Map.Entry e = (Map.Entry) ((Map) template).entrySet().iterator().next();
            int n = read(0, 0, true);
            HashMap m = new HashMap();
            for (int i = 0; i < n; i++) {
                // Each entry is a key at tag 0 and a value at tag 1; tags start again for every
                // entry.
                Object k = read(e.getKey(), 0, true);
                m.put(k, read(e.getValue(), 1, true));
            }
            return m;
        } else if (template instanceof List && type == JceStruct.LIST) {
            Object t = ((List) template).get(0);
            int n = read(0, 0, true);
            ArrayList l = new ArrayList();
            for (int i = 0; i < n; i++) {
                l.add(read(t, 0, true));
            }
            return l;
        } else if (template instanceof JceStruct && type == JceStruct.STRUCT_BEGIN) {
            JceStruct s;
            try {
                // The template class needs a no-argument constructor; a new instance is filled,
                // not the template.
                s = (JceStruct) template.getClass().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
            s.readFrom(this);
            // Skips any fields readFrom left unread, plus the STRUCT_END, so reading continues
            // after the struct.
            skipToStructEnd();
            return s;
        }
        throw mismatch(wanted);
    }
}
