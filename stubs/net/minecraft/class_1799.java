/*
 * Stand-in for Minecraft's ItemStack (class_1799): an item id and a count. ITEM_COLORS is the
 * stand-in item registry: the ids that exist, each drawn as a plain square of its colour.
 */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_1799 {
    public static final Map<String, Integer> ITEM_COLORS = new LinkedHashMap<>();

    static {
        ITEM_COLORS.put("minecraft:diamond", 0xFF4AEDD9);
        ITEM_COLORS.put("minecraft:apple", 0xFFD8262B);
        ITEM_COLORS.put("minecraft:iron_ingot", 0xFFD8D8D8);
        ITEM_COLORS.put("minecraft:oak_log", 0xFF6B5131);
        ITEM_COLORS.put("minecraft:gold_ingot", 0xFFF9D849);
        ITEM_COLORS.put("minecraft:emerald", 0xFF17DD62);
        ITEM_COLORS.put("minecraft:redstone", 0xFFAA0F01);
    }

    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799("minecraft:air", 0);

    private final String id;
    private final int count;

    public class_1799(String id, int count) {
        this.id = id;
        this.count = count;
    }

    public String getId() { return id; }
    public int getCount() { return count; }

    /** isEmpty */
    public boolean method_7960() {
        return count <= 0 || "minecraft:air".equals(id);
    }

    /** areItemsEqual: the same item, whatever the counts. */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.id.equals(b.id);
    }

    /** toNbt: {count:N,id:"..."}; an empty stack cannot be encoded. */
    public class_2487 method_57358(class_7225.class_7874 registries) {
        if (method_7960()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        class_2487 nbt = new class_2487();
        nbt.put("id", id);
        nbt.put("count", count);
        return nbt;
    }

    /** fromNbtOrEmpty: empty when the lookup does not know the id. */
    public static class_1799 method_57359(class_7225.class_7874 registries, class_2487 nbt) {
        String id = nbt.getString("id");
        if (!registries.hasItem(id)) {
            return field_8037;
        }
        return new class_1799(id, Math.max(1, nbt.getInt("count")));
    }
}
