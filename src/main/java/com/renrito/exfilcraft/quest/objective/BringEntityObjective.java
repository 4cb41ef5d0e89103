package com.renrito.exfilcraft.quest.objective;

import com.renrito.exfilcraft.quest.QuestObjective;
import com.renrito.exfilcraft.quest.QuestSignal;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Bring a mob of the given type to the villager — {@code bring_entity <entity> [radius=8]}.
 * The mob must be alive and within {@code radius} blocks of the player at turn-in.
 *
 * <p>On turn-in the entity is removed from the world.
 */
public record BringEntityObjective(
        EntityType<?> entity,
        double radius,
        Optional<String> description
) implements QuestObjective {

    public static final MapCodec<BringEntityObjective> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BuiltInRegistries.ENTITY_TYPE.byNameCodec().fieldOf("entity").forGetter(BringEntityObjective::entity),
            Codec.DOUBLE.optionalFieldOf("radius", 8.0).forGetter(BringEntityObjective::radius),
            Codec.STRING.optionalFieldOf("description").forGetter(BringEntityObjective::description)
    ).apply(i, BringEntityObjective::new));

    @Override
    public int required() {
        return 1;
    }

    /** The first alive matching entity within {@link #radius} of the player, or null. */
    private Entity findNearby(ServerPlayer player) {
        // getEntities leaves out the player itself. The search area is a box, not a sphere: the
        // player's bounding box grown by radius on every side, so radius 8 around a 0.6-wide
        // player gives a 16.6-wide box.
        for (Entity e : player.level().getEntities(player, player.getBoundingBox().inflate(radius),
                e -> e.isAlive() && e.getType() == entity)) {
            // Returns the first match in the order getEntities yields, which need not be the
            // nearest.
            return e;
        }
        return null;
    }

    @Override
    public boolean satisfied(ServerPlayer player, int progress) {
        // Progress is irrelevant — only the entity's presence counts.
        return findNearby(player) != null;
    }

    @Override
    public boolean consumeOnTurnIn(ServerPlayer player) {
        // The search runs again here, so with several matches this may pick a different entity
        // than the one satisfied saw.
        Entity e = findNearby(player);
        if (e != null) {
            e.discard();
        }
        // Returns true even when no entity was found to discard.
        return true;
    }

    @Override
    public int accrue(QuestSignal signal, ServerPlayer player, int progress) {
        // Bring is purely about state at turn-in, not about accruing across signals.
        return progress;
    }

    @Override
    public List<Bar> progressBars(ServerPlayer player, int progress) {
        // The bar is filled from the live world, not from the stored progress.
        return List.of(new Bar(describe(), satisfied(player, progress) ? 1 : 0, 1));
    }

    @Override
    public String describe() {
        return description.orElse("Bring a " + entity.getDescription().getString() + " to the villager");
    }

    @Override
    public MapCodec<? extends QuestObjective> codec() {
        return MAP_CODEC;
    }
}
