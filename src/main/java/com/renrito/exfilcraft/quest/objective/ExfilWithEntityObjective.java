package com.renrito.exfilcraft.quest.objective;

import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.quest.QuestObjective;
import com.renrito.exfilcraft.quest.QuestSignal;
import com.renrito.exfilcraft.raid.PrisonerRescue;
import com.renrito.exfilcraft.raid.RaidVillagerQuests;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;

/**
 * Extract WITH entities — every matching entity within {@link #radius} of the player at
 * {@code QuestSignal.Exfil} time counts one unit of progress, up to {@link #required()}.
 *
 * <p>Matching filters: {@code entity} type, stamped {@code id}, {@code rescueType}, and
 * {@code leashed} (only entities travelling on a lead or ridden, searched within the pet
 * gather radius). With no type, id or rescue type set, each exfil simply counts one.
 *
 * <p>{@link #deliver()}: {@code keep} (default, the entity is left as is) |
 * {@code consume} (the entity is removed) | {@code companion} (the NPC markings are
 * cleared and a tamable entity is tamed to the player).
 */
public record ExfilWithEntityObjective(
        Optional<EntityType<?>> entity,
        double radius,
        Optional<String> id,
        String deliver,
        Optional<String> rescueType,
        int count,
        boolean leashed,
        Optional<String> description
) implements QuestObjective {

    public static final MapCodec<ExfilWithEntityObjective> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BuiltInRegistries.ENTITY_TYPE.byNameCodec().optionalFieldOf("entity").forGetter(ExfilWithEntityObjective::entity),
            Codec.DOUBLE.optionalFieldOf("radius", 8.0).forGetter(ExfilWithEntityObjective::radius),
            Codec.STRING.optionalFieldOf("id").forGetter(ExfilWithEntityObjective::id),
            Codec.STRING.optionalFieldOf("deliver", "keep").forGetter(ExfilWithEntityObjective::deliver),
            Codec.STRING.optionalFieldOf("rescueType").forGetter(ExfilWithEntityObjective::rescueType),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ExfilWithEntityObjective::count),
            Codec.BOOL.optionalFieldOf("leashed", false).forGetter(ExfilWithEntityObjective::leashed),
            Codec.STRING.optionalFieldOf("description").forGetter(ExfilWithEntityObjective::description)
    ).apply(i, ExfilWithEntityObjective::new));

    @Override
    public int required() {
        // A count of zero or below still requires one.
        return Math.max(1, count);
    }

    @Override
    public int accrue(QuestSignal signal, ServerPlayer player, int progress) {
        // Only exfil signals advance progress.
        if (!(signal instanceof QuestSignal.Exfil)) return progress;
        int want = required();
        // Once complete, later exfils neither add progress nor deliver entities.
        if (progress >= want) return progress;
        // No filter at all: the exfil itself counts one.
        if (entity.isEmpty() && id.isEmpty() && rescueType.isEmpty()) return progress + 1;
        String wantId = id.orElse(null);
        String wantRescue = rescueType.orElse(null);
        // Each matching entity nearby counts one, capped at want.
        int got = progress;
        // When leashed, the authored radius is ignored in favour of the pet gather radius.
        double reach = leashed ? com.renrito.exfilcraft.pet.PetTravel.gatherRadius() : radius;
        // The type filter runs in the predicate; the lead, id and rescue checks follow in the
        // loop. The player itself is excluded.
        for (Entity e : player.level().getEntities(player, player.getBoundingBox().inflate(reach),
                e -> entity.isEmpty() || e.getType() == entity.get())) {
            // Stops at want, so extra nearby entities are neither counted nor delivered.
            if (got >= want) break;
            if (e == null) continue;
            if (leashed && !com.renrito.exfilcraft.pet.PetTravel.travelsOnLeadOrRidden(
                    player, e)) continue;
            if (wantId != null) { if (!wantId.equals(QuestActors.stampedId(e))) continue; }
            if (wantRescue != null && !PrisonerRescue.isRescueType(e, wantRescue)) continue;
            // A failed delivery is logged and the entity still counts, so progress does not depend
            // on the deliver mode succeeding.
            try {
                deliverMatched(player, e);
            } catch (Exception ex) {
                com.renrito.exfilcraft.ExfilCraft.LOGGER.error("exfil_with_entity deliver '{}' failed", deliver, ex);
            }
            got++;
        }
        return got;
    }

    /** Applies the {@link #deliver()} mode to a matched entity. */
    private void deliverMatched(ServerPlayer player, Entity e) {
        // The mode is matched without regard to case. Any unrecognised value, including "keep",
        // leaves the entity as it is.
        switch (deliver.toLowerCase(Locale.ROOT)) {
            case "consume" -> e.discard();
            case "companion" -> {
                e.setInvulnerable(false);
                e.setCustomNameVisible(false);
                e.getPersistentData().remove("exfilcraft:npc_id");
                // A non-tamable entity still loses its markings but stays untamed.
                if (e instanceof TamableAnimal t) {
                    t.tame(player);
                }
            }
            default -> {
            }
        }
    }

    @Override
    public String describe() {
        if (description.isPresent()) return description.get();
        if (id.isPresent()) return "Extract with " + QuestActors.nameOf(id.get());
        if (rescueType.isPresent()) return "Extract with the " + rescueType.get();
        int want = required();
        String lead = leashed ? " on a lead" : "";
        return entity.map(t -> want > 1
                ? "Extract with " + want + " " + t.getDescription().getString() + lead
                : "Extract with a " + t.getDescription().getString() + lead).orElse("Extract");
    }

    @Override
    public String progressUnit() {
        int want = required();
        // Single-target objectives show no unit.
        if (want <= 1) return "";
        String what = id.isPresent() ? QuestActors.nameOf(id.get())
                : rescueType.orElseGet(() -> entity.map(t -> t.getDescription().getString()).orElse("them"));
        return RaidVillagerQuests.plural(what, want) + " extracted";
    }

    @Override
    public MapCodec<? extends QuestObjective> codec() {
        return MAP_CODEC;
    }
}
