/*
 * Getter and setter on TrialSpawner's private config field, letting other code read or swap a
 * spawner's full configuration.
 */
package com.renrito.exfilcraft.mixin;

import net.minecraft.world.level.block.entity.trialspawner.TrialSpawner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads and replaces a trial spawner's private config. */
@Mixin(TrialSpawner.class)
public interface TrialSpawnerAccessor {

    /**
     * Both accessors name the same field, so a value set here is what the getter returns
     * afterwards.
     */
    @Accessor("config")
    TrialSpawner.FullConfig exfilcraft$getConfig();

    @Accessor("config")
    void exfilcraft$setConfig(TrialSpawner.FullConfig config);
}
