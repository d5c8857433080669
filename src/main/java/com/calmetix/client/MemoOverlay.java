package com.calmetix.client;

import com.calmetix.mixin.HandledScreenSlotInvoker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;

import org.lwjgl.glfw.GLFW;

/**
 * 에디팅 상태/입력/인터랙션 관리. 데이터는 MemoData 에 저장.
 */
@Environment(EnvType.CLIENT)
public class MemoOverlay {
    /**
     * Null means nothing is being edited, and the key, char and render entry points then return at
     * once.
     */
    public static MemoData selectedMemo = null;
    public static boolean editingTitle = false;
    /**
     * Both text areas are rebuilt by selectMemo and set to null by clearSelection, so they are
     * non-null only while a memo is selected.
     */
    public static MemoTextArea titleInput = null;
    public static MemoTextArea contentInput = null;
    /**
     * Memo whose palette is shown; mouseClicked clears it on every left click, whether or not a
     * swatch was hit.
     */
    public static MemoData colorPickerOpenFor = null;

    // 할일 체크 상태 추적 (편집 중인 할일 메모)
    public static boolean[] todoChecked = null;

    // 드래그 / 크기조절 상태
    public static MemoData draggingMemo = null;
    /**
     * Distance from the memo's top-left corner to the mouse at press time, kept so that moving the
     * memo leaves the grab point under the cursor.
     */
    public static int dragOffsetX, dragOffsetY;
    /**
     * While draggingMemo is set, NONE means the memo is being moved and any other value means it
     * is being resized from that edge.
     */
    public static MemoHudRenderer.EdgeHit resizeEdge = MemoHudRenderer.EdgeHit.NONE;
    /**
     * Mouse position and memo size at press time; mouseDragged measures the total movement from
     * these values rather than adding up per-event deltas.
     */
    public static int resizeStartMX, resizeStartMY;
    public static int resizeStartW, resizeStartH;

    // 더블클릭 추적
    private static long lastResizeClickTime = 0;
    /**
     * Last memo whose edge was pressed, and when; a second edge press on the same memo inside the
     * window counts as a double click.
     */
    private static MemoData lastResizeClickMemo = null;
    /**
     * Double-click window in milliseconds.
     */
    private static final long DOUBLE_CLICK_MS = 400;

    // ======== 한국어 IME (Win32) ========

    private static final WinImeBridge.Listener IME_LISTENER = new WinImeBridge.Listener() {
        @Override public void onPreedit(String text, int cursor) { imePreedit(text); }
        @Override public void onCommit(String text) { imeCommit(text); }
        @Override public void onCancel() { imeCancel(); }
    };

    /** 편집 활성화 시: 브리지 설치 후 listener 연결 + IME 켬. */
    public static void activateIme() {
        // Installs the bridge before fetching it; get() can still return null, and then the
        // listener and IME state are left untouched.
        WinImeBridge.install();
        WinImeBridge bridge = WinImeBridge.get();
        if (bridge != null) {
            bridge.setListener(IME_LISTENER);
            bridge.setActive(true);
        }
    }

    /** 편집 비활성화 시: IME 끄기. */
    public static void deactivateIme() {
        WinImeBridge bridge = WinImeBridge.get();
        if (bridge != null) {
            bridge.setActive(false);
        }
    }

    /**
     * Passed to every key and char call on the text areas; Right Alt toggles it, and each
     * selectMemo call resets it to false.
     */
    private static boolean koreanMode = false;

    public static boolean isKoreanMode() { return koreanMode; }

    // ======== 편집 포커스 추적 ========

    private static MemoTextArea focusedArea() {
        // While editingTitle is set, the title area wins without checking its focus flag; the
        // content area counts only when it reports focus. A null result makes IME events and item
        // insertions do nothing.
        if (selectedMemo == null) return null;
        if (editingTitle && titleInput != null) return titleInput;
        if (!editingTitle && contentInput != null && contentInput.isFocused()) return contentInput;
        return null;
    }

    public static boolean isEditingFocused() {
        return focusedArea() != null;
    }

    // ======== IME 콜백 → 포커스된 TextArea 라우팅 ========

    /**
     * ItemStack 을 활성 편집창 커서 위치에 인라인 이미지로 삽입.
     * - 아이템당 PUA(0xE000-0xF8FF, 6400개) 한 개 할당. 이미 등록된 아이템이면 그 코드포인트 재삽입.
     * - 아이템 id 는 MemoData.imageRefs 에 매핑.
     */
    public static void insertItemImage(class_1799 stack) {
        // Needs a selected memo, a non-empty stack and a focused text area; otherwise nothing is
        // inserted.
        if (selectedMemo == null || stack.method_7960()) return;
        MemoTextArea area = focusedArea();
        if (area == null) return;

        // Created lazily; LinkedHashMap keeps entries in insertion order.
        if (selectedMemo.imageRefs == null) selectedMemo.imageRefs = new LinkedHashMap<>();

        // 기존 imageRefs 중 같은 아이템이 이미 있으면 그 코드포인트 재사용
        int codepoint = -1;
        // Linear scan that rebuilds each stored id into a stack and compares it with the given
        // one, so the same item reuses one code point.
        for (Map.Entry<Integer, String> e : selectedMemo.imageRefs.entrySet()) {
            if (class_1799.method_31577(InlineImageCodec.resolveStack(e.getValue()), stack)) {
                codepoint = e.getKey();
                break;
            }
        }
        if (codepoint == -1) {
            // New codes come from the map size: with three entries the next one is PUA_START + 3.
            // Past PUA_END the method returns without inserting anything.
            codepoint = InlineImageCodec.PUA_START + selectedMemo.imageRefs.size();
            if (codepoint > InlineImageCodec.PUA_END) return; // 한계 초과
            selectedMemo.imageRefs.put(codepoint, InlineImageCodec.idOf(stack));
        }

        // The code point is inserted as a single char at the cursor of the focused area.
        area.insertRaw((char) codepoint);

        // active 변경 후 selectedMemo 에 반영
        if (editingTitle && titleInput != null) {
            selectedMemo.title = titleInput.getText().replace("\n", "");
        } else if (contentInput != null) {
            if (selectedMemo.isTodo) {
                syncTodoToMemo();
            } else {
                selectedMemo.content = contentInput.getText();
                updateDimensions(selectedMemo);
            }
        }
    }

    /**
     * Preedit text is shown only inside the text area; the memo itself changes only on commit.
     */
    private static void imePreedit(String text) {
        MemoTextArea area = focusedArea();
        if (area != null) area.onPreedit(text);
    }

    private static void imeCommit(String text) {
        MemoTextArea area = focusedArea();
        if (area == null) return;
        // After the area takes the committed text, the same write-back as typing runs, so title,
        // content and width stay in step.
        area.onCommit(text);
        if (editingTitle && titleInput != null) {
            selectedMemo.title = titleInput.getText().replace("\n", "");
        } else if (contentInput != null && selectedMemo != null) {
            if (selectedMemo.isTodo) {
                syncTodoToMemo();
            } else {
                selectedMemo.content = contentInput.getText();
                updateDimensions(selectedMemo);
            }
        }
    }

    private static void imeCancel() {
        MemoTextArea area = focusedArea();
        if (area != null) area.onImeCancelled();
    }

    // ======== 마우스 ========

    public static boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button (0) is handled; any other button goes back unhandled.
        if (button != 0) return false;

        // 팔레트가 열려 있으면 스와치 클릭 처리
        MemoData paletteWasOpenFor = colorPickerOpenFor;
        if (colorPickerOpenFor != null) {
            int swatchIdx = MemoHudRenderer.hitPaletteSwatch(colorPickerOpenFor, mouseX, mouseY);
            if (swatchIdx >= 0) {
                colorPickerOpenFor.colorTheme = swatchIdx;
                colorPickerOpenFor = null;
                MemoManager.save();
                return true;
            }
            // A press outside every swatch closes the palette and then falls through, so the same
            // press can still hit a memo.
            colorPickerOpenFor = null; // 외부 클릭 → 닫기
            // 클릭 관통 — 아래 로직 계속 진행
        }

        // Walks from the end of the list so that, where memos overlap, the later memo gets the
        // click.
        for (int i = MemoManager.memos.size() - 1; i >= 0; i--) {
            MemoData memo = MemoManager.memos.get(i);

            // Delete and color buttons only react on the selected memo, while the collapse button
            // works on any memo.
            if (memo == selectedMemo && MemoHudRenderer.isInDeleteButton(memo, mouseX, mouseY)) {
                // Selection is cleared (and saved) before removal, so no editing state still
                // points at the removed memo.
                clearSelection();
                MemoManager.removeMemo(memo);
                return true;
            }
            if (memo == selectedMemo && MemoHudRenderer.isInColorButton(memo, mouseX, mouseY)) {
                // Compares with the saved value because colorPickerOpenFor was already nulled
                // above; pressing the button again while its palette is open closes it.
                colorPickerOpenFor = paletteWasOpenFor == memo ? null : memo;
                return true;
            }
            if (MemoHudRenderer.isInCollapseButton(memo, mouseX, mouseY)) {
                memo.collapsed = !memo.collapsed;
                MemoManager.save();
                return true;
            }

            // Edges are tested before the title, header and body, so a press on the border always
            // starts a resize.
            MemoHudRenderer.EdgeHit edge = MemoHudRenderer.getEdgeHit(memo, mouseX, mouseY);
            if (edge != MemoHudRenderer.EdgeHit.NONE) {
                long now = System.currentTimeMillis();
                // Presses at t=1000 and t=1300 on the same memo differ by 300 < 400, so the second
                // one fits the memo to its content and cancels the resize the first press started.
                if (lastResizeClickMemo == memo && now - lastResizeClickTime < DOUBLE_CLICK_MS) {
                    fitToContent(memo);
                    // Resetting the timer makes a third quick press start a new pair instead of
                    // fitting again.
                    lastResizeClickTime = 0;
                    lastResizeClickMemo = null;
                    draggingMemo = null;
                    resizeEdge = MemoHudRenderer.EdgeHit.NONE;
                    return true;
                }
                lastResizeClickTime = now;
                lastResizeClickMemo = memo;
                draggingMemo = memo;
                resizeEdge = edge;
                // Start values for mouseDragged, which sets size = start size + total mouse
                // movement.
                resizeStartMX = (int) mouseX;
                resizeStartMY = (int) mouseY;
                resizeStartW = memo.width;
                resizeStartH = memo.height;
                return true;
            }

            // A title press selects with title focus, starts a move, and then puts the title
            // cursor under the mouse.
            if (MemoHudRenderer.isInTitleArea(memo, mouseX, mouseY)) {
                selectMemo(memo, true);
                draggingMemo = memo;
                resizeEdge = MemoHudRenderer.EdgeHit.NONE;
                dragOffsetX = (int) mouseX - memo.x;
                dragOffsetY = (int) mouseY - memo.y;
                // 클릭 위치로 커서 이동
                class_310 client = class_310.method_1551();
                if (titleInput != null && client != null) {
                    // The title text starts at the memo corner inset by PADDING, so that point is
                    // the origin for the hit test.
                    titleInput.moveCursorToClick(client, memo.x + MemoData.PADDING, memo.y + MemoData.PADDING,
                            MemoHudRenderer.SCALE, mouseX, mouseY);
                }
                return true;
            }

            // The rest of the header selects the memo with the content area focused and starts a
            // move, without placing a cursor.
            if (MemoHudRenderer.isInHeader(memo, mouseX, mouseY)) {
                selectMemo(memo, false);
                draggingMemo = memo;
                resizeEdge = MemoHudRenderer.EdgeHit.NONE;
                dragOffsetX = (int) mouseX - memo.x;
                dragOffsetY = (int) mouseY - memo.y;
                return true;
            }

            if (MemoHudRenderer.isInBodyArea(memo, mouseX, mouseY)) {
                // Per-line delete buttons act only on the selected memo, while checkboxes toggle
                // on any memo, selected or not.
                if (memo == selectedMemo) {
                    int delLine = MemoHudRenderer.hitTodoLineDeleteBtn(memo, mouseX, mouseY);
                    if (delLine >= 0) { deleteTodoLine(memo, delLine); return true; }
                }
                int cbLine = MemoHudRenderer.hitTodoCheckbox(memo, mouseX, mouseY);
                if (cbLine >= 0) {
                    toggleTodoLine(memo, cbLine);
                    return true;
                }
                selectMemo(memo, false);
                class_310 client = class_310.method_1551();
                if (contentInput != null && client != null) {
                    int originX = memo.isTodo
                            ? memo.x + MemoData.PADDING + MemoHudRenderer.TODO_CB_SIZE + MemoHudRenderer.TODO_CB_GAP
                            : memo.x + MemoData.PADDING;
                    int originY = memo.y + MemoData.HEADER_H + MemoData.PADDING;
                    contentInput.moveCursorToClick(client, originX, originY, MemoHudRenderer.SCALE, mouseX, mouseY);
                }
                return true;
            }
        }
        // 메모 밖 좌클릭 → 선택 해제. 편집 중 슬롯의 아이템을 집으려는 클릭이면 해제 스킵.
        if (!isEditingFocused() || !isSlotPickupCandidate(mouseX, mouseY)) {
            clearSelection();
        }
        return false;
    }

    /**
     * 열려있는 HandledScreen 의 슬롯 위 좌클릭인지 검사.
     * 슬롯에 아이템이 있고 커서에 든 아이템이 없을 때만 픽업 후보로 인정.
     */
    private static boolean isSlotPickupCandidate(double mouseX, double mouseY) {
        class_310 client = class_310.method_1551();
        // Only applies when the current screen is a class_465; any other screen or no client means
        // no slot check.
        if (client == null || !(client.field_1755 instanceof class_465<?> handled)) return false;
        // Slot lookup goes through the mixin invoker interface cast onto the screen.
        class_1735 slot = ((HandledScreenSlotInvoker) handled).memo$getSlotAt(mouseX, mouseY);
        if (slot == null) return false;
        class_1799 slotStack = slot.method_7677();
        if (slotStack.method_7960()) return false; // 빈 슬롯 클릭 — 해제 OK
        // True only when the cursor stack is empty.
        return handled.method_17577().method_34255().method_7960();
    }

    public static boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any button release ends the move or resize and saves once; a release with no drag in
        // progress stays unhandled.
        if (draggingMemo != null) {
            draggingMemo = null;
            resizeEdge = MemoHudRenderer.EdgeHit.NONE;
            MemoManager.save();
            return true;
        }
        return false;
    }

    public static boolean mouseDragged(double mouseX, double mouseY, int button, double dx, double dy) {
        if (draggingMemo == null) return false;
        if (resizeEdge == MemoHudRenderer.EdgeHit.NONE) {
            // Position is clamped at 0 on the left and top only; there is no limit to the right or
            // bottom.
            draggingMemo.x = Math.max(0, (int) mouseX - dragOffsetX);
            draggingMemo.y = Math.max(0, (int) mouseY - dragOffsetY);
        } else {
            // With a start width of 100 and the mouse 80 px left of the press point, 100 − 80 =
            // 20, which is raised to MIN_WIDTH.
            int ddx = (int) mouseX - resizeStartMX;
            int ddy = (int) mouseY - resizeStartMY;
            if (resizeEdge == MemoHudRenderer.EdgeHit.RIGHT || resizeEdge == MemoHudRenderer.EdgeHit.CORNER) {
                draggingMemo.width = Math.max(MemoData.MIN_WIDTH, resizeStartW + ddx);
            }
            if (resizeEdge == MemoHudRenderer.EdgeHit.BOTTOM || resizeEdge == MemoHudRenderer.EdgeHit.CORNER) {
                draggingMemo.height = Math.max(MemoData.MIN_HEIGHT, resizeStartH + ddy);
            }
        }
        return true;
    }

    // ======== 키보드 ========

    public static boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // With no selection, every key passes through unhandled.
        if (selectedMemo == null) return false;

        // Right Alt: 한글 모드 토글
        if (keyCode == GLFW.GLFW_KEY_RIGHT_ALT) {
            // Checked before focus, so Right Alt toggles Korean mode even when neither text area
            // has focus.
            koreanMode = !koreanMode;
            return true;
        }

        if (editingTitle && titleInput != null) {
            // Enter in the title moves focus to the content instead of adding a line, which keeps
            // titles on one line.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                editingTitle = false;
                titleInput.setFocused(false);
                if (contentInput != null) contentInput.setFocused(true);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { clearSelection(); return true; }
            // Returns true whether or not the area used the key, so the title swallows every key
            // while it is being edited.
            if (titleInput.keyPressed(keyCode, scanCode, modifiers, koreanMode)) {
                selectedMemo.title = titleInput.getText().replace("\n", "");
            }
            return true;
        }

        // Content keys are handled only while the content area reports focus; after Escape the
        // selection is gone.
        if (!editingTitle && contentInput != null && contentInput.isFocused()) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { clearSelection(); return true; }

            if (selectedMemo.isTodo) {
                return handleTodoKeyPressed(keyCode, scanCode, modifiers);
            }

            if (contentInput.keyPressed(keyCode, scanCode, modifiers, koreanMode)) {
                selectedMemo.content = contentInput.getText();
                updateDimensions(selectedMemo);
            }
            // Also consumed when the area ignores the key, so keys don't leak past an editing
            // memo.
            return true;
        }

        // A memo is selected but neither area has focus, so the key is left for others.
        return false;
    }

    /** 할일 모드 키 처리 — todoChecked 배열도 함께 관리 */
    private static boolean handleTodoKeyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter: 커서 다음 위치에 체크 안 된 줄 추가
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            int insertAt = contentInput.getCursorLine() + 1;
            contentInput.keyPressed(keyCode, scanCode, modifiers, koreanMode);
            if (todoChecked != null) {
                boolean[] nc = new boolean[todoChecked.length + 1];
                // Copies the flags above the new line; the second copy shifts the rest down by
                // one, leaving nc[insertAt] false.
                System.arraycopy(todoChecked, 0, nc, 0, Math.min(insertAt, todoChecked.length));
                if (insertAt <= todoChecked.length)
                    System.arraycopy(todoChecked, insertAt, nc, insertAt + 1, todoChecked.length - insertAt);
                todoChecked = nc;
            } else {
                // Fallback when no flags exist: two unchecked lines, for the line that was split
                // and the new one.
                todoChecked = new boolean[]{false, false};
            }
            // Rebuilds the prefixed content string from the new lines and flags.
            syncTodoToMemo();
            return true;
        }
        // BackSpace: 줄 시작에서 빈 줄이면 줄 삭제
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            // Backspace at column 0 is handled here and never merges lines; any other column falls
            // through to a normal backspace.
            int col = contentInput.getCursorCol();
            int line = contentInput.getCursorLine();
            if (col == 0) {
                List<String> texts = contentInput.getLines();
                // At the start of the first line the key is consumed and nothing changes.
                if (line == 0) return true;              // 첫 줄은 보호
                // Only an empty line is removed (while more than one remains): the cursor moves to
                // the end of the previous line and that line's flag is dropped. On a non-empty
                // line the key is consumed with no effect.
                if (texts.get(line).isEmpty() && texts.size() > 1) {
                    int prevEnd = texts.get(line - 1).length();
                    List<String> list = new ArrayList<>(texts);
                    list.remove(line);
                    contentInput.setText(String.join("\n", list));
                    contentInput.setCursor(line - 1, prevEnd);
                    removeTodoCheckedAt(line);
                    syncTodoToMemo();
                }
                return true;
            }
            contentInput.keyPressed(keyCode, scanCode, modifiers, koreanMode);
            syncTodoToMemo();
            return true;
        }
        // Any other key goes to the area, and content is re-synced only if the area changed it;
        // the key is consumed either way.
        if (contentInput.keyPressed(keyCode, scanCode, modifiers, koreanMode)) {
            syncTodoToMemo();
        }
        return true;
    }

    /**
     * Unlike keyPressed, returns false when the area rejects the character, so unused characters
     * can reach other handlers.
     */
    public static boolean charTyped(char chr, int modifiers) {
        if (selectedMemo == null) return false;
        if (editingTitle && titleInput != null) {
            if (titleInput.charTyped(chr, modifiers, koreanMode)) {
                selectedMemo.title = titleInput.getText().replace("\n", "");
                return true;
            }
            return false;
        }
        if (!editingTitle && contentInput != null && contentInput.isFocused()) {
            if (contentInput.charTyped(chr, modifiers, koreanMode)) {
                if (selectedMemo.isTodo) {
                    syncTodoToMemo();
                } else {
                    selectedMemo.content = contentInput.getText();
                    updateDimensions(selectedMemo);
                }
                return true;
            }
            return false;
        }
        return false;
    }

    // ======== 렌더링 ========

    public static void renderInputOverlay(class_332 context, class_310 client) {
        // Draws only the selected memo's editable text. The title is given the header bottom as
        // its limit and the body the bottom padding line as its limit.
        if (selectedMemo == null) return;
        MemoData m = selectedMemo;

        if (titleInput != null) {
            titleInput.render(context, client,
                    m.x + MemoData.PADDING, m.y + MemoData.PADDING,
                    MemoHudRenderer.SCALE, m.y + MemoData.HEADER_H, 0xFF111111, m.imageRefs);
        }
        if (!m.collapsed && contentInput != null) {
            if (m.isTodo) {
                renderTodoContent(context, client, m);
            } else {
                contentInput.render(context, client,
                        m.x + MemoData.PADDING,
                        m.y + MemoData.HEADER_H + MemoData.PADDING,
                        MemoHudRenderer.SCALE, m.y + m.height - MemoData.PADDING, 0xFF222222, m.imageRefs);
            }
        }
    }

    /**
     * Draws one row per line as checkbox, scaled text, optional strike line and delete button,
     * stopping at the first line whose 9 px text height would pass maxY.
     */
    private static void renderTodoContent(class_332 context, class_310 client, MemoData m) {
        List<String> lines = contentInput.getLines();
        int curLine = contentInput.getCursorLine();
        int curCol = contentInput.getCursorCol();
        String preedit = contentInput.getPreedit();
        boolean focused = contentInput.isFocused();

        final int cbx = m.x + MemoData.PADDING;
        final int textX = cbx + MemoHudRenderer.TODO_CB_SIZE + MemoHudRenderer.TODO_CB_GAP;
        final int delBtnX = m.x + m.width - MemoData.PADDING - MemoHudRenderer.TODO_DEL_BTN;
        int cy = m.y + MemoData.HEADER_H + MemoData.PADDING;
        int maxY = m.y + m.height - MemoData.PADDING;
        int fontH = 9;
        // Delete buttons are drawn only with more than one line, in line with deleteTodoLine
        // refusing to remove the last line.
        boolean showDel = lines.size() > 1;

        for (int i = 0; i < lines.size() && cy + fontH <= maxY; i++, cy += MemoData.LINE_HEIGHT) {
            String display = lines.get(i);
            // Bounds-checked, so lines without a matching flag are drawn unchecked.
            boolean checked = todoChecked != null && i < todoChecked.length && todoChecked[i];
            int color = checked ? 0xFF888888 : 0xFF222222;
            int textY = cy + MemoHudRenderer.TODO_TEXT_OFF;

            MemoHudRenderer.drawTodoCheckbox(context, cbx, cy, checked);

            // 텍스트는 축소 스케일로 그림
            context.method_51448().method_22903();
            // Text is drawn under a scale transform, so the target point is divided by SCALE; with
            // SCALE 0.5, textX 20 becomes sx 40, which lands back at 20 on screen.
            context.method_51448().method_22905(MemoHudRenderer.SCALE, MemoHudRenderer.SCALE, 1.0f);
            int sx = Math.round(textX / MemoHudRenderer.SCALE);
            int sy = Math.round(textY / MemoHudRenderer.SCALE);

            // While IME preedit is active on the cursor line, the line is drawn as before +
            // preedit + after, with a steady caret after the preedit and no blinking.
            if (focused && i == curLine && !preedit.isEmpty()) {
                String before = display.substring(0, Math.min(curCol, display.length()));
                String after = display.substring(Math.min(curCol, display.length()));
                int xb = InlineImageCodec.drawLine(context, client, before, sx, sy, color, m.imageRefs);
                int xa = context.method_51433(client.field_1772, preedit, xb, sy, color, false);
                InlineImageCodec.drawLine(context, client, after, xa, sy, color, m.imageRefs);
                context.method_25294(xa, sy - 1, xa + 1, sy + fontH + 1, 0xFF000000);
            } else {
                InlineImageCodec.drawLine(context, client, display, sx, sy, color, m.imageRefs);
                if (focused && i == curLine) {
                    // The caret blinks with a 530 ms on, 530 ms off cycle based on wall-clock
                    // time.
                    boolean show = (System.currentTimeMillis() / 530) % 2 == 0;
                    if (show) {
                        int cx2 = sx + InlineImageCodec.widthUpTo(client, display, Math.min(curCol, display.length()));
                        context.method_25294(cx2, sy - 1, cx2 + 1, sy + fontH + 1, 0xFF000000);
                    }
                }
            }
            // Pops the scale pushed above, so the strike line and delete button below use unscaled
            // coordinates.
            context.method_51448().method_22909();

            // 완료 취소선 (스케일 복원 후 1:1 좌표)
            if (checked) {
                int textW = MemoHudRenderer.scaledTextWidth(client, display);
                // The strike line sits 3 px below the text top and is as wide as the scaled text
                // width of the line.
                int strikeY = textY + 3;
                context.method_25294(textX, strikeY, textX + textW, strikeY + 1, 0xFF888888);
            }

            // X 삭제 버튼
            if (showDel) {
                context.method_25294(delBtnX, cy, delBtnX + MemoHudRenderer.TODO_DEL_BTN, cy + MemoHudRenderer.TODO_DEL_BTN, 0xCC883333);
                MemoHudRenderer.drawScaledText(context, client, "x", delBtnX + 1, cy, 0xFFFFFFFF);
            }
        }
    }

    // ======== 상태 관리 ========

    public static void selectMemo(MemoData memo, boolean focusTitle) {
        // Switching to another memo saves the previous one first; reselecting the same memo does
        // not save.
        if (selectedMemo != null && selectedMemo != memo) {
            MemoManager.save();
        }
        selectedMemo = memo;
        editingTitle = focusTitle;
        // Text areas are always rebuilt from the memo, so reselecting discards the previous cursor
        // and preedit state.
        titleInput = new MemoTextArea(memo.title == null ? "" : memo.title);

        if (memo.isTodo) {
            String[] rawLines = (memo.content == null ? "[ ] " : memo.content).split("\n", -1);
            todoChecked = new boolean[rawLines.length];
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < rawLines.length; i++) {
                String raw = rawLines[i];
                todoChecked[i] = raw.startsWith("[x] ");
                // Lines without a recognised prefix are kept whole and count as unchecked.
                String text = (raw.startsWith("[ ] ") || raw.startsWith("[x] "))
                        ? raw.substring(4) : raw;
                if (i > 0) sb.append('\n');
                sb.append(text);
            }
            contentInput = new MemoTextArea(sb.toString());
        } else {
            todoChecked = null;
            contentInput = new MemoTextArea(memo.content == null ? "" : memo.content);
        }

        titleInput.setFocused(focusTitle);
        contentInput.setFocused(!focusTitle);
        // Each new selection starts in non-Korean mode.
        koreanMode = false;
    }

    /**
     * Saves only when something was selected; draggingMemo, resize state and the IME are not
     * touched here.
     */
    public static void clearSelection() {
        if (selectedMemo != null) {
            MemoManager.save();
        }
        selectedMemo = null;
        titleInput = null;
        contentInput = null;
        editingTitle = false;
        colorPickerOpenFor = null;
        todoChecked = null;
    }

    /** 할일 편집창 → content 문자열 동기화 (todoChecked 배열 활용) */
    public static void syncTodoToMemo() {
        if (selectedMemo == null || !selectedMemo.isTodo || contentInput == null) return;
        List<String> texts = contentInput.getLines();
        // 배열 길이 동기화 (외부 변경으로 줄 수 변한 경우)
        if (todoChecked == null || todoChecked.length != texts.size()) {
            boolean[] nc = new boolean[texts.size()];
            if (todoChecked != null)
                System.arraycopy(todoChecked, 0, nc, 0, Math.min(todoChecked.length, nc.length));
            todoChecked = nc;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < texts.size(); i++) {
            if (i > 0) sb.append('\n');
            // Each bare line gets back its "[x] " or "[ ] " prefix from its flag before being
            // stored in content.
            sb.append(todoChecked[i] ? "[x] " : "[ ] ");
            sb.append(texts.get(i));
        }
        selectedMemo.content = sb.toString();
        updateDimensions(selectedMemo);
    }

    /**
     * Height is updated by MemoData itself. Width is measured from the text area's bare lines and
     * only ever grows here, never shrinks; with no content area or client, only the height
     * changes.
     */
    public static void updateDimensions(MemoData memo) {
        memo.updateHeightForContent();
        if (contentInput == null) return;
        class_310 client = class_310.method_1551();
        if (client == null) return;

        List<String> lines = contentInput.getLines();
        int maxW = 0;
        for (String line : lines) {
            maxW = Math.max(maxW, MemoHudRenderer.scaledTextWidth(client, line));
        }
        int neededWidth;
        if (memo.isTodo) {
            neededWidth = 12 + maxW + 3 + 7 + 3;
        } else {
            neededWidth = 6 + maxW;
        }
        memo.width = Math.max(memo.width, Math.max(MemoData.MIN_WIDTH, neededWidth));
    }

    /** 더블클릭 시 메모 크기를 내용에 정확히 맞춤 */
    public static void fitToContent(MemoData memo) {
        class_310 client = class_310.method_1551();
        if (client == null) return;

        // Null or empty content counts as one empty line, so the height covers at least one row.
        String[] rawLines = (memo.content != null && !memo.content.isEmpty())
                ? memo.content.split("\n", -1) : new String[]{""};

        int maxW = 0;
        for (String raw : rawLines) {
            String text = raw;
            if (memo.isTodo && (text.startsWith("[ ] ") || text.startsWith("[x] ")))
                text = text.substring(4);
            maxW = Math.max(maxW, MemoHudRenderer.scaledTextWidth(client, text));
        }

        int neededWidth;
        if (memo.isTodo) {
            neededWidth = 12 + maxW + 3 + 7 + 3;
        } else {
            neededWidth = 6 + maxW;
        }

        memo.width = Math.max(MemoData.MIN_WIDTH, neededWidth);
        // Height is 18 + lines × LINE_HEIGHT + 3; three lines give 21 + 3 × LINE_HEIGHT, raised to
        // MIN_HEIGHT if smaller.
        int neededHeight = 18
                + rawLines.length * MemoData.LINE_HEIGHT + 3;
        memo.height = Math.max(MemoData.MIN_HEIGHT, neededHeight);

        MemoManager.save();
    }

    /** 인덱스로 할일 줄 체크 토글 (on-screen 클릭 전용) */
    public static void toggleTodoLine(MemoData memo, int lineIdx) {
        if (memo == selectedMemo && memo.isTodo && todoChecked != null
                && lineIdx < todoChecked.length) {
            todoChecked[lineIdx] = !todoChecked[lineIdx];
            syncTodoToMemo();
            return;
        }
        String[] lines = (memo.content == null ? "" : memo.content).split("\n", -1);
        // An index past the last line is ignored.
        if (lineIdx >= lines.length) return;
        String line = lines[lineIdx];
        if (line.startsWith("[ ] ")) {
            lines[lineIdx] = "[x] " + line.substring(4);
        } else if (line.startsWith("[x] ")) {
            lines[lineIdx] = "[ ] " + line.substring(4);
        } else {
            // A line without a prefix gets "[x] ", so toggling an unprefixed line marks it done.
            lines[lineIdx] = "[x] " + line;
        }
        memo.content = String.join("\n", lines);
        MemoManager.save();
    }

    /** 할일 줄 삭제 (on-screen X 버튼 클릭 전용) */
    public static void deleteTodoLine(MemoData memo, int lineIdx) {
        if (memo == selectedMemo && memo.isTodo && contentInput != null) {
            List<String> texts = contentInput.getLines();
            if (texts.size() <= 1) return;
            List<String> list = new ArrayList<>(texts);
            list.remove(lineIdx);
            contentInput.setText(String.join("\n", list));
            removeTodoCheckedAt(lineIdx);
            syncTodoToMemo();
            return;
        }
        // Unselected path: edits the stored string directly, also refuses to remove the only line,
        // and saves at once.
        String[] lines = (memo.content == null ? "" : memo.content).split("\n", -1);
        if (lines.length <= 1) return;
        List<String> list = new ArrayList<>(Arrays.asList(lines));
        list.remove(lineIdx);
        memo.content = String.join("\n", list);
        MemoManager.save();
    }

    /**
     * Drops one flag and shifts the rest up: [T,F,T] with idx 1 becomes [T,T]. A null array or an
     * index past the end leaves the array as it is.
     */
    private static void removeTodoCheckedAt(int idx) {
        if (todoChecked == null || idx >= todoChecked.length) return;
        boolean[] nc = new boolean[todoChecked.length - 1];
        System.arraycopy(todoChecked, 0, nc, 0, idx);
        if (idx < todoChecked.length - 1)
            System.arraycopy(todoChecked, idx + 1, nc, idx, todoChecked.length - idx - 1);
        todoChecked = nc;
    }
}
