/* Stand-in for Fabric API's KeyBindingHelper: a registered binding is one the stand-in client presses. */
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private KeyBindingHelper() {}

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        if (class_304.KEYS.putIfAbsent(keyBinding.getTranslationKey(), keyBinding) != null) {
            throw new IllegalArgumentException("Key binding already registered: " + keyBinding.getTranslationKey());
        }
        return keyBinding;
    }
}
