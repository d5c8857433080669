/*
 * Stand-in for Minecraft's KeyBinding (class_304). KEYS holds the bindings that the stand-in client
 * presses while no screen is open: its own and those registered through KeyBindingHelper.
 */
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_304 {
    public static final Map<String, class_304> KEYS = new ConcurrentHashMap<>();

    private final String translationKey;
    private final int code;
    private final String category;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.code = code;
        this.category = category;
    }

    /** wasPressed: takes one press, if there is one. */
    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    /** Counts a press on every binding of that key code. */
    public static void onKeyPressed(int keyCode) {
        for (class_304 binding : KEYS.values()) {
            if (binding.code == keyCode) {
                binding.timesPressed++;
            }
        }
    }

    public String getTranslationKey() { return translationKey; }
    public String getCategory() { return category; }
    public int getCode() { return code; }
}
