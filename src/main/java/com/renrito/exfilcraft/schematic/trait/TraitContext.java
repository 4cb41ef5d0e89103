package com.renrito.exfilcraft.schematic.trait;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/**
 * Builds the minimal loot context a trait condition is evaluated against: the
 * holder, their level, and a resolved {@code origin} position.
 */
public final class TraitContext {
    /**
     * Static factory only; never instantiated.
     */
    private TraitContext() {}

    /** Context at the holder's own position. */
    public static LootContext of(ServerLevel level, LivingEntity holder) {
        // ORIGIN is the holder's position at call time.
        return at(level, holder.position(), holder);
    }

    /** Context at an explicit origin; the holder may be null. */
    public static LootContext at(ServerLevel level, Vec3 origin, LivingEntity holder) {
        // ORIGIN is always set, so conditions reading it never fall back to the holder.
        LootParams.Builder params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, origin);
        // With a null holder, THIS_ENTITY is absent and PlayersNearbyCondition excludes nobody.
        if (holder != null) params.withParameter(LootContextParams.THIS_ENTITY, holder);
        // COMMAND exposes ORIGIN + THIS_ENTITY without requiring BLOCK_STATE.
        return new LootContext.Builder(params.create(LootContextParamSets.COMMAND)).create(Optional.empty());
    }
}
