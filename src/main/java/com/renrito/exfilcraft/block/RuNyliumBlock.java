/*
 * Nylium whose bonemeal places a configured feature chosen by key instead of the vanilla choice.
 * isBonemealSuccess only checks whether a key is set. performBonemeal then resolves the key from
 * the registry and places the feature one block up. It does nothing if the key is unset, if the
 * space above is outside build height, or if the registry has no entry for the key.
 */
package com.renrito.exfilcraft.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.NyliumBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

import org.jspecify.annotations.Nullable;

/**
 * A {@link NyliumBlock} whose bonemeal places a given configured feature above it
 * instead of the vanilla pick. Without a feature, bonemeal does nothing.
 */
public class RuNyliumBlock extends NyliumBlock {

    private final @Nullable ResourceKey<ConfiguredFeature<?, ?>> bonemealFeature;

    public RuNyliumBlock(BlockBehaviour.Properties properties,
                         @Nullable ResourceKey<ConfiguredFeature<?, ?>> bonemealFeature) {
        super(properties);
        this.bonemealFeature = bonemealFeature;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        if (bonemealFeature == null) {
            return;
        }
        BlockPos above = pos.above();
        // Above the build height there is no valid block to place into, so nothing happens.
        if (!level.isInsideBuildHeight(above)) {
            return;
        }
        // lookupOrThrow throws if the configured-feature registry is absent; a key missing from it
        // gives an empty Optional, and nothing is placed.
        level.registryAccess().lookupOrThrow(Registries.CONFIGURED_FEATURE).get(bonemealFeature)
                .ifPresent(feature -> feature.value()
                        .place(level, level.getChunkSource().getGenerator(), random, above));
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        // This is true even if the key won't resolve or the space above is out of range;
        // performBonemeal then places nothing.
        return bonemealFeature != null;
    }
}
