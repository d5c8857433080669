/*
 * Stand-in for the Minecraft client (class_310). Constructing it starts the game: the mods'
 * entrypoints run (main, then client). It ticks, draws frames (a plain backdrop for the world, the
 * HUD callbacks, the open screen and its after-render events) and takes input the way Minecraft hands
 * it on: GLFW key codes and modifier bits, mouse positions in scaled GUI pixels. The window in
 * net.minecraft.client.main.Main and the tests call the same input methods.
 */
package net.minecraft;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.loader.api.FabricLoader;

import org.anti_ad.mc.common.input.GlobalInputHandler;

public class class_310 {
    public static final int WINDOW_WIDTH = 960;
    public static final int WINDOW_HEIGHT = 540;
    public static final int GUI_SCALE = 2;

    private static class_310 instance;

    /** currentScreen */
    public class_437 field_1755;
    /** textRenderer */
    public final class_327 field_1772 = new class_327();
    /** world */
    public class_638 field_1687 = new class_638();

    public final class_1703 playerInventory = class_490.createPlayerHandler();
    private final class_304 inventoryKey = new class_304("key.inventory", class_3675.class_307.field_1668, 69, "key.categories.inventory");
    private final Set<Integer> pressedKeys = new HashSet<>();
    private double mouseX;
    private double mouseY;
    private int heldButton = -1;

    public class_310() {
        instance = this;
        class_304.KEYS.put(inventoryKey.getTranslationKey(), inventoryKey);
        FabricLoader.getInstance().invokeEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
        FabricLoader.getInstance().invokeEntrypoints("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    public int scaledWidth() {
        return WINDOW_WIDTH / GUI_SCALE;
    }

    public int scaledHeight() {
        return WINDOW_HEIGHT / GUI_SCALE;
    }

    /** setScreen: the old screen is removed, the new one initialised, then AFTER_INIT fires. */
    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        if (old != null) {
            old.removed();
            ScreenEvents.remove(old).invoker().onRemove(old);
        }
        field_1755 = screen;
        if (screen != null) {
            screen.init(this, scaledWidth(), scaledHeight());
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, scaledWidth(), scaledHeight());
        }
    }

    /** One game tick: the vanilla key bindings, then END_CLIENT_TICK. */
    public void tick() {
        while (inventoryKey.method_1436()) {
            if (field_1755 == null) {
                method_1507(new class_490(playerInventory));
            }
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Draws one frame into a WINDOW_WIDTH x WINDOW_HEIGHT image. */
    public void render(BufferedImage frame) {
        Graphics2D g = frame.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.scale(GUI_SCALE, GUI_SCALE);
        class_332 context = new class_332(g);
        // the world: sky over grass
        context.method_25294(0, 0, scaledWidth(), scaledHeight() * 2 / 3, 0xFF86B0FF);
        context.method_25294(0, scaledHeight() * 2 / 3, scaledWidth(), scaledHeight(), 0xFF5D8F3A);
        HudRenderCallback.EVENT.invoker().onHudRender(context, class_9779.ZERO);
        class_437 screen = field_1755;
        if (screen != null) {
            screen.method_25394(context, (int) mouseX, (int) mouseY, 0f);
            ScreenEvents.afterRender(screen).invoker().afterRender(screen, context, (int) mouseX, (int) mouseY, 0f);
        }
        g.dispose();
    }

    // ======== input ========

    public boolean isKeyDown(int keyCode) {
        return pressedKeys.contains(keyCode);
    }

    /** A key event; action 1 press, 0 release, 2 repeat. */
    public void onKey(int keyCode, int scanCode, int action, int modifiers) {
        if (action == 0) {
            pressedKeys.remove(keyCode);
        } else {
            pressedKeys.add(keyCode);
        }
        GlobalInputHandler.INSTANCE.onKey(keyCode, scanCode, action, modifiers, field_1755 != null, 0L);
        if (action == 0) {
            return;
        }
        class_437 screen = field_1755;
        if (screen == null) {
            if (action == 1) {
                class_304.onKeyPressed(keyCode);
            }
        } else if (ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, keyCode, scanCode, modifiers)) {
            screen.method_25404(keyCode, scanCode, modifiers);
        }
    }

    /** Press and release. */
    public void pressKey(int keyCode, int modifiers) {
        onKey(keyCode, 0, 1, modifiers);
        onKey(keyCode, 0, 0, modifiers);
    }

    public void onChar(char chr, int modifiers) {
        if (field_1755 != null) {
            field_1755.method_25400(chr, modifiers);
        }
    }

    /** A mouse button pressed or released at (x, y) in GUI pixels. */
    public void onMouseButton(double x, double y, int button, boolean pressed) {
        mouseX = x;
        mouseY = y;
        heldButton = pressed ? button : -1;
        class_437 screen = field_1755;
        if (screen == null) {
            return;
        }
        if (pressed) {
            if (ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, x, y, button)) {
                screen.method_25402(x, y, button);
            }
        } else if (ScreenMouseEvents.allowMouseRelease(screen).invoker().allowMouseRelease(screen, x, y, button)) {
            screen.method_25406(x, y, button);
        }
    }

    /** The mouse moved to (x, y) in GUI pixels; with a button held, that is a drag. */
    public void onMouseMove(double x, double y) {
        double dx = x - mouseX;
        double dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        if (heldButton >= 0 && field_1755 != null) {
            field_1755.method_25403(x, y, heldButton, dx, dy);
        }
    }

    public void click(double x, double y) {
        onMouseButton(x, y, 0, true);
        onMouseButton(x, y, 0, false);
    }
}
