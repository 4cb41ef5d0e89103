package com.renrito.exfilcraft.quest;

import com.renrito.exfilcraft.data.json.JsonOverlayLoader;
import com.renrito.exfilcraft.raid.RaidMap;
import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Named quest NPC definition, loaded from the {@code quest_npcs} data directory.
 * Placed on the raid maps whose id or content is listed in {@code where}.
 */
public record NpcSpawnDef(
    // Identity
    String id,
    String displayName,
    String entity,                       // default "minecraft:villager"
    // Placement & lifecycle
    List<String> where,
    double chance,
    boolean showDialog,
    Optional<String> greeting,
    boolean showOnMap,
    boolean stationary,
    String markerType,                   // "spawn" (default), "tracked" or "area"
    int markerRadius,                    // for markerType == "area"
    Optional<String> requiresQuest,
    // One quest id or a list of them in JSON.
    List<String> mapRequiresQuest,
    boolean invulnerable,
    boolean inWater,
    Optional<String> mainHand,
    // When and where this definition spawns.
    SpawnRule spawn,
    // Mount, rider, drops and equipment.
    NpcExtras extras
) {
    /** A string or a list — the same flexibility drops use, so an
     *  NPC gated on one quest isn't forced to wrap it in brackets. */
    private static final Codec<List<String>> STRING_OR_LIST = Codec.either(Codec.STRING, Codec.STRING.listOf())
        .xmap(e -> e.map(List::of, l -> l),
              l -> l.size() == 1 ? Either.left(l.get(0)) : Either.right(l));

    /** The flat entry, before the spawn rule and extras. RecordCodecBuilder
     *  takes at most 16 fields, so those are joined on with mapPair below. */
    private static final MapCodec<NpcSpawnDef> BASE = RecordCodecBuilder.mapCodec(i -> i.group(
        Codec.STRING .fieldOf("id")              .forGetter(NpcSpawnDef::id),
        Codec.STRING .optionalFieldOf("displayName", "").forGetter(NpcSpawnDef::displayName),
        Codec.STRING .optionalFieldOf("entity", "minecraft:villager").forGetter(NpcSpawnDef::entity),
        Codec.STRING .listOf().optionalFieldOf("where", List.of("overworld")).forGetter(NpcSpawnDef::where),
        Codec.DOUBLE .optionalFieldOf("chance", 0.3)   .forGetter(NpcSpawnDef::chance),
        Codec.BOOL   .optionalFieldOf("showDialog", true).forGetter(NpcSpawnDef::showDialog),
        Codec.STRING .optionalFieldOf("greeting")      .forGetter(NpcSpawnDef::greeting),
        Codec.BOOL   .optionalFieldOf("showOnMap", true).forGetter(NpcSpawnDef::showOnMap),
        Codec.BOOL   .optionalFieldOf("static", true)  .forGetter(NpcSpawnDef::stationary),
        Codec.STRING .optionalFieldOf("markerType", "spawn") .forGetter(NpcSpawnDef::markerType),
        Codec.INT    .optionalFieldOf("markerRadius", 48)    .forGetter(NpcSpawnDef::markerRadius),
        Codec.STRING .optionalFieldOf("requiresQuest")       .forGetter(NpcSpawnDef::requiresQuest),
        STRING_OR_LIST.optionalFieldOf("mapRequiresQuest", List.of()).forGetter(NpcSpawnDef::mapRequiresQuest),
        Codec.BOOL   .optionalFieldOf("invulnerable", true)          .forGetter(NpcSpawnDef::invulnerable),
        Codec.BOOL   .optionalFieldOf("inWater", false)        .forGetter(NpcSpawnDef::inWater),
        Codec.STRING .optionalFieldOf("mainHand")        .forGetter(NpcSpawnDef::mainHand)
    ).apply(i, (id, dn, ent, where, chance, dlg, greet, map, flat, mkt, mkr, req, mapReq, inv, wat, mh) ->
        new NpcSpawnDef(id, dn, ent, where, chance, dlg, greet, map, flat, mkt, mkr, req, mapReq, inv, wat, mh,
            // Placeholders: CODEC attaches the decoded spawn rule and extras.
            SpawnRule.DEFAULT, NpcExtras.NONE)));

    /**
     * An absent "spawn" key yields SpawnRule.DEFAULT. The rule is paired on here because BASE
     * already holds the 16-field maximum.
     */
    private static final MapCodec<Pair<NpcSpawnDef, SpawnRule>> WITH_SPAWN =
        Codec.mapPair(BASE, SpawnRule.CODEC.optionalFieldOf("spawn", SpawnRule.DEFAULT));

    /**
     * All three parts read the same JSON object. Decoding swaps BASE's placeholder spawn rule and
     * extras for the decoded ones, and encoding writes the spawn rule and extras beside the flat
     * fields.
     */
    public static final Codec<NpcSpawnDef> CODEC =
        Codec.mapPair(WITH_SPAWN, NpcExtras.CODEC).codec()
            .xmap(p -> p.getFirst().getFirst().withSpawn(p.getFirst().getSecond()).withExtras(p.getSecond()),
                  d -> Pair.of(Pair.of(d, d.spawn()), d.extras()));

    /** Loads definitions from the {@code quest_npcs} data directory. */
    public static final JsonOverlayLoader<NpcSpawnDef> LOADER =
        new JsonOverlayLoader<>("quest_npcs", CODEC);

    /** A copy with the given spawn rule. */
    public NpcSpawnDef withSpawn(SpawnRule s) {
        // Lists every component by hand, as withExtras and BASE's constructor lambda do. A new
        // component must be added in all three places.
        return new NpcSpawnDef(id, displayName, entity, where, chance, showDialog, greeting, showOnMap,
            stationary, markerType, markerRadius, requiresQuest, mapRequiresQuest, invulnerable,
            inWater, mainHand, s, extras);
    }

    /** A copy with the given extras. */
    public NpcSpawnDef withExtras(NpcExtras e) {
        return new NpcSpawnDef(id, displayName, entity, where, chance, showDialog, greeting, showOnMap,
            stationary, markerType, markerRadius, requiresQuest, mapRequiresQuest, invulnerable,
            inWater, mainHand, spawn, e);
    }

    /**
     * These accessors forward to extras, so callers read mount, rider, drops and equipment as if
     * they were flat fields.
     */
    public Optional<AttachedMob> riding()    { return extras.riding(); }
    public Optional<AttachedMob> rider()     { return extras.rider(); }

    public List<DropSpec> drops()            { return extras.drops(); }

    public NpcEquipment equipment()          { return extras.equipment(); }

    /** The spawn rule's timing, resolved by whether a quest is required. */
    public SpawnRule.When when()             { return spawn.resolve(requiresQuest.isPresent()); }

    /** The spawn rule's placement, resolved by whether a quest is required. */
    public SpawnRule.When placedAt()         { return spawn.placedAt(requiresQuest.isPresent()); }

    /** Whether the spawn rule defers spawning, given whether a quest is required. */
    public boolean deferred()                { return spawn.deferred(requiresQuest.isPresent()); }

    /** True for markerType "tracked" (any case). */
    public boolean tracked()                 { return "tracked".equalsIgnoreCase(markerType); }

    /** True for markerType "area" (any case). */
    public boolean area()                    { return "area".equalsIgnoreCase(markerType); }

    /** All NPCs configured to spawn for a given raid map. */
    public static List<NpcSpawnDef> forMap(RaidMap map) {
        // Builds a fresh list on each call, in the loader's iteration order.
        List<NpcSpawnDef> out = new ArrayList<>();
        for (NpcSpawnDef d : LOADER.values().values()) {
            // Matches the map's id or content exactly, case-sensitive. A definition listing both
            // is still added once.
            if (d.where().contains(map.id()) || d.where().contains(map.content())) out.add(d);
        }
        return out;
    }

    /** The loaded definition with the given id, or null. */
    public static NpcSpawnDef byId(String id) {
        // A linear scan where the first match in iteration order wins if several loaded
        // definitions share an id.
        for (NpcSpawnDef d : LOADER.values().values()) if (d.id().equals(id)) return d;
        return null;
    }
}
