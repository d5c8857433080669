/* Stand-in for Minecraft's Slot (class_1735): a position in its screen's panel and the stack it holds. */
package net.minecraft;

public class class_1735 {
    public final int index;
    public final int x;
    public final int y;
    private class_1799 stack;

    public class_1735(int index, int x, int y, class_1799 stack) {
        this.index = index;
        this.x = x;
        this.y = y;
        this.stack = stack;
    }

    /** getStack */
    public class_1799 method_7677() {
        return stack;
    }

    public void setStack(class_1799 stack) {
        this.stack = stack;
    }
}
