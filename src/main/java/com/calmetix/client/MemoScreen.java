/*
 * A transparent screen that draws every memo from MemoManager along with two creation buttons
 * centred horizontally, and passes mouse and keyboard input on to MemoOverlay. Opening the screen
 * turns on IME input through MemoOverlay. Closing it clears the selection and turns IME input off
 * before the superclass close runs. Button positions are recalculated on every draw and then read
 * by the click handler, so hit tests always use the layout from the last frame drawn. A flag set
 * on a numpad-plus key press tells the next character event to drop its '+'.
 */
package com.calmetix.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * CalmeTix 전용 화면.
 * 키 입력이 게임으로 새나가지 않도록 MemoOverlay에 위임한다.
 */
@Environment(EnvType.CLIENT)
public class MemoScreen extends class_437 {

    // [+ 새 메모] 버튼
    private int newBtnX, newBtnY, newBtnW = 58, newBtnH = 15;
    // [+ 새 To-Do List] 버튼
    private int newTodoBtnX, newTodoBtnY, newTodoBtnW = 84;
    // 숫자패드 + 가 만든 메모의 제목에 그 키의 '+' 문자가 들어가지 않도록
    private boolean kpAddPressed = false;

    public MemoScreen() {
        super(class_2561.method_43470("CalmeTix"));
    }

    @Override
    protected void method_25426() {
        MemoOverlay.activateIme(); // 메모 화면 전환 시 자동으로 한글 입력 모드
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // 배경 없음 — 뒤 게임 화면을 가리지 않음
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // 메모 렌더링
        for (MemoData memo : MemoManager.memos) {
            // The one selection flag is passed in both highlight positions, so only the selected
            // memo gets either treatment.
            boolean sel = memo == MemoOverlay.selectedMemo;
            boolean pickerOpen = memo == MemoOverlay.colorPickerOpenFor;
            MemoHudRenderer.drawMemo(context, field_22787,
                memo, sel, sel, pickerOpen);
        }
        // 입력 모드 팝업 렌더링
        MemoOverlay.renderInputOverlay(context, field_22787);
        // 버튼 중앙 가로 배치 (그룹 전체를 화면 중앙에)
        int totalBtnW = newBtnW + 6 + newTodoBtnW;
        // With a width of 320 the group is 58+6+84=148 wide, so it starts at (320-148)/2=86. The
        // memo button covers 86–144 and the To-Do button covers 150–234.
        int startBtnX = (this.field_22789 - totalBtnW) / 2;
        // 수직 위치: 화면 상단에서 30% 지점
        newBtnY = (int)(this.field_22790 * 0.30f);
        newBtnX = startBtnX;
        newTodoBtnX = startBtnX + newBtnW + 6;
        newTodoBtnY = newBtnY;

        // + 새 메모 버튼
        context.method_25294(newBtnX, newBtnY, newBtnX + newBtnW, newBtnY + newBtnH, 0xEE6644AA);
        // Four one-pixel strips form a border over the translucent fill.
        context.method_25294(newBtnX,             newBtnY,             newBtnX+newBtnW, newBtnY+1,      0xFF9944CC);
        context.method_25294(newBtnX,             newBtnY+newBtnH-1,   newBtnX+newBtnW, newBtnY+newBtnH, 0xFF9944CC);
        context.method_25294(newBtnX,             newBtnY,             newBtnX+1,       newBtnY+newBtnH, 0xFF9944CC);
        context.method_25294(newBtnX+newBtnW-1,   newBtnY,             newBtnX+newBtnW, newBtnY+newBtnH, 0xFF9944CC);
        MemoHudRenderer.drawScaledText(context, field_22787,
            "+ 새 메모", newBtnX + 5, newBtnY + 4, 0xFFFFFFFF);

        // + 새 To-Do List 버튼
        context.method_25294(newTodoBtnX, newTodoBtnY, newTodoBtnX+newTodoBtnW, newTodoBtnY+newBtnH, 0xEE226688);
        context.method_25294(newTodoBtnX,             newTodoBtnY,             newTodoBtnX+newTodoBtnW, newTodoBtnY+1,      0xFF44CCFF);
        context.method_25294(newTodoBtnX,             newTodoBtnY+newBtnH-1,   newTodoBtnX+newTodoBtnW, newTodoBtnY+newBtnH, 0xFF44CCFF);
        context.method_25294(newTodoBtnX,             newTodoBtnY,             newTodoBtnX+1,           newTodoBtnY+newBtnH, 0xFF44CCFF);
        context.method_25294(newTodoBtnX+newTodoBtnW-1, newTodoBtnY,           newTodoBtnX+newTodoBtnW, newTodoBtnY+newBtnH, 0xFF44CCFF);
        MemoHudRenderer.drawScaledText(context, field_22787,
            "+ 새 To-Do List", newTodoBtnX + 5, newTodoBtnY + 4, 0xFFFFFFFF);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The bounds checks are inclusive, so a click on the right or bottom edge pixel still
        // counts. The 6-pixel gap keeps the two hit areas apart.
        if (button == 0) {
            // + 새 메모
            if (mouseX >= newBtnX && mouseX <= newBtnX + newBtnW
                    && mouseY >= newBtnY && mouseY <= newBtnY + newBtnH) {
                // The plain memo is selected with true and the To-Do memo with false.
                MemoOverlay.selectMemo(MemoManager.createMemo(), true);
                return true;
            }
            // + 새 To-Do List
            if (mouseX >= newTodoBtnX && mouseX <= newTodoBtnX + newTodoBtnW
                    && mouseY >= newTodoBtnY && mouseY <= newTodoBtnY + newBtnH) {
                MemoOverlay.selectMemo(MemoManager.createTodoMemo(), false);
                return true;
            }
        }
        // Clicks that miss both buttons, and any button other than 0, go to the overlay.
        return MemoOverlay.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return MemoOverlay.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return MemoOverlay.mouseDragged(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // The flag is rewritten on every key press, so any other key clears a stale value before
        // charTyped reads it.
        kpAddPressed = keyCode == GLFW.GLFW_KEY_KP_ADD;
        // = 키로 닫기
        if (keyCode == GLFW.GLFW_KEY_EQUAL) {
            // '=' closes the screen before MemoOverlay.keyPressed can see it, so that key press
            // never reaches the overlay.
            method_25419();
            return true;
        }

        // 숫자패드 + 키: 새 메모 생성
        if (keyCode == GLFW.GLFW_KEY_KP_ADD) {
            // This creates the memo here, and the '+' character that follows is dropped in
            // charTyped.
            MemoOverlay.selectMemo(MemoManager.createMemo(), true);
            return true;
        }

        // 오른쪽 Alt 키: 처리하지 않고 넘김
        if (keyCode == GLFW.GLFW_KEY_RIGHT_ALT) {
            // Returning false leaves right Alt unhandled by this screen and by the overlay.
            return false;
        }


        boolean consumed = MemoOverlay.keyPressed(keyCode, scanCode, modifiers);
        // The overlay gets the first chance at Escape. The screen only closes if the overlay did
        // not consume it.
        if (!consumed && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        return consumed;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (kpAddPressed && chr == '+') {
            // The flag is cleared so that later '+' characters reach the overlay normally.
            kpAddPressed = false;
            return true;
        }
        return MemoOverlay.charTyped(chr, modifiers);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        // Selection and IME state are reset before the superclass close.
        MemoOverlay.clearSelection();
        MemoOverlay.deactivateIme(); // 메모 화면 퇴장 시 자동으로 영문 모드
        super.method_25419();
    }
}
