/* Stand-in for Minecraft's InventoryScreen (class_490): the player's 27 + 9 slots, which start with a few items. */
package net.minecraft;

public class class_490 extends class_465<class_1703> {
    public class_490(class_1703 playerHandler) {
        super(playerHandler, class_2561.method_43470("Inventory"));
    }

    /** The player's inventory: slots 0-26 the main rows, 27-35 the hotbar. */
    public static class_1703 createPlayerHandler() {
        class_1703 handler = new class_1703();
        for (int i = 0; i < 36; i++) {
            int row = i / 9;
            handler.slots.add(new class_1735(i, 8 + i % 9 * 18, row < 3 ? 84 + row * 18 : 142, class_1799.field_8037));
        }
        handler.slots.get(27).setStack(new class_1799("minecraft:diamond", 3));
        handler.slots.get(28).setStack(new class_1799("minecraft:apple", 5));
        handler.slots.get(29).setStack(new class_1799("minecraft:iron_ingot", 12));
        handler.slots.get(30).setStack(new class_1799("minecraft:oak_log", 16));
        handler.slots.get(0).setStack(new class_1799("minecraft:gold_ingot", 7));
        handler.slots.get(1).setStack(new class_1799("minecraft:emerald", 2));
        return handler;
    }
}
