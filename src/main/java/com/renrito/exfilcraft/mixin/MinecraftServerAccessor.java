/*
 * Generates getters for MinecraftServer's private map of loaded server levels, keyed by dimension,
 * and for its level storage access. This lets code outside the class reach the live level map and
 * the world storage.
 */
package com.renrito.exfilcraft.mixin;

import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelStorageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes MinecraftServer's level map and storage source.
 */
@Mixin(MinecraftServer.class)
public interface MinecraftServerAccessor {

    @Accessor("levels")
    Map<ResourceKey<Level>, ServerLevel> exfilcraft$getLevels();

    @Accessor("storageSource")
    LevelStorageSource.LevelStorageAccess exfilcraft$getStorageSource();
}
