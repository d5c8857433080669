/*
 * Stand-in for Minecraft's Screen (class_437): size, init, render with a translucent background,
 * input methods (Escape closes), close, and the static Alt check. It also holds the per-screen
 * Fabric API events, which the real Fabric API mixes into Screen.
 */
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.fabricmc.fabric.api.event.Event;

public abstract class class_437 {
    /** title */
    protected final class_2561 field_22785;
    /** client */
    public class_310 field_22787;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;
    private final Map<Class<?>, Event<?>> fabricEvents = new HashMap<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Called by the client when the screen is opened: sets the size, then method_25426. */
    public final void init(class_310 client, int width, int height) {
        fabricEvents.clear();
        this.field_22787 = client;
        this.field_22789 = width;
        this.field_22790 = height;
        method_25426();
    }

    /** init */
    protected void method_25426() {}

    /** Called by the client when another screen replaces this one. */
    public void removed() {}

    @SuppressWarnings("unchecked")
    public <T> Event<T> fabricEvent(Class<T> type, Function<List<T>, T> invokerFactory) {
        return (Event<T>) fabricEvents.computeIfAbsent(type, k -> new Event<>(invokerFactory));
    }

    /** render */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
    }

    /** renderBackground */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0x90101010);
    }

    /** mouseClicked */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseReleased */
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseDragged */
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return false;
    }

    /** keyPressed: Escape closes the screen */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return false;
    }

    /** charTyped */
    public boolean method_25400(char chr, int modifiers) {
        return false;
    }

    /** shouldPause */
    public boolean method_25421() {
        return true;
    }

    /** close */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** hasAltDown: either Alt key is held */
    public static boolean method_25443() {
        class_310 client = class_310.method_1551();
        return client != null && (client.isKeyDown(342) || client.isKeyDown(346));
    }
}
