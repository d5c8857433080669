/* Stand-in for Minecraft's ClientWorld (class_638): no world, only the registries the client reads from it. */
package net.minecraft;

public class class_638 {
    private final class_7225.class_7874 registries = class_1799.ITEM_COLORS::containsKey;

    /** getRegistryManager */
    public class_7225.class_7874 method_30349() {
        return registries;
    }
}
