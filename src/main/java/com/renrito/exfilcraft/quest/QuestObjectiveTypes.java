/*
 * Maps string type ids to objective map codecs in a mutable registry and builds one dispatch codec
 * over it. Decoding reads the "type" string and looks up its codec. Encoding finds the id by
 * scanning for the entry whose codec is the very object the instance returns from codec().
 * bootstrap must run before any objective is encoded or decoded, because lookups in an empty
 * registry throw.
 */
package com.renrito.exfilcraft.quest;

import com.renrito.exfilcraft.quest.objective.BringEntityObjective;
import com.renrito.exfilcraft.quest.objective.ClearStructureObjective;
import com.renrito.exfilcraft.quest.objective.CollectItemsObjective;
import com.renrito.exfilcraft.quest.objective.ExfilWithEntityObjective;
import com.renrito.exfilcraft.quest.objective.ExfilWithItemsObjective;
import com.renrito.exfilcraft.quest.objective.FactionContributionObjective;
import com.renrito.exfilcraft.quest.objective.GoatHornTypesObjective;
import com.renrito.exfilcraft.quest.objective.ImprintMapObjective;
import com.renrito.exfilcraft.quest.objective.JoinFactionObjective;
import com.renrito.exfilcraft.quest.objective.KillEntitiesObjective;
import com.renrito.exfilcraft.quest.objective.KillMonstersObjective;
import com.renrito.exfilcraft.quest.objective.OpenContainerObjective;
import com.renrito.exfilcraft.quest.objective.RaidActionObjective;
import com.renrito.exfilcraft.quest.objective.VisitObjective;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * String-discriminated dispatch codec for {@link QuestObjective}. The discriminator is the
 * objective's type id (the value in {@code "type"}), so changing an id breaks already-serialized
 * quest data.
 */
public final class QuestObjectiveTypes {
    private QuestObjectiveTypes() {}

    private static final Map<String, MapCodec<? extends QuestObjective>> BY_ID = new HashMap<>();

    public static void register(String id, MapCodec<? extends QuestObjective> codec) {
        // A second registration under the same id replaces the earlier codec.
        BY_ID.put(id, codec);
    }

    /**
     * Both lambdas read BY_ID when a value is encoded or decoded, not when this field is built.
     * Types added later by bootstrap are therefore still found.
     */
    public static final Codec<QuestObjective> CODEC = Codec.STRING
            .dispatch("type", QuestObjectiveTypes::idOf,
                    id -> {
                        MapCodec<? extends QuestObjective> c = BY_ID.get(id);
                        // An unknown id throws here instead of returning a codec error result, so
                        // decoding such data fails loudly.
                        if (c == null) throw new IllegalStateException("Unknown quest objective type: " + id);
                        return c;
                    });

    /** Reverse-lookup a live instance's type id for serialization, by codec identity. */
    private static String idOf(QuestObjective obj) {
        // Linear scan comparing by reference. An objective's codec() must return the exact
        // registered instance, such as CollectItemsObjective.MAP_CODEC, or encoding throws below.
        for (Map.Entry<String, MapCodec<? extends QuestObjective>> e : BY_ID.entrySet()) {
            if (e.getValue() == obj.codec()) return e.getKey();
        }
        throw new IllegalStateException("Unregistered quest objective: " + obj.getClass());
    }

    /** Registers every built-in objective type. */
    public static void bootstrap() {
        // These strings are the "type" values written into serialized quest data.
        register("collect_items", CollectItemsObjective.MAP_CODEC);
        register("exfil_with_entity", ExfilWithEntityObjective.MAP_CODEC);
        register("bring_entity", BringEntityObjective.MAP_CODEC);
        register("kill_entities", KillEntitiesObjective.MAP_CODEC);
        register("kill_monsters", KillMonstersObjective.MAP_CODEC);
        register("raid_action", RaidActionObjective.MAP_CODEC);
        register("collect_goat_horns", GoatHornTypesObjective.MAP_CODEC);
        register("imprint_map", ImprintMapObjective.MAP_CODEC);
        register("visit", VisitObjective.MAP_CODEC);
        register("exfil_with_items", ExfilWithItemsObjective.MAP_CODEC);
        register("clear_structure", ClearStructureObjective.MAP_CODEC);
        register("open_container", OpenContainerObjective.MAP_CODEC);
        register("join_faction", JoinFactionObjective.MAP_CODEC);
        register("faction_contribution", FactionContributionObjective.MAP_CODEC);
    }

    public static Identifier idFor(String path) {
        // Puts the path in the default "minecraft" namespace, so idFor("visit") yields
        // minecraft:visit.
        return Identifier.withDefaultNamespace(path);
    }
}
