/*
 * Exposes the zombie villager's private conversionStarter field through a generated getter; the
 * UUID it returns may be null.
 */
package com.renrito.exfilcraft.mixin;

import java.util.UUID;

import net.minecraft.world.entity.monster.zombie.ZombieVillager;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ZombieVillager.class)
public interface ZombieVillagerConversionAccessor {
    @Accessor("conversionStarter")
    @Nullable UUID exfilcraft$getConversionStarter();
}
