/*
 * Loads a key=value resource into a Hashtable once, at construction, and serves values as strings,
 * ints or int arrays. The constructor reads byte by byte, splits on newline and hands each line to
 * parseLine, which trims and stores the text on either side of the first '='. A missing resource
 * or a read error is only logged, which leaves the table empty or partly filled.
 */
package com.cyvefen;

import java.io.InputStream;
import java.util.Hashtable;

public class PropertyReader {

    private Hashtable properties;

    public PropertyReader(String resourceName) {
        this.properties = new Hashtable();

        try {
            InputStream in = this.getClass().getResourceAsStream(resourceName);
            if (in != null) {
                boolean reading = true;
                boolean inComment = false;
                String line = "";

                while (reading) {
                    // Each byte becomes one char, so multi-byte encodings are not decoded.
                    int ch = in.read();
                    switch (ch) {
                        case -1:
                            if (line.length() > 0) {
                                this.parseLine(line);
                            }
                            reading = false;
                            break;

                        // Only '\n' (10) ends a line. A '\r' stays in the line, but trim in
                        // parseLine removes it from the value.
                        case 10:
                            this.parseLine(line);
                            line = "";
                            inComment = false;
                            break;

                        default:
                            // A line starting with "//" is a comment; the rest of it is skipped
                            if (!inComment) {
                                line = line + (char) ch;
                                // The check compares the whole line read so far, so "//" after
                                // other text is kept, e.g. x=1//2 stores "1//2".
                                if (line.equals("//")) {
                                    inComment = true;
                                }
                            }
                            break;
                    }
                }
            } else {
                System.out.println("Could not find file: " + resourceName);
            }

            if (in != null) {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void parseLine(String line) {
        int separator = line.indexOf('=');
        // Lines without '=' are ignored, including blank and comment lines. Splitting at the first
        // '=' lets a value contain '=', and a repeated key keeps its last value.
        if (separator > -1) {
            String key = line.substring(0, separator).trim();
            String value = line.substring(separator + 1).trim();
            this.properties.put(key, value);
        }

    }

    public String getProperty(String key) {
        return (String) this.properties.get(key);
    }

    /**
     * Returns -1 when the key is absent or its value is not a decimal integer, so a stored -1
     * cannot be told apart from a failure.
     */
    public int getIntProperty(String key) {
        try {
            return Integer.parseInt((String) this.properties.get(key));
        } catch (Exception e) {
            return -1;
        }
    }

    // Parses a property holding space-separated integers
    public int[] getIntArrayProperty(String key, int count) {
        try {
            // count fixes the array size. Fewer numbers leave trailing zeros, and more numbers
            // overflow the array, which the catch turns into null. A missing key is logged and
            // also ends in null through the catch.
            int[] values = new int[count];
            int index = 0;
            String value = this.getProperty(key);
            if (value == null) {
                System.out.println("Prop Reader cannot find property '" + key + "'");
            }

            // Example: "10 20  30" with count 3. At start 0 the space at 2 stores 10, start jumps
            // to that space and the loop's ++ steps past it. The extra space is skipped by the
            // outer test. "30" has no trailing space, so it is parsed to the end, giving [10, 20,
            // 30].
            for (int start = 0; start < value.length(); ++start) {
                if (value.charAt(start) != ' ') {
                    boolean foundSpace = false;

                    for (int end = start + 1; end < value.length(); ++end) {
                        if (value.charAt(end) == ' ') {
                            values[index] = Integer.parseInt(value.substring(start, end));
                            ++index;
                            start = end;
                            foundSpace = true;
                            break;
                        }
                    }

                    if (!foundSpace) {
                        values[index] = Integer.parseInt(value.substring(start));
                        break;
                    }
                }
            }

            return values;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
