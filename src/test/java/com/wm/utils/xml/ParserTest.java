/*
 * Round-trips a small JAXB-annotated Item through Parser: to an XML file and back, and to JSON on
 * a Writer and on an OutputStream.
 */
package com.wm.utils.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParserTest {

    @XmlRootElement
    public static class Item {
        public String name;
        public int qty;

        /**
         * JAXB rebuilds Item through this public no-argument constructor when unmarshalling, which
         * is why the nested class is public and static.
         */
        public Item() {
        }

        Item(String name, int qty) {
            this.name = name;
            this.qty = qty;
        }
    }

    @Test
    void xmlRoundTripsThroughAFile(@TempDir File dir) throws Exception {
        String path = new File(dir, "item.xml").getPath();
        Parser.xmlise(new Item("pen", 3), Item.class, path);
        assertTrue(Files.readString(new File(path).toPath()).contains("<name>pen</name>"));
        Item back = Parser.unxmlise(path, Item.class);
        assertEquals("pen", back.name);
        assertEquals(3, back.qty);
    }

    @Test
    void jsonGoesToWritersAndStreamsOneDocumentPerItem() throws Exception {
        StringWriter writer = new StringWriter();
        Parser.jsonise(new Item("pen", 3), Item.class, writer);
        // Whitespace is stripped before comparing, so only the content counts. The int qty comes
        // out as the JSON string "3".
        assertEquals("{\"name\":\"pen\",\"qty\":\"3\"}", writer.toString().replaceAll("\\s", ""));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Parser.jsonise(List.of(new Item("a", 1), new Item("b", 2)), Item.class, out);
        // A list is written as one JSON object per item, back to back, with no enclosing array.
        assertEquals("{\"name\":\"a\",\"qty\":\"1\"}{\"name\":\"b\",\"qty\":\"2\"}", out.toString("UTF-8").replaceAll("\\s", ""));
    }
}
