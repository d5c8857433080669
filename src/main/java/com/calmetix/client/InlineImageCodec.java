package com.calmetix.client;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2522;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_7225;

/**
 * Inline 9x9 item icons embedded in memo content.
 *
 * <p>Each inline icon occupies a single character in the content string, placed
 * in the Unicode Private Use Area (chars {@value #PUA_START}{@code ..}{@value #PUA_END}).
 * The actual item is looked up by that character in the image reference map.
 * Width is constant ({@value #IMAGE_SIZE} px) regardless of font, so cursor &amp;
 * mouse math stay simple.
 */
@Environment(EnvType.CLIENT)
public final class InlineImageCodec {

    /**
     * Any char in this range counts as an icon slot and takes IMAGE_SIZE px even when imageRefs
     * has no entry for it, in which case the box is left blank.
     */
    public static final int PUA_START = 0xE000;
    public static final int PUA_END   = 0xF8FF; // inclusive
    public static final int IMAGE_SIZE = 9;     // inline icon box, px
    /** Side length of the actual item sprite drawn inside the box. The
     *  renderer always draws a 16×16 icon, so we scale it to this size with a
     *  small offset to leave padding around the edge. */
    private static final int ICON_DRAW_SIZE = 8;

    private InlineImageCodec() {}

    /** True if {@code c} is one of our private-use image holders. */
    public static boolean isImageChar(char c) {
        return c >= PUA_START && c <= PUA_END;
    }

    /** Pixel width consumed by the first {@code upTo} chars of {@code line}. */
    public static int widthUpTo(class_310 client, String line, int upTo) {
        // Clamped above only; a negative upTo gives width 0. Text between icons is measured as
        // whole runs, not char by char.
        upTo = Math.min(upTo, line.length());
        int width = 0;
        int runStart = 0;
        for (int i = 0; i < upTo; i++) {
            if (isImageChar(line.charAt(i))) {
                if (i > runStart) width += client.field_1772.method_1727(line.substring(runStart, i));
                width += IMAGE_SIZE;
                runStart = i + 1;
            }
        }
        if (runStart < upTo) width += client.field_1772.method_1727(line.substring(runStart, upTo));
        return width;
    }

    public static int width(class_310 client, String line) {
        return widthUpTo(client, line, line.length());
    }

    /**
     * Column boundary nearest to {@code targetX} within {@code line}'s pixel layout.
     * Used to hit-test mouse clicks.
     */
    public static int colAtX(class_310 client, String line, int targetX) {
        int n = line.length();
        int acc = 0;
        for (int i = 0; i < n; i++) {
            char c = line.charAt(i);
            int charW = isImageChar(c) ? IMAGE_SIZE : client.field_1772.method_1727(String.valueOf(c));
            // Clicks snap to the nearer boundary. With 6 px chars, x = 3 gives column 0 and x = 4
            // gives column 1. Odd widths round the midpoint down.
            if (targetX <= acc + charW / 2) return i;
            acc += charW;
        }
        return n;
    }

    /**
     * Draws {@code line} starting at {@code (x, y)}, rendering inline item icons for any
     * PUA chars. {@code imageRefs} maps the holder char to the encoded item stack.
     *
     * @return the x position immediately after the drawn line
     */
    public static int drawLine(class_332 context, class_310 client, String line, int x, int y,
                               int color, Map<Integer, String> imageRefs) {
        int curX = x;
        int n = line.length();
        int runStart = 0;
        // The loop runs up to i == n inclusive so the last text run is drawn.
        for (int i = 0; i <= n; i++) {
            boolean atImage = i < n && isImageChar(line.charAt(i));
            if (atImage || i == n) {
                if (i > runStart) {
                    curX = context.method_51433(client.field_1772, line.substring(runStart, i), curX, y, color, false);
                }
                if (atImage) {
                    // The cast makes the key box to Integer; a char key would box to Character and
                    // never match the map.
                    String itemId = imageRefs == null ? null : imageRefs.get((int) line.charAt(i));
                    drawItemIcon(context, itemId, curX, y);
                    curX += IMAGE_SIZE;
                    runStart = i + 1;
                }
            }
        }
        return curX;
    }

    private static void drawItemIcon(class_332 context, String itemId, int x, int y) {
        class_1799 stack = resolveStack(itemId);
        // Returns before the matrix push, so push and pop stay paired.
        if (stack.method_7960()) return;
        // Scale the 16×16 item sprite down to ICON_DRAW_SIZE so it sits with a
        // small margin inside the IMAGE_SIZE box.
        float scale = ICON_DRAW_SIZE / 16f;
        // With ICON_DRAW_SIZE 8 in a 9 px box, scale is 0.5, offsetX is 0.5 and offsetY is -0.5.
        float offsetX = (IMAGE_SIZE - ICON_DRAW_SIZE) / 2f;
        float offsetY = offsetX - 1f; // shifted up by one pixel
        context.method_51448().method_22903();
        context.method_51448().method_46416(x + offsetX, y + offsetY, 0f);
        context.method_51448().method_22905(scale, scale, 1f);
        context.method_51427(stack, 0, 0);
        context.method_51448().method_22909();
    }

    public static class_1799 resolveStack(String encoded) {
        // Null or empty input, no registry lookup, or any parse exception all return field_8037
        // instead of throwing.
        if (encoded == null || encoded.isEmpty()) return class_1799.field_8037;
        class_7225.class_7874 lookup = registryLookup();
        if (lookup == null) return class_1799.field_8037;
        try {
            class_2487 nbt = class_2522.method_10718(encoded);
            return class_1799.method_57359(lookup, nbt);
        } catch (Exception e) {
            return class_1799.field_8037;
        }
    }

    public static String idOf(class_1799 stack) {
        class_7225.class_7874 lookup = registryLookup();
        // Returns an empty string when there is no lookup or encoding throws, so callers never see
        // an exception.
        if (lookup == null) return "";
        try {
            return stack.method_57358(lookup).toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static class_7225.class_7874 registryLookup() {
        class_310 client = class_310.method_1551();
        // Null when there is no client or field_1687 is null; both callers treat that as failure.
        if (client != null && client.field_1687 != null) return client.field_1687.method_30349();
        return null;
    }
}
