package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import phone.Midlet;

// Reads a plain-text resource of "key<separator>value" lines; a missing file reads as empty.
public final class IniReader {
    private Hashtable values = new Hashtable();

    /**
     * Reads the file unfiltered: config.ini is read before its own res_key is known.
     */
    public static IniReader load(String file, char separator) {
        IniReader reader = new IniReader();
        // A missing resource gives an empty reader, so every get returns null and every getInt its
        // default.
        InputStream in = Midlet.openRawResource(file);
        if (in == null) {
            return reader;
        }
        String text;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            // The whole file is buffered before decoding, so a multi-byte UTF-8 character is never
            // split between reads.
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            in.close();
            text = new String(bytes.toByteArray(), "UTF-8");
        } catch (IOException e) {
            return reader;
        }
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            // trim also drops the '\r' of CRLF line ends.
            String line = text.substring(start, end).trim();
            // After the last line start passes the text length and the loop ends, with or without
            // a final newline.
            start = end + 1;
            int split = line.indexOf(separator);
            // split > 0 skips lines with no separator or an empty key; lines starting with '#' are
            // comments. For a repeated key the later line wins.
            if (split > 0 && line.charAt(0) != '#') {
                reader.values.put(line.substring(0, split).trim(), line.substring(split + 1).trim());
            }
        }
        return reader;
    }

    /**
     * The value for the key, or null when the file has no such key.
     */
    public final String get(String key) {
        return (String) this.values.get(key);
    }

    /**
     * The value for the key as a number, or the default when the key is missing or not a number.
     */
    public final int getInt(String key, int defaultValue) {
        String value = this.get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Splits a comma-separated list into its trimmed items; an empty list gives null.
     */
    public static String[] parseList(String list) {
        Vector items = new Vector();
        int start = 0;
        // The <= visits the empty item after a trailing comma. Empty items are dropped, so "a,
        // ,b," gives {"a", "b"} and "" or " , " gives null.
        while (start <= list.length()) {
            int end = list.indexOf(',', start);
            if (end == -1) {
                end = list.length();
            }
            String item = list.substring(start, end).trim();
            if (item.length() > 0) {
                items.addElement(item);
            }
            start = end + 1;
        }
        if (items.size() == 0) {
            return null;
        }
        String[] result = new String[items.size()];
        items.copyInto(result);
        return result;
    }
}
