// Stand-in: writes the byte buffers that the native client's getters answer, in the big-endian
// layout that NativeConnection's parsers read with DataInputStream (a string is an int byte length
// and its UTF-8 bytes). Any stand-in that answers a getter from the world builds its answer here.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public final class Packet {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    public Packet i(long value) {
        try {
            out.writeInt((int) value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public Packet s(long value) {
        try {
            out.writeShort((short) value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public Packet b(long value) {
        try {
            out.writeByte((byte) value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public Packet l(long value) {
        try {
            out.writeLong(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** An int byte length, then the UTF-8 bytes. */
    public Packet str(String value) {
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        i(utf8.length);
        bytes.write(utf8, 0, utf8.length);
        return this;
    }

    /** Fields of a world row, each written as its letter says: i int, s short, b byte, l long, t string. */
    public Packet row(String letters, String[] fields, int from) {
        for (int k = 0; k < letters.length(); k++) {
            String field = from + k < fields.length ? fields[from + k] : "";
            char kind = letters.charAt(k);
            if (kind == 't') {
                str(field);
            } else {
                long value = field.isEmpty() ? 0 : Long.parseLong(field);
                if (kind == 'i') i(value);
                else if (kind == 's') s(value);
                else if (kind == 'b') b(value);
                else l(value);
            }
        }
        return this;
    }

    public byte[] bytes() {
        return bytes.toByteArray();
    }
}
