package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.quest.QuestDef;
import com.renrito.exfilcraft.quest.QuestDefinitions;
import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.util.NpcWater;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;

/**
 * Places and serves the contract-giving villagers of an overworld raid map.
 *
 * <p>Two populations share one record list: <b>structure-anchored</b> villagers
 * claimed from NPC signs ({@link #claimAnchor}), and <b>scattered</b> ones rolled
 * onto surface spots by {@link #generate}. Each spawned villager stores its
 * recorded block as {@code exfilcraft:rvAnchor}, which {@link #findAt} reads
 * back to match entities to records.
 */
public final class RaidVillagers {
    /** Persistent-data key marking a villager as a raid contract-giver. */
    public static final String TAG = "exfilcraft:raid_villager";
    /** Persistent-data key holding the villager's profession id. */
    public static final String PROFESSION_TAG = "exfilcraft:rvProfession";

    private RaidVillagers() {}

    /** How many contract-givers a raid world holds. */
    private static int count() { return ExfilCraftConfig.RAID_VILLAGER_COUNT.get(); }

    /** Vanilla professions a raid villager can roll. */
    private static final String[] PROFESSIONS = {
            "minecraft:armorer", "minecraft:butcher", "minecraft:cartographer",
            "minecraft:cleric", "minecraft:farmer", "minecraft:fisherman",
            "minecraft:fletcher", "minecraft:leatherworker", "minecraft:librarian",
            "minecraft:mason", "minecraft:shepherd", "minecraft:toolsmith",
            "minecraft:weaponsmith" };

    /** Sign tokens that ask for a random vanilla profession rather than a specific one. */
    private static final Set<String> ANY_PROFESSION =
            Set.of("villager", "any", "random");

    /** Order offset for the villagers' stand-up builds registered with {@link DemandBuilds}. */
    private static final int ORDER_BASE = 5_000_000;

    /** Persistent-data key for the anchor block a villager belongs to. */
    public static final String ANCHOR_TAG = "exfilcraft:rvAnchor";

    /** Place the map's contract-givers. Inert off the overworld map. */
    public static void generate(ServerLevel raid, RaidData data) {
        // Only the overworld raid map gets contract-givers; on any other level this returns before
        // touching the record list.
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        if (map == null || !map.overworldContent()) return;

        // Scattered villagers are already recorded: nothing left to place.
        for (RaidVillager rv : data.raidVillagers()) {
            // Any unanchored record means scattered villagers were already rolled, so the whole
            // pass, spawning included, is skipped. An empty list does not return here.
            if (!rv.anchored()) return;
        }

        // Anchored villagers count toward the total and keep scattered ones at a distance.
        List<RaidVillager> placed = new ArrayList<>(data.raidVillagers());
        // Anchored records come first in the list, so indices 0..anchored-1 stay anchored and
        // scattered ones are appended after them. Indices feed actor identity and build order, so
        // this order must hold.
        int anchored = placed.size();

        // Example: mapSize 1000 gives half 500 and minGap max(48, 83) = 83; mapSize 300 gives
        // minGap 48, since 300 / 12 = 25 is below the floor.
        int half = Math.max(1, map.mapSize() / 2);
        int minGap = Math.max(48, map.mapSize() / 12);
        int[] o = RaidManager.originForPublic(data, map);
        List<PlacementPicker.Avoid> avoid = new ArrayList<>();
        for (RaidVillager a : placed) avoid.add(new PlacementPicker.Avoid(a.x(), a.z(), minGap));

        // Clamped at zero when anchors exceed the quota. Example: count 8 with 3 anchored wants 5;
        // with 10 anchored it wants 0.
        int want = Math.max(0, count() - anchored);
        if (want == 0 && anchored >= count()) ExfilCraft.LOGGER.info(
                "{} structure-anchored raid villagers meet or exceed the {} limit \u2014 no scattered ones added",
                anchored, count());
        // The picker is not called at all when nothing is wanted.
        List<BlockPos> spots = want == 0 ? List.of() : PlacementPicker.place(raid, o[0], o[1], half,
                want, minGap, avoid, RaidManager.noiseSurfaceFinder(raid, false, raid.getRandom()));
        for (BlockPos at : spots) {
            // Scattered records roll a profession uniformly from PROFESSIONS and carry no forced
            // quest or theme.
            placed.add(new RaidVillager(at.getX(), at.getY(), at.getZ(),
                    PROFESSIONS[raid.getRandom().nextInt(PROFESSIONS.length)]));
        }
        // Replaces the whole list, anchored records included, with anchored first and scattered
        // after.
        data.setRaidVillagers(placed);

        // Quests are registered for the final list before the stand-up builds are queued.
        RaidVillagerQuests.ensureRegistered(raid, data);
        // Spawning is deferred to DemandBuilds so each villager stands up once its column is built.
        submitRebuild(raid, data);
        ExfilCraft.LOGGER.info("Placed {} raid villagers (contract givers), {} of them anchored to structures",
                placed.size(), anchored);
    }

    /**
     * Records an anchored contract-giver for the NPC sign at {@code at}.
     * Idempotent per block.
     *
     * <p>The profession token is required and validated against the registry.
     * An optional quest token is resolved through {@link QuestDefinitions#poolFor}
     * and narrowed to quests that can be offered; an optional theme token is
     * resolved through {@link RaidVillagerQuests#themeOf}. Any token that cannot
     * be resolved refuses the claim so the sign stays in place.
     *
     * @return true if the anchor is claimed (now or already), false if refused
     */
    public static boolean claimAnchor(ServerLevel raid, BlockPos at, String professionToken,
                                      String questToken, String themeToken) {
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        if (map == null || !map.overworldContent()) return false;
        // Every token is validated before the idempotence check below, so a bad token refuses even
        // a block that is already claimed. An "any" token consumes a random roll on every call.
        String profession = canonicalProfession(professionToken, raid.getRandom());
        if (profession == null) {
            ExfilCraft.LOGGER.warn("npc sign at {},{},{} names an unknown villager profession '{}' \u2014 no NPC claimed, sign left in place so it can be found and fixed",
                    at.getX(), at.getY(), at.getZ(), professionToken);
            return false;
        }
        // A forced quest that cannot be resolved refuses the claim instead of falling back to a rolled contract.
        Optional<String> quest = Optional.empty();
        if (questToken != null && !questToken.isBlank()) {
            String token = questToken.trim();
            List<String> pool = QuestDefinitions.poolFor(token);
            if (pool.isEmpty()) {
                ExfilCraft.LOGGER.warn("npc sign at {},{},{} forces an unknown quest or tag '{}' \u2014 no NPC claimed, sign left in place so it can be found and fixed",
                        at.getX(), at.getY(), at.getZ(), token);
                return false;
            }
            // Only enabled quests with an offeredBy actor can be handed out by a villager.
            Predicate<String> usable = id -> {
                QuestDef d = QuestDefinitions.get(id);
                return d != null && !d.disabled() && d.offeredBy().isPresent();
            };
            // The picked quest is checked again below, so a candidate without an offeredBy actor
            // refuses the claim rather than being stamped.
            List<String> candidates = QuestDefinitions.narrow(pool, usable);
            String picked = candidates.get(raid.getRandom().nextInt(candidates.size()));
            QuestDef def = QuestDefinitions.get(picked);
            if (def == null || def.offeredBy().isEmpty()) {
                ExfilCraft.LOGGER.warn("npc sign at {},{},{} forces '{}', and none of the quest(s) it resolves to ({}) declares an offeredBy actor \u2014 there is no identity to give this villager, so no NPC was claimed",
                        at.getX(), at.getY(), at.getZ(), token, String.join(", ", pool));
                return false;
            }
            // Logged only when the token was a tag that resolved to more than one quest.
            if (pool.size() > 1) ExfilCraft.LOGGER.info(
                    "npc sign at {},{},{}: tag '{}' resolved to '{}' (from {} candidate(s): {})",
                    at.getX(), at.getY(), at.getZ(), token, picked, candidates.size(),
                    String.join(", ", candidates));
            quest = Optional.of(picked);
        }
        Optional<String> theme = Optional.empty();
        if (themeToken != null && !themeToken.isBlank()) {
            String canonical = RaidVillagerQuests.themeOf(themeToken);
            if (canonical == null) {
                ExfilCraft.LOGGER.warn("npc sign at {},{},{} names an unknown contract theme '{}' \u2014 no NPC claimed, sign left in place so it can be found and fixed",
                        at.getX(), at.getY(), at.getZ(), themeToken);
                return false;
            }
            theme = Optional.of(canonical);
        }
        RaidData data = RaidData.get(raid);
        // Matched by exact block. An existing record is kept unchanged, with no update to
        // profession, quest or theme.
        for (RaidVillager rv : data.raidVillagers()) {
            if (rv.x() == at.getX() && rv.y() == at.getY() && rv.z() == at.getZ()) return true;
        }
        RaidVillager rv = new RaidVillager(at.getX(), at.getY(), at.getZ(), profession, true,
                quest, theme);
        data.addRaidVillager(rv);
        RaidVillagerQuests.ensureRegistered(raid, data);
        return true;
    }

    /** Spawns the villager for one record at its recorded position unless it is already present. */
    public static void ensureSpawned(ServerLevel raid, RaidVillager rv, int idx) {
        spawnVillager(raid, rv, new BlockPos(rv.x(), rv.y(), rv.z()), idx);
    }

    /**
     * Normalises a sign's profession token to a registry id. "Any" tokens roll a
     * random vanilla profession; a bare path gets the {@code minecraft:}
     * namespace. {@code null} when the token names no registered profession.
     */
    private static String canonicalProfession(String raw, RandomSource rng) {
        if (raw == null) return null;
        // Trimmed before spaces become underscores, so only inner spaces turn into '_'. Example: "
        // Weaponsmith " becomes "weaponsmith", then "minecraft:weaponsmith".
        String s = raw.toLowerCase(Locale.ROOT).trim().replace(' ', '_');
        if (s.isEmpty()) return null;
        if (ANY_PROFESSION.contains(s)) return PROFESSIONS[rng.nextInt(PROFESSIONS.length)];
        if (s.indexOf(':') < 0) s = "minecraft:" + s;
        Identifier rl = Identifier.tryParse(s);
        // Returns the normalised string, not the registry's own form, and only when the id is
        // registered.
        return rl != null && BuiltInRegistries.VILLAGER_PROFESSION.get(rl).isPresent() ? s : null;
    }

    /** Registers a stand-up build for every recorded villager. */
    public static void submitRebuild(ServerLevel raid, RaidData data) {
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        if (map == null || !map.overworldContent()) return;
        for (int i = 0; i < data.raidVillagers().size(); i++) {
            final int idx = i;
            RaidVillager rv = data.raidVillagers().get(i);
            // ORDER_BASE + i gives each villager a distinct build order that follows list order.
            // The lambda captures the index, not the record, so it reads whatever list exists when
            // the build runs.
            DemandBuilds.register(raid, data, "structure", rv.x(), rv.z(), 0, 0, ORDER_BASE + i,
                    () -> standUp(raid, map, idx));
        }
    }

    /** Spawns one villager, placing a scattered one on its column's current surface. @param idx the villager's index, used for its actor identity. */
    private static void standUp(ServerLevel raid, RaidMap map, int idx) {
        List<RaidVillager> rvs = RaidData.get(raid).raidVillagers();
        if (idx >= rvs.size()) return; // record list shrank since the build was registered
        RaidVillager rv = rvs.get(idx);
        // Anchored villagers stand on their recorded block. Scattered ones are placed on the
        // column's current surface, which may have changed since they were recorded. A null
        // surface falls back to the recorded block.
        BlockPos at = rv.anchored() || map == null ? null : RaidManager.litterColumnSurface(map, raid, rv.x(), rv.z());
        if (at == null) at = new BlockPos(rv.x(), rv.y(), rv.z());
        // Loads the chunk before the presence check and spawn. ">> 4" turns a block coordinate
        // into a chunk coordinate and floors negatives, so x = -1 is chunk -1.
        raid.getChunk(rv.x() >> 4, rv.z() >> 4);
        spawnVillager(raid, rv, at, idx);
    }

    /** Spawns every recorded villager that is missing, placing scattered ones on their column's current surface. */
    public static void rebuild(ServerLevel raid, RaidData data) {
        // Unlike submitRebuild, this does not check overworldContent. A null map only means
        // recorded positions are used.
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        List<RaidVillager> rvs = data.raidVillagers();
        for (int idx = 0; idx < rvs.size(); idx++) {
            RaidVillager rv = rvs.get(idx);
            BlockPos at = rv.anchored() || map == null ? null : RaidManager.litterColumnSurface(map, raid, rv.x(), rv.z());
            if (at == null) at = new BlockPos(rv.x(), rv.y(), rv.z());
            raid.getChunk(rv.x() >> 4, rv.z() >> 4);
            spawnVillager(raid, rv, at, idx);
        }
    }

    /** At the recorded position. @param idx the villager's index, used for its actor identity. */
    private static void spawnVillager(ServerLevel raid, RaidVillager rv, int idx) {
        spawnVillager(raid, rv, new BlockPos(rv.x(), rv.y(), rv.z()), idx);
    }

    /**
     * Spawn at {@code at}, which may differ from the recorded position.
     * Presence is checked against the <i>recorded</i> block ({@link #findAt}),
     * so a relocated spawn cannot make a second villager.
     */
    private static void spawnVillager(ServerLevel raid, RaidVillager rv, BlockPos at, int idx) {
        BlockPos record = new BlockPos(rv.x(), rv.y(), rv.z());
        // Presence is keyed on the recorded block. findAt may also discard duplicates or restamp a
        // nearby villager as a side effect.
        if (findAt(raid, record) != null) return;
        var ent = ModEntities.PLOT_VILLAGER.get().create(raid, EntitySpawnReason.EVENT);
        // If creation fails or returns a non-villager, nothing is spawned and nothing is logged.
        if (!(ent instanceof Villager v)) return;
        // Centred on the block, with the height taken from floorUnder rather than the block's own
        // Y.
        v.snapTo(at.getX() + 0.5, RaidVillagerWander.floorUnder(raid, at),
                at.getZ() + 0.5, 0f, 0f);
        v.getPersistentData().putBoolean(TAG, true);
        // The stamp is always the recorded block, even when the villager stands elsewhere, so
        // later findAt calls still match it.
        v.getPersistentData().putLong(ANCHOR_TAG, record.asLong());
        // Must be written before healAi, which reads this tag to set the villager data.
        v.getPersistentData().putString(PROFESSION_TAG, rv.profession());
        healAi(v);
        // Stamp the contract identity for this villager's slot.
        RaidMap vmap = RaidManager.mapForLevelPublic(raid);
        // Falls back to an empty map id when the level has no raid map.
        QuestActors.stamp(v, actorFor(vmap == null ? "" : vmap.id(), rv, idx));
        raid.addFreshEntity(v);
    }

    /**
     * Brings a raid villager into its expected state: AI enabled, running
     * behaviours cleared, water floating ensured, invulnerable, persistent, and
     * its villager data set to the stored profession when it differs.
     *
     * @param v a raid villager
     */
    static void healAi(Villager v) {
        if (v.isNoAi()) v.setNoAi(false);
        // Drops whatever behaviours the brain was running.
        v.getBrain().removeAllBehaviors();
        NpcWater.ensureFloat(v);
        if (!v.isInvulnerable()) v.setInvulnerable(true);
        v.setPersistenceRequired();
        // Only write the villager data when the profession actually differs.
        String profession = v.getPersistentData().getStringOr(PROFESSION_TAG, "");
        // With no stored profession the villager data is left as it is.
        if (!profession.isEmpty()) {
            Holder<VillagerProfession> want = resolveProfession(profession);
            if (!v.getVillagerData().profession().equals(want)) {
                // Rewriting the data also resets the type to plains and the level to 1.
                v.setVillagerData(new VillagerData(resolveType("minecraft:plains"), want, 1));
            }
        }
    }

    /**
     * The actor identity a raid villager stands for. A forced quest resolves to
     * its {@link QuestDef#offeredBy()} actor; otherwise, or when that quest is no
     * longer registered or has no offeredBy, the slot's rolled
     * {@link RaidVillagerQuests#actorId(String, int)} is used.
     *
     * @param mapId the raid map id
     * @param rv the contract-giver
     * @param idx this villager's slot
     * @return the actor id to stamp
     */
    public static String actorFor(String mapId, RaidVillager rv, int idx) {
        if (rv.questId().isPresent()) {
            QuestDef def = QuestDefinitions.get(rv.questId().get());
            // Only a registered quest that declares offeredBy overrides the slot's rolled actor.
            if (def != null && def.offeredBy().isPresent()) return def.offeredBy().get();
            ExfilCraft.LOGGER.warn(
                    "Raid villager {} forces quest '{}', which is no longer registered (or lost its offeredBy) \u2014 falling back to this slot's rolled contract",
                    idx, rv.questId().get());
        }
        return RaidVillagerQuests.actorId(mapId, idx);
    }

    /** Search radius around an anchor: the wander radius plus a small margin. */
    public static int findRadius() { return RaidVillagerWander.wanderRadius() + 4; }

    /**
     * Whether a missing villager at {@code at} can be trusted as truly absent.
     *
     * @param raid the live world
     * @param at an anchor being considered
     * @return true iff entities are loaded in every chunk within {@link #findRadius()} of the anchor
     */
    public static boolean absenceIsProvable(ServerLevel raid, BlockPos at) {
        // Example: if findRadius is 20 and x = 10, blocks -10..30 cover chunks -1..1. That is 3
        // chunks per axis, or 9 checks in all.
        int find = findRadius();
        int minCx = SectionPos.blockToSectionCoord(at.getX() - find);
        int maxCx = SectionPos.blockToSectionCoord(at.getX() + find);
        int minCz = SectionPos.blockToSectionCoord(at.getZ() - find);
        int maxCz = SectionPos.blockToSectionCoord(at.getZ() + find);
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                // A single chunk without loaded entities makes absence unprovable, because the
                // villager may be hidden there.
                if (!raid.areEntitiesLoaded(ChunkPos.pack(cx, cz))) return false;
            }
        }
        return true;
    }

    /**
     * The villager owning the anchor {@code at}. A villager stamped with this
     * anchor wins; extra ones with the same stamp are discarded, keeping the
     * nearest. Otherwise the nearest villager stamped in the same column, or an
     * unstamped one within three blocks, is restamped to this anchor.
     *
     * @param raid the live world
     * @param at an anchor being considered
     * @return the villager that owns it, or null
     */
    public static Villager findAt(ServerLevel raid, BlockPos at) {
        Villager mine = null;
        double mineDist = Double.MAX_VALUE;
        List<Villager> extras = null;
        Villager seated = null;
        double seatedDist = Double.MAX_VALUE;
        Villager legacy = null;
        double legacyDist = Double.MAX_VALUE;
        for (Villager v : raid.getEntitiesOfClass(Villager.class,
                new AABB(at).inflate(findRadius()), RaidVillagers::isRaidVillager)) {
            // Long.MIN_VALUE marks a villager that carries no anchor stamp.
            long stamp = v.getPersistentData().getLongOr(ANCHOR_TAG, Long.MIN_VALUE);
            double d = v.blockPosition().distSqr(at);
            // Priority is an exact stamp first, then a stamp in the same column, then an unstamped
            // villager.
            if (stamp == at.asLong()) {
                if (mine == null) {
                    mine = v;
                    mineDist = d;
                    continue;
                }
                if (extras == null) extras = new ArrayList<>();
                // A nearer duplicate takes the slot, and the previous holder becomes an extra to
                // discard.
                if (d < mineDist) {
                    extras.add(mine);
                    mine = v;
                    mineDist = d;
                    continue;
                }
                extras.add(v);
                continue;
            }
            if (sameColumn(stamp, at)) {
                if (d < seatedDist) {
                    seated = v;
                    seatedDist = d;
                }
                continue;
            }
            // Only unstamped villagers can be adopted. Among those, the nearest wins, and ties
            // keep the first one found.
            if (stamp != Long.MIN_VALUE || !(d < legacyDist)) continue;
            legacy = v;
            legacyDist = d;
        }
        if (extras != null) {
            // Duplicates are removed from the world even when the caller only asked whether a
            // villager is present.
            for (Villager dup : extras) dup.discard();
            ExfilCraft.LOGGER.info("Raid NPC anchor {},{},{} had {} villagers on it. Kept the nearest, removed {}.",
                    at.getX(), at.getY(), at.getZ(), extras.size() + 1, extras.size());
        }
        if (mine != null) return mine;
        if (seated != null) {
            // Restamping rebinds a villager whose anchor moved vertically within its column.
            seated.getPersistentData().putLong(ANCHOR_TAG, at.asLong());
            return seated;
        }
        // Unstamped villagers are adopted only within three blocks (squared distance 9).
        if (legacy != null && legacyDist <= 9.0) {
            legacy.getPersistentData().putLong(ANCHOR_TAG, at.asLong());
            return legacy;
        }
        return null;
    }

    /** Whether a stored anchor stamp lies in the same x/z column as {@code at}. */
    private static boolean sameColumn(long stamp, BlockPos at) {
        // The sentinel must never be decoded as a block position.
        if (stamp == Long.MIN_VALUE) return false;
        BlockPos p = BlockPos.of(stamp);
        return p.getX() == at.getX() && p.getZ() == at.getZ();
    }

    public static boolean isRaidVillager(Villager v) {
        return v.getPersistentData().getBooleanOr(TAG, false);
    }

    /* Registry lookups with vanilla fallbacks. */

    private static Holder<VillagerProfession> resolveProfession(String id) {
        Identifier rl = Identifier.tryParse(id);
        Optional<? extends Holder<VillagerProfession>> h = rl == null ? Optional.empty()
                : BuiltInRegistries.VILLAGER_PROFESSION.get(rl);
        // An unparsable or unregistered id falls back to the NONE profession instead of failing.
        return h.isEmpty() ? BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.NONE) : h.get();
    }

    private static Holder<VillagerType> resolveType(String id) {
        Identifier rl = Identifier.tryParse(id);
        Optional<? extends Holder<VillagerType>> h = rl == null ? Optional.empty()
                : BuiltInRegistries.VILLAGER_TYPE.get(rl);
        // An unknown type falls back to plains.
        return h.isEmpty() ? BuiltInRegistries.VILLAGER_TYPE.getOrThrow(VillagerType.PLAINS) : h.get();
    }
}
