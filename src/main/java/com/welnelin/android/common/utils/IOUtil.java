/*
 * Copies streams and reads them into strings. readToString collects all bytes through copy into an
 * in-memory stream. copyWithBuffer drains the input chunk by chunk and closes both streams, even
 * on failure, so callers must not reuse them.
 */
package com.welnelin.android.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {
    public static String readToString(InputStream is, String charset) throws IOException {
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            copy(is, os);
            // The bytes are decoded only after copy has read and closed the input.
            return os.toString(charset);
        } finally {
            closeQuietly(os);
        }
    }

    /**
     * Closes each non-null argument and swallows its exception, so one failed close does not skip
     * the rest.
     */
    public synchronized static void closeQuietly(Closeable... closeable) {
        if (closeable == null || closeable.length <= 0) {
            return;
        }
        for (Closeable closeable1 : closeable) {
            if (closeable1 != null) {
                try {
                    closeable1.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        // A fresh buffer is made per call, so concurrent copies share no array.
        return copyWithBuffer(in, out, new byte[8196]);
    }

    public static long copyWithBuffer(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        long total = 0;
        try {
            while (true) {
                int read = in.read(buffer);
                // A negative count marks end of stream, while a zero count just loops again.
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                total += read;
            }
            // A close failure on the input is thrown here, and nulling it leaves the finally block
            // to close only the output.
            in.close();
            in = null;
            return total;
        } finally {
            closeQuietly(in, out);
        }
    }
}
