package com.calmetix.client;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Stateless drawing and hit-testing for memo boxes in GUI pixels. The header is always 12px tall,
 * and each header button is 10px square with a 1px gap.
 */
@Environment(EnvType.CLIENT)
public class MemoHudRenderer {
    /** Display scale factor applied to all memo text. */
    public static final float SCALE = 0.7f;

    // Color themes: { memo background, header background }
    private static final int[][] THEMES = {
        { 0xEEF5E6C8, 0xEEE8D5A3 },
        { 0xEEF5D0D0, 0xEEE8B5B5 },
        { 0xEED0E0F5, 0xEEB8D0EE }
    };

    /** Solid palette preview colors shown in the color picker. */
    public static final int[] PALETTE_COLORS = {
        0xFFDDAA33,
        0xFFCC4444,
        0xFF4466CC
    };

    /**
     * Swatches are laid out every PALETTE_SQ + 1 px. Both drawMemo and hitPaletteSwatch use this
     * spacing, so they must change together.
     */
    public static final int PALETTE_SQ = 10; // swatch pixel size

    // Style constants
    private static final int BORDER = 0xFFAA8855;
    private static final int BORDER_SEL = 0xFFFF8800;
    private static final int TEXT_TITLE = 0xFF111111;
    private static final int TEXT_CONTENT = 0xFF222222;
    private static final int BTN_COLLAPSE = 0x88775533;
    private static final int BTN_COLOR = 0x88557755;
    private static final int BTN_DELETE = 0x88993333;
    private static final int BTN_TEXT = 0xFFFFFFFF;
    private static final int RESIZE_HANDLE = 0x66775533;

    public static final int EDGE_GRIP = 5; // resize handle hit width

    // To-Do checkbox constants
    public static final int TODO_CB_SIZE = 7; // checkbox size in px
    public static final int TODO_CB_GAP = 2; // gap between checkbox and text
    public static final int TODO_TEXT_OFF = 1; // vertical centering offset for text
    public static final int TODO_DEL_BTN = 7; // per-line delete button size

    /** Returns the left edge X of the collapse button (inset 1 from right). */
    public static int collapseBtnX(MemoData memo) {
        // The buttons are packed right to left. For x=100 and width=120: collapse at 209, color at
        // 198, delete at 187.
        return memo.x + memo.width - MemoData.COLLAPSE_BTN - 1;
    }

    /** Returns the left edge X of the color picker button. */
    public static int colorBtnX(MemoData memo) {
        return collapseBtnX(memo) - MemoData.COLOR_BTN - 1;
    }

    /** Returns the left edge X of the delete button. */
    public static int deleteBtnX(MemoData memo) {
        return colorBtnX(memo) - MemoData.DELETE_BTN - 1;
    }

    /**
     * Render all memos for HUD display (no active editing).
     */
    public static void renderAll(class_332 context, class_310 client) {
        for (MemoData memo : MemoManager.memos) {
            drawMemo(context, client, memo, false, false, false);
        }
    }

    /**
     * Draw one memo box.
     *
     * @param highlight  Whether to show the highlight border and buttons
     * @param skipText   Whether to leave out the title/content text
     * @param showPicker Whether to show the color palette row below the header
     */
    public static void drawMemo(class_332 context, class_310 client,
            MemoData memo, boolean highlight,
            boolean skipText, boolean showPicker) {
        // Clamp the theme so an out-of-range saved value cannot throw. PALETTE_COLORS is indexed
        // with the same value below, so it must stay as long as THEMES.
        int theme = Math.max(0, Math.min(memo.colorTheme, THEMES.length - 1));
        int bg = THEMES[theme][0];
        int header = THEMES[theme][1];
        int x = memo.x, y = memo.y, w = memo.width, h = memo.getDisplayHeight();
        int x2 = x + w, y2 = y + h;

        // Background
        context.method_25294(x, y, x2, y2, bg);
        // Header (height is always fixed)
        context.method_25294(x, y, x2, y + MemoData.HEADER_H, header);

        // Border
        int border = highlight ? BORDER_SEL : BORDER;
        // Each border edge is a 1px strip inside the box bounds.
        context.method_25294(x, y, x2, y + 1, border);
        context.method_25294(x, y2 - 1, x2, y2, border);
        context.method_25294(x, y, x + 1, y2, border);
        context.method_25294(x2 - 1, y, x2, y2, border);

        // Buttons (drawn in header, vertically centered)
        int btnY = y + 1;

        // Collapse button
        int cBtnX = collapseBtnX(memo);
        context.method_25294(cBtnX, btnY, cBtnX + MemoData.COLLAPSE_BTN, btnY + MemoData.COLLAPSE_BTN, BTN_COLLAPSE);
        String collapseLabel = memo.collapsed ? ">" : "v";
        drawScaledText(context, client, collapseLabel, cBtnX + 2, btnY + 2, BTN_TEXT);

        // Color and delete buttons (only when highlighted)
        if (highlight) {
            int colBtnX = colorBtnX(memo);
            int dBtnX = deleteBtnX(memo);
            context.method_25294(colBtnX, btnY, colBtnX + MemoData.COLOR_BTN, btnY + MemoData.COLOR_BTN, BTN_COLOR);
            // Fill with current theme color as preview
            int swatchColor = PALETTE_COLORS[theme];
            context.method_25294(colBtnX + 2, btnY + 2, colBtnX + MemoData.COLOR_BTN - 2, btnY + MemoData.COLOR_BTN - 2, swatchColor);

            // Delete button
            context.method_25294(dBtnX, btnY, dBtnX + MemoData.DELETE_BTN, btnY + MemoData.DELETE_BTN, BTN_DELETE);
            drawScaledText(context, client, "x", dBtnX + 2, btnY + 2, BTN_TEXT);

            // Color picker palette row (below header)
            if (showPicker) {
                // The palette row starts 1px below the header, which leaves room for each swatch's
                // 1px outline.
                int py = y + MemoData.HEADER_H + 1;
                for (int i = 0; i < PALETTE_COLORS.length; i++) {
                    // Swatch i starts at the color button's left edge plus i * 11.
                    int px = colBtnX + i * (PALETTE_SQ + 1);
                    context.method_25294(px - 1, py - 1, px + PALETTE_SQ + 1, py + PALETTE_SQ + 1, 0xFF444444);
                    context.method_25294(px, py, px + PALETTE_SQ, py + PALETTE_SQ, PALETTE_COLORS[i]);
                    if (i == theme) {
                        context.method_25294(px, py, px + PALETTE_SQ, py + 1, 0xFFFFFFFF);
                        context.method_25294(px, py, px + 1, py + PALETTE_SQ, 0xFFFFFFFF);
                    }
                }
            }
        }

        // Screen rendering passes the selection flag here, so a selected memo's text is left to
        // the input overlay.
        if (!skipText) {
            // Title (scaled, inline images, truncated to avoid overlapping buttons)
            int titleStartX = x + MemoData.PADDING;
            // 42px clears all three header buttons when they are shown, and 15px clears only the
            // collapse button. For w=120 with highlight, the title gets 75px.
            int btnSpace = highlight ? 42 : 15;
            int titleMaxW = w - btnSpace - MemoData.PADDING;
            String title = truncate(client, memo.title != null ? memo.title : "", titleMaxW);
            drawScaledText(context, client, title, titleStartX, y + MemoData.PADDING, TEXT_TITLE, memo.imageRefs);
        }

        // Content (only when not collapsed) — multi-line, inline images, scaled
        if (!memo.collapsed) {
            if (!skipText) {
                // The -1 limit keeps trailing empty lines, so line indices match the hit tests.
                // Null content renders as a single empty line.
                String[] contentLines = (memo.content != null ? memo.content : "").split("\n", -1);
                int cy = y + MemoData.HEADER_H + MemoData.PADDING;
                int maxCY = y2 - MemoData.PADDING;

                // Each line is 9px high; stop once a line would overflow the box
                if (memo.isTodo) {
                    // To-Do: render with checkboxes
                    for (String line : contentLines) {
                        // A line needs 7px above the 3px bottom inset. For y=0 and height 60,
                        // lines start at 15, 24, 33 and 42, and the line at 51 is dropped.
                        if (cy + 7 > maxCY) {
                            break;
                        }
                        drawTodoLine(context, client, line, x + MemoData.PADDING, cy, memo.imageRefs);
                        cy += MemoData.LINE_HEIGHT;
                    }
                } else {
                    for (String line : contentLines) {
                        if (cy + 7 > maxCY) {
                            break;
                        }
                        drawScaledText(context, client, line, x + MemoData.PADDING, cy, TEXT_CONTENT, memo.imageRefs);
                        cy += MemoData.LINE_HEIGHT;
                    }
                }
            }

            // Resize handle (bottom-right corner, highlight only)
            if (highlight) {
                // This is a 4x4 handle just inside the bottom-right border.
                context.method_25294(x2 - 5, y2 - 5, x2 - 1, y2 - 1, RESIZE_HANDLE);
            }
        }
    }

    /**
     * Draw a To-Do checkbox at (x, y) with size TODO_CB_SIZE.
     */
    public static void drawTodoCheckbox(class_332 context, int x, int y, boolean checked) {
        // Border
        context.method_25294(x, y, x + TODO_CB_SIZE, y + TODO_CB_SIZE, 0xFF555555);
        // Background (interior)
        context.method_25294(x + 1, y + 1, x + TODO_CB_SIZE - 1, y + TODO_CB_SIZE - 1, 0xFFEEEEEE);
        // Checkmark fill
        if (checked) {
            // The fill is inset 2px, which gives a 3x3 mark for a 7px box.
            context.method_25294(x + 2, y + 2, x + TODO_CB_SIZE - 2, y + TODO_CB_SIZE - 2, 0xFF111111);
        }
    }

    /**
     * Draw a To-Do line with its checkbox and text.
     */
    private static void drawTodoLine(class_332 context, class_310 client,
            String line, int x, int y,
            Map<Integer, String> imageRefs) {
        // Only the exact "[x] " prefix, trailing space included, counts as checked. Lines without
        // a known prefix are drawn whole with an empty box.
        boolean checked = line.startsWith("[x] ");
        // Extract the actual text content after the prefix
        String text;
        if (checked) {
            text = line.substring(4);
        } else if (line.startsWith("[ ] ")) {
            text = line.substring(4);
        } else {
            text = line;
        }

        drawTodoCheckbox(context, x, y, checked);

        // Draw text to the right of checkbox
        int textX = x + TODO_CB_SIZE + TODO_CB_GAP;
        int textY = y + TODO_TEXT_OFF;
        int color = checked ? 0xFF888888 : TEXT_CONTENT;
        drawScaledText(context, client, text, textX, textY, color, imageRefs);

        // Draw strikethrough for checked items
        if (checked) {
            int textW = scaledTextWidth(client, text);
            // The strike line sits 3px below the top of the scaled text.
            int strikeY = textY + 3;
            context.method_25294(textX, strikeY, textX + textW, strikeY + 1, 0xFF888888);
        }
    }

    /** Draw text at SCALE factor using a matrix transformation (matrix stack). */
    public static void drawScaledText(class_332 context, class_310 client,
            String text, int x, int y, int color) {
        // Every push must be matched by the pop below, or the scale leaks into later drawing.
        // Coordinates are divided by SCALE so the text lands at the given unscaled pixel: x=100
        // becomes 143, which draws at 100.1.
        context.method_51448().method_22903();
        context.method_51448().method_22905(SCALE, SCALE, 1.0F);
        context.method_51433(client.field_1772, text,
                Math.round(x / SCALE), Math.round(y / SCALE),
                color, false);
        context.method_51448().method_22909();
    }

    /** Draw text with inline images at SCALE factor using a matrix transformation. */
    public static void drawScaledText(class_332 context, class_310 client,
            String text, int x, int y, int color,
            Map<Integer, String> imageRefs) {
        context.method_51448().method_22903();
        context.method_51448().method_22905(SCALE, SCALE, 1.0F);
        InlineImageCodec.drawLine(context, client, text,
                Math.round(x / SCALE), Math.round(y / SCALE),
                color, imageRefs);
        context.method_51448().method_22909();
    }

    /** Return the on-screen pixel width for draw text after SCALE is applied. */
    public static int scaledTextWidth(class_310 client, String text) {
        // The unscaled width is multiplied by SCALE and rounded to the nearest pixel.
        return Math.round(InlineImageCodec.width(client, text) * SCALE);
    }

    /**
     * Truncate text with ".." so it fits within maxPx pixels after scaling.
     */
    private static String truncate(class_310 client, String text, int maxPx) {
        // Text that fits is returned unchanged, without "..".
        if (scaledTextWidth(client, text) <= maxPx) {
            return text;
        }
        // One character is removed per pass, and at least one is kept. A very small or negative
        // maxPx can therefore still return text wider than maxPx.
        while (text.length() > 1 && scaledTextWidth(client, text + "..") > maxPx) {
            text = text.substring(0, text.length() - 1);
        }
        return text + "..";
    }

    // Hit testing
    public static boolean isInCollapseButton(MemoData memo, double mx, double my) {
        int bx = collapseBtnX(memo);
        // The bounds are inclusive on both ends, so the zone is 11px wide and includes the 1px gap
        // column.
        return mx >= bx && mx <= bx + MemoData.COLLAPSE_BTN
                && my >= memo.y + 1 && my <= memo.y + 1 + MemoData.COLLAPSE_BTN;
    }

    public static boolean isInColorButton(MemoData memo, double mx, double my) {
        int bx = colorBtnX(memo);
        return mx >= bx && mx <= bx + MemoData.COLOR_BTN
                && my >= memo.y + 1 && my <= memo.y + 1 + MemoData.COLOR_BTN;
    }

    public static boolean isInDeleteButton(MemoData memo, double mx, double my) {
        int bx = deleteBtnX(memo);
        return mx >= bx && mx <= bx + MemoData.DELETE_BTN
                && my >= memo.y + 1 && my <= memo.y + 1 + MemoData.DELETE_BTN;
    }

    /**
     * Returns the index of the palette swatch at (mx, my), or -1 if none.
     * Assumes picker row is visible.
     */
    public static int hitPaletteSwatch(MemoData memo, double mx, double my) {
        // This mirrors the palette layout in drawMemo and does not check whether the picker is
        // open.
        int py = memo.y + MemoData.HEADER_H + 1;
        int colBtnX = colorBtnX(memo);
        for (int i = 0; i < PALETTE_COLORS.length; i++) {
            int px = colBtnX + i * (PALETTE_SQ + 1);
            if (mx >= px && mx <= px + PALETTE_SQ
                    && my >= py && my <= py + PALETTE_SQ) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isInHeader(MemoData memo, double mx, double my) {
        return mx >= memo.x && mx <= memo.x + memo.width
                && my >= memo.y && my <= memo.y + MemoData.HEADER_H;
    }

    /**
     * Hit zone for title text cursor placement (excludes buttons).
     */
    public static boolean isInTitleArea(MemoData memo, double mx, double my) {
        int titleStartX = memo.x + MemoData.PADDING;
        // The title area ends 3px before the delete button's slot even when that button is hidden.
        int titleEndX = deleteBtnX(memo) - MemoData.PADDING;
        return mx >= titleStartX && mx <= titleEndX
                && my >= memo.y && my <= memo.y + MemoData.HEADER_H;
    }

    /**
     * Hit zone for content text area (mouse-drag text selection).
     */
    public static boolean isInBodyArea(MemoData memo, double mx, double my) {
        if (memo.collapsed) {
            return false;
        }
        // The body spans from the header bottom to memo.height.
        return mx >= memo.x && mx <= memo.x + memo.width
                && my >= memo.y + MemoData.HEADER_H && my <= memo.y + memo.height;
    }

    /** Resize edge under the pointer. */
    @Environment(EnvType.CLIENT)
    public enum EdgeHit {
        NONE, RIGHT, BOTTOM, CORNER
    }

    /**
     * Determines which resize edge the pointer is on.
     * Returns NONE if not on an edge.
     */
    public static EdgeHit getEdgeHit(MemoData memo, double mx, double my) {
        if (memo.collapsed) {
            return EdgeHit.NONE;
        }
        int x2 = memo.x + memo.width;
        int y2 = memo.y + memo.height;
        // The grip extends EDGE_GRIP px inside and 1px outside the right and bottom edges. Where
        // both overlap, the result is CORNER.
        boolean onRight = mx >= x2 - EDGE_GRIP && mx <= x2 + 1
                && my >= memo.y && my <= y2;
        boolean onBottom = my >= y2 - EDGE_GRIP && my <= y2 + 1
                && mx >= memo.x && mx <= x2;
        if (onRight && onBottom) {
            return EdgeHit.CORNER;
        }
        if (onRight) {
            return EdgeHit.RIGHT;
        }
        if (onBottom) {
            return EdgeHit.BOTTOM;
        }
        return EdgeHit.NONE;
    }

    public static boolean isInMemo(MemoData memo, double mx, double my) {
        return mx >= memo.x && mx <= memo.x + memo.width
                && my >= memo.y && my <= memo.y + memo.getDisplayHeight();
    }

    /**
     * Returns the split-line index whose checkbox row is hit, or -1. The rows follow the same 9px
     * layout and cutoff as drawMemo, using memo.height.
     */
    public static int hitTodoCheckbox(MemoData memo, double mx, double my) {
        if (!memo.isTodo || memo.collapsed) {
            return -1;
        }

        int cbx = memo.x + MemoData.PADDING;
        if (mx >= cbx && mx <= cbx + TODO_CB_SIZE) {
            int cy = memo.y + MemoData.HEADER_H + MemoData.PADDING;
            int maxCY = memo.y + memo.height - MemoData.PADDING;
            String[] lines = (memo.content != null ? memo.content : "").split("\n", -1);
            for (int i = 0; i < lines.length; i++) {
                if (cy + 7 > maxCY) {
                    break;
                }
                // Rows are half-open, so a boundary pixel belongs to the lower line.
                if (my >= cy && my < cy + MemoData.LINE_HEIGHT) {
                    return i;
                }
                cy += MemoData.LINE_HEIGHT;
            }
        }
        return -1;
    }

    /**
     * Returns the line index whose deletion button was hit, or -1.
     */
    public static int hitTodoLineDeleteBtn(MemoData memo, double mx, double my) {
        if (!memo.isTodo || memo.collapsed) {
            return -1;
        }

        // Only relevant if there are 2+ lines
        String[] lines = (memo.content != null ? memo.content : "").split("\n", -1);
        // A single-line list offers no per-line delete.
        if (lines.length <= 1) {
            return -1;
        }

        int delX = memo.x + memo.width - MemoData.PADDING - TODO_DEL_BTN;
        if (mx >= delX && mx <= delX + TODO_DEL_BTN) {
            int cy = memo.y + MemoData.HEADER_H + MemoData.PADDING;
            int maxCY = memo.y + memo.height - MemoData.PADDING;
            for (int i = 0; i < lines.length; i++) {
                if (cy + 7 > maxCY) {
                    break;
                }
                if (my >= cy && my < cy + MemoData.LINE_HEIGHT) {
                    return i;
                }
                cy += MemoData.LINE_HEIGHT;
            }
        }
        return -1;
    }
}
