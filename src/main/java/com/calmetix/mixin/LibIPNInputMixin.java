/*
 * Intercepts libIPN's global key handler so that Right Alt looks released while
 * MemoOverlay.selectedMemo is non-null. Both injections run at method head and read that same
 * static field, so they switch on and off together with memo selection. Other keys, and any key
 * when no memo is selected, fall through to libIPN untouched.
 */
package com.calmetix.mixin;

import com.calmetix.client.MemoOverlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * libIPN の GlobalInputHandler に対し、メモ選択中のみ RightAlt (キーコード 346) をブロックする。
 * isKeyDown(346) と onKey(346) を遮断し、RightAlt を押されていない扱いにする。
 * {@code remap=false}: ターゲットは Minecraft 外のクラスのためリマップしない。
 */
@Environment(EnvType.CLIENT)
@Mixin(targets = "org.anti_ad.mc.common.input.GlobalInputHandler", remap = false)
public class LibIPNInputMixin {

    @Inject(method = "onKey(IIIIZJ)Z", at = @At("HEAD"), cancellable = true, remap = false)
    private void memoBlockRightAltKey(final int keyCode, final int scancode,
                                      final int action, final int modifiers, final boolean guiKey,
                                      final long windowId,
                                      CallbackInfoReturnable<Boolean> cir) {
        // メモ選択中は RightAlt のキーイベントを libIPN に処理させない
        if (keyCode == GLFW.GLFW_KEY_RIGHT_ALT && MemoOverlay.selectedMemo != null) {
            // Setting a return value cancels the injected method, so libIPN's own onKey body is
            // skipped for this key and its caller receives false.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "isKeyDown(IJ)Z", at = @At("HEAD"), cancellable = true, remap = false)
    private void memoBlockRightAlt(final int keyCode, final long windowId,
                                   CallbackInfoReturnable<Boolean> cir) {
        // メモ選択中は libIPN に RightAlt を「押されていない」と見せかける
        if (keyCode == GLFW.GLFW_KEY_RIGHT_ALT && MemoOverlay.selectedMemo != null) {
            // Blocking onKey alone would still let isKeyDown run its own body and report Right
            // Alt's real state.
            cir.setReturnValue(false);
        }
    }
}
