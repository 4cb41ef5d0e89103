/*
 * Replaces the int constant 0x80FFFFFF in submitNameTag with 0xFFFFFFFF; require = 0 means a
 * missing match leaves the method as it is instead of failing.
 */
package com.renrito.exfilcraft.mixin.client;

import net.minecraft.client.renderer.SubmitNodeCollection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(SubmitNodeCollection.class)
public class NameTagOpaqueMixin {
    @ModifyConstant(method = "submitNameTag", constant = @Constant(intValue = 0x80FFFFFF), require = 0)
    private int exfilcraft$opaqueNameTagText(int original) {
        return 0xFFFFFFFF;
    }
}
