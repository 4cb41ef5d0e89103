package com.renrito.exfilcraft.loot;

import com.renrito.exfilcraft.block.AirDropCrateBlockEntity;
import com.renrito.exfilcraft.block.RustyChestBlock;
import com.renrito.exfilcraft.raid.Bunker;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.Stronghold;
import com.renrito.exfilcraft.raid.WorldSchematic;
import com.renrito.exfilcraft.raid.WorldSchematics;
import com.renrito.exfilcraft.raid.WorldStructure;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.jspecify.annotations.Nullable;

/** Loot quality rank of a container, resolved from its loot table and its position. */
public enum GearTier {
    // level, gearChance, relicChance, fillChance, enchantLevel, schematic chance [t1 t2 t3],
    // template, staff, launcher, trait chance [t1 t2 t3], book chance [t1 t2 t3]
    RANK1(1, 0.12F,   0.0005F, 0.15F,  6,  0.005F,     96, 3, 1, 0.005F,   0.0F,    0.0F,    0.025F,   94,  5,  1,  0.05F,    93, 6, 1),
    /**
     * Staff and launcher chances are 0 through RANK3, so without a datapack override those classes
     * only roll from RANK4 up. Each weight triple sums to 100, but drawTier only needs a positive
     * total.
     */
    RANK2(2, 0.17F,   0.002F,  0.25F, 10,  0.01F,      92, 6, 2, 0.01F,    0.0F,    0.0F,    0.04F,    88, 10, 2,  0.07F,    85, 13, 2),
    RANK3(3, 0.23F,   0.008F,  0.38F, 15,  0.03F,      80, 16, 4, 0.03F,   0.0F,    0.0F,    0.06F,    78, 18, 4,  0.09F,    74, 22, 4),
    RANK4(4, 0.30F,   0.025F,  0.52F, 20,  0.07F,      60, 30, 10, 0.07F,   0.008F,  0.01F,   0.09F,    62, 30, 8,  0.12F,    62, 30, 8),
    RANK5(5, 0.40F,   0.070F,  0.68F, 25,  0.13F,      38, 42, 20, 0.13F,   0.020F,  0.028F,  0.13F,    44, 38, 18, 0.15F,    44, 40, 16),
    RANK6(6, 0.55F,   0.180F,  0.88F, 32,  0.22F,      16, 44, 40, 0.22F,   0.050F,  0.060F,  0.22F,    20, 42, 38, 0.22F,    18, 45, 37);

    private final int level;
    private final float gearChance;
    private final float relicChance;
    private final float fillChance;
    private final int enchantLevel;
    private final float schematicChance;
    /**
     * Weights for tiers 1, 2 and 3 in that order. Their sum is the bound passed to nextInt, so it
     * must be positive.
     */
    private final int[] schematicWeights;
    private final float templateChance;
    /** Chance a ranged gun rolls as a Staff instead of rolling a normal class. */
    private final float staffChance;
    /** Chance a ranged gun rolls as a Launcher instead of rolling a normal class. */
    private final float launcherChance;
    /** Chance a piece of gear rolls a special Trait. */
    private final float traitChance;
    private final int[] traitWeights;
    /** Chance a container rolls an Exotic firearm book. */
    private final float bookChance;
    private final int[] bookWeights;

    /** Index = level; level 0 and anything below clamps to RANK1. */
    private static final GearTier[] BY_LEVEL = {RANK1, RANK1, RANK2, RANK3, RANK4, RANK5, RANK6};

    GearTier(int level, float gearChance, float relicChance, float fillChance, int enchantLevel, float schematicChance,
             int sw1, int sw2, int sw3,
             float templateChance,
             float staffChance, float launcherChance,
             float traitChance, int tw1, int tw2, int tw3,
             float bookChance, int bw1, int bw2, int bw3) {
        this.level = level;
        this.gearChance = gearChance;
        this.relicChance = relicChance;
        this.fillChance = fillChance;
        this.enchantLevel = enchantLevel;
        this.schematicChance = schematicChance;
        this.schematicWeights = new int[]{sw1, sw2, sw3};
        this.templateChance = templateChance;
        this.staffChance = staffChance;
        this.launcherChance = launcherChance;
        this.traitChance = traitChance;
        this.traitWeights = new int[]{tw1, tw2, tw3};
        this.bookChance = bookChance;
        this.bookWeights = new int[]{bw1, bw2, bw3};
    }

    /** Numeric rank (1..6); also the key for per-rank datapack overrides. */
    public int level() {
        return level;
    }

    /**
     * The datapack-loaded knobs for this rank, or null when none are authored.
     * Each knob falls back to the built-in value independently.
     */
    private GearRankDef.@Nullable Odds odds() {
        return GearRankDef.oddsFor(level);
    }

    /** Chance of rolling a piece of gear. */
    public float gearChance() {
        GearRankDef.Odds o = odds();
        return o == null ? gearChance : o.gear().orElse(gearChance);
    }

    /** Enchantment level for this rank. */
    public int enchantLevel() {
        GearRankDef.Odds o = odds();
        return o == null ? enchantLevel : o.enchantLevel().orElse(enchantLevel);
    }

    /** Chance a container holds a schematic page. */
    public float schematicChance() {
        GearRankDef.Odds o = odds();
        // An authored schematic block replaces both chance and weights. Unlike the single-value
        // knobs, its chance has no separate fallback.
        return o == null || o.schematic().isEmpty() ? schematicChance : o.schematic().get().chance();
    }

    /** Chance a container holds a smithing template. */
    public float templateChance() {
        GearRankDef.Odds o = odds();
        return o == null ? templateChance : o.template().orElse(templateChance);
    }

    /** Chance a ranged gun rolls as a Staff instead of a normal class. */
    public float staffChance() {
        GearRankDef.Odds o = odds();
        return o == null ? staffChance : o.staff().orElse(staffChance);
    }

    /** Chance a ranged gun rolls as a Launcher instead of a normal class. */
    public float launcherChance() {
        GearRankDef.Odds o = odds();
        return o == null ? launcherChance : o.launcher().orElse(launcherChance);
    }

    /** Chance a piece of gear rolls a special Trait. */
    public float traitChance() {
        GearRankDef.Odds o = odds();
        return o == null || o.trait().isEmpty() ? traitChance : o.trait().get().chance();
    }

    /** Chance a container holds an Exotic book. */
    public float bookChance() {
        GearRankDef.Odds o = odds();
        return o == null || o.book().isEmpty() ? bookChance : o.book().get().chance();
    }

    /** Weighted tier roll over three weights: returns 1, 2 or 3. */
    private static int drawTier(RandomSource rng, int[] w) {
        // With weights 80, 16, 4, r falls in 0..99: 0-79 gives tier 1, 80-95 gives tier 2, and
        // 96-99 gives tier 3.
        int r = rng.nextInt(w[0] + w[1] + w[2]);
        for (int i = 0; i < 3; i++) {
            r -= w[i];
            if (r < 0) return i + 1;
        }
        return 1;
    }

    /** Weighted trait tier roll. */
    public int rollTraitTier(RandomSource rng) {
        GearRankDef.Odds o = odds();
        return drawTier(rng, o == null || o.trait().isEmpty() ? traitWeights : o.trait().get().asArray());
    }

    /** Weighted Exotic book tier roll. */
    public int rollBookTier(RandomSource rng) {
        GearRankDef.Odds o = odds();
        return drawTier(rng, o == null || o.book().isEmpty() ? bookWeights : o.book().get().asArray());
    }

    /**
     * How many of the {@code cap} enchant slots are filled. A successful relic roll
     * returns {@code cap + 1} instead.
     */
    public int rollEnchantmentCount(RandomSource rng, int cap) {
        // Per-rank data wins, field by field (pack override else built-in value).
        GearRankDef.Odds o = odds();
        // Relic and fill fall back to built-in values independently, so a pack may override only
        // one of them.
        float relic = o == null ? relicChance : o.relic().orElse(relicChance);
        float fill = o == null ? fillChance : o.fill().orElse(fillChance);
        // The relic roll comes first, and a hit skips the slot rolls entirely. Because cap + 1 is
        // above any fill count (at most cap), callers can tell a relic apart.
        if (rng.nextFloat() < relic) {
            return cap + 1; // relic
        }
        int count = 0;
        // Each slot rolls on its own. For example, RANK3 (fill 0.38) with cap 3 fills about 1.14
        // slots on average.
        for (int slot = 0; slot < cap; slot++) {
            if (rng.nextFloat() < fill) {
                count++;
            }
        }
        return count;
    }

    /** Rolls a wear fraction; better ranks roll less worn gear. */
    public float rollDamage(RandomSource rng) {
        float lo;
        float hi;
        switch (this) {
            case RANK1 -> { lo = 0.45F; hi = 0.82F; }
            case RANK2 -> { lo = 0.35F; hi = 0.72F; }
            case RANK3 -> { lo = 0.25F; hi = 0.62F; }
            case RANK4 -> { lo = 0.18F; hi = 0.52F; }
            case RANK5 -> { lo = 0.12F; hi = 0.42F; }
            // RANK6 takes the default band.
            default     -> { lo = 0.04F; hi = 0.30F; }
        }
        // Our ranks may override the durability band.
        GearRankDef.Odds o = odds();
        // The override replaces both bounds together, never just one.
        if (o != null && o.wear().isPresent()) {
            lo = o.wear().get().min();
            hi = o.wear().get().max();
        }
        // The result is uniform in [lo, hi). For RANK1, a roll of 0.5 gives 0.45 + 0.5 * 0.37 =
        // 0.635.
        return lo + rng.nextFloat() * (hi - lo);
    }

    /** The rank for a numeric level, clamped to the ladder's bounds. */
    public static GearTier ofLevel(int level) {
        // ofLevel(-3) reads index 0 and returns RANK1. ofLevel(9) reads index 6 and returns RANK6.
        return BY_LEVEL[Math.max(0, Math.min(BY_LEVEL.length - 1, level))];
    }

    /** Weighted schematic tier roll. */
    public int rollSchematicTier(RandomSource rng) {
        GearRankDef.Odds o = odds();
        return drawTier(rng, o == null || o.schematic().isEmpty() ? schematicWeights : o.schematic().get().asArray());
    }

    // ---------- position-aware resolution ----------

    /** Rank floors for specific places. */
    private static final GearTier END_FLOOR = RANK3;
    private static final GearTier END_CITY_RANK = RANK4;
    private static final GearTier TRIAL_CHAMBER_RANK = RANK3;
    private static final GearTier NETHER_FLOOR = RANK3;

    /**
     * Accepts every structure, so any structure piece at the position matches.
     */
    private static final Predicate<Holder<Structure>> ANY_STRUCTURE = h -> true;
    private static final Predicate<Holder<Structure>> END_CITY =
            h -> h.is(BuiltinStructures.END_CITY);
    private static final Predicate<Holder<Structure>> TRIAL_CHAMBERS =
            h -> h.is(BuiltinStructures.TRIAL_CHAMBERS);

    /** Horizontal radius around a world structure that counts as inside it. */
    private static final int CODE_STRUCTURE_RADIUS = 12;
    /**
     * 48 blocks is 3 chunks of 16.
     */
    private static final int STRONGHOLD_RADIUS = 48; // 3 chunks

    /**
     * The rank a container is rolled at before escalation: the richer of the position-derived
     * and loot-table-derived ranks, raised to the End floor in End raid levels.
     */
    private static GearTier startingRank(ServerLevel level, BlockPos pos, @Nullable Identifier tableId) {
        // Place-derived rank and loot-table-derived floor are independent lower bounds — take
        // the richer.
        GearTier byPlace = forPosition(level, pos);
        GearTier byTable = forTable(tableId);
        GearTier base = byTable.level() > byPlace.level() ? byTable : byPlace;
        // End raid levels never roll below the End floor.
        if (base.level() < END_FLOOR.level() && ModDimensions.isEndRaidLevel(level.dimension())) {
            base = END_FLOOR;
        }
        return base;
    }

    /** Quality of a container from its loot table and where it sits, then randomly
     *  escalated (see {@link #escalate}). */
    public static GearTier forContainer(ServerLevel level, RandomSource rng, BlockPos pos,
                                        @Nullable Identifier tableId) {
        GearTier base = startingRank(level, pos, tableId);
        // Escalation runs after all floors, so the floors cannot cancel an escalated result.
        return escalate(base, rng, ESCALATE_CHANCE);
    }

    /** Chance per step to escalate a container one rank up. */
    public static final float ESCALATE_CHANCE = 0.10F;

    /** Steps up one rank for each successive roll under {@code step}, capped at RANK6. */
    public static GearTier escalate(GearTier terminal, RandomSource rng, float step) {
        GearTier t = terminal;
        // Each step is another roll. At 0.10, a RANK3 base stays RANK3 90% of the time, reaches
        // RANK4 9% and RANK5 0.9%.
        while (rng.nextFloat() < step) {
            GearTier up = ofLevel(t.level() + 1);
            // ofLevel clamps at RANK6, so getting the same rank back means the top is reached.
            // Stopping here avoids spending more rolls.
            if (up == t) {
                break;
            }
            t = up;
        }
        return t;
    }

    /** Rank implied by one of this mod's loot tables; any other table gives RANK1. */
    private static GearTier forTable(@Nullable Identifier id) {
        // A null table and any table outside this mod's namespace both give RANK1.
        if (id == null || !"exfilcraft".equals(id.getNamespace())) {
            return RANK1; // other namespaces carry no floor
        }
        return switch (id.getPath()) {
            case "chests/end_reward", "chests/stronghold_reward", "chests/village_reward",
                    "chests/tomb_reward", "chests/deep_dark_reward" -> RANK6;
            case "chests/buried" -> RANK3;
            case "chests/nether_reward" -> RANK4;
            case "chests/tower_easy" -> RANK3;
            case "chests/tower_hard" -> GearTier.RANK5;
            default -> RANK1;
        };
    }

    /** Rank by spot: air-drop crates, Rusty Chests, boss chests and bunkers first, then
     *  placed structures, Nether structures, End Cities and Trial Chamber chests. */
    private static GearTier forPosition(ServerLevel level, BlockPos pos) {
        // Air-drop crates scale with their key tier.
        if (level.getBlockEntity(pos) instanceof AirDropCrateBlockEntity crate) {
            // keyTier 0 gives RANK2, keyTier 1 gives RANK3, and keyTier 4 or more clamps to RANK6.
            return GearTier.ofLevel(crate.keyTier() + 2);
        }
        // Rusty Chests are a fixed RANK3.
        if (level.getBlockState(pos).getBlock() instanceof RustyChestBlock) {
            return RANK3;
        }
        RaidData data = RaidData.get(level);
        // Boss chest positions are stored packed, so they are compared against BlockPos.asLong.
        long packed = pos.asLong();
        // Deferred boss chests roll at the top rank.
        for (long boss : data.deferredBossChests()) {
            if (boss == packed) {
                return RANK6;
            }
        }
        // Bunkers roll one level above their tier.
        for (Bunker s : data.bunkers()) {
            // Only horizontal distance is checked, so Y is ignored. Squares are computed in long
            // so large coordinates cannot overflow int. The edge of the radius counts as inside.
            int dx = pos.getX() - s.centerX();
            int dz = pos.getZ() - s.centerZ();
            if ((long) dx * dx + (long) dz * dz <= (long) s.radius() * s.radius()) {
                // Tier 2 gives RANK3. Tiers of 5 or more clamp to RANK6.
                return GearTier.ofLevel(s.tier() + 1);
            }
        }
        // Placed world schematics, strongholds and world structures.
        GearTier placed = forStructure(level, data, pos);
        if (placed != null) {
            return placed;
        }
        // Any Nether structure gets the Nether floor.
        if (inNetherStructure(level, pos)) {
            return NETHER_FLOOR;
        }
        if (inEndCity(level, pos)) {
            return END_CITY_RANK;
        }
        // Only ChestBlock containers inside a Trial Chamber get this rank; other containers there
        // fall through to RANK1.
        if (level.getBlockState(pos).getBlock() instanceof ChestBlock && inTrialChamber(level, pos)) {
            return TRIAL_CHAMBER_RANK;
        }
        return RANK1;
    }

    /** True within an End City, in End raid levels only. */
    private static boolean inEndCity(ServerLevel level, BlockPos pos) {
        if (!ModDimensions.isEndRaidLevel(level.dimension())) return false;
        // isValid is false when no End City piece contains the position.
        return level.structureManager().getStructureWithPieceAt(pos, END_CITY).isValid();
    }

    /** True within a Trial Chamber (overworld only). */
    private static boolean inTrialChamber(ServerLevel level, BlockPos pos) {
        if (!RaidManager.isOverworldContentLevel(level)) return false;
        return level.structureManager().getStructureWithPieceAt(pos, TRIAL_CHAMBERS).isValid();
    }

    /** Raises {@code rank} to the Nether floor when {@code nether} is set. */
    private static GearTier netherFloor(boolean nether, GearTier rank) {
        // Only raises the rank; ranks at or above the floor pass through unchanged.
        return nether && rank.level() < NETHER_FLOOR.level() ? NETHER_FLOOR : rank;
    }

    /** True within ANY structure in a Nether raid level. */
    private static boolean inNetherStructure(ServerLevel level, BlockPos pos) {
        if (!ModDimensions.isNetherRaidLevel(level.dimension())) return false;
        return level.structureManager().getStructureWithPieceAt(pos, ANY_STRUCTURE).isValid();
    }

    /** Rank from the first placed schematic, stronghold or world structure containing the
     *  container, else null. */
    @Nullable
    private static GearTier forStructure(ServerLevel level, RaidData data, BlockPos pos) {
        boolean nether = ModDimensions.isNetherRaidLevel(level.dimension());
        // Placed World Schematics first.
        for (WorldSchematic w : data.worldSchematics()) {
            int dx = pos.getX() - w.x();
            int dz = pos.getZ() - w.z();
            // A radius of 0 or less is treated as 1, so the schematic still claims its own column.
            int r = Math.max(1, w.radius());
            if ((long) dx * dx + (long) dz * dz > (long) r * r) {
                continue;
            }
            // The first schematic in list order wins when several overlap the position.
            return netherFloor(nether, WorldSchematics.rankOf(w.name()));
        }
        for (Stronghold s : data.strongholds()) {
            // Placeholder strongholds are skipped, so the portal position is only read from real
            // entries.
            if (s.isPlaceholder()) continue;
            int dx = pos.getX() - s.portal().getX();
            int dz = pos.getZ() - s.portal().getZ();
            if ((long) dx * dx + (long) dz * dz <= (long) STRONGHOLD_RADIUS * STRONGHOLD_RADIUS) {
                // Anything within range of the portal counts as stronghold loot.
                return RANK3;
            }
        }
        for (WorldStructure s : data.worldStructures()) {
            int dx = pos.getX() - s.x();
            int dz = pos.getZ() - s.z();
            if ((long) dx * dx + (long) dz * dz <= (long) CODE_STRUCTURE_RADIUS * CODE_STRUCTURE_RADIUS) {
                // Camps (kind 1) skip the Nether floor.
                boolean camp = s.kindOrdinal() == 1;
                return netherFloor(nether && !camp, RANK2);
            }
        }
        return null;
    }
}
