/*
 * While MemoOverlay.selectedMemo is non-null, the static Alt query method_25443 on the Screen
 * class returns false; otherwise the original method runs unchanged.
 */
package com.calmetix.mixin;

import com.calmetix.client.MemoOverlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * メモ選択中は Screen の Alt 押下判定を常に false にする。
 */
@Environment(EnvType.CLIENT)
@Mixin(value = class_437.class, priority = 2000)
public class ScreenKeyMixin {

    @Inject(method = "method_25443()Z", at = @At("HEAD"), cancellable = true)
    private static void memoSuppressAltDown(CallbackInfoReturnable<Boolean> cir) {
        // メモの選択中に Alt との組み合わせ操作が誤発火しないよう抑止
        if (MemoOverlay.selectedMemo != null) {
            // The injection is at HEAD and cancellable, so the original key check is skipped
            // entirely during selection.
            cir.setReturnValue(false);
        }
    }
}
