/*
 * Stand-in for Minecraft's TextRenderer (class_327): a real font (NanumGothic where installed, for
 * Hangul) at 9 px lines. Text is laid out char by char at whole-pixel advances, so what is measured
 * is where it is drawn.
 */
package net.minecraft;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_327 {
    final Font font = new Font("NanumGothic", Font.PLAIN, 8);
    private final FontRenderContext frc = new FontRenderContext(null, true, true);
    private final Map<Integer, Integer> advances = new ConcurrentHashMap<>();

    /** getWidth */
    public int method_1727(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += advance(text.charAt(i));
        }
        return width;
    }

    int advance(char c) {
        return advances.computeIfAbsent((int) c,
                k -> (int) Math.round(font.getStringBounds(String.valueOf(c), frc).getWidth()));
    }
}
