/*
 * Converts text to a compact single-line string (UTF-8, gzip, then Base64 without line breaks) and
 * back again. Both directions return "" for null or empty input and for any failure, so "" does
 * not distinguish empty text from a failed conversion.
 */
package com.fenterex.lib.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Text stored compactly: gzip, then Base64, and back.
 */
public class ZipString {

    public static String json2ZipString(String json) {
        if (json == null || json.isEmpty()) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The gzip stream has to be closed before toByteArray is read, because closing writes the
        // final deflate block and the trailer; the try-with-resources does that.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return "";
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String zipString2Json(String zipped) {
        if (zipped == null || zipped.isEmpty()) {
            return "";
        }
        // Base64.DEFAULT also accepts wrapped input, and it throws IllegalArgumentException on
        // malformed text, which the catch below turns into "".
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(zipped, Base64.DEFAULT)))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            // Reads in 4 KiB chunks until read returns -1 at the end of the gzip stream.
            for (int n; (n = gzip.read(chunk)) != -1; ) {
                out.write(chunk, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            return "";
        }
    }
}
