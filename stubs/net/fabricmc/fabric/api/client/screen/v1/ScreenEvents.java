/*
 * Stand-in for Fabric API's ScreenEvents. AFTER_INIT is global; afterRender and remove belong to one
 * screen and are made anew each time that screen is initialised.
 */
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Offers only AFTER_INIT, afterRender and remove, whereas Fabric API's ScreenEvents also has hooks
 * such as BEFORE_INIT, beforeRender, beforeTick and afterTick.
 */
public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, w, h) -> {
        for (AfterInit l : listeners) {
            l.afterInit(client, screen, w, h);
        }
    });

    private ScreenEvents() {}

    public static Event<AfterRender> afterRender(class_437 screen) {
        return screen.fabricEvent(AfterRender.class, listeners -> (s, ctx, mx, my, delta) -> {
            for (AfterRender l : listeners) {
                l.afterRender(s, ctx, mx, my, delta);
            }
        });
    }

    public static Event<Remove> remove(class_437 screen) {
        return screen.fabricEvent(Remove.class, listeners -> s -> {
            for (Remove l : listeners) {
                l.onRemove(s);
            }
        });
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }

    @FunctionalInterface
    public interface Remove {
        void onRemove(class_437 screen);
    }
}
