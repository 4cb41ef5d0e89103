/*
 * Exposes SlimeOuterLayer's model field as getModel() on any layer cast to this interface.
 */
package com.renrito.exfilcraft.mixin.client;

import net.minecraft.client.model.monster.slime.SlimeModel;
import net.minecraft.client.renderer.entity.layers.SlimeOuterLayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(SlimeOuterLayer.class)
public interface SlimeOuterLayerAccessor {
    @Accessor("model")
    SlimeModel getModel();
}
