/*
 * Stand-in for Minecraft's DrawContext (class_332): draws into a Java2D image in GUI pixels, with its
 * matrix stack applied to every fill, text and item. Items are plain coloured squares.
 */
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class class_332 {
    private final Graphics2D g;
    private final AffineTransform base;
    private final class_4587 matrices = new class_4587();

    public class_332(Graphics2D g) {
        this.g = g;
        this.base = g.getTransform();
    }

    /** getMatrices */
    public class_4587 method_51448() {
        return matrices;
    }

    private Graphics2D pen(int argb) {
        AffineTransform t = new AffineTransform(base);
        t.concatenate(matrices.peek());
        g.setTransform(t);
        g.setColor(new Color(argb, true));
        return g;
    }

    /** fill: ARGB, corners in either order */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        pen(color).fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** drawText: returns the x after the text */
    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        if (shadow) {
            drawChars(textRenderer, text, x + 1, y + 1, (color & 0xFCFCFC) >> 2 | color & 0xFF000000);
        }
        return drawChars(textRenderer, text, x, y, color);
    }

    private int drawChars(class_327 textRenderer, String text, int x, int y, int color) {
        Graphics2D pen = pen(color);
        pen.setFont(textRenderer.font);
        for (int i = 0; i < text.length(); i++) {
            pen.drawString(String.valueOf(text.charAt(i)), x, y + 7);
            x += textRenderer.advance(text.charAt(i));
        }
        return x;
    }

    /** drawItem: a 16 px square in the item's colour */
    public void method_51427(class_1799 stack, int x, int y) {
        if (stack.method_7960()) {
            return;
        }
        int color = class_1799.ITEM_COLORS.getOrDefault(stack.getId(), 0xFFFF00FF);
        method_25294(x + 1, y + 1, x + 15, y + 15, 0xFF202020);
        method_25294(x + 2, y + 2, x + 14, y + 14, color);
    }
}
