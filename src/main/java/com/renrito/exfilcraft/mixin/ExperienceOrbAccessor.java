package com.renrito.exfilcraft.mixin;

import net.minecraft.world.entity.ExperienceOrb;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads how many same-value orbs an ExperienceOrb stands for after the game merged them. */
@Mixin(ExperienceOrb.class)
public interface ExperienceOrbAccessor {

    /** Orbs merged into this one, each worth its value. */
    @Accessor("count")
    int exfilcraft$getCount();
}
