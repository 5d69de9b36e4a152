/*
 * Checks how FileUtils reads properties and text from the classpath and from disk, and its
 * line-by-line reading through a FileReadHandler. Missing resources and unknown charsets must
 * surface as NotLoadedException.
 */
package com.wm.utils.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

    @Test
    void loadsPropertiesFromTheClasspath() throws Exception {
        assertEquals("hello", FileUtils.load("sample.properties").getProperty("greeting"));
    }

    @Test
    void readsLinesWithEmptyLineCountsAndSkipsComments() throws Exception {
        List<String> seen = new ArrayList<>();
        FileUtils.read("lines.txt", new FileReadHandler() {
            public String getEncoding() {
                return "UTF-8";
            }

            public String preprocess(String line) {
                return line.trim();
            }

            public void read(String line, int traversedLines) {
                seen.add(line + ":" + traversedLines);
            }
        });
        // preprocess trims each line before read receives it. The count passed to read is the
        // number of blank lines since the previous delivered line: "second" follows two blank
        // lines and gets 2. The comment line is never delivered and doesn't count.
        assertEquals(List.of("first:0", "second:2", "third:0"), seen);
    }

    @Test
    void readsWholeFilesFromClasspathAndFileSystem(@TempDir File dir) throws Exception {
        // Reading the whole file keeps every line break and the comment line, unlike the
        // handler-based read.
        assertEquals("first\n\n\n# a comment\nsecond\nthird\n", FileUtils.read("lines.txt"));
        File file = new File(dir, "plain.txt");
        Files.writeString(file.toPath(), "on disk\n");
        try (BufferedReader reader = new BufferedReader(FileUtils.getReader(file.getPath(), "UTF-8"))) {
            assertEquals("on disk", reader.readLine());
        }
    }

    @Test
    void missingResourcesAndUnknownCharsetsThrowNotLoaded() {
        assertThrows(NotLoadedException.class, () -> FileUtils.load("no-such.properties"));
        assertThrows(NotLoadedException.class, () -> FileUtils.read("no-such.txt"));
        NotLoadedException ex = assertThrows(NotLoadedException.class, () -> FileUtils.getReader("lines.txt", "no-such-charset"));
        // An unknown charset name is rethrown with the fixed message "Error loading file".
        assertEquals("Error loading file", ex.getMessage());
    }
}
