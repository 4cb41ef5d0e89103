/*
 * Setter-only accessor that lets other code write Villager's private
 * increaseProfessionLevelOnUpdate flag.
 */
package com.renrito.exfilcraft.mixin;

import net.minecraft.world.entity.npc.villager.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Sets the villager's private {@code increaseProfessionLevelOnUpdate} flag.
 */
@Mixin(Villager.class)
public interface VillagerAccessor {

    /**
     * Generated setter that writes the flag directly.
     */
    @Accessor("increaseProfessionLevelOnUpdate")
    void exfilcraft$setIncreaseProfessionLevelOnUpdate(boolean increase);
}
