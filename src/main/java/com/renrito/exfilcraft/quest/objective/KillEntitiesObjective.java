package com.renrito.exfilcraft.quest.objective;

import com.renrito.exfilcraft.quest.QuestObjective;
import com.renrito.exfilcraft.quest.QuestSignal;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Kill {@code count} of a specific actor. Two targeting modes:
 *  - {@code entity} registry id: any such entity counts;
 *  - {@code id} quest NPC id: only kills reporting that NPC id count.
 * Both together narrow to that NPC of that entity type.
 * At least one of the two MUST be present (rejected at decode — see the
 * MAP_CODEC validate).
 */
public record KillEntitiesObjective(java.util.Optional<net.minecraft.world.entity.EntityType<?>> entity, int count, java.util.Optional<String> id, java.util.Optional<String> description) implements QuestObjective {

    /**
     * byNameCodec decodes a registry id, so an unknown entity id fails the decode.
     */
    private static final Codec<net.minecraft.world.entity.EntityType<?>> ENTITY_TYPE_CODEC =
            net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.byNameCodec();
    private static final MapCodec<java.util.Optional<net.minecraft.world.entity.EntityType<?>>> ENTITY_FIELD =
            ENTITY_TYPE_CODEC.optionalFieldOf("entity");

    public static final MapCodec<KillEntitiesObjective> MAP_CODEC =
            RecordCodecBuilder.mapCodec(i -> i.group(
                    ENTITY_FIELD.forGetter(KillEntitiesObjective::entity),
                    Codec.INT.fieldOf("count").forGetter(KillEntitiesObjective::count),
                    Codec.STRING.optionalFieldOf("id").forGetter(KillEntitiesObjective::id),
                    Codec.STRING.optionalFieldOf("description").forGetter(KillEntitiesObjective::description)
            ).apply(i, KillEntitiesObjective::new))
            .validate(o -> o.entity().isEmpty() && o.id().isEmpty()
                    ? com.mojang.serialization.DataResult.error(() ->
                        "kill_entities needs an 'entity', an 'id', or both -- with neither it would count every kill in the game (use kill_monsters for that)")
                    : com.mojang.serialization.DataResult.success(o));

    @Override public int required() { return count; }

    @Override
    public int accrue(QuestSignal signal, net.minecraft.server.level.ServerPlayer player, int progress) {
        if (!(signal instanceof QuestSignal.Kill k)) return progress;
        // An absent entity matches every type, leaving the id check to narrow the kill.
        if (!matches(k.type())) return progress;
        // 'id' targets a specific quest-giver's mob; a bare 'entity' counts any.
        if (id.isPresent() && !id.get().equals(k.npcId())) return progress;
        // Capped at count so extra kills never push progress past required; at count 5, progress 5
        // stays 5.
        return java.lang.Math.min(progress + 1, count);
    }

    private boolean matches(net.minecraft.world.entity.EntityType<?> killed) {
        // Entity types are registry singletons, so == compares them.
        return entity.isEmpty() || killed == entity.get();
    }

    @Override
    public String describe() {
        if (description.isPresent()) return description.get();
        // When an id is set, the text names the NPC from QuestActors rather than the entity type.
        if (id.isPresent()) return "Kill " + count + "x " + com.renrito.exfilcraft.quest.QuestActors.nameOf(id.get());
        return "Kill " + count + "x " + entity.map(t -> t.getDescription().getString()).orElse("enemies");
    }

    @Override
    public String progressUnit() {
        String what = id.isPresent() ? com.renrito.exfilcraft.quest.QuestActors.nameOf(id.get())
                : entity.map(t -> t.getDescription().getString()).orElse("enemy");
        // Pluralised by the target count, not by current progress.
        return com.renrito.exfilcraft.raid.RaidVillagerQuests.plural(what, count) + " defeated";
    }

    @Override
    public MapCodec<? extends QuestObjective> codec() { return MAP_CODEC; }
}
