package com.calmetix.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

/**
 * Client entry point that loads memos, draws them on the HUD and on every screen, and routes
 * screen input to MemoOverlay.
 */
@Environment(EnvType.CLIENT)
public class CalmeTixClient implements ClientModInitializer {

    /**
     * Keybinding to open the general New Memo screen (default key code 61, '=').
     */
    private static class_304 OPEN_KEY;

    @Override
    public void onInitializeClient() {
        // Memos are loaded before any render or input callback can read the list.
        MemoManager.load();

        // Register keybinding
        OPEN_KEY = KeyBindingHelper.registerKeyBinding(
                new class_304("key.calmetix.open", class_3675.class_307.field_1668, 61, "category.calmetix"));

        // 1) HUD rendering — always render memo content during gameplay
        HudRenderCallback.EVENT.register((context, tickCounter) -> {
            class_310 client = class_310.method_1551();
            if (client == null) {
                return;
            }
            // Skip when any screen is open (GUI rendering is handled by ScreenEvents)
            if (client.field_1755 != null) {
                return;
            }
            MemoHudRenderer.renderAll(context, client);
        });

        // 2) Open key handling
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Open key → open MemoScreen (only from gameplay)
            while (OPEN_KEY.method_1436()) {
                if (client.field_1755 == null) {
                    client.method_1507(new MemoScreen());
                }
            }
        });

        // 3) Screen interaction: render memos + route input on any screen
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // Skip MemoScreen — it handles its own rendering/input
            if (screen instanceof MemoScreen) {
                // MemoScreen registers nothing here because it handles its own drawing and input.
                return;
            }

            // Render memos on any open screen
            ScreenEvents.afterRender(screen).register((s, ctx, mx, my, delta) -> {
                class_310 mc = class_310.method_1551();
                if (mc == null) {
                    return;
                }
                for (MemoData memo : MemoManager.memos) {
                    boolean sel = memo == MemoOverlay.selectedMemo;
                    boolean picker = memo == MemoOverlay.colorPickerOpenFor;
                    // The selected memo's text is skipped because the input overlay drawn next
                    // renders it.
                    MemoHudRenderer.drawMemo(ctx, mc, memo, sel, sel, picker);
                }
                MemoOverlay.renderInputOverlay(ctx, mc);
            });

            // Mouse click → handle memo interaction, block others from going through
            ScreenMouseEvents.allowMouseClick(screen).register((s, mx, my, btn) -> {
                // Returning false stops the screen from also receiving a click that MemoOverlay
                // handled.
                return !MemoOverlay.mouseClicked(mx, my, btn);
            });

            // Mouse release → handle drag end
            ScreenMouseEvents.allowMouseRelease(screen).register((s, mx, my, btn) -> {
                return !MemoOverlay.mouseReleased(mx, my, btn);
            });

            // Keyboard → handle text input when a memo is selected
            ScreenKeyboardEvents.allowKeyPress(screen).register((s, key, scan, mod) -> {
                // With no memo selected, every key passes through to the screen.
                if (MemoOverlay.selectedMemo == null) {
                    return true;
                }
                return !MemoOverlay.keyPressed(key, scan, mod);
            });

            // Clear MemoOverlay state when the screen closes
            ScreenEvents.remove(screen).register(s -> MemoOverlay.clearSelection());
        });
    }
}
