package com.calmetix.client;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Holds data for one memo window. */
@Environment(EnvType.CLIENT)
public class MemoData {
    public String id;
    public String title = "메모";
    public String content = ""; // newline-separated text for the memo body
    public int x = 10, y = 10;
    public int width = 130, height = 80;
    public boolean collapsed = false;

    public static final int MIN_WIDTH  = 80;
    public static final int MIN_HEIGHT = 35;
    public static final int HEADER_H   = 12;
    public static final int PADDING    = 3;
    public static final int COLLAPSE_BTN = 10;
    public static final int COLOR_BTN    = 10;
    public static final int DELETE_BTN   = 10;
    public static final int LINE_HEIGHT  = 9;  // pixel height per text line

    /** Index (0-based) of the memo's colour theme. */
    public int colorTheme = 0;

    /** Whether this memo is a to-do list. */
    public boolean isTodo = false;

    /**
     * Inline item holders embedded in {@link #content}. Key = the PUA char placed in
     * the content string; value = the encoded item stack. Content has the holder char
     * in place of the image; the value is decoded to render the real item.
     *
     * <p>Insertion-ordered.
     */
    public Map<Integer, String> imageRefs = new LinkedHashMap<>();

    /**
     * Every new instance gets a fresh random UUID string.
     */
    public MemoData() { this.id = UUID.randomUUID().toString(); }

    /** Returns {@code height}, or the header-only height when collapsed. */
    public int getDisplayHeight() {
        return collapsed ? HEADER_H : height;
    }

    /** Recomputes {@link #height} to fit {@code content} line count.
     *  Only ever grows (never shrinks) so manual resizing is preserved. */
    public void updateHeightForContent() {
        // The -1 limit keeps trailing empty strings, so a trailing newline counts as a line:
        // "a\nb\n" is 3 lines, needing 12 + 6 + 27 + 3 = 48.
        String[] lines = (content == null || content.isEmpty())
                ? new String[]{""} : content.split("\n", -1);
        int needed = HEADER_H + PADDING * 2 + lines.length * LINE_HEIGHT + PADDING;
        // Empty content needs 30, which is raised to MIN_HEIGHT 35. A larger existing height is
        // kept.
        height = Math.max(height, Math.max(MIN_HEIGHT, needed));
    }
}
