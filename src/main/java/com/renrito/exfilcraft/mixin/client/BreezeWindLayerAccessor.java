/*
 * Gives read access to the private breeze model held by the breeze wind layer through a generated
 * getter.
 */
package com.renrito.exfilcraft.mixin.client;

import net.minecraft.client.model.monster.breeze.BreezeModel;
import net.minecraft.client.renderer.entity.layers.BreezeWindLayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(BreezeWindLayer.class)
public interface BreezeWindLayerAccessor {
    @Accessor("model")
    BreezeModel getModel();
}
