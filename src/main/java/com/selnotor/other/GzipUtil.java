/*
 * Gzip-compresses and decompresses whole byte arrays in memory; null input is returned unchanged,
 * and malformed compressed input surfaces as an IOException.
 */
package com.selnotor.other;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    public static byte[] compress(byte[] src) throws IOException {
        if (src != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip;
            gzip = new GZIPOutputStream(bos);
            gzip.write(src);
            // Closing the gzip stream finishes the deflater and writes the gzip trailer, and
            // reading bos before this would give a truncated stream; the later second close does
            // nothing.
            gzip.close();
            src = bos.toByteArray();
            bos.close();
            gzip.close();
        }
        return src;
    }

    /**
     * Uncompress using GZIP.
     */
    public static byte[] decompress(byte[] src) throws IOException {
        if (src != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ByteArrayInputStream bais = new ByteArrayInputStream(src);
            GZIPInputStream gzip = new GZIPInputStream(bais);
            byte[] buffer = new byte[256];
            // uncompress
            int len = 0;
            // read returns -1 only at the end of the data, so a zero-length read does not stop the
            // loop.
            while ((len = gzip.read(buffer)) >= 0) {
                baos.write(buffer, 0, len);
            }
            src = baos.toByteArray();
            baos.close();
            gzip.close();
            bais.close();
        }
        return src;
    }
}
