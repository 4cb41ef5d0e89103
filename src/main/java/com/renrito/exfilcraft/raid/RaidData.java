/*
 * Keeps the raid state for one server level as vanilla SavedData. This covers the phase and tick
 * counters, generated structure lists, bunker progress keys, flag-relay bookkeeping, per-player
 * discoveries and a map origin. get fetches or creates the single instance through the level's
 * data storage, which reads and writes it with CODEC. A RecordCodecBuilder group takes at most 16
 * fields, so the codec nests MAP_CODEC_16 and two overflow records. Decoding builds a base
 * instance from the first group, and restoreState then copies every other field onto it. Public
 * mutators call setDirty whenever they change state, and list getters return read-only views.
 */
package com.renrito.exfilcraft.raid;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Extends SavedData, so the level's data storage writes it out only after setDirty has been
 * called; every change must therefore go through one of the mutators below rather than through a
 * getter's view.
 */
public final class RaidData extends SavedData {
    /**
     * Path of the identifier that TYPE builds in the default namespace; changing it makes the
     * storage look under a different name, so previously saved state would no longer be found.
     */
    private static final String ID = "exfilcraft_raid";

    /**
     * Decodes the first 16 fields straight into a new RaidData, which restoreState receives as its
     * base. phase, elapsedTicks and zones use fieldOf and are required, so a map lacking any of
     * them fails to decode. The rest fall back to defaults, and originX and originZ default to
     * Integer.MIN_VALUE so a save without them reads as having no origin.
     */
    private static final MapCodec<RaidData> MAP_CODEC_16 =
            RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.STRING.xmap(RaidData::phaseOf, Enum::name).fieldOf("phase").forGetter(d -> d.phase),
                    Codec.INT.fieldOf("elapsedTicks").forGetter(d -> d.elapsedTicks),
                    Codec.INT.optionalFieldOf("suffocationTicks", 0).forGetter(d -> d.suffocationTicks),
                    Codec.BOOL.optionalFieldOf("visitedSinceReset", false).forGetter(d -> d.visitedSinceReset),
                    RaidZone.CODEC.listOf().fieldOf("zones").forGetter(d -> d.zones),
                    Bunker.CODEC.listOf().optionalFieldOf("bunkers", List.of()).forGetter(d -> d.bunkers),
                    Tunnel.CODEC.listOf().optionalFieldOf("tunnels", List.of()).forGetter(d -> d.tunnels),
                    Codec.INT.optionalFieldOf("resetSalt", 0).forGetter(d -> d.resetSalt),
                    WorldStructure.CODEC.listOf().optionalFieldOf("worldStructures", List.of()).forGetter(d -> d.worldStructures),
                    RuinedPortal.CODEC.listOf().optionalFieldOf("ruinedPortals", List.of()).forGetter(d -> d.ruinedPortals),
                    WorldSchematic.CODEC.listOf().optionalFieldOf("worldSchematics", List.of()).forGetter(d -> d.worldSchematics),
                    Stronghold.CODEC.listOf().optionalFieldOf("strongholds", List.of()).forGetter(d -> d.strongholds),
                    Codec.BOOL.optionalFieldOf("endFightSpawned", false).forGetter(d -> d.endFightSpawned),
                    Codec.INT.optionalFieldOf("originX", Integer.MIN_VALUE).forGetter(d -> d.originX),
                    Codec.INT.optionalFieldOf("originZ", Integer.MIN_VALUE).forGetter(d -> d.originZ),
                    AirDrop.CODEC.listOf().optionalFieldOf("airDrops", List.of()).forGetter(d -> d.airDrops)
            ).apply(i, (phase, elapsedTicks, suffocationTicks, visitedSinceReset,
                    zones, bunkers, tunnels, resetSalt,
                    worldStructures, ruinedPortals, worldSchematics, strongholds,
                    endFightSpawned, originX, originZ, airDrops) -> new RaidData(
                    phase, elapsedTicks, suffocationTicks, visitedSinceReset,
                    zones, bunkers, tunnels, resetSalt,
                    worldStructures, ruinedPortals, worldSchematics, strongholds,
                    endFightSpawned, originX, originZ, airDrops)));

    // Overflow bucket kept in its own MapCodec because a RecordCodecBuilder group
    // takes at most 16 fields; it is combined with the main codec via mapPair.
    // All defaults are empty / false / 0 so saves without these keys still decode.
    private record Overflow(
            List<RescuePrisoner> rescuePrisoners,
            List<QuestNpc> questNpcs,
            List<VillageSite> villageSites,
            List<RaidVillager> raidVillagers,
            boolean golemGenerated,
            List<Long> golemArmedChunks,
            java.util.List<Monument> monuments,
            int deepDarkBorderHalf,
            Optional<com.renrito.exfilcraft.raid.DeepDarkCityPortal.CityPortal> deepDarkCityPortal,
            List<Integer> defeatedBunkers,
            boolean bunkerProgressThisWindow,
            boolean bunkersRebuiltByFailure,
            boolean villageRaidArmed,
            boolean villageRaidFired,
            int centerGraceRaids,
            boolean centerMotherDefeated) {}
    /**
     * Its keys sit in the same flat map as every other group, so no key here may repeat one used
     * in MAP_CODEC_16, MAP_CODEC_OVERFLOW2 or CODEC. The portal uses optionalFieldOf without a
     * default, which yields an Optional that is empty when the key is absent.
     */
    private static final MapCodec<Overflow> MAP_CODEC_OVERFLOW =
            RecordCodecBuilder.mapCodec(i -> i.group(
                    RescuePrisoner.CODEC.listOf().optionalFieldOf("rescuePrisoners", List.of()).forGetter(Overflow::rescuePrisoners),
                    QuestNpc.CODEC.listOf().optionalFieldOf("questNpcs", List.of()).forGetter(Overflow::questNpcs),
                    VillageSite.CODEC.listOf().optionalFieldOf("villageSites", List.of()).forGetter(Overflow::villageSites),
                    RaidVillager.CODEC.listOf().optionalFieldOf("raidVillagers", List.of()).forGetter(Overflow::raidVillagers),
                    Codec.BOOL.optionalFieldOf("golemGenerated", false).forGetter(Overflow::golemGenerated),
                    Codec.LONG.listOf().optionalFieldOf("golemArmedChunks", List.of()).forGetter(Overflow::golemArmedChunks),
                    Monument.CODEC.listOf().optionalFieldOf("monuments", List.of()).forGetter(Overflow::monuments),
                    Codec.INT.optionalFieldOf("deepDarkBorderHalf", 0).forGetter(Overflow::deepDarkBorderHalf),
                    com.renrito.exfilcraft.raid.DeepDarkCityPortal.CityPortal.CODEC
                            .optionalFieldOf("deepDarkCityPortal").forGetter(Overflow::deepDarkCityPortal),
                    Codec.INT.listOf().optionalFieldOf("defeatedBunkers", List.of()).forGetter(Overflow::defeatedBunkers),
                    Codec.BOOL.optionalFieldOf("bunkerProgressThisWindow", false).forGetter(Overflow::bunkerProgressThisWindow),
                    Codec.BOOL.optionalFieldOf("bunkersRebuiltByFailure", false).forGetter(Overflow::bunkersRebuiltByFailure),
                    Codec.BOOL.optionalFieldOf("villageRaidArmed", false).forGetter(Overflow::villageRaidArmed),
                    Codec.BOOL.optionalFieldOf("villageRaidFired", false).forGetter(Overflow::villageRaidFired),
                    Codec.INT.optionalFieldOf("centerGraceRaids", 0).forGetter(Overflow::centerGraceRaids),
                    Codec.BOOL.optionalFieldOf("centerMotherDefeated", false).forGetter(Overflow::centerMotherDefeated)
            ).apply(i, Overflow::new));

    // Second overflow MapCodec, bundled with Overflow via mapPair for the
    // same 16-field group limit.
    private record Overflow2(
            List<Long> guardedBunkers,
            List<Long> bossStagedBunkers,
            List<Long> enderWalls,
            List<Long> skyRuins,
            List<Long> builtOnDemand,
            java.util.Map<String, java.util.List<Long>> discoveries,
            boolean wantedRaiderSeen,
            List<ResidentDeath> residentDeaths,
            List<Long> armedMimics) {}

    /**
     * Every entry is optional, so a save missing all of these keys decodes to empty lists, an
     * empty discoveries map and false. discoveries arrives as lists per player key and is turned
     * into sets by setDiscoveries during restoreState.
     */
    private static final MapCodec<Overflow2> MAP_CODEC_OVERFLOW2 =
            RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.LONG.listOf().optionalFieldOf("guardedBunkers", List.of()).forGetter(Overflow2::guardedBunkers),
                    Codec.LONG.listOf().optionalFieldOf("bossStagedBunkers", List.of()).forGetter(Overflow2::bossStagedBunkers),
                    Codec.LONG.listOf().optionalFieldOf("enderWalls", List.of()).forGetter(Overflow2::enderWalls),
                    Codec.LONG.listOf().optionalFieldOf("skyRuins", List.of()).forGetter(Overflow2::skyRuins),
                    Codec.LONG.listOf().optionalFieldOf("builtOnDemand", List.of()).forGetter(Overflow2::builtOnDemand),
                    Codec.unboundedMap(Codec.STRING, Codec.LONG.listOf()).optionalFieldOf("discoveries", Map.of()).forGetter(Overflow2::discoveries),
                    Codec.BOOL.optionalFieldOf("wantedRaiderSeen", false).forGetter(Overflow2::wantedRaiderSeen),
                    ResidentDeath.CODEC.listOf().optionalFieldOf("residentDeaths", List.of()).forGetter(Overflow2::residentDeaths),
                    Codec.LONG.listOf().optionalFieldOf("armedMimics", List.of()).forGetter(Overflow2::armedMimics)
            ).apply(i, Overflow2::new));

    /**
     * Holds exactly 16 group entries, with MAP_CODEC_16 counting as one and the mapPair of both
     * overflow codecs as another, so a new field has to go into an overflow record rather than
     * here. On encode, the pair getter builds fresh Overflow and Overflow2 records from the live
     * fields. It turns a null portal into Optional.empty so that key is omitted, and uses
     * discoveriesForSave for the sets. On decode, the lambda passes everything to restoreState.
     */
    private static final Codec<RaidData> CODEC = RecordCodecBuilder.create(i -> i.group(
                    MAP_CODEC_16.forGetter(d -> d),
                    ScatterPoint.CODEC.listOf().optionalFieldOf("scatterContainers", List.of()).forGetter(d -> d.scatterContainers),
                    Codec.BOOL.optionalFieldOf("patrolGenerated", false).forGetter(d -> d.patrolGenerated),
                    Codec.LONG.listOf().optionalFieldOf("patrolArmedChunks", List.of()).forGetter(d -> d.patrolArmedChunks),
                    BuriedCache.CODEC.listOf().optionalFieldOf("buriedCaches", List.of()).forGetter(d -> d.buriedCaches),
                    Codec.LONG.listOf().optionalFieldOf("claimedTargets", List.of()).forGetter(d -> d.claimedTargets),
                    Codec.LONG.listOf().optionalFieldOf("clearedBunkers", List.of()).forGetter(d -> d.clearedBunkers),
                    Codec.LONG.listOf().optionalFieldOf("deferredBossChests", List.of()).forGetter(d -> d.deferredBossChests),
                    FlagStand.CODEC.listOf().optionalFieldOf("flagStands", List.of()).forGetter(d -> d.flagStands),
                    Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("flagPlanters", java.util.Map.of()).forGetter(d -> d.flagPlanters),
                    Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("flagRewardOwed", java.util.Map.of()).forGetter(d -> d.flagRewardOwed),
                    Codec.LONG.listOf().optionalFieldOf("flagGarrisonActivated", List.of()).forGetter(d -> d.flagGarrisonActivated),
                    Codec.LONG.listOf().optionalFieldOf("triggeredTowers", List.of()).forGetter(d -> d.triggeredTowers),
                    TrappedVillager.CODEC.listOf().optionalFieldOf("trappedVillagers", List.of()).forGetter(d -> d.trappedVillagers),
                    Codec.INT.optionalFieldOf("villagerWindow", 0).forGetter(d -> d.villagerWindow),
                    // fields beyond the 16-field group limit travel as an
                    // Overflow / Overflow2 pair (mapPair).
                    Codec.mapPair(
                            MAP_CODEC_OVERFLOW,
                            MAP_CODEC_OVERFLOW2
                    ).forGetter(d -> Pair.of(
                            new Overflow(
                                    d.rescuePrisoners,
                                    d.questNpcs,
                                    d.villageSites,
                                    d.raidVillagers,
                                    d.golemGenerated,
                                    d.golemArmedChunks,
                                    d.monuments,
                                    d.deepDarkBorderHalf,
                                    Optional.ofNullable(d.deepDarkCityPortal),
                                    d.defeatedBunkers,
                                    d.bunkerProgressThisWindow,
                                    d.bunkersRebuiltByFailure,
                                    d.villageRaidArmed,
                                    d.villageRaidFired,
                                    d.centerGraceRaids,
                                    d.centerMotherDefeated
                            ),
                            new Overflow2(
                                    d.guardedBunkers,
                                    d.bossStagedBunkers,
                                    d.enderWalls,
                                    d.skyRuins,
                                    d.builtOnDemand,
                                    d.discoveriesForSave(),
                                    d.wantedRaiderSeen,
                                    d.residentDeaths,
                                    d.armedMimics
                            )
                    ))
            ).apply(i, (base, scatter, gen, armed, buried, claimed, cleared,
                        deferred, flags, planters, owed, garrisons, towers, trapped, villagerWindow, overflowPair) ->
                    restoreState(base, scatter, gen, armed, buried,
                            claimed, cleared, deferred,
                            flags, planters, owed, garrisons, towers, trapped, villagerWindow, overflowPair)));

    // the per-player discoveries map serialises as Map<String, List<Long>>
    // before reaching disk but at runtime we keep Map<String, Set<Long>>
    // for fast membership tests. Convert at the codec boundary.
    Map<String, List<Long>> discoveriesForSave() {
        // Copies each player's set into an immutable list in the set's insertion order; a player
        // whose set is empty is still written with an empty list. Building a new map on every call
        // means the encoder never holds the live runtime sets.
        Map<String, List<Long>> out = new LinkedHashMap<>();
        for (Map.Entry<String, Set<Long>> e : discoveries.entrySet()) {
            out.put(e.getKey(), List.copyOf(e.getValue()));
        }
        return out;
    }

    /**
     * Finishes decoding. base already carries the MAP_CODEC_16 fields; this copies the 14 plain
     * values and both overflow records onto it, then returns that same instance to the storage.
     * The parameters are raw types, so their element types come only from the codec entries they
     * were decoded by.
     */
    private static RaidData restoreState(RaidData base, List scatter, Boolean gen, List armed, List buried,
                                         List claimed, List cleared, List deferred, List flags,
                                         java.util.Map planters, java.util.Map owed, List garrisons,
                                         List towers, List trapped, Integer villagerWindow,
                                         Pair overflowPair) {
        // The first half of the pair is the Overflow record, matching the argument order
        // MAP_CODEC_OVERFLOW then MAP_CODEC_OVERFLOW2 given to mapPair.
        Overflow o = (Overflow) overflowPair.getFirst();
        // Setters copy the decoded lists into the instance's own final ArrayLists. Each setter
        // also calls setDirty, so a freshly decoded instance is already marked dirty.
        base.setScatterContainers(scatter);
        base.setPatrolGenerated(gen);
        base.setPatrolArmedChunks(armed);
        base.setBuriedCaches(buried);
        base.setClaimedTargets(claimed);
        base.setClearedBunkers(cleared);
        base.setDeferredBossChests(deferred);
        // rebuild flag-relay state that the codec decoded as plain collections.
        base.setFlagStands(flags);
        // flagPlanters has no whole-map setter, so it is filled directly; clearing first makes
        // putAll leave exactly the decoded entries. These direct writes skip setDirty, which the
        // surrounding setters call anyway.
        base.flagPlanters.clear();
        base.flagPlanters.putAll(planters);
        base.flagRewardOwed.clear();
        base.flagRewardOwed.putAll(owed);
        // Same clear-then-add pattern for the garrison and tower lists, filled directly even
        // though setters exist for them.
        base.flagGarrisonActivated.clear();
        base.flagGarrisonActivated.addAll(garrisons);
        base.triggeredTowers.clear();
        base.triggeredTowers.addAll(towers);
        base.setTrappedVillagers(trapped);
        base.setVillagerWindow(villagerWindow);
        // first overflow batch.
        base.setRescuePrisoners(o.rescuePrisoners);
        base.setQuestNpcs(o.questNpcs);
        base.setVillageSites(o.villageSites);
        base.setRaidVillagers(o.raidVillagers);
        base.setGolemGenerated(o.golemGenerated);
        base.setGolemArmedChunks(o.golemArmedChunks);
        base.setMonuments(o.monuments);
        base.setDeepDarkBorderHalf(o.deepDarkBorderHalf);
        // An absent portal key arrives as Optional.empty and is stored as null, the same value a
        // fresh instance holds.
        base.setDeepDarkCityPortal(o.deepDarkCityPortal.orElse(null));
        base.setDefeatedBunkers(o.defeatedBunkers);
        base.setBunkerProgressThisWindow(o.bunkerProgressThisWindow);
        base.setBunkersRebuiltByFailure(o.bunkersRebuiltByFailure);
        base.setVillageRaidArmed(o.villageRaidArmed);
        base.setVillageRaidFired(o.villageRaidFired);
        base.setCenterGraceRaids(o.centerGraceRaids);
        base.setCenterMotherDefeated(o.centerMotherDefeated);
        // restore the second overflow batch.
        var o2 = (Overflow2) overflowPair.getSecond();
        // Fields are restored by name, so the order of these calls need not follow the Overflow2
        // component order.
        base.setGuardedBunkers(o2.guardedBunkers);
        base.setBossStagedBunkers(o2.bossStagedBunkers);
        base.setEnderWalls(o2.enderWalls);
        base.setBuiltOnDemand(o2.builtOnDemand);
        base.setSkyRuins(o2.skyRuins);
        // Turns each saved list into a LinkedHashSet, so duplicates collapse while the order is
        // kept; for example, [5, 5, 7] becomes {5, 7}.
        base.setDiscoveries(o2.discoveries);
        base.setWantedRaiderSeen(o2.wantedRaiderSeen);
        base.setResidentDeaths(o2.residentDeaths);
        base.setArmedMimics(o2.armedMimics);
        return base;
    }

    /**
     * Tells the data storage how to handle this state. RaidData::new supplies a fresh instance
     * when nothing is saved, CODEC reads and writes it, and DataFixTypes.LEVEL selects the
     * data-fixer type applied on load.
     */
    private static final SavedDataType<RaidData> TYPE = new SavedDataType<>(
            Identifier.withDefaultNamespace(ID),
            RaidData::new,
            CODEC,
            DataFixTypes.LEVEL);

    /**
     * Starts as OPEN and is saved by enum name; on load, phaseOf turns the name back into a
     * constant.
     */
    private RaidPhase phase;
    private int elapsedTicks;
    private int suffocationTicks;
    private boolean visitedSinceReset;
    /**
     * These list fields are final, so setters replace contents in place; read-only views handed
     * out earlier keep reflecting the current contents.
     */
    private final List<RaidZone> zones;
    private final List<Bunker> bunkers;
    private final List<Tunnel> tunnels;
    private final List<WorldStructure> worldStructures;
    private final List<RuinedPortal> ruinedPortals;
    private final List<WorldSchematic> worldSchematics;
    private final List<Stronghold> strongholds;
    // Mutable: single entries are replaced in place via setAirDrop.
    private final List<AirDrop> airDrops;
    /**
     * Saved outside MAP_CODEC_16, so the private constructor leaves it empty and restoreState
     * fills it afterwards.
     */
    private final List<ScatterPoint> scatterContainers;
    private boolean patrolGenerated;
    /**
     * Initialised at declaration rather than in a constructor, so both the fresh and the decoded
     * instance start with empty lists that restoreState then overwrites.
     */
    private final List<Long> patrolArmedChunks = new ArrayList<>();
    private boolean golemGenerated;
    private final List<Long> golemArmedChunks = new ArrayList<>();
    private final List<BuriedCache> buriedCaches = new ArrayList<>();
    private final List<TrappedVillager> trappedVillagers = new ArrayList<>();
    private int villagerWindow;
    private final List<RescuePrisoner> rescuePrisoners = new ArrayList<>();
    private final List<QuestNpc> questNpcs = new ArrayList<>();
    private final List<VillageSite> villageSites = new ArrayList<>();
    private boolean villageRaidArmed;
    private boolean villageRaidFired;

    private final List<RaidVillager> raidVillagers = new ArrayList<>();

    private final List<Monument> monuments = new ArrayList<>();
    private int deepDarkBorderHalf = 0;
    /**
     * null means no portal; the codec writes the key only when this is non-null.
     */
    private DeepDarkCityPortal.CityPortal deepDarkCityPortal = null;

    private final List<Long> claimedTargets = new ArrayList<>();

    /**
     * This list and the five after it gain entries only through add methods that first check
     * contains, so each holds a value at most once in insertion order; every lookup is a linear
     * scan.
     */
    private final List<Long> clearedBunkers = new ArrayList<>();
    private final List<Long> builtOnDemand = new ArrayList<>();
    private final List<Long> bossStagedBunkers = new ArrayList<>();
    private final List<Long> guardedBunkers = new ArrayList<>();
    private final List<Long> skyRuins = new ArrayList<>();
    private final List<Long> enderWalls = new ArrayList<>();
    // Per-player set of discovered packed positions, keyed by player UUID string.
    private final Map<String, Set<Long>> discoveries = new LinkedHashMap<>();

    /**
     * Holds int slots rather than the packed long keys used by the bunker lists above.
     */
    private final List<Integer> defeatedBunkers = new ArrayList<>();

    private boolean bunkerProgressThisWindow = false;

    private boolean bunkersRebuiltByFailure = false;

    private final List<ResidentDeath> residentDeaths = new ArrayList<>();

    private boolean wantedRaiderSeen = false;

    /**
     * setCenterGraceRaids keeps this at zero or above.
     */
    private int centerGraceRaids = 0;

    private boolean centerMotherDefeated = false;

    private final List<Long> deferredBossChests = new ArrayList<>();
    // flagPlanters maps the stand key (as string) to the planter's UUID string;
    // flagRewardOwed is keyed by UUID string.
    private final List<FlagStand> flagStands = new ArrayList<>();
    /**
     * Keys are stand keys turned into text by putFlagPlanter, matching the string keys the codec
     * uses for this map.
     */
    private final Map<String, String> flagPlanters = new LinkedHashMap<>();
    private final Map<String, Integer> flagRewardOwed = new LinkedHashMap<>();
    /**
     * addFlagGarrisonActivated and addTriggeredTower append without a presence check, so a value
     * added twice appears twice in these lists.
     */
    private final List<Long> flagGarrisonActivated = new ArrayList<>();
    private final List<Long> triggeredTowers = new ArrayList<>();

    /**
     * addArmedMimic keeps this free of duplicates.
     */
    private final List<Long> armedMimics = new ArrayList<>();

    /**
     * Changed only by incrementResetSalt, one step at a time; saved under resetSalt with a default
     * of 0.
     */
    private int resetSalt = 0;

    private boolean endFightSpawned = false;

    // Integer.MIN_VALUE means no origin has been set yet (see hasOrigin).
    private int originX = Integer.MIN_VALUE;
    /**
     * Shares the sentinel with originX, but hasOrigin tests originX alone.
     */
    private int originZ = Integer.MIN_VALUE;

    /**
     * Used by TYPE when no saved state exists. It starts in the OPEN phase with zero counters and
     * empty lists, and the declaration defaults leave no origin and no portal.
     */
    public RaidData() {
        this.phase = RaidPhase.OPEN;
        this.elapsedTicks = 0;
        this.suffocationTicks = 0;
        this.visitedSinceReset = false;
        this.zones = new ArrayList<>();
        this.bunkers = new ArrayList<>();
        this.tunnels = new ArrayList<>();
        this.worldStructures = new ArrayList<>();
        this.ruinedPortals = new ArrayList<>();
        this.worldSchematics = new ArrayList<>();
        this.strongholds = new ArrayList<>();
        this.airDrops = new ArrayList<>();
        this.scatterContainers = new ArrayList<>();
        this.resetSalt = 0;
        this.endFightSpawned = false;
    }

    /**
     * Target of MAP_CODEC_16 only; the remaining fields keep their declaration defaults until
     * restoreState overwrites them.
     */
    private RaidData(RaidPhase phase, int elapsedTicks, int suffocationTicks, boolean visitedSinceReset,
                     List<RaidZone> zones, List<Bunker> bunkers, List<Tunnel> tunnels, int resetSalt,
                     List<WorldStructure> worldStructures, List<RuinedPortal> ruinedPortals,
                     List<WorldSchematic> worldSchematics, List<Stronghold> strongholds,
                     boolean endFightSpawned, int originX, int originZ,
                     List<AirDrop> airDrops) {
        this.phase = phase;
        this.elapsedTicks = elapsedTicks;
        this.suffocationTicks = suffocationTicks;
        this.visitedSinceReset = visitedSinceReset;
        // Each decoded list is copied into a new ArrayList, so the final fields are mutable
        // whatever list type the codec supplied, and later setters can clear and refill them.
        this.zones = new ArrayList<>(zones);
        this.bunkers = new ArrayList<>(bunkers);
        this.tunnels = new ArrayList<>(tunnels);
        this.worldStructures = new ArrayList<>(worldStructures);
        this.ruinedPortals = new ArrayList<>(ruinedPortals);
        this.worldSchematics = new ArrayList<>(worldSchematics);
        this.strongholds = new ArrayList<>(strongholds);
        this.resetSalt = resetSalt;
        this.endFightSpawned = endFightSpawned;
        this.originX = originX;
        this.originZ = originZ;
        this.airDrops = new ArrayList<>(airDrops);
        // Filled in afterwards by restoreState.
        this.scatterContainers = new ArrayList<>();
    }

    /** Decodes a persisted phase name, mapping the retired BLEEDOUT name to SUFFOCATION and unknown names to OPEN. */
    private static RaidPhase phaseOf(String s) {
        // Tested before valueOf, so this name always maps to SUFFOCATION.
        if ("BLEEDOUT".equals(s)) return RaidPhase.SUFFOCATION;
        // valueOf throws IllegalArgumentException for a name that matches no constant. Catching it
        // turns, say, "OPENED" into OPEN instead of failing the whole decode. Encoding writes
        // Enum::name, so any current phase reads back as itself.
        try { return RaidPhase.valueOf(s); } catch (IllegalArgumentException e) { return RaidPhase.OPEN; }
    }

    public static RaidData get(ServerLevel raidLevel) {
        // Returns the instance held by this level's data storage. The first call loads it through
        // CODEC, or creates one with the no-argument constructor when nothing is saved. Later
        // calls on the same level return that same object, so every caller shares one state.
        return raidLevel.getDataStorage().computeIfAbsent(TYPE);
    }

    // Read-only queries.
    public boolean hasZones() { return !zones.isEmpty(); }

    public RaidPhase phase() { return phase; }

    public boolean active() {
        // True only in OPEN; every other phase, SUFFOCATION included, counts as inactive.
        return phase == RaidPhase.OPEN;
    }

    public int elapsedTicks() { return elapsedTicks; }
    public int suffocationTicks() { return suffocationTicks; }
    public boolean visitedSinceReset() { return visitedSinceReset; }
    public boolean endFightSpawned() { return endFightSpawned; }
    /**
     * unmodifiableList gives a live read-only view, not a snapshot. It reflects later setZone or
     * setZones calls, so a caller that needs a stable copy must make one.
     */
    public List<RaidZone> zones() { return Collections.unmodifiableList(zones); }

    // Setters (mutate state + dirty).
    public void setPhase(RaidPhase p) { this.phase = p; setDirty(); }
    /**
     * Setters like these write unconditionally and mark dirty even when the new value equals the
     * old one.
     */
    public void setElapsedTicks(int t) { this.elapsedTicks = t; setDirty(); }
    public void setSuffocationTicks(int t) { this.suffocationTicks = t; setDirty(); }
    public void setVisitedSinceReset(boolean v) { this.visitedSinceReset = v; setDirty(); }
    public void setEndFightSpawned(boolean v) { this.endFightSpawned = v; setDirty(); }
    /**
     * Replaces one zone in place, so the list size never changes. idx must lie between 0 and size
     * minus 1, or ArrayList.set throws IndexOutOfBoundsException.
     */
    public void setZone(int idx, RaidZone z) { this.zones.set(idx, z); setDirty(); }
    /**
     * The argument must not be this list's own view: clear runs first, so setZones(zones()) would
     * leave the list empty. The same holds for every clear-then-addAll setter below.
     */
    public void setZones(List<RaidZone> z) { this.zones.clear(); this.zones.addAll(z); setDirty(); }

    public boolean hasBunkers() { return !bunkers.isEmpty(); }
    public List<Bunker> bunkers() { return Collections.unmodifiableList(bunkers); }
    public void setBunkers(List<Bunker> s) { bunkers.clear(); bunkers.addAll(s); setDirty(); }

    public List<Tunnel> tunnels() { return Collections.unmodifiableList(tunnels); }
    public void setTunnels(List<Tunnel> t) { tunnels.clear(); tunnels.addAll(t); setDirty(); }
    public void setTunnel(int idx, Tunnel t) { tunnels.set(idx, t); setDirty(); }

    /** Immutable view so callers can't mutate the backing list without going through a setter. */
    public List<WorldStructure> worldStructures() { return Collections.unmodifiableList(worldStructures); }
    public void setWorldStructures(List<WorldStructure> w) { worldStructures.clear(); worldStructures.addAll(w); setDirty(); }

    public List<RuinedPortal> ruinedPortals() { return Collections.unmodifiableList(ruinedPortals); }
    public void setRuinedPortals(List<RuinedPortal> p) { ruinedPortals.clear(); ruinedPortals.addAll(p); setDirty(); }

    public List<WorldSchematic> worldSchematics() { return Collections.unmodifiableList(worldSchematics); }
    public void setWorldSchematics(List<WorldSchematic> w) { worldSchematics.clear(); worldSchematics.addAll(w); setDirty(); }

    public List<Stronghold> strongholds() { return Collections.unmodifiableList(strongholds); }
    public void setStrongholds(List<Stronghold> s) { strongholds.clear(); strongholds.addAll(s); setDirty(); }

    public List<AirDrop> airDrops() { return Collections.unmodifiableList(airDrops); }
    public void setAirDrops(List<AirDrop> a) { airDrops.clear(); airDrops.addAll(a); setDirty(); }
    /**
     * Same in-place replacement and index range as setZone.
     */
    public void setAirDrop(int idx, AirDrop a) { airDrops.set(idx, a); setDirty(); }

    public List<ScatterPoint> scatterContainers() { return Collections.unmodifiableList(scatterContainers); }
    public void setScatterContainers(List<ScatterPoint> s) { scatterContainers.clear(); scatterContainers.addAll(s); setDirty(); }

    public List<FlagStand> flagStands() { return Collections.unmodifiableList(flagStands); }
    public void setFlagStands(List<FlagStand> s) { flagStands.clear(); flagStands.addAll(s); setDirty(); }

    /** Read-only view of the {@code key→uuidString} planter map; mutate via {@link #putFlagPlanter}. */
    public java.util.Map<String, String> flagPlanters() { return Collections.unmodifiableMap(flagPlanters); }
    public void putFlagPlanter(long standKey, String uuid) {
        // Example: stand key -42 is stored under "-42". A later planter for the same stand
        // replaces the earlier one.
        flagPlanters.put(Long.toString(standKey), uuid);
        setDirty();
    }
    /** Wipe all planter claims. */
    public void clearFlagPlanters() {
        // Marks dirty only when there was something to remove, so clearing an already empty map
        // requests no save.
        if (!flagPlanters.isEmpty()) { flagPlanters.clear(); setDirty(); }
    }

    /**
     * A UUID with no entry reads as 0 owed.
     */
    public int flagRewardOwed(String uuid) { return flagRewardOwed.getOrDefault(uuid, 0); }
    public void setFlagRewardOwed(java.util.Map<String, Integer> owed) {
        flagRewardOwed.clear();
        flagRewardOwed.putAll(owed);
        setDirty();
    }
    public void addFlagRewardOwed(String uuid, int shares) {
        // merge adds to an existing count, or inserts shares for a UUID with no entry; with 2
        // owed, adding 3 leaves 5.
        flagRewardOwed.merge(uuid, shares, Integer::sum);
        setDirty();
    }
    public void clearFlagRewardOwed(String uuid) {
        // Marks dirty only when the UUID actually had an entry.
        if (flagRewardOwed.remove(uuid) != null) setDirty();
    }

    public List<Long> flagGarrisonActivated() { return Collections.unmodifiableList(flagGarrisonActivated); }
    public void addFlagGarrisonActivated(long packedPos) { flagGarrisonActivated.add(packedPos); setDirty(); }
    public void setFlagGarrisonActivated(List<Long> v) { flagGarrisonActivated.clear(); flagGarrisonActivated.addAll(v); setDirty(); }

    public List<Long> triggeredTowers() { return Collections.unmodifiableList(triggeredTowers); }
    public void addTriggeredTower(long packedXZ) { triggeredTowers.add(packedXZ); setDirty(); }
    public void setTriggeredTowers(List<Long> v) { triggeredTowers.clear(); triggeredTowers.addAll(v); setDirty(); }

    public List<Long> armedMimics() { return Collections.unmodifiableList(armedMimics); }
    /**
     * contains boxes the long to Long and compares by value in a linear scan.
     */
    public boolean isArmedMimic(long packed) { return armedMimics.contains(packed); }
    public void addArmedMimic(long packed) {
        // The presence check keeps each packed value at most once, so a repeated call changes
        // nothing and requests no save.
        if (!armedMimics.contains(packed)) { armedMimics.add(packed); setDirty(); }
    }
    public void removeArmedMimic(long packed) {
        // List has no remove(long), so the argument is boxed and List.remove(Object) deletes the
        // first equal value, never an element by index. It marks dirty only if something was
        // removed.
        if (armedMimics.remove(packed)) setDirty();
    }
    public void setArmedMimics(List<Long> v) { armedMimics.clear(); armedMimics.addAll(v); setDirty(); }

    // Buried caches.
    public List<BuriedCache> buriedCaches() { return Collections.unmodifiableList(buriedCaches); }
    public void setBuriedCaches(List<BuriedCache> b) { buriedCaches.clear(); buriedCaches.addAll(b); setDirty(); }

    public List<TrappedVillager> trappedVillagers() { return Collections.unmodifiableList(trappedVillagers); }
    public void setTrappedVillagers(List<TrappedVillager> t) { trappedVillagers.clear(); trappedVillagers.addAll(t); setDirty(); }

    public List<RescuePrisoner> rescuePrisoners() { return Collections.unmodifiableList(rescuePrisoners); }
    public void setRescuePrisoners(List<RescuePrisoner> r) { rescuePrisoners.clear(); rescuePrisoners.addAll(r); setDirty(); }

    public List<QuestNpc> questNpcs() { return Collections.unmodifiableList(questNpcs); }
    public void setQuestNpcs(List<QuestNpc> list) { questNpcs.clear(); questNpcs.addAll(list); setDirty(); }
    /** Returns true if a quest NPC with this id was actually removed. */
    public boolean removeQuestNpc(String id) {
        // removeIf drops every NPC whose id equals the argument, not just the first; each stored
        // NPC's id() must be non-null for the equals call.
        boolean removed = questNpcs.removeIf(n -> n.id().equals(id));
        if (removed) setDirty();
        return removed;
    }

    public List<VillageSite> villageSites() { return Collections.unmodifiableList(villageSites); }
    public void setVillageSites(List<VillageSite> list) { villageSites.clear(); villageSites.addAll(list); setDirty(); }

    public boolean villageRaidArmed() { return villageRaidArmed; }
    public void setVillageRaidArmed(boolean v) { this.villageRaidArmed = v; setDirty(); }
    public boolean villageRaidFired() { return villageRaidFired; }
    public void setVillageRaidFired(boolean v) { this.villageRaidFired = v; setDirty(); }

    public List<RaidVillager> raidVillagers() { return Collections.unmodifiableList(raidVillagers); }
    public void setRaidVillagers(List<RaidVillager> list) { raidVillagers.clear(); raidVillagers.addAll(list); setDirty(); }
    /**
     * Appends without a presence check, so the same villager can be listed twice.
     */
    public void addRaidVillager(RaidVillager rv) { raidVillagers.add(rv); setDirty(); }

    public int villagerWindow() { return villagerWindow; }
    public void setVillagerWindow(int w) { this.villagerWindow = w; setDirty(); }
    /**
     * Adds one; past Integer.MAX_VALUE the count wraps to Integer.MIN_VALUE under Java int
     * arithmetic.
     */
    public void incrementVillagerWindow() { this.villagerWindow += 1; setDirty(); }

    public List<Monument> monuments() { return Collections.unmodifiableList(monuments); }
    public void setMonuments(List<Monument> list) { monuments.clear(); monuments.addAll(list); setDirty(); }

    public int deepDarkBorderHalf() { return deepDarkBorderHalf; }
    public void setDeepDarkBorderHalf(int half) { this.deepDarkBorderHalf = half; setDirty(); }

    public DeepDarkCityPortal.CityPortal deepDarkCityPortal() { return deepDarkCityPortal; }
    public void setDeepDarkCityPortal(DeepDarkCityPortal.CityPortal p) { this.deepDarkCityPortal = p; setDirty(); }

    public List<Long> claimedTargets() { return Collections.unmodifiableList(claimedTargets); }
    public void setClaimedTargets(List<Long> c) { claimedTargets.clear(); claimedTargets.addAll(c); setDirty(); }
    /**
     * Appends without a presence check, unlike addClearedBunker, so the same target key can appear
     * more than once.
     */
    public void addClaimedTarget(long packed) { claimedTargets.add(packed); setDirty(); }

    /** Packs a chunk coordinate pair into a single long key. */
    public static long bunkerKey(int cx, int cz) {
        // The cast puts cx in the high 32 bits, and the 0xFFFFFFFFL mask stops cz's sign bits from
        // spilling into that half. For example, cx = 1 and cz = -1 give 0x00000001FFFFFFFF.
        // Without the mask, -1 would sign-extend and the whole key would be -1.
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }
    public List<Long> clearedBunkers() { return Collections.unmodifiableList(clearedBunkers); }
    public void setClearedBunkers(List<Long> c) { clearedBunkers.clear(); clearedBunkers.addAll(c); setDirty(); }
    public void addClearedBunker(long key) {
        // A repeated key leaves a single entry and marks dirty only on the first call.
        if (!clearedBunkers.contains(key)) { clearedBunkers.add(key); setDirty(); }
    }
    public boolean isBunkerCleared(long key) { return clearedBunkers.contains(key); }

    public List<Long> guardedBunkers() { return Collections.unmodifiableList(guardedBunkers); }
    public void setGuardedBunkers(List<Long> v) { guardedBunkers.clear(); guardedBunkers.addAll(v); setDirty(); }
    public void addGuardedBunker(long key) {
        if (!guardedBunkers.contains(key)) { guardedBunkers.add(key); setDirty(); }
    }
    public boolean isBunkerGuarded(long key) { return guardedBunkers.contains(key); }

    public List<Long> builtOnDemand() { return Collections.unmodifiableList(builtOnDemand); }
    public void setBuiltOnDemand(List<Long> v) { builtOnDemand.clear(); builtOnDemand.addAll(v); setDirty(); }
    public void addBuiltOnDemand(long key) {
        if (!builtOnDemand.contains(key)) { builtOnDemand.add(key); setDirty(); }
    }
    public boolean isBuiltOnDemand(long key) { return builtOnDemand.contains(key); }

    public List<Long> bossStagedBunkers() { return Collections.unmodifiableList(bossStagedBunkers); }
    public void setBossStagedBunkers(List<Long> v) { bossStagedBunkers.clear(); bossStagedBunkers.addAll(v); setDirty(); }
    public void addBossStagedBunker(long key) {
        if (!bossStagedBunkers.contains(key)) { bossStagedBunkers.add(key); setDirty(); }
    }
    public boolean isBunkerBossStaged(long key) { return bossStagedBunkers.contains(key); }

    public List<Long> enderWalls() { return Collections.unmodifiableList(enderWalls); }
    public void setEnderWalls(List<Long> v) { enderWalls.clear(); enderWalls.addAll(v); setDirty(); }
    public void addEnderWall(long packed) {
        if (!enderWalls.contains(packed)) { enderWalls.add(packed); setDirty(); }
    }
    public List<Long> skyRuins() { return Collections.unmodifiableList(skyRuins); }
    public void setSkyRuins(List<Long> v) { skyRuins.clear(); skyRuins.addAll(v); setDirty(); }
    public void addSkyRuin(long packed) {
        if (!skyRuins.contains(packed)) { skyRuins.add(packed); setDirty(); }
    }

    // Per-player discoveries. Stored as Set<Long> internally for fast
    // membership tests + dedup; the codec ships them as Map<String, List<Long>>.
    /** Has this player already discovered this packed position? */
    public boolean hasDiscovery(UUID who, long packedXZ) {
        // A player with no set has discovered nothing, so this answers false without creating an
        // entry.
        Set<Long> set = discoveries.get(who.toString());
        return set != null && set.contains(packedXZ);
    }
    /** Records a discovery; returns false if it was already known. */
    public boolean addDiscovery(UUID who, long packedXZ) {
        // Creates the player's set on first use. Set.add returns false for a value already held,
        // and then the method returns false without marking dirty; adding 7 twice gives true, then
        // false.
        Set<Long> set = discoveries.computeIfAbsent(who.toString(), k -> new LinkedHashSet<>());
        if (!set.add(packedXZ)) return false;
        setDirty();
        return true;
    }
    /** Wipe all discoveries. */
    public void clearDiscoveries() {
        if (!discoveries.isEmpty()) {
            discoveries.clear();
            setDirty();
        }
    }
    public void setDiscoveries(java.util.Map<String, List<Long>> v) {
        discoveries.clear();
        for (var e : v.entrySet()) {
            // Replaces every player's set with one built from the list, so duplicates collapse
            // while insertion order is kept.
            discoveries.put(e.getKey(), new LinkedHashSet<>(e.getValue()));
        }
        setDirty();
    }

    public List<Integer> defeatedBunkers() { return Collections.unmodifiableList(defeatedBunkers); }
    public void setDefeatedBunkers(List<Integer> v) { defeatedBunkers.clear(); defeatedBunkers.addAll(v); setDirty(); }
    /**
     * Ignores a slot that is already present, so each slot appears at most once.
     */
    public void addDefeatedBunker(int slot) {
        if (!defeatedBunkers.contains(slot)) { defeatedBunkers.add(slot); setDirty(); }
    }
    public boolean isDefeatedBunker(int slot) { return defeatedBunkers.contains(slot); }
    public void removeDefeatedBunker(int slot) {
        // The cast to Integer selects List.remove(Object), which removes by value; a plain int
        // would call remove(int index) and delete whatever sits at that position.
        if (defeatedBunkers.remove((Integer) slot)) setDirty();
    }
    public void clearDefeatedBunkers() {
        if (!defeatedBunkers.isEmpty()) { defeatedBunkers.clear(); setDirty(); }
    }

    public boolean bunkerProgressThisWindow() { return bunkerProgressThisWindow; }
    public void setBunkerProgressThisWindow(boolean v) { this.bunkerProgressThisWindow = v; setDirty(); }

    public boolean bunkersRebuiltByFailure() { return bunkersRebuiltByFailure; }
    public void setBunkersRebuiltByFailure(boolean v) { this.bunkersRebuiltByFailure = v; setDirty(); }

    public List<ResidentDeath> residentDeaths() { return Collections.unmodifiableList(residentDeaths); }
    public void setResidentDeaths(List<ResidentDeath> list) { residentDeaths.clear(); residentDeaths.addAll(list); setDirty(); }
    public void addResidentDeath(ResidentDeath d) { residentDeaths.add(d); setDirty(); }
    public void clearResidentDeaths() {
        // Returns early on an empty list, so no save is requested.
        if (residentDeaths.isEmpty()) return;
        residentDeaths.clear();
        setDirty();
    }

    public boolean wantedRaiderSeen() { return wantedRaiderSeen; }
    public void setWantedRaiderSeen(boolean v) { this.wantedRaiderSeen = v; setDirty(); }

    public int centerGraceRaids() { return centerGraceRaids; }
    /**
     * Clamps negative values to zero: -3 is stored as 0, while 4 stays 4.
     */
    public void setCenterGraceRaids(int v) { this.centerGraceRaids = Math.max(0, v); setDirty(); }

    public boolean centerMotherDefeated() { return centerMotherDefeated; }
    public void setCenterMotherDefeated(boolean v) { this.centerMotherDefeated = v; setDirty(); }

    public List<Long> deferredBossChests() { return Collections.unmodifiableList(deferredBossChests); }
    public void setDeferredBossChests(List<Long> c) { deferredBossChests.clear(); deferredBossChests.addAll(c); setDirty(); }
    public void addDeferredBossChest(long packed) {
        if (!deferredBossChests.contains(packed)) { deferredBossChests.add(packed); setDirty(); }
    }
    public void removeDeferredBossChest(long packed) {
        // Boxed to Long and removed by value, as in removeArmedMimic; marks dirty only if an entry
        // was found.
        if (deferredBossChests.remove(packed)) setDirty();
    }

    public boolean patrolGenerated() { return patrolGenerated; }
    public void setPatrolGenerated(boolean v) { this.patrolGenerated = v; setDirty(); }
    public List<Long> patrolArmedChunks() { return Collections.unmodifiableList(patrolArmedChunks); }
    public void setPatrolArmedChunks(List<Long> v) { patrolArmedChunks.clear(); patrolArmedChunks.addAll(v); setDirty(); }

    public boolean golemGenerated() { return golemGenerated; }
    public void setGolemGenerated(boolean v) { this.golemGenerated = v; setDirty(); }
    public List<Long> golemArmedChunks() { return Collections.unmodifiableList(golemArmedChunks); }
    public void setGolemArmedChunks(List<Long> v) { golemArmedChunks.clear(); golemArmedChunks.addAll(v); setDirty(); }

    public int resetSalt() { return resetSalt; }
    /**
     * Adds one per call; past Integer.MAX_VALUE the salt wraps to Integer.MIN_VALUE under Java int
     * arithmetic.
     */
    public void incrementResetSalt() { this.resetSalt = this.resetSalt + 1; setDirty(); }

    // Sentinel [Integer.MIN_VALUE] means "not yet positioned" — callers should
    // check [hasOrigin] before using the coordinates.
    public boolean hasOrigin() { return originX != Integer.MIN_VALUE; }
    /**
     * Meaningful only when hasOrigin is true. A fresh instance, or a save lacking the origin keys,
     * reads back Integer.MIN_VALUE for both coordinates.
     */
    public int originX() { return originX; }
    public int originZ() { return originZ; }
    /**
     * Passing Integer.MIN_VALUE for x makes hasOrigin report false again, whatever z is.
     */
    public void setOrigin(int x, int z) { this.originX = x; this.originZ = z; setDirty(); }
}
