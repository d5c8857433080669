package com.calmetix.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1735;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * {@code HandledScreen} のスロット取得メソッドをインターフェース @Invoker 経由で公開する。
 */
@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public interface HandledScreenSlotInvoker {
    /** 指定座標にあるスロットを返す（{@code method_64240(DD)}）。 */
    @Invoker("method_64240")
    class_1735 memo$getSlotAt(double x, double y);
}
