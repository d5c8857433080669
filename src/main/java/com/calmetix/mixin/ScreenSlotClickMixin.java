/*
 * Intercepts slot clicks on the handled screen and, while MemoOverlay reports editing focus, turns
 * a qualifying click into an item-image insertion in the memo. A chain of early returns hands
 * every other click to the original method. Only a fully qualifying click calls insertItemImage
 * and cancels. The shadowed field_2797 supplies the stack from method_34255 that is checked before
 * inserting.
 */
package com.calmetix.mixin;

import com.calmetix.client.MemoOverlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * メモ編集欄フォーカス中、クリックしたスロットのアイテムを編集欄に挿入する。
 */
@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public class ScreenSlotClickMixin {

    /**
     * HandledScreen の screenHandler フィールド。
     */
    @Shadow
    protected class_1703 field_2797;

    @Inject(method = "method_2383(Lnet/minecraft/class_1735;IILnet/minecraft/class_1713;)V", at = @At("HEAD"), cancellable = true)
    private void memo$onSlotClick(final class_1735 slot, final int slotId, final int button,
                                  final class_1713 actionType, CallbackInfo ci) {
        if (!MemoOverlay.isEditingFocused()) {
            return;
        }
        if (slot == null) {
            return;
        }
        // Only the action type field_7790 is handled; any other action type passes through.
        if (actionType != class_1713.field_7790) {
            return;
        }
        // Mouse button codes other than 0 and 1 pass through.
        if (button != 0 && button != 1) {
            return;
        }
        final class_1799 slotStack = slot.method_7677();
        if (slotStack.method_7960()) {
            return;
        }
        // cursor 持ち状態ではアイテム移動を邪魔しない
        if (!field_2797.method_34255().method_7960()) {
            return;
        }
        MemoOverlay.insertItemImage(slotStack);
        // Cancelling at HEAD skips the original slot-click logic for this click.
        ci.cancel();
    }
}
