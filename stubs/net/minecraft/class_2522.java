/*
 * Stand-in for Minecraft's StringNbtReader (class_2522): parses an SNBT compound of strings, ints
 * (with an optional b, s or L suffix) and nested compounds; throws on anything else.
 */
package net.minecraft;

public final class class_2522 {
    private final String s;
    private int pos;

    private class_2522(String s) {
        this.s = s;
    }

    /** parse */
    public static class_2487 method_10718(String snbt) {
        class_2522 reader = new class_2522(snbt);
        class_2487 nbt = reader.compound();
        reader.skipSpace();
        if (reader.pos != snbt.length()) {
            throw reader.error("Trailing data");
        }
        return nbt;
    }

    private class_2487 compound() {
        expect('{');
        class_2487 nbt = new class_2487();
        skipSpace();
        if (peek() == '}') {
            pos++;
            return nbt;
        }
        while (true) {
            skipSpace();
            String key = peek() == '"' || peek() == '\'' ? quoted() : bare();
            expect(':');
            skipSpace();
            nbt.put(key, value());
            skipSpace();
            if (peek() == '}') {
                pos++;
                return nbt;
            }
            expect(',');
        }
    }

    private Object value() {
        char c = peek();
        if (c == '{') {
            return compound();
        }
        if (c == '"' || c == '\'') {
            return quoted();
        }
        String token = bare();
        // Suffixed numbers all become ints here, so 5b gives 5 and 3000000000L overflows parseInt
        // and throws, while Minecraft keeps byte, short and long.
        if (token.matches("-?\\d+[bBsSlL]?")) {
            return Integer.parseInt(token.replaceAll("[bBsSlL]$", ""));
        }
        // Other bare tokens, such as true or 1.5, stay strings, while Minecraft reads them as a
        // byte and a double.
        return token;
    }

    private String quoted() {
        char quote = s.charAt(pos++);
        StringBuilder out = new StringBuilder();
        while (pos < s.length()) {
            char c = s.charAt(pos++);
            if (c == quote) {
                return out.toString();
            }
            out.append(c == '\\' && pos < s.length() ? s.charAt(pos++) : c);
        }
        throw error("Unclosed quoted string");
    }

    private String bare() {
        int start = pos;
        while (pos < s.length() && String.valueOf(s.charAt(pos)).matches("[A-Za-z0-9._+-]")) {
            pos++;
        }
        if (pos == start) {
            throw error("Expected a value");
        }
        return s.substring(start, pos);
    }

    private void expect(char c) {
        skipSpace();
        if (peek() != c) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    private char peek() {
        return pos < s.length() ? s.charAt(pos) : '\0';
    }

    private void skipSpace() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
            pos++;
        }
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at position " + pos + ": " + s);
    }
}
