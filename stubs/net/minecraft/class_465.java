/*
 * Stand-in for Minecraft's HandledScreen (class_465): a 176 x 166 panel of 16 px slots over a screen
 * handler. A click on a slot picks up, puts down or swaps with the cursor stack; the inventory key
 * (E) closes it.
 */
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 {
    /** handler */
    protected T field_2797;
    protected int panelX;
    protected int panelY;

    protected class_465(T handler, class_2561 title) {
        super(title);
        this.field_2797 = handler;
    }

    /** getScreenHandler */
    public T method_17577() {
        return field_2797;
    }

    @Override
    protected void method_25426() {
        panelX = (field_22789 - 176) / 2;
        panelY = (field_22790 - 166) / 2;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_25294(panelX, panelY, panelX + 176, panelY + 166, 0xFFC6C6C6);
        context.method_51433(field_22787.field_1772, field_22785.getString(), panelX + 8, panelY + 6, 0xFF404040, false);
        class_1735 hovered = method_64240(mouseX, mouseY);
        for (class_1735 slot : field_2797.slots) {
            int x = panelX + slot.x;
            int y = panelY + slot.y;
            context.method_25294(x - 1, y - 1, x + 17, y + 17, 0xFF373737);
            context.method_25294(x, y, x + 16, y + 16, slot == hovered ? 0xFFC5C5C5 : 0xFF8B8B8B);
            drawStack(context, slot.method_7677(), x, y);
        }
        drawStack(context, field_2797.method_34255(), mouseX - 8, mouseY - 8);
    }

    private void drawStack(class_332 context, class_1799 stack, int x, int y) {
        context.method_51427(stack, x, y);
        if (!stack.method_7960() && stack.getCount() > 1) {
            String count = String.valueOf(stack.getCount());
            context.method_51433(field_22787.field_1772, count, x + 17 - field_22787.field_1772.method_1727(count), y + 9, 0xFFFFFFFF, true);
        }
    }

    /** getSlotAt */
    private class_1735 method_64240(double x, double y) {
        for (class_1735 slot : field_2797.slots) {
            if (x >= panelX + slot.x - 1 && x < panelX + slot.x + 17
                    && y >= panelY + slot.y - 1 && y < panelY + slot.y + 17) {
                return slot;
            }
        }
        return null;
    }

    /** onMouseClick */
    protected void method_2383(class_1735 slot, int slotId, int button, class_1713 actionType) {
        // Swaps cursor and slot stacks directly, ignoring button and action type, in this stub;
        // Minecraft sends the click through the interaction manager instead.
        class_1799 held = field_2797.method_34255();
        field_2797.setCursorStack(slot.method_7677());
        slot.setStack(held);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        class_1735 slot = method_64240(mouseX, mouseY);
        if (slot != null) {
            method_2383(slot, slot.index, button, class_1713.field_7790);
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (super.method_25404(keyCode, scanCode, modifiers)) {
            return true;
        }
        // Only the fixed key 69 closes here; Minecraft matches the inventory key binding, so a
        // rebound key also closes the screen.
        if (keyCode == 69) {
            method_25419();
            return true;
        }
        return false;
    }
}
