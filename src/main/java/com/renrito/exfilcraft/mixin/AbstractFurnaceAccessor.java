package com.renrito.exfilcraft.mixin;

import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the remaining lit time of an {@link AbstractFurnaceBlockEntity}. */
@Mixin(AbstractFurnaceBlockEntity.class)
public interface AbstractFurnaceAccessor {

    /**
     * Getter only; nothing here writes the furnace's remaining lit time.
     */
    @Accessor("litTimeRemaining")
    int exfilcraft$litTimeRemaining();
}
