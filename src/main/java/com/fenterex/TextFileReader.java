/*
 * Opens a file as UTF-8 in the constructor. read consumes the rest of the file and returns its
 * first line as the value and all lines joined by '\n' as the content. The caller must call close.
 */
package com.fenterex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a small text file for the native helpers: its whole content, and its first line as the value.
 */
public class TextFileReader {

    private final BufferedReader reader;

    /**
     * A missing file fails here with FileNotFoundException, which is an IOException.
     */
    public TextFileReader(File file) throws IOException {
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
    }

    public Text read() throws IOException {
        StringBuilder content = new StringBuilder();
        String value = null;
        // For "a\nb\n" the value is "a" and the content is "a\nb"; line endings are dropped, and
        // no newline follows the last line.
        for (String line; (line = reader.readLine()) != null; ) {
            if (value == null) {
                value = line;
            } else {
                content.append('\n');
            }
            content.append(line);
        }
        // An empty file gives value "" and content "". A second read gives the same, since the
        // stream is already at its end.
        return new Text(value == null ? "" : value, content.toString());
    }

    public void close() throws IOException {
        reader.close();
    }

    public static class Text {

        private final String value;
        private final String content;

        Text(String value, String content) {
            this.value = value;
            this.content = content;
        }

        public String getValue() {
            return value;
        }

        public String getContent() {
            return content;
        }
    }
}
