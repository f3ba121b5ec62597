/*
 * Buffers written characters and sends each completed line to logcat at debug level under the
 * given tag. Newline characters are never included, and flush or close sends any partial line.
 */
package util2;

import android.util.Log;

import java.io.Writer;

/**
 * Simple character writer that sends each completed line to Android logcat.
 */
public class LogWriter extends Writer implements AutoCloseable {
    private final String tag;
    private StringBuilder buffer = new StringBuilder(128);

    public LogWriter(String tag) {
        this.tag = tag;
    }

    private void emitLine() {
        // An empty buffer logs nothing, so a blank line (two newlines in a row) produces no log
        // entry.
        if (buffer.length() > 0) {
            Log.d(this.tag, this.buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }

    @Override
    public void close() {
        this.emitLine();
    }

    @Override
    public void flush() {
        this.emitLine();
    }

    @Override
    public void write(char[] chars, int offset, int count) {
        for (int i = 0; i < count; i++) {
            char c = chars[offset + i];
            if (c == '\n') {
                this.emitLine();
            } else {
                this.buffer.append(c);
            }
        }
    }
}
