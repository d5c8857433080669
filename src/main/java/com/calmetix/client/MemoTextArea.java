package com.calmetix.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

/**
 * 메모 제목/본문 편집창. 여러 줄 텍스트, 커서, 2벌식 한글 조합, IME 조합 문자열을 관리한다.
 * Lines are drawn 9 px apart at the given scale, the same layout MemoHudRenderer uses.
 */
@Environment(EnvType.CLIENT)
public class MemoTextArea {
    private final List<String> lines = new ArrayList<>();
    private int cursorLine = 0;
    private int cursorCol = 0;
    private boolean focused = false;

    // 한글 조합기 (한글 모드 전용)
    private final HangulComposer composer = new HangulComposer();

    // IME 조합 중인 문자열 (Win32 preedit)
    private String preedit = "";

    /** The caret starts at the end of the text. */
    public MemoTextArea(String text) {
        setText(text);
        setCursor(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    // ======== 텍스트 / 커서 ========

    public String getText() {
        return String.join("\n", lines);
    }

    /** Replaces the text; the caret is kept where it still fits. */
    public void setText(String text) {
        lines.clear();
        lines.addAll(Arrays.asList((text == null ? "" : text).split("\n", -1)));
        setCursor(cursorLine, cursorCol);
    }

    public List<String> getLines() {
        return List.copyOf(lines);
    }

    public int getCursorLine() { return cursorLine; }

    public int getCursorCol() { return cursorCol; }

    public void setCursor(int line, int col) {
        cursorLine = Math.max(0, Math.min(line, lines.size() - 1));
        cursorCol = Math.max(0, Math.min(col, lines.get(cursorLine).length()));
        composer.resetComposition();
    }

    public boolean isFocused() { return focused; }

    public void setFocused(boolean focused) { this.focused = focused; }

    private String currentLine() {
        return lines.get(cursorLine);
    }

    private void insert(String s) {
        String line = currentLine();
        lines.set(cursorLine, line.substring(0, cursorCol) + s + line.substring(cursorCol));
        cursorCol += s.length();
    }

    /** 문자 하나를 조합 없이 커서 위치에 삽입 (타이핑, 아이템 아이콘의 PUA 문자). */
    public void insertRaw(char c) {
        composer.resetComposition();
        insert(String.valueOf(c));
    }

    // ======== 키 입력 ========

    public boolean keyPressed(int keyCode, int scanCode, int modifiers, boolean koreanMode) {
        // 한글 모드: 다른 화면 위에서는 charTyped 가 오지 않으므로 글자 키를 여기서 조합
        if (koreanMode && keyCode >= GLFW.GLFW_KEY_A && keyCode <= GLFW.GLFW_KEY_Z) {
            return typeKorean((char) ((modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ? keyCode : keyCode + 32));
        }
        String line = currentLine();
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE: {
                HangulComposer.DecomposeResult r = composer.backspace(line, cursorCol);
                if (r != null) {
                    lines.set(cursorLine, r.newLine);
                    cursorCol = r.newCursorCol;
                    return true;
                }
                composer.resetComposition();
                if (cursorCol > 0) {
                    lines.set(cursorLine, line.substring(0, cursorCol - 1) + line.substring(cursorCol));
                    cursorCol--;
                } else if (cursorLine > 0) {
                    // 줄 시작: 윗줄과 합침
                    String above = lines.remove(cursorLine - 1);
                    cursorLine--;
                    lines.set(cursorLine, above + line);
                    cursorCol = above.length();
                } else {
                    return false;
                }
                return true;
            }
            case GLFW.GLFW_KEY_DELETE: {
                composer.resetComposition();
                if (cursorCol < line.length()) {
                    lines.set(cursorLine, line.substring(0, cursorCol) + line.substring(cursorCol + 1));
                } else if (cursorLine < lines.size() - 1) {
                    lines.set(cursorLine, line + lines.remove(cursorLine + 1));
                } else {
                    return false;
                }
                return true;
            }
            case GLFW.GLFW_KEY_ENTER:
            case GLFW.GLFW_KEY_KP_ENTER: { // 줄 나누고 커서를 새 줄 처음으로
                lines.set(cursorLine, line.substring(0, cursorCol));
                lines.add(cursorLine + 1, line.substring(cursorCol));
                setCursor(cursorLine + 1, 0);
                return true;
            }
            case GLFW.GLFW_KEY_LEFT:
                if (cursorCol > 0) setCursor(cursorLine, cursorCol - 1);
                else if (cursorLine > 0) setCursor(cursorLine - 1, Integer.MAX_VALUE);
                return true;
            case GLFW.GLFW_KEY_RIGHT:
                if (cursorCol < line.length()) setCursor(cursorLine, cursorCol + 1);
                else if (cursorLine < lines.size() - 1) setCursor(cursorLine + 1, 0);
                return true;
            case GLFW.GLFW_KEY_UP:
                setCursor(cursorLine - 1, cursorCol);
                return true;
            case GLFW.GLFW_KEY_DOWN:
                setCursor(cursorLine + 1, cursorCol);
                return true;
            case GLFW.GLFW_KEY_HOME:
                setCursor(cursorLine, 0);
                return true;
            case GLFW.GLFW_KEY_END:
                setCursor(cursorLine, Integer.MAX_VALUE);
                return true;
            default:
                return false;
        }
    }

    public boolean charTyped(char chr, int modifiers, boolean koreanMode) {
        if (Character.isISOControl(chr)) return false;
        if (koreanMode) return typeKorean(chr);
        insertRaw(chr);
        return true;
    }

    /** Hangul keys go through the composer; a null result means not a Hangul key, so the char goes in as typed. */
    private boolean typeKorean(char raw) {
        HangulComposer.ComposeResult r = composer.compose(currentLine(), cursorCol, raw);
        if (r == null) {
            insertRaw(raw);
        } else {
            lines.set(cursorLine, r.newLine);
            cursorCol = r.newCursorCol;
        }
        return true;
    }

    // ======== IME (Win32) ========

    public void onPreedit(String text) {
        preedit = text == null ? "" : text;
    }

    public void onCommit(String text) {
        composer.resetComposition();
        preedit = "";
        if (text != null) insert(text);
    }

    public void onImeCancelled() {
        preedit = "";
    }

    public String getPreedit() {
        return preedit;
    }

    // ======== 마우스 ========

    /** Puts the caret at the clicked line (9 px rows from originY) and column. */
    public void moveCursorToClick(class_310 client, int originX, int originY, float scale,
                                  double mouseX, double mouseY) {
        int line = Math.max(0, Math.min((int) Math.floor((mouseY - originY) / MemoData.LINE_HEIGHT), lines.size() - 1));
        int col = InlineImageCodec.colAtX(client, lines.get(line), (int) ((mouseX - originX) / scale));
        setCursor(line, col);
    }

    // ======== 렌더링 ========

    /**
     * Draws the lines from (x, y) every 9 px while a row fits above maxY, scaled by scale, as
     * MemoOverlay.renderTodoContent draws the To-Do editor: when focused, the composition at the
     * caret and the blinking caret.
     */
    public void render(class_332 context, class_310 client, int x, int y, float scale, int maxY,
                       int color, Map<Integer, String> imageRefs) {
        int fontH = 9;
        for (int i = 0, cy = y; i < lines.size() && cy + fontH <= maxY; i++, cy += MemoData.LINE_HEIGHT) {
            String line = lines.get(i);
            boolean caretHere = focused && i == cursorLine;
            int split = caretHere ? Math.min(cursorCol, line.length()) : line.length();

            context.method_51448().method_22903();
            context.method_51448().method_22905(scale, scale, 1.0f);
            int sx = Math.round(x / scale);
            int sy = Math.round(cy / scale);
            int caretX = InlineImageCodec.drawLine(context, client, line.substring(0, split), sx, sy, color, imageRefs);
            if (caretHere && !preedit.isEmpty()) {
                caretX = context.method_51433(client.field_1772, preedit, caretX, sy, color, false);
            }
            InlineImageCodec.drawLine(context, client, line.substring(split), caretX, sy, color, imageRefs);
            // Composition keeps the caret on; otherwise it blinks every 530 ms.
            if (caretHere && (!preedit.isEmpty() || (System.currentTimeMillis() / 530) % 2 == 0)) {
                context.method_25294(caretX, sy - 1, caretX + 1, sy + fontH + 1, 0xFF000000);
            }
            context.method_51448().method_22909();
        }
    }
}
