/*
 * Static accessor for ThrownTrident's private ID_LOYALTY synched-data key, so other code can read
 * or set a trident's loyalty byte.
 */
package com.renrito.exfilcraft.mixin;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the trident's loyalty data key.
 */
@Mixin(ThrownTrident.class)
public interface ThrownTridentAccessor {

    /**
     * Mixin replaces this body when it applies the accessor; the AssertionError is only reached if
     * that never happened.
     */
    @Accessor("ID_LOYALTY")
    static EntityDataAccessor<Byte> exfilcraft$loyaltyKey() {
        throw new AssertionError();
    }
}
