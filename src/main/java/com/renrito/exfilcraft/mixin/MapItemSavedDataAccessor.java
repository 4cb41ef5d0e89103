/*
 * Generates setters that write MapItemSavedData's map centre coordinates. @Mutable strips any
 * final modifier so the setters can assign the fields.
 */
package com.renrito.exfilcraft.mixin;

import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Setters for {@link MapItemSavedData}'s {@code centerX} / {@code centerZ} fields.
 */
@Mixin(MapItemSavedData.class)
public interface MapItemSavedDataAccessor {

    @Mutable
    @Accessor("centerX")
    void exfilcraft$setCenterX(int centerX);

    @Mutable
    @Accessor("centerZ")
    void exfilcraft$setCenterZ(int centerZ);
}
