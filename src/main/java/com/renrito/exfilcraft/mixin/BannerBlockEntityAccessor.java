/*
 * Mixin accessor that lets mod code replace a banner block entity's pattern layers through a
 * generated setter.
 */
package com.renrito.exfilcraft.mixin;

import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the {@link BannerBlockEntity}'s pattern field for writing. */
@Mixin(BannerBlockEntity.class)
public interface BannerBlockEntityAccessor {

    /**
     * The generated method assigns the field and returns nothing.
     */
    @Accessor("patterns")
    void exfilcraft$setPatterns(BannerPatternLayers patterns);
}
