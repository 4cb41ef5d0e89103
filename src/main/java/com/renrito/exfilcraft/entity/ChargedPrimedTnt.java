/*
 * Primed TNT that uses explosion power 5 through the mixin accessor and shows the charged block's
 * state. Both constructors call charge, so a mob spawned through the registry and a block primed
 * in place end up the same.
 */
package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.block.ChargedTntBlock;
import com.renrito.exfilcraft.mixin.PrimedTntAccessor;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** Primed TNT of the {@link ChargedTntBlock}, with a stronger explosion. */
public class ChargedPrimedTnt extends PrimedTnt {

    public ChargedPrimedTnt(EntityType<? extends ChargedPrimedTnt> type, Level level) {
        super(type, level);
        charge();
    }

    /** Mirrors {@link PrimedTnt} but with charged power. */
    public ChargedPrimedTnt(Level level, double x, double y, double z, @Nullable LivingEntity owner) {
        super(level, x, y, z, owner);
        charge();
    }

    private void charge() {
        ((PrimedTntAccessor) this).exfilcraft$setExplosionPower(5.0F);
        // This makes the primed entity render as the charged block instead of vanilla TNT.
        setBlockState(ModBlocks.CHARGED_TNT.get().defaultBlockState());
    }

    @Override
    public EntityType<?> getType() {
        // The positional super constructor uses the vanilla TNT type, so this override makes the
        // entity report the charged type.
        return ModEntities.CHARGED_TNT.get();
    }
}
