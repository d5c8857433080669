/* Stand-in for Minecraft's InputUtil (class_3675): only the key type enum that key bindings name. */
package net.minecraft;

public final class class_3675 {
    private class_3675() {}

    /** InputUtil.Type */
    public enum class_307 {
        /** KEYSYM: a GLFW key code */
        field_1668
    }
}
