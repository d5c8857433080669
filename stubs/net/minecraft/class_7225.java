/* Stand-in for Minecraft's RegistryWrapper (class_7225): the lookup tells which item ids exist. */
package net.minecraft;

public interface class_7225 {
    /** RegistryWrapper.WrapperLookup */
    @FunctionalInterface
    interface class_7874 {
        boolean hasItem(String id);
    }
}
