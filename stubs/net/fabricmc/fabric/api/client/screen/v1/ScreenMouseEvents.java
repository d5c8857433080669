/* Stand-in for Fabric API's ScreenMouseEvents: a press or release reaches the screen only when every listener allows it. */
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_437;

/**
 * Offers only the two allow hooks, whereas Fabric API's ScreenMouseEvents also has before and
 * after click and release events and scroll hooks.
 */
public final class ScreenMouseEvents {
    private ScreenMouseEvents() {}

    public static Event<AllowMouseClick> allowMouseClick(class_437 screen) {
        return screen.fabricEvent(AllowMouseClick.class, listeners -> (s, mx, my, button) -> {
            for (AllowMouseClick l : listeners) {
                if (!l.allowMouseClick(s, mx, my, button)) {
                    return false;
                }
            }
            return true;
        });
    }

    public static Event<AllowMouseRelease> allowMouseRelease(class_437 screen) {
        return screen.fabricEvent(AllowMouseRelease.class, listeners -> (s, mx, my, button) -> {
            for (AllowMouseRelease l : listeners) {
                if (!l.allowMouseRelease(s, mx, my, button)) {
                    return false;
                }
            }
            return true;
        });
    }

    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(class_437 screen, double mouseX, double mouseY, int button);
    }

    @FunctionalInterface
    public interface AllowMouseRelease {
        boolean allowMouseRelease(class_437 screen, double mouseX, double mouseY, int button);
    }
}
