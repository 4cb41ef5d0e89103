/*
 * Adds two values to every LivingEntityRenderState, read and written through the
 * LeaderZombieRenderState and StealthRenderState interfaces once a state is cast to them.
 */
package com.renrito.exfilcraft.mixin.client;

import com.renrito.exfilcraft.client.LeaderZombieRenderState;
import com.renrito.exfilcraft.client.StealthRenderState;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(LivingEntityRenderState.class)
public class LivingEntityRenderStateMixin implements LeaderZombieRenderState, StealthRenderState {
    /**
     * Starts false, so a state that nobody marks reads as not a leader.
     */
    @Unique
    private boolean exfilcraft$leaderZombie;

    /**
     * Starts at 1.0F; the setter stores any value as given, with no clamping.
     */
    @Unique
    private float exfilcraft$stealthAlpha = 1.0F;

    @Override
    public boolean exfilcraft$isLeaderZombie() {
        return this.exfilcraft$leaderZombie;
    }

    @Override
    public void exfilcraft$setLeaderZombie(boolean leader) {
        this.exfilcraft$leaderZombie = leader;
    }

    @Override
    public float exfilcraft$getStealthAlpha() {
        return this.exfilcraft$stealthAlpha;
    }

    @Override
    public void exfilcraft$setStealthAlpha(float alpha) {
        this.exfilcraft$stealthAlpha = alpha;
    }
}
