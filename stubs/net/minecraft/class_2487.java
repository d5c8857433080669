/* Stand-in for Minecraft's NbtCompound (class_2487): string, int and compound values; toString is SNBT. */
package net.minecraft;

import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

public class class_2487 {
    private final Map<String, Object> entries = new TreeMap<>();

    public void put(String key, Object value) {
        entries.put(key, value);
    }

    public String getString(String key) {
        return entries.get(key) instanceof String s ? s : "";
    }

    public int getInt(String key) {
        return entries.get(key) instanceof Integer i ? i : 0;
    }

    @Override
    public String toString() {
        StringJoiner snbt = new StringJoiner(",", "{", "}");
        entries.forEach((key, value) -> snbt.add(
                (key.matches("[A-Za-z0-9._+-]+") ? key : quote(key)) + ":"
                        + (value instanceof String s ? quote(s) : value)));
        return snbt.toString();
    }

    /**
     * This always wraps the text in double quotes and escapes them, while Minecraft may use single
     * quotes when the text holds a double quote.
     */
    static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
