/*
 * Stores an angry flag on each iron golem render state. The renderer writes it during state
 * extraction and reads it when choosing the texture.
 */
package com.renrito.exfilcraft.mixin.client;

import com.renrito.exfilcraft.client.AngryGolemRenderState;

import net.minecraft.client.renderer.entity.state.IronGolemRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(IronGolemRenderState.class)
public class IronGolemRenderStateMixin implements AngryGolemRenderState {

    @Unique
    private boolean exfilcraft$angry;

    @Override
    public boolean exfilcraft$isAngry() {
        return this.exfilcraft$angry;
    }

    @Override
    public void exfilcraft$setAngry(boolean angry) {
        this.exfilcraft$angry = angry;
    }
}
