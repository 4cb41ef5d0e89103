/*
 * Loot condition that is true when some other living, non-spectator player stands within radius
 * blocks of the context's origin, falling back to the holder's position when no origin is set. It
 * gathers players from an axis-aligned cube around that point, then filters by holder identity,
 * liveness, squad membership and true distance.
 */
package com.renrito.exfilcraft.schematic.trait.condition;

import com.renrito.exfilcraft.squad.SquadManager;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * True when any living, non-spectator, non-squadmate player is within
 * {@code radius} blocks of the loot context's {@code ORIGIN} (or the holder's
 * position when no origin is given), excluding the holder themselves.
 */
public record PlayersNearbyCondition(double radius) implements LootItemCondition {
    public static final double DEFAULT_RADIUS = 32.0D;

    /**
     * radius is optional in data and defaults to 32 blocks.
     */
    public static final MapCodec<PlayersNearbyCondition> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i
            .group(
                    Codec.DOUBLE.optionalFieldOf("radius", DEFAULT_RADIUS).forGetter(PlayersNearbyCondition::radius)
            )
            .apply(i, PlayersNearbyCondition::new));

    @Override
    public MapCodec<? extends LootItemCondition> codec() {
        return MAP_CODEC;
    }

    @Override
    public Set<ContextKey<?>> getReferencedContextParams() {
        return Set.of(LootContextParams.ORIGIN, LootContextParams.THIS_ENTITY);
    }

    @Override
    public boolean test(LootContext context) {
        ServerLevel level = context.getLevel();
        Entity self = context.getOptionalParameter(LootContextParams.THIS_ENTITY);
        Vec3 origin = context.hasParameter(LootContextParams.ORIGIN)
                ? context.getParameter(LootContextParams.ORIGIN)
                : (self == null ? null : self.position());
        // With neither an origin nor a holder there is no point to measure from, so the test
        // fails.
        if (origin == null) return false;
        AABB box = AABB.ofSize(origin, radius * 2, radius * 2, radius * 2);
        // The cube has half-width radius; comparing squared distances trims its corners to a
        // sphere, so with radius 32 (reach 1024) a player offset by (20, 0, 20) counts at 800 but
        // one at (30, 0, 30) is skipped at 1800.
        double reach = radius * radius;
        for (Player other : level.getEntitiesOfClass(Player.class, box,
                p -> !p.isSpectator())) {
            if (other == self) continue;
            if (!other.isAlive()) continue;
            // Squad filtering applies only when the holder is a player.
            if (self instanceof Player me && SquadManager.sameSquad(me.getUUID(), other.getUUID())) continue;
            if (other.position().distanceToSqr(origin) <= reach) return true;
        }
        return false;
    }
}
