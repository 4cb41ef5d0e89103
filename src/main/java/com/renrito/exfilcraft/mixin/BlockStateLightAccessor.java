package com.renrito.exfilcraft.mixin;

import net.minecraft.world.level.block.state.BlockBehaviour;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Makes {@code BlockBehaviour.BlockStateBase#lightEmission}, the per-state emitted-light value that
 * {@code getLightEmission()} returns, writable.
 */
@Mixin(BlockBehaviour.BlockStateBase.class)
public interface BlockStateLightAccessor {

    @Mutable
    @Accessor("lightEmission")
    void exfilcraft$setLightEmission(int level);
}
