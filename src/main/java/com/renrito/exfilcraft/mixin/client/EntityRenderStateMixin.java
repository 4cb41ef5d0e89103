/*
 * Adds a soul-burning flag to every entity render state, exposed through the SoulBurnRenderState
 * getter and setter, so flame rendering can check it per entity.
 */
package com.renrito.exfilcraft.mixin.client;

import com.renrito.exfilcraft.client.SoulBurnRenderState;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(EntityRenderState.class)
public class EntityRenderStateMixin implements SoulBurnRenderState {
    @Unique private boolean exfilcraft$soulBurning;

    @Override public boolean exfilcraft$isSoulBurning() { return exfilcraft$soulBurning; }
    @Override public void exfilcraft$setSoulBurning(boolean burning) { exfilcraft$soulBurning = burning; }
}
