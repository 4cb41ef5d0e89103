/*
 * Mixin generates this setter, so other code can change a primed TNT's explosion power by casting
 * the entity to this interface.
 */
package com.renrito.exfilcraft.mixin;

import net.minecraft.world.entity.item.PrimedTnt;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Setter for PrimedTnt's explosion power field. */
@Mixin(PrimedTnt.class)
public interface PrimedTntAccessor {

    @Accessor("explosionPower")
    void exfilcraft$setExplosionPower(float power);
}
