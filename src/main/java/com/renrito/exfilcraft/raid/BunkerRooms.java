package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.block.AirDropCrateBlockEntity;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.mixin.TrialSpawnerAccessor;
import com.renrito.exfilcraft.mixin.TrialSpawnerStateDataAccessor;
import com.renrito.exfilcraft.registry.ModBlocks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.Weighted;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypeIds;
import net.minecraft.world.entity.EquipmentTable;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.SpawnData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.TrialSpawnerBlock;
import net.minecraft.world.level.block.VaultBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.TrialSpawnerBlockEntity;
import net.minecraft.world.level.block.entity.trialspawner.TrialSpawner;
import net.minecraft.world.level.block.entity.trialspawner.TrialSpawnerConfig;
import net.minecraft.world.level.block.entity.vault.VaultBlockEntity;
import net.minecraft.world.level.block.entity.vault.VaultConfig;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Builds a buried bunker: a grid of stacked room boxes wrapped in reinforced deepslate, connectors
 * between neighbouring rooms, an entrance ladder shaft, a boss room with its vault door, loot and the
 * vault crystal, plus the optional surface entrance room.
 */
public final class BunkerRooms {
    private BunkerRooms() {}

    // ---- grid geometry ----
    /** Rooms per side of the grid (3×3 per level). */
    private static final int GRID = 3;
    /** Side length of a room box. */
    private static final int BOX = 17;
    /** Height of a room box. */
    private static final int BOX_H = 15;
    private static final int BH = 8;
    private static final int IH = 5;
    /** Blocks from a box's base up to its standing floor. */
    private static final int FLOOR_DEPTH = 5;
    /** Reinforced shell thickness around every room box. */
    private static final int SHELL = 1;
    /** Horizontal stride between adjacent room centres. */
    private static final int P = 18;
    /** Vertical stride between stacked levels. */
    private static final int VP = 16;
    /** Ground kept between the lowest surface sample and the top room. */
    private static final int BURY_MARGIN = 2;
    /** Minimum drop of the top room below the anchor. */
    private static final int DROP = 17;
    private static final int BOSS_MIN_DEPTH = 4;

    /** Horizontal half-extent of a bunker's footprint around its centre. */
    public static final int GRID_HALF_XZ = 27;
    public static final int GRID_DEPTH = 64;

    // ---- block helpers ----

    private static BlockState reinforced() { return Blocks.REINFORCED_DEEPSLATE.defaultBlockState(); }
    private static BlockState brick() { return Blocks.DEEPSLATE_BRICKS.defaultBlockState(); }
    private static BlockState air() { return Blocks.AIR.defaultBlockState(); }

    /** Loot table for room chests. */
    private static final ResourceKey<LootTable> ROOM_CHEST_TABLE = ResourceKey.create(Registries.LOOT_TABLE,
            Identifier.fromNamespaceAndPath("exfilcraft", "chests/bunker_room"));

    // ---- generation ----

    /** Stamp the whole bunker with loot. */
    public static void generate(ServerLevel raid, Bunker s, BlockPos c) {
        generate(raid, s, c, true);
    }

    /** Stamp the whole bunker; {@code populateLoot == false} skips chests, crates, vaults and the crystal
     *  and leaves the boss door open. */
    public static void generate(ServerLevel raid, Bunker s, BlockPos c, boolean populateLoot) {
        Layout lay = layout(raid, s, c);
        // Load every chunk the bunker touches before writing blocks.
        int ext = 28;
        // The arithmetic shift floors negative coordinates too, so -1 maps to chunk -1; ext 28
        // reaches one block past the 27-block footprint.
        for (int cx = (c.getX() - ext) >> 4; cx <= (c.getX() + ext) >> 4; cx++) {
            for (int cz = (c.getZ() - ext) >> 4; cz <= (c.getZ() + ext) >> 4; cz++) raid.getChunk(cx, cz);
        }
        // occupied is a HashSet, so the cells are sorted to stamp and draw from the rng in a fixed
        // order.
        List<Integer> sortedOcc = new ArrayList<>(lay.occupied);
        Collections.sort(sortedOcc);
        // 1. Clear each occupied cell.
        for (int cell : sortedOcc) clearCell(raid, c, lay, cell);
        // 2. Stamp the rooms and remember which ones override their authored containers.
        RandomSource pick = RaidRng.forPos(raid, 1969978422763996604L, s.centerX(), s.centerZ());
        PlacementQuota quota = BunkerRoomLibrary.quotaFor(s.tier());
        Map<Integer, Boolean> cellOverride = new HashMap<>();
        for (int cell : sortedOcc) {
            BunkerRoomDef def = stampRoom(raid, c, lay, cell, pick, s.tier(), quota);
            // A null def means the brick fallback was built, which counts as overriding authored
            // containers.
            cellOverride.put(cell, def == null || def.overrideAuthoredContainers());
        }
        // 3. Reinforced shell around every occupied cell.
        for (int cell : sortedOcc) writeShell(raid, c, lay, cell);
        // "no" signs veto the wall they face; they are consumed here.
        Map<Integer, Set<Direction>> vetoes = scanVetoes(raid, c, lay, sortedOcc);
        // Must come before the carving loop and the boss door, both of which use the boss edge.
        repointBossEdge(lay, vetoes);
        // 4. Carve the connectors; vetoed same-level edges are skipped unless they touch the boss room.
        List<Long> carved = new ArrayList<>();
        for (long edge : lay.edges) {
            int a = (int) (edge >> 32), b = (int) edge;
            boolean bossEdge = a == lay.bossCell || b == lay.bossCell;
            // Vertical edges are never vetoed, since vetoes name walls, and the boss edge is
            // always carved.
            if (gy(a) == gy(b) && !bossEdge && edgeVetoed(a, b, vetoes)) continue;
            carveConnector(raid, c, lay, a, b);
            carved.add(edge);
        }
        // Make sure no room is left sealed off.
        repairReachability(raid, c, lay, carved, vetoes);
        // 5. The entrance ladder shaft.
        buildEntranceShaft(raid, c, lay, BunkerRoomLibrary.surfaceFor(raid, s) != null);
        // 6. The boss room's vault door, open when no loot is populated.
        stampBossDoor(raid, c, lay, s.tier(), !populateLoot);
        // 7. Resolve marker signs and chest loot; collect crate spots outside the vault cell.
        Map<Integer, BlockPos> crateSpot = new HashMap<>();
        for (int cell : sortedOcc) {
            boolean overrideAuthored = cellOverride.getOrDefault(cell, true);
            // The vault room's chests keep their authored contents, and its crate sign is never
            // turned into a crate spot.
            boolean loot = populateLoot && cell != lay.vaultCell;
            BlockPos spot = resolveMarkers(raid, c, lay, cell, overrideAuthored, loot);
            if (spot != null && cell != lay.vaultCell) crateSpot.put(cell, spot);
        }
        List<Integer> lootableOcc = new ArrayList<>(sortedOcc);
        // Boxing removes by value; a bare int would remove by index. With no vault (-1) nothing is
        // removed.
        lootableOcc.remove(Integer.valueOf(lay.vaultCell));
        if (populateLoot) {
            populateVaultsAndOminous(raid, c, lay, lootableOcc, crateSpot, s);
            for (int cell : lootableOcc) {
                scatterRoomChests(raid, c, lay, cell);
            }
            placeVaultCrystal(raid, lay);
        } else if (lay.vaultCell >= 0) {
            // Without loot the vault is opened straight away.
            carveConnector(raid, c, lay, lay.bossCell, lay.vaultCell);
        }
    }

    /**
     * Scatter a few loose chests on a room's floor. Candidates are shuffled once; each slot rolls a chance
     * that shrinks by the diminish factor after every roll, and the first valid candidate gets the chest.
     */
    private static void scatterRoomChests(ServerLevel raid, BlockPos c, Layout lay, int cell) {
        // Negative config values clamp to 0, which places no chests.
        int target = Math.max(0, ExfilCraftConfig.BUNKER_ROOM_CHEST_COUNT.get());
        if (target <= 0) return;
        if (cell == lay.bossCell || cell == lay.vaultCell) return;

        double baseChance = ExfilCraftConfig.BUNKER_ROOM_CHEST_BASE_CHANCE.get();
        double diminish = ExfilCraftConfig.BUNKER_ROOM_CHEST_DIMINISH.get();
        BlockPos o = boxOrigin(c, lay, cell);
        int floorY = o.getY() + FLOOR_DEPTH;
        // XOR with the shifted cell key gives each room its own sequence from the same bunker
        // centre.
        RandomSource rng = RaidRng.forPos(raid, 0x1B56C4F5F6D8ED86L ^ ((long)cell << 8), lay.c.getX(), lay.c.getZ());

        // Interior floor tiles, minus the 12..13 corner.
        List<BlockPos> ring = new ArrayList<>();
        // 3..13 covers the 11x11 interior, 117 tiles once the 2x2 corner is removed; offset 13 is
        // the IH column where ladder shafts run.
        for (int dx = 3; dx <= 13; dx++) {
            for (int dz = 3; dz <= 13; dz++) {
                if (dx >= 12 && dz >= 12) continue;
                ring.add(new BlockPos(o.getX() + dx, floorY, o.getZ() + dz));
            }
        }

        // Fisher-Yates shuffle.
        for (int i = ring.size() - 1; i > 0; i--) {
            Collections.swap(ring, i, rng.nextInt(i + 1));
        }

        int placed = 0;
        double p = baseChance;
        // Each slot rolls once and the first failed roll ends the loop. With base 0.8 and diminish
        // 0.5 the chances run 0.8, 0.4, 0.2; a slot whose roll passes but finds no valid tile
        // still uses up that chance.
        for (int t = 0; t < target && placed < ring.size(); t++) {
            if (rng.nextDouble() >= p) break;
            p *= diminish;
            // Tiles before index placed already hold chests, so the search starts after them.
            for (int i = placed; i < ring.size(); i++) {
                BlockPos at = ring.get(i);
                if (isValidChestSpot(raid, at)) {
                    StructureGeometry.placeChest(raid, at, ROOM_CHEST_TABLE);
                    // Moving the used tile to the front keeps the unused tiles at placed and
                    // beyond.
                    Collections.swap(ring, placed, i);
                    placed++;
                    break;
                }
            }
        }
    }

    /** A chest spot needs two air blocks and a sturdy floor underneath. */
    private static boolean isValidChestSpot(ServerLevel raid, BlockPos at) {
        if (!raid.getBlockState(at).isAir()) return false;
        if (!raid.getBlockState(at.above()).isAir()) return false;
        BlockPos below = at.below();
        return raid.getBlockState(below).isFaceSturdy(raid, below, Direction.UP);
    }

    /** Config for ominous vaults placed in bunkers. */
    private static final VaultConfig OMINOUS_VAULT_CONFIG = new VaultConfig(
            BuiltInLootTables.TRIAL_CHAMBERS_REWARD_OMINOUS, 4.0, 4.5,
            new ItemStack(Items.OMINOUS_TRIAL_KEY), Optional.empty());

    /** Fraction of vaults and trial spawners made ominous at a given tier. */
    private static double ominousRatio(int tier) {
        // Tiers other than 2 and 3 get no ominous vaults or spawners.
        return switch (tier) { case 3 -> 1.0; case 2 -> 0.5; default -> 0.0; };
    }

    /** Crates go on the crate spots up to the budget, vaults on the rest; then a tier-dependent share of
     *  the vaults and trial spawners is made ominous. */
    private static void populateVaultsAndOminous(ServerLevel raid, BlockPos c, Layout lay,
                                                 List<Integer> sortedOcc, Map<Integer, BlockPos> crateSpot,
                                                 Bunker s) {
        // allocateCrates can return an immutable List.of(), so it is copied before sorting.
        List<BlockPos> vaultSpots = new ArrayList<>(allocateCrates(raid, lay, crateSpot, s.tier()));

        // The spots come from a HashMap, so sorting by packed position fixes the order before the
        // seeded shuffle.
        vaultSpots.sort(Comparator.comparingLong(BlockPos::asLong));
        RandomSource vrng = RaidRng.forPos(raid, 1969978447704798268L, s.centerX(), s.centerZ());
        for (int i = vaultSpots.size() - 1; i > 0; i--) Collections.swap(vaultSpots, i, vrng.nextInt(i + 1));

        // Floor of count times ratio: 5 spots at tier 2 give 2 ominous vaults, and the first ones
        // in shuffled order get them.
        int vaultOminous = (int) Math.floor(vaultSpots.size() * ominousRatio(s.tier()));
        for (int i = 0; i < vaultSpots.size(); i++) {
            placeVault(raid, vaultSpots.get(i), i < vaultOminous);
        }

        List<BlockPos> spawners = collectTrialSpawners(raid, c, lay, sortedOcc);
        spawners.sort(Comparator.comparingLong(BlockPos::asLong));
        RandomSource srng = RaidRng.forPos(raid, 1969978447706895420L, s.centerX(), s.centerZ());
        for (int i = spawners.size() - 1; i > 0; i--) Collections.swap(spawners, i, srng.nextInt(i + 1));
        int spawnerOminous = (int) Math.floor(spawners.size() * ominousRatio(s.tier()));
        // The config is installed before the block state is flipped, for the first spawnerOminous
        // spawners in shuffled order.
        for (int i = 0; i < spawnerOminous; i++) {
            installOminousConfig(raid, spawners.get(i));
            makeSpawnerOminous(raid, spawners.get(i));
        }
    }

    /**
     * Place crates on the spots in shuffled order, first skipping cells next to an already placed crate,
     * then filling up to the budget. Returns the spots left without a crate.
     */
    private static List<BlockPos> allocateCrates(ServerLevel raid, Layout lay,
                                                 Map<Integer, BlockPos> spots, int tier) {
        int budget = Math.max(0, ExfilCraftConfig.BUNKER_CRATE_COUNT.get());
        // With no spots there is nothing to place, whatever the budget.
        if (spots.isEmpty()) return List.of();

        List<Integer> cells = new ArrayList<>(spots.keySet());
        Collections.sort(cells);
        RandomSource rng = RaidRng.forPos(raid, 1969978447709661615L, lay.c.getX(), lay.c.getZ());
        // The keys are sorted first so the shuffle is reproducible from the seed.
        for (int i = cells.size() - 1; i > 0; i--) Collections.swap(cells, i, rng.nextInt(i + 1));

        Set<Integer> placed = new HashSet<>();
        for (int cell : cells) {
            // A budget of 0 places no crates and returns every spot as a vault spot.
            if (placed.size() >= budget) break;
            if (adjacentToPlaced(cell, placed)) continue;
            placeCrate(raid, spots.get(cell), tier);
            placed.add(cell);
        }
        // Second pass: fill the remaining budget regardless of adjacency.
        for (int cell : cells) {
            if (placed.size() >= budget) break;
            if (placed.contains(cell)) continue;
            placeCrate(raid, spots.get(cell), tier);
            placed.add(cell);
        }

        List<BlockPos> leftover = new ArrayList<>();
        for (int cell : cells) if (!placed.contains(cell)) leftover.add(spots.get(cell));
        return leftover;
    }

    /** True when any of the six grid neighbours of {@code cell} already has a crate. */
    private static boolean adjacentToPlaced(int cell, Set<Integer> placed) {
        int gx = gx(cell), gy = gy(cell), gz = gz(cell);
        int[][] d = {{1,0,0},{-1,0,0},{0,1,0},{0,-1,0},{0,0,1},{0,0,-1}};
        for (int[] o : d) if (placed.contains(cellKey(gx + o[0], gy + o[1], gz + o[2]))) return true;
        return false;
    }

    /** Place a tiered crate, fill it from the tier's centre table and lock its tier. */
    private static void placeCrate(ServerLevel raid, BlockPos at, int tier) {
        // Tier 1 maps to crate index 0; tiers 0 and below clamp to 0 as well.
        int ti = Math.max(0, tier - 1);
        StructureGeometry.set(raid, at, ModBlocks.crateBlock(ti).defaultBlockState());
        AirDropCrateBlockEntity crate = CrateLoot.fillFrom(raid, at, ZoneStructures.centerTable(tier));
        // When no crate entity is returned the tier lock is skipped.
        if (crate != null) crate.setLockedTier(ti);
    }

    /** Place a vault; an ominous one gets the ominous config. */
    private static void placeVault(ServerLevel raid, BlockPos at, boolean ominous) {
        StructureGeometry.set(raid, at, Blocks.VAULT.defaultBlockState().setValue(VaultBlock.OMINOUS, ominous));
        // Non-ominous vaults keep the vault block's default config.
        if (ominous && raid.getBlockEntity(at) instanceof VaultBlockEntity vault) {
            vault.setConfig(OMINOUS_VAULT_CONFIG);
            vault.setChanged();
        }
    }

    /** Reward tables an ominous spawner ejects. */
    private static final WeightedList<ResourceKey<LootTable>> OMINOUS_EJECT_LOOT = WeightedList.<ResourceKey<LootTable>>builder()
            .add(BuiltInLootTables.SPAWNER_OMINOUS_TRIAL_CHAMBER_KEY, 3)
            .add(BuiltInLootTables.SPAWNER_OMINOUS_TRIAL_CHAMBER_CONSUMABLES, 7).build();
    /** Maximum number of warnings logged by {@link #armOminousReward}. */
    private static final int ARM_WARN_CAP = 10;
    /**
     * Static, so the warning cap of 10 spans every bunker in the running server, not one call.
     */
    private static final AtomicInteger ARM_WARNS = new AtomicInteger();
    /** Tag on the vault's end crystal. */
    public static final String CRYSTAL_TAG = "exfilcraft_bunker_crystal";
    private static final int CORRIDOR_MAX_CELLS = 9;
    /** Extra height of the entrance floor when an authored surface room is used. */
    private static final int SURFACE_LIFT = 1;

    /** Give a trial spawner a pending ominous eject table unless it already has one. */
    public static void armOminousReward(ServerLevel raid, BlockPos at) {
        if (!(raid.getBlockEntity(at) instanceof TrialSpawnerBlockEntity be)) return;
        TrialSpawnerStateDataAccessor state = (TrialSpawnerStateDataAccessor) (Object) be.getTrialSpawner().getStateData();
        // A table that is already pending is left as it is.
        if (state.exfilcraft$getEjectingLootTable().isPresent()) return;
        Optional<ResourceKey<LootTable>> pick = OMINOUS_EJECT_LOOT.getRandom(raid.getRandom());
        if (pick.isEmpty()) return;
        state.exfilcraft$setEjectingLootTable(pick);
        be.setChanged();
        // The table is read back after the write to detect a write that did not take effect.
        if (state.exfilcraft$getEjectingLootTable().isEmpty() && ARM_WARNS.getAndIncrement() < ARM_WARN_CAP) {
            ExfilCraft.LOGGER.warn("Ominous bunker spawner at {}: pending eject table did not stick after write (TrialSpawnerStateDataAccessor no-op?) \u2014 it will pay a plain Trial Key.",
                    at);
        }
    }

    /**
     * Build an ominous config from a spawner's normal config: unequipped spawn entries get trial-chamber
     * equipment and the ominous eject loot is used. Only applies while ominous still equals normal.
     */
    private static void installOminousConfig(ServerLevel raid, BlockPos at) {
        if (!(raid.getBlockEntity(at) instanceof TrialSpawnerBlockEntity be)) return;
        TrialSpawner spawner = be.getTrialSpawner();
        TrialSpawner.FullConfig cfg = ((TrialSpawnerAccessor) (Object) spawner).exfilcraft$getConfig();
        TrialSpawnerConfig normal = cfg.normal().value();
        // After one install ominous differs from normal, so later calls return here and a spawner
        // with an authored ominous config is left untouched.
        if (!normal.equals(cfg.ominous().value())) return;
        WeightedList.Builder<SpawnData> potentials = WeightedList.builder();
        for (Weighted<SpawnData> w : normal.spawnPotentialsDefinition().unwrap()) {
            SpawnData sd = w.value();
            if (sd.equipment().isEmpty()) {
                ResourceKey<LootTable> table = wantsRangedEquipment(sd.entityToSpawn().getStringOr("id", ""))
                        ? BuiltInLootTables.EQUIPMENT_TRIAL_CHAMBER_RANGED
                        : BuiltInLootTables.EQUIPMENT_TRIAL_CHAMBER_MELEE;
                // A drop chance of 0 means the equipment is worn but not dropped.
                sd = new SpawnData(sd.entityToSpawn(), sd.customSpawnRules(),
                        Optional.of(new EquipmentTable(table, 0.0F)));
            }
            potentials.add(sd, w.weight());
        }
        TrialSpawnerConfig ominous = new TrialSpawnerConfig(normal.spawnRange(), normal.totalMobs(),
                normal.simultaneousMobs(), normal.totalMobsAddedPerPlayer(),
                normal.simultaneousMobsAddedPerPlayer(), normal.ticksBetweenSpawn(), potentials.build(),
                OMINOUS_EJECT_LOOT, normal.itemsToDropWhenOminous());
        ((TrialSpawnerAccessor) (Object) spawner).exfilcraft$setConfig(new TrialSpawner.FullConfig(cfg.normal(),
                Holder.direct(ominous), cfg.targetCooldownLength(), cfg.requiredPlayerRange()));
        TrialSpawnerStateDataAccessor state = (TrialSpawnerStateDataAccessor) (Object) spawner.getStateData();
        // Cleared so the next spawn is drawn from the new potentials instead of a cached entry.
        state.exfilcraft$setNextSpawnData(Optional.empty());
        state.exfilcraft$setEjectingLootTable(Optional.empty());
        be.setChanged();
    }

    /** Skeleton-type mobs (except wither skeletons) get the ranged equipment table. */
    private static boolean wantsRangedEquipment(String entityId) {
        Identifier id = entityId.isEmpty() ? null : Identifier.tryParse(entityId);
        // Wither skeletons are excluded before the tag check; an empty or unknown id falls back to
        // melee.
        if (id == null || id.equals(EntityTypeIds.WITHER_SKELETON.identifier())) return false;
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
        return type != null && type.builtInRegistryHolder().is(EntityTypeTags.SKELETONS);
    }

    private static void makeSpawnerOminous(ServerLevel raid, BlockPos at) {
        BlockState st = raid.getBlockState(at);
        if (st.is(Blocks.TRIAL_SPAWNER) && st.hasProperty(TrialSpawnerBlock.OMINOUS)) {
            StructureGeometry.set(raid, at, st.setValue(TrialSpawnerBlock.OMINOUS, true));
        }
    }

    /** Every trial spawner inside the boxes of the given cells. */
    private static List<BlockPos> collectTrialSpawners(ServerLevel raid, BlockPos c, Layout lay, List<Integer> cells) {
        List<BlockPos> out = new ArrayList<>();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int cell : cells) {
            BlockPos o = boxOrigin(c, lay, cell);
            // Scans all 17x17x15 (4335) positions of each box.
            for (int dx = 0; dx < BOX; dx++)
                for (int dz = 0; dz < BOX; dz++)
                    for (int dy = 0; dy < BOX_H; dy++) {
                        p.set(o.getX() + dx, o.getY() + dy, o.getZ() + dz);
                        if (raid.getBlockState(p).is(Blocks.TRIAL_SPAWNER)) out.add(p.immutable());
                    }
        }
        return out;
    }

    /** Floor centre of the boss room. */
    public static BlockPos bossRoomFloor(ServerLevel raid, Bunker s) {
        BlockPos c = anchor(raid, s);
        // The layout is rebuilt from the anchor; these public lookups rely on the same bunker
        // giving the same cells every time.
        Layout lay = layout(raid, s, c);
        return roomFloorCentre(c, lay, lay.bossCell);
    }

    /** Put the end crystal on a bedrock pedestal in the vault room, unless one is already there. */
    private static void placeVaultCrystal(ServerLevel raid, Layout lay) {
        if (lay.vaultCell < 0) return;
        BlockPos feet = roomFloorCentre(lay.c, lay, lay.vaultCell);
        // Feet is the standing row (base + 5), so the bedrock is a one-block pedestal and the
        // crystal stands at Y+1. The bedrock is set even when a tagged crystal already exists.
        StructureGeometry.set(raid, feet, Blocks.BEDROCK.defaultBlockState());
        AABB room = roomInterior(lay, lay.vaultCell);
        for (EndCrystal existing : raid.getEntitiesOfClass(EndCrystal.class, room)) {
            if (existing.entityTags().contains(CRYSTAL_TAG)) return;
        }
        EndCrystal crystal = new EndCrystal(raid, feet.getX() + 0.5, feet.getY() + 1, feet.getZ() + 0.5);
        crystal.setShowBottom(false);
        crystal.addTag(CRYSTAL_TAG);
        raid.addFreshEntity(crystal);
    }

    private static AABB roomInterior(Layout lay, int cell) {
        BlockPos o = boxOrigin(lay.c, lay, cell);
        // X and Z cover interior columns 3..13 (max exclusive at 14); Y runs from the standing row
        // to the box top.
        return new AABB(o.getX() + 8 - 5, o.getY() + 5, o.getZ() + 8 - 5, o.getX() + 8 + 5 + 1, o.getY() + 15,
                o.getZ() + 8 + 5 + 1);
    }

    /** Open the connector between boss room and vault. Returns false when the bunker has no vault. */
    public static boolean breachVault(ServerLevel raid, Bunker s) {
        BlockPos c = anchor(raid, s);
        Layout lay = layout(raid, s, c);
        if (lay.vaultCell < 0) return false;
        carveConnector(raid, c, lay, lay.bossCell, lay.vaultCell);
        return true;
    }

    public static boolean isVaultBreached(ServerLevel raid, Bunker s) {
        BlockPos c = anchor(raid, s);
        Layout lay = layout(raid, s, c);
        if (lay.vaultCell < 0) return false;
        // Air at the probe is taken as breached.
        return raid.getBlockState(connectorProbe(c, lay, lay.bossCell, lay.vaultCell)).isAir();
    }

    /** A block in the middle of the connector between two same-level cells. */
    private static BlockPos connectorProbe(BlockPos c, Layout lay, int a, int b) {
        // One above the standing row, on the shared shell plane at +9 from the lower room's
        // centre, the middle block of the passage the door also stands in.
        int fy = feetY(lay, gy(a)) + 1;
        if (gx(a) != gx(b)) {
            int ixMin = c.getX() + (Math.min(gx(a), gx(b)) - 1) * P;
            return new BlockPos(ixMin + 9, fy, c.getZ() + (gz(a) - 1) * P);
        }
        int izMin = c.getZ() + (Math.min(gz(a), gz(b)) - 1) * P;
        return new BlockPos(c.getX() + (gx(a) - 1) * P, fy, izMin + 9);
    }

    /** Vault floor centre shifted one block toward the boss room, or null without a vault. */
    public static @Nullable BlockPos vaultRewardFloor(ServerLevel raid, Bunker s) {
        BlockPos c = anchor(raid, s);
        Layout lay = layout(raid, s, c);
        if (lay.vaultCell < 0) return null;
        BlockPos centre = roomFloorCentre(c, lay, lay.vaultCell);
        // Boss and vault are same-level neighbours, so this is a unit step, e.g. vault x 2 and
        // boss x 1 give dx -1.
        int dx = gx(lay.bossCell) - gx(lay.vaultCell);
        int dz = gz(lay.bossCell) - gz(lay.vaultCell);
        return centre.offset(dx, 0, dz);
    }

    /** Index of the bunker whose footprint contains {@code pos}, or -1. */
    public static int bunkerAt(RaidData data, BlockPos pos) {
        List<Bunker> bunkers = data.bunkers();
        for (int i = 0; i < bunkers.size(); i++) {
            Bunker s = bunkers.get(i);
            // Inclusive, so the outer shell counts as inside; the first matching bunker wins.
            if (Math.abs(pos.getX() - s.centerX()) <= GRID_HALF_XZ && Math.abs(pos.getZ() - s.centerZ()) <= GRID_HALF_XZ) {
                return i;
            }
        }
        return -1;
    }

    /** The bunker's anchor: its stored Y if set, else the surface at its centre. */
    public static BlockPos anchor(ServerLevel raid, Bunker s) {
        // Integer.MIN_VALUE marks a bunker with no stored Y.
        if (s.y() != Integer.MIN_VALUE) return new BlockPos(s.centerX(), s.y(), s.centerZ());
        return RaidManager.surfacePos(raid, s.centerX(), s.centerZ(), 0);
    }

    /** Random corridor from the entry to the boss room; prefers paths that are deep enough, end below the
     *  entry level (when there are several levels) and end on a horizontal step with a free vault cell. */
    private static List<Integer> bossCorridor(int entry, int maxLevels, RandomSource rng) {
        List<Integer> best = null;
        // Up to 40 random walks; the first that meets every preference wins.
        for (int attempt = 0; attempt < 40; attempt++) {
            List<Integer> path = new ArrayList<>();
            Set<Integer> seen = new HashSet<>();
            path.add(entry); seen.add(entry);
            int cur = entry;
            // A walk holds at most 9 cells.
            while (path.size() < GRID * GRID) {
                // Boss steps are only offered from the 4th cell, so an early-ended walk has at
                // least 5 cells and counts as deep enough.
                if (path.size() >= 4) {
                    // Once the path is long enough, end it on a boss step as soon as one is available.
                    List<Integer> boss = bossSteps(cur, seen, maxLevels);
                    if (!boss.isEmpty()) {
                        path.add(boss.get(rng.nextInt(boss.size())));
                        break;
                    }
                }
                List<Integer> free = freeNeighbors(cur, seen, maxLevels);
                if (free.isEmpty()) break;
                int next = pickCorridorStep(cur, free, path.size(), maxLevels, rng);
                path.add(next); seen.add(next); cur = next;
            }
            boolean deepEnough = path.size() >= 5;
            // With two or more levels the boss must end below level 0; with one level this always
            // holds.
            boolean belowEntry = maxLevels < 2 || gy(path.get(path.size() - 1)) >= 1;
            if (deepEnough && belowEntry && horizontalTail(path)) return path;
            if (best == null || path.size() > best.size()) best = path;
        }
        // Ties keep the earliest longest walk.
        return withHorizontalTail(best, maxLevels, rng); // fall back to the longest path found
    }

    /** Free same-level neighbours that can be the boss room with a free vault cell behind them. */
    private static List<Integer> bossSteps(int cur, Set<Integer> seen, int maxLevels) {
        List<Integer> out = new ArrayList<>();
        for (int n : freeNeighbors(cur, seen, maxLevels)) {
            if (gy(n) != gy(cur)) continue;
            // With two or more levels the boss is never on the top level.
            if (maxLevels >= 2 && gy(n) < 1) continue;
            if (vaultCandidate(cur, n, seen) >= 0) out.add(n);
        }
        return out;
    }

    /** True when the path ends on a horizontal step that leaves a free vault cell. */
    private static boolean horizontalTail(List<Integer> path) {
        int n = path.size();
        if (n < 2 || gy(path.get(n - 1)) != gy(path.get(n - 2))) return false;
        return vaultCandidate(path.get(n - 2), path.get(n - 1), new HashSet<>(path)) >= 0;
    }

    /** The free cell behind the boss room opposite {@code from}, or -1. */
    private static int vaultCandidate(int from, int boss, Set<Integer> taken) {
        // A boss in the centre column is rejected.
        if (gx(boss) == 1 && gz(boss) == 1) return -1;
        int v = opposite(boss, from);
        return v >= 0 && !taken.contains(v) ? v : -1;
    }

    /** The cell on the far side of {@code cell} from {@code from} on the same level, or -1 when the step
     *  is vertical or the result is outside the grid. */
    private static int opposite(int cell, int from) {
        // Example: stepping from (0,1,2) to (0,1,1) gives dz -1, so the far cell is (0,1,0); from
        // the entry (1,0,1) to (2,0,1) it gives x 3, outside the grid, so -1.
        int dx = gx(cell) - gx(from);
        int dy = gy(cell) - gy(from);
        int dz = gz(cell) - gz(from);
        if (dy != 0) return -1;
        int nx = gx(cell) + dx, ny = gy(cell), nz = gz(cell) + dz;
        if (nx >= 0 && nx < GRID && nz >= 0 && nz < GRID) return cellKey(nx, ny, nz);
        return -1;
    }

    /** Append one horizontal step to a path that doesn't already end on one, preferring steps that leave a
     *  free vault cell. Unchanged if no horizontal neighbour is free. */
    private static List<Integer> withHorizontalTail(List<Integer> path, int maxLevels, RandomSource rng) {
        if (path.size() < 2 || horizontalTail(path)) return path;
        int cur = path.get(path.size() - 1);
        Set<Integer> seen = new HashSet<>(path);
        List<Integer> horiz = new ArrayList<>();
        for (int n : freeNeighbors(cur, seen, maxLevels)) {
            if (gy(n) == gy(cur) && vaultCandidate(cur, n, seen) >= 0) horiz.add(n);
        }
        // Any free horizontal step is taken when none leaves a vault cell.
        if (horiz.isEmpty())
            for (int n : freeNeighbors(cur, seen, maxLevels)) if (gy(n) == gy(cur)) horiz.add(n);
        if (horiz.isEmpty()) return path;
        List<Integer> out = new ArrayList<>(path);
        out.add(horiz.get(rng.nextInt(horiz.size())));
        return out;
    }

    /** Early steps prefer going down a level; otherwise any free neighbour. */
    private static int pickCorridorStep(int cur, List<Integer> free, int step, int maxLevels, RandomSource rng) {
        // step is the current path length, so only the first two steps prefer a higher gy, which
        // is a deeper level.
        if (step <= 2 && maxLevels > 1) {
            List<Integer> down = new ArrayList<>();
            for (int n : free) if (gy(n) > gy(cur)) down.add(n);
            if (!down.isEmpty()) return down.get(rng.nextInt(down.size()));
        }
        return free.get(rng.nextInt(free.size()));
    }

    /** The minimum corner of a cell's box. */
    private static BlockPos boxOrigin(BlockPos c, Layout lay, int cell) {
        int cx = c.getX() + (gx(cell) - 1) * P;
        int cz = c.getZ() + (gz(cell) - 1) * P;
        // BOX / 2 is 8, so the box runs from centre-8 to centre+8; cell x 0 is centred at c.x - 18
        // and cell x 2 at c.x + 18.
        return new BlockPos(cx - BOX / 2, fy(lay, gy(cell)), cz - BOX / 2);
    }

    /** Clear a cell's box plus its shell ring to air and discard mobs inside it. */
    private static void clearCell(ServerLevel raid, BlockPos c, Layout lay, int cell) {
        BlockPos o = boxOrigin(c, lay, cell);
        BlockState air = air();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // -1..17 covers the box and its shell on every side; the shell ring is shared with
        // neighbours and rewritten later.
        for (int dx = -SHELL; dx < P; dx++)
            for (int dz = -SHELL; dz < P; dz++)
                for (int dy = -SHELL; dy < VP; dy++) {
                    m.set(o.getX() + dx, o.getY() + dy, o.getZ() + dz);
                    if (!raid.getBlockState(m).isAir()) raid.setBlock(m, air, 290);
                }
        AABB aabb = new AABB(o.getX() - SHELL, o.getY() - SHELL, o.getZ() - SHELL,
                o.getX() + BOX + SHELL, o.getY() + BOX_H + SHELL, o.getZ() + BOX + SHELL);
        // Mobs in the box and shell are discarded, not killed.
        for (Mob m2 : raid.getEntitiesOfClass(Mob.class, aabb)) m2.discard();
    }

    /**
     * Stamp a room template into a cell's box: a vault template for the vault cell, a boss template for the
     * boss cell (or a normal room when there are none), else a normal room. Returns the placed def, or
     * {@code null} when the brick fallback room was built instead.
     */
    private static @Nullable BunkerRoomDef stampRoom(ServerLevel raid, BlockPos c, Layout lay, int cell,
                                                     RandomSource pick, int tier, PlacementQuota quota) {
        BlockPos o = boxOrigin(c, lay, cell);
        BunkerRoomLibrary.Picked picked;
        if (cell == lay.vaultCell) {
            picked = BunkerRoomLibrary.hasVault() ? BunkerRoomLibrary.pickVault(pick, tier, quota) : null;
        } else if (cell == lay.bossCell) {
            picked = BunkerRoomLibrary.hasBoss() ? BunkerRoomLibrary.pickBoss(pick, tier, quota)
                    : BunkerRoomLibrary.pickRoom(pick, tier, quota);
        } else {
            picked = BunkerRoomLibrary.pickRoom(pick, tier, quota);
        }
        if (picked == null) { buildFallbackRoom(raid, o); return null; }
        // A null result from placeAt means the template did not go down, and the brick room
        // replaces it.
        if (SchematicSupport.placeAt(raid, picked.template(), o, pick) != null) {
            // Only rooms that were placed count against the tier quota.
            quota.place(picked.def().resolvedId());
            return picked.def();
        }
        buildFallbackRoom(raid, o);
        return null;
    }

    /** Fallback room: a solid brick box with an 11×7×11 air interior. */
    private static void buildFallbackRoom(ServerLevel raid, BlockPos o) {
        BlockState brick = brick(), air = air();
        for (int dx = 0; dx < BOX; dx++)
            for (int dz = 0; dz < BOX; dz++)
                for (int dy = 0; dy < BOX_H; dy++) {
                    // dx and dz 3..13 by dy 5..11 give the 11x7x11 air.
                    boolean interior = dx >= 3 && dx <= 13 && dz >= 3 && dz <= 13
                            && dy >= FLOOR_DEPTH && dy < BOX_H - 3;
                    StructureGeometry.set(raid, new BlockPos(o.getX() + dx, o.getY() + dy, o.getZ() + dz),
                            interior ? air : brick);
                }
    }

    /** Write the one-block reinforced shell around a cell's box. */
    private static void writeShell(ServerLevel raid, BlockPos c, Layout lay, int cell) {
        BlockPos o = boxOrigin(c, lay, cell);
        BlockState r = reinforced();
        for (int dx = -SHELL; dx < BOX + SHELL; dx++)
            for (int dz = -SHELL; dz < BOX + SHELL; dz++)
                for (int dy = -SHELL; dy < BOX_H + SHELL; dy++) {
                    // Only blocks outside the box are written, so the stamped room is left alone.
                    boolean insideBox = dx >= 0 && dx < BOX && dz >= 0 && dz < BOX && dy >= 0 && dy < BOX_H;
                    if (!insideBox) {
                        StructureGeometry.set(raid, new BlockPos(o.getX() + dx, o.getY() + dy, o.getZ() + dz), r);
                    }
                }
    }

    /** Connect two adjacent cells: a 3-wide, 3-tall passage between same-level rooms, or a ladder shaft
     *  between stacked rooms. */
    private static void carveConnector(ServerLevel raid, BlockPos c, Layout lay, int a, int b) {
        int ax = gx(a), ay = gy(a), az = gz(a), bx = gx(b), by = gy(b), bz = gz(b);
        boolean horizontal = ay == by;
        if (horizontal) {
            int fy = feetY(lay, ay);
            if (ax != bx) {
                int ixMin = c.getX() + (Math.min(ax, bx) - 1) * P;
                int zc = c.getZ() + (az - 1) * P;
                // From the lower room's centre+6 to centre+12: seven blocks through both walls and
                // the shared shell, meeting both 3..13 interiors.
                for (int wx = ixMin + SHELL + FLOOR_DEPTH; wx <= ixMin + P - FLOOR_DEPTH - SHELL; wx++)
                    for (int dz = -1; dz <= 1; dz++)
                        for (int dy = 0; dy <= 2; dy++)
                            StructureGeometry.set(raid, new BlockPos(wx, fy + dy, zc + dz), air());
            } else {
                int izMin = c.getZ() + (Math.min(az, bz) - 1) * P;
                int xc = c.getX() + (ax - 1) * P;
                for (int wz = izMin + SHELL + FLOOR_DEPTH; wz <= izMin + P - FLOOR_DEPTH - SHELL; wz++)
                    for (int dx = -1; dx <= 1; dx++)
                        for (int dy = 0; dy <= 2; dy++)
                            StructureGeometry.set(raid, new BlockPos(xc + dx, fy + dy, wz), air());
            }
        } else {
            // Ladder from the lower room's floor up to the upper room's floor.
            int upper = ay < by ? a : b, lower = ay < by ? b : a;
            int cx = c.getX() + (gx(upper) - 1) * P, cz = c.getZ() + (gz(upper) - 1) * P;
            // The column at centre+5 is each room's interior corner; the post goes at x+1, behind
            // a WEST-facing rung.
            buildLadderShaft(raid, cx + IH, cz + IH,
                    feetY(lay, gy(lower)), feetY(lay, gy(upper)), brick(), false, 1, 0);
        }
    }

    /** Stamp the vault door in the middle of the boss room's same-level connector, facing into the boss
     *  room. No-op when the door is disabled in the config or the boss edge is vertical. */
    private static void stampBossDoor(ServerLevel raid, BlockPos c, Layout lay, int tier, boolean open) {
        if (!ExfilCraftConfig.BOSS_VAULT_DOOR_ENABLED.get()) return;
        long edge = bossEdge(lay);
        if (edge < 0) return;
        int a = (int) (edge >> 32), b = (int) edge;
        // A vertical boss edge gets no door.
        if (gy(a) != gy(b)) return;
        int other = (a == lay.bossCell) ? b : a;
        int fy = feetY(lay, gy(a));
        // 9 from the lower room's centre, on the shared shell plane.
        int plane = P / 2;
        BlockPos centre;
        Direction facing;
        if (gx(a) != gx(b)) {
            int ixMin = c.getX() + (Math.min(gx(a), gx(b)) - 1) * P;
            centre = new BlockPos(ixMin + plane, fy + 1, c.getZ() + (gz(a) - 1) * P);
            // Facing points from the other room toward the boss room.
            facing = gx(lay.bossCell) > gx(other) ? Direction.EAST : Direction.WEST;
        } else {
            int izMin = c.getZ() + (Math.min(gz(a), gz(b)) - 1) * P;
            centre = new BlockPos(c.getX() + (gx(a) - 1) * P, fy + 1, izMin + plane);
            facing = gz(lay.bossCell) > gz(other) ? Direction.SOUTH : Direction.NORTH;
        }
        BunkerVaultDoor.stamp(raid, centre, facing, tier, open);
    }

    /**
     * When the boss room's same-level edge is vetoed, move it to the deepest non-vetoed, non-vault,
     * occupied same-level neighbour, measured from the entry without the boss room. Left unchanged if no
     * such neighbour exists.
     */
    private static void repointBossEdge(Layout lay, Map<Integer, Set<Direction>> vetoes) {
        long cur = bossEdge(lay);
        if (cur < 0) return;
        int a = (int) (cur >> 32), b = (int) cur;
        int neighbour = a == lay.bossCell ? b : a;
        if (gy(a) != gy(b)) return;
        if (!edgeVetoed(lay.bossCell, neighbour, vetoes)) return;
        Map<Integer, Integer> depth = depthsWithoutBoss(lay, vetoes);
        int best = -1, bestDepth = -1;
        // Only occupied same-level neighbours reachable from the entry without the boss are
        // candidates.
        for (int n : neighbors(lay.bossCell, lay.maxLevels)) {
            if (gy(n) != gy(lay.bossCell) || n == lay.vaultCell || !lay.occupied.contains(n)) continue;
            if (edgeVetoed(lay.bossCell, n, vetoes)) continue;
            Integer d = depth.get(n);
            if (d != null && d > bestDepth) { bestDepth = d; best = n; }
        }
        if (best < 0) return;
        // cur is a long, so it boxes and removes by value.
        lay.edges.remove(cur);
        lay.edges.add(edgeKey(lay.bossCell, best));
    }

    /** BFS depth of every cell from the entry over the layout edges, ignoring the boss room's edges and
     *  vetoed same-level edges. */
    private static Map<Integer, Integer> depthsWithoutBoss(Layout lay, Map<Integer, Set<Direction>> vetoes) {
        Map<Integer, List<Integer>> adj = new HashMap<>();
        for (long edge : lay.edges) {
            int a = (int) (edge >> 32), b = (int) edge;
            if (a == lay.bossCell || b == lay.bossCell) continue;
            if (gy(a) == gy(b) && edgeVetoed(a, b, vetoes)) continue;
            adj.computeIfAbsent(a, k -> new ArrayList<>()).add(b);
            adj.computeIfAbsent(b, k -> new ArrayList<>()).add(a);
        }
        Map<Integer, Integer> depth = new HashMap<>();
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        depth.put(lay.entryCell, 0);
        queue.add(lay.entryCell);
        while (!queue.isEmpty()) {
            int cell = queue.poll();
            for (int n : adj.getOrDefault(cell, List.of())) {
                // putIfAbsent returns null only the first time a cell is reached, which is when it
                // is queued.
                if (depth.putIfAbsent(n, depth.get(cell) + 1) == null) queue.add(n);
            }
        }
        return depth;
    }

    /** The first layout edge touching the boss room, or -1. */
    private static long bossEdge(Layout lay) {
        for (long edge : lay.edges) {
            int a = (int) (edge >> 32), b = (int) edge;
            if (a == lay.bossCell || b == lay.bossCell) return edge;
        }
        return -1;
    }

    /**
     * A ladder column at (x, z) from {@code yBottom} to {@code yTop}. With {@code encaseSides} the rows
     * between {@code sealYLo} and {@code sealYHi} are walled in with reinforced deepslate and rows above
     * {@code sealYHi} hang their rungs on whatever is sturdy there; otherwise a post is placed behind
     * each rung where the space is free.
     */
    private static void buildLadderShaft(ServerLevel raid, int x, int z, int yBottom, int yTop,
                                         BlockState post, boolean encaseSides, int sealYLo, int sealYHi) {
        // Rows above sealYHi form the in-building section.
        final int ceilingY = sealYHi + 1;
        Direction shared = null;
        if (encaseSides) {
            // One facing shared by every row above the sealed section, if there is one.
            int yLo = Math.max(yBottom, ceilingY);
            shared = sharedFacing(raid, x, z, yLo, yTop);
        }
        // WEST matches the post placed at x+1.
        Direction banded = shared != null ? shared : Direction.WEST;
        for (int y = yBottom; y <= yTop; y++) {
            BlockPos at = new BlockPos(x, y, z);
            boolean sealing = encaseSides && y >= sealYLo && y <= sealYHi;
            boolean inBuilding = encaseSides && y > sealYHi;
            if (sealing) {
                // Post plus three encased sides make all four sides of a sealed row sturdy, so the
                // shared facing holds in every row.
                StructureGeometry.set(raid, new BlockPos(x + 1, y, z), post);
                encaseShaftSide(raid, x - 1, y, z);
                encaseShaftSide(raid, x, y, z - 1);
                encaseShaftSide(raid, x, y, z + 1);
            } else if (!inBuilding) {
                BlockPos support = new BlockPos(x + 1, y, z);
                BlockState cur = raid.getBlockState(support);
                // Existing solid blocks behind a rung are kept.
                if (cur.isAir() || cur.canBeReplaced()) StructureGeometry.set(raid, support, post);
            }
            Direction facing = sealing ? banded
                    : inBuilding && shared != null ? shared : ladderFacing(raid, at, inBuilding);
            // Only in-building rows can reach null here.
            if (facing == null) {
                ExfilCraft.LOGGER.warn("Ladder shaft at {}: nothing sturdy to hang a rung on and the surface build"
                        + " is the author's, so this cell is left empty", at);
            } else {
                StructureGeometry.set(raid, at, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, facing));
            }
        }
    }

    /** The encased entrance ladder from the entry room up to the surface floor. */
    private static void buildEntranceShaft(ServerLevel raid, BlockPos c, Layout lay, boolean authored) {
        int footX = c.getX() + IH;
        int footZ = c.getZ() + IH;
        int floorY = entranceFloorY(c, authored);
        // Sealing starts at the shell above the entry level's boxes.
        int sealYLo = fy(lay, 0) + BOX_H;
        // Sealing stops two below the entrance floor; the top rung at floorY - 1 is in-building.
        int sealYHi = floorY - 2;
        buildLadderShaft(raid, footX, footZ, feetY(lay, 0), floorY - 1, reinforced(), true, sealYLo, sealYHi);
    }

    public static BlockPos surfaceBunkerColumn(BlockPos c, int tier) {
        int ih = StructureGeometry.bunkerInteriorHalf(tier);
        // With a bunkerInteriorHalf equal to IH this is c itself.
        return c.offset(IH - ih, 0, IH - ih);
    }

    /** The entrance shaft's column at anchor height. */
    private static BlockPos entranceColumn(BlockPos c) {
        return new BlockPos(c.getX() + IH, c.getY(), c.getZ() + IH);
    }

    /** Floor Y of the entrance: one above the anchor with an authored surface room, else the anchor. */
    private static int entranceFloorY(BlockPos c, boolean authored) {
        // Anchor Y 70 gives 71 with a surface room and 70 without.
        return c.getY() + (authored ? SURFACE_LIFT : 0);
    }

    /** The top of the entrance shaft inside the surface room. */
    private static BlockPos surfaceHatch(BlockPos c) {
        return new BlockPos(c.getX() + IH, entranceFloorY(c, true), c.getZ() + IH);
    }

    /** Rotation used for the surface room. */
    private static final Rotation SURFACE_ROTATION = Rotation.CLOCKWISE_180;

    /** Depth of the cleared strip in front of the surface room's door. */
    private static final int APRON_DEPTH = 3;
    /** Height cleared above that strip. */
    private static final int APRON_HEIGHT = 3;

    /** Origin that puts the surface room's rotated connection point on the hatch, or null when the
     *  template has no connection. */
    private static @Nullable BlockPos surfaceRoomOrigin(BlockPos c,
                                                        SchematicSupport.Loaded surface) {
        BlockPos conn = surface.connection();
        if (conn == null) return null;
        BlockPos turned = SchematicSupport.stampedAt(conn, BlockPos.ZERO, SURFACE_ROTATION);
        // Rotates the connection about zero, then shifts so it lands on the hatch: hatch
        // (105,71,105) and turned (-3,0,-4) give origin (108,71,109).
        return surfaceHatch(c).subtract(turned);
    }

    /** Bounding box of the surface room, or null when there is none. */
    public static @Nullable BoundingBox surfaceRoomBox(ServerLevel raid, Bunker s) {
        SchematicSupport.Loaded surface = BunkerRoomLibrary.surfaceFor(raid, s);
        if (surface == null) return null;
        BlockPos o = surfaceRoomOrigin(anchor(raid, s), surface);
        return o == null ? null : surface.template().getBoundingBox(SchematicSupport.settingsFor(SURFACE_ROTATION), o);
    }

    /** Door cells of the surface room, or null when there is no surface room. */
    public static @Nullable List<BlockPos> surfaceEntranceDoors(ServerLevel raid, Bunker s) {
        SchematicSupport.Loaded surface = BunkerRoomLibrary.surfaceFor(raid, s);
        if (surface == null) return null;
        BlockPos o = surfaceRoomOrigin(anchor(raid, s), surface);
        if (o == null) return null;
        return EntranceSigns.doorCells(surface, o, SURFACE_ROTATION);
    }

    /** Stamp the surface entrance room over the bunker: shape the terrain, place the template, backfill
     *  the ground under it, apply the entrance signs and clear the area in front of the door. */
    public static boolean stampSurfaceRoom(ServerLevel raid, Bunker s) {
        SchematicSupport.Loaded surface = BunkerRoomLibrary.surfaceFor(raid, s);
        if (surface == null) return false;
        BlockPos c = anchor(raid, s);
        BlockPos o = surfaceRoomOrigin(c, surface);
        if (o == null) return false;
        RandomSource rand = RaidRng.forPos(raid, 2685821656915638806L, s.centerX(), s.centerZ());
        int floorY = entranceFloorY(c, true);
        BoundingBox site = surface.template().getBoundingBox(SchematicSupport.settingsFor(SURFACE_ROTATION), o);
        // The whole rotated box is loaded before terrain is shaped or read.
        SchematicSupport.forceLoadForStamp(raid, site);
        TerrainBeard.shape(raid, site, groundPlaneY(floorY));
        // Snapshot the ground layer before the template overwrites it.
        BlockState[] ground = captureGround(raid, site, groundTopY(floorY));
        BoundingBox placed = SchematicSupport.placeAt(raid, surface, o, rand, SURFACE_ROTATION);
        if (placed == null) return false;
        backfillGround(raid, placed, floorY, ground);
        TerrainBeard.support(raid, placed, groundPlaneY(floorY));
        StructureGeometry.recolorTierBanners(raid, placed, s.tier());
        BlockPos hatchCell = surfaceHatch(c);
        EntranceSigns.apply(raid, surface, o, hatchCell, SURFACE_ROTATION);
        clearFrontApron(raid, EntranceSigns.doorCells(surface, o, SURFACE_ROTATION), hatchCell, placed, floorY);
        // A sign left on the hatch would block the shaft.
        if (raid.getBlockEntity(hatchCell) instanceof SignBlockEntity) {
            StructureGeometry.set(raid, hatchCell, Blocks.AIR.defaultBlockState());
        }
        return true;
    }

    /**
     * With floorY 71: floor course 70, ground top 69, ground plane 70.
     */
    private static int floorCourseY(int floorY) { return floorY - 1; }

    private static int groundTopY(int floorY) { return floorY - 2; }

    private static int groundPlaneY(int floorY) { return groundTopY(floorY) + 1; }

    /** The block at height {@code y} for every column of the box, indexed by (x, z). */
    private static BlockState[] captureGround(ServerLevel raid, BoundingBox box, int y) {
        int w = box.maxX() - box.minX() + 1, d = box.maxZ() - box.minZ() + 1;
        BlockState[] out = new BlockState[w * d];
        for (int x = box.minX(); x <= box.maxX(); x++) for (int z = box.minZ(); z <= box.maxZ(); z++) {
            // Column-major by x: in a box 4 deep, (x 2, z 3) from the minimum corner is index 11.
            out[(x - box.minX()) * d + (z - box.minZ())] = raid.getBlockState(new BlockPos(x, y, z));
        }
        return out;
    }

    /** For columns whose floor course is air, fill the air below the ground top with a foundation block and
     *  put the captured ground block back on top. */
    private static void backfillGround(ServerLevel raid, BoundingBox box, int floorY,
                                        BlockState[] ground) {
        int floorCourse = floorCourseY(floorY), top = groundTopY(floorY), d = box.maxZ() - box.minZ() + 1;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int x = box.minX(); x <= box.maxX(); x++) for (int z = box.minZ(); z <= box.maxZ(); z++) {
            // Only columns whose floor course the template left as air are backfilled.
            if (!raid.getBlockState(m.set(x, floorCourse, z)).isAir()) continue;
            BlockState cap = ground[(x - box.minX()) * d + (z - box.minZ())];
            // Air was captured where there was no ground, and those columns are skipped.
            if (cap == null || cap.isAir()) continue;
            BlockState body = StructureGeometry.foundationBlock(raid, cap);
            for (int y = box.minY(); y < top; y++)
                if (raid.getBlockState(m.set(x, y, z)).isAir()) StructureGeometry.set(raid, new BlockPos(x, y, z), body);
            if (raid.getBlockState(m.set(x, top, z)).isAir()) StructureGeometry.set(raid, new BlockPos(x, top, z), cap);
        }
    }

    /** Clear a strip {@link #APRON_DEPTH} deep and {@link #APRON_HEIGHT} high outside the box face the doors
     *  point through, across the whole face. */
    private static void clearFrontApron(ServerLevel raid, @Nullable List<BlockPos> doors, BlockPos inside,
                                         BoundingBox box, int floorY) {
        if (doors == null || doors.isEmpty()) return;
        // Direction from the hatch to the average door position.
        long sx = 0, sz = 0;
        for (BlockPos p : doors) { sx += p.getX(); sz += p.getZ(); }
        // Long division truncates toward zero, so the average is rounded toward zero, not floored.
        int dx = (int) (sx / doors.size()) - inside.getX(), dz = (int) (sz / doors.size()) - inside.getZ();
        // Ties between the axes go to east or west.
        Direction out = Math.abs(dx) >= Math.abs(dz) ? (dx >= 0 ? Direction.EAST : Direction.WEST)
                : (dz >= 0 ? Direction.SOUTH : Direction.NORTH);
        // A door facing east or west gives a strip that runs along Z.
        boolean alongZ = out.getAxis() == Direction.Axis.X;
        int lo = alongZ ? box.minZ() : box.minX(), hi = alongZ ? box.maxZ() : box.maxX();
        int face = switch (out) { case EAST -> box.maxX(); case WEST -> box.minX(); case SOUTH -> box.maxZ(); default -> box.minZ(); };
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int step = 1; step <= APRON_DEPTH; step++) {
            int at = face + step * (out == Direction.EAST || out == Direction.SOUTH ? 1 : -1);
            for (int across = lo; across <= hi; across++) {
                int x = alongZ ? at : across, z = alongZ ? across : at;
                // With floorY 71 air is cleared in rows 70..72, while decor is stripped through
                // 76.
                int from = groundTopY(floorY) + 1;
                StructureGeometry.stripDecor(raid, new BoundingBox(x, from, z, x, from + APRON_HEIGHT + APRON_HEIGHT, z));
                for (int y = from; y < from + APRON_HEIGHT; y++)
                    if (!raid.getBlockState(m.set(x, y, z)).isAir())
                        StructureGeometry.set(raid, new BlockPos(x, y, z), air);
            }
        }
    }

    /** The first cardinal facing for which every row from {@code yLo} to {@code yHi} has a sturdy block
     *  behind the ladder, or null. */
    private static @Nullable Direction sharedFacing(ServerLevel raid, int x, int z, int yLo, int yHi) {
        for (Direction d : new Direction[]{Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH}) {
            boolean all = true;
            for (int y = yLo; y <= yHi && all; y++) {
                BlockPos support = new BlockPos(x, y, z).relative(d.getOpposite());
                all = raid.getBlockState(support).isFaceSturdy(raid, support, d);
            }
            // An empty range (yLo > yHi) gives null, not a vacuous match.
            if (all && yLo <= yHi) return d;
        }
        return null;
    }

    /** WEST outside a building; inside, the first cardinal facing with a sturdy block behind it, or null. */
    private static @Nullable Direction ladderFacing(ServerLevel raid, BlockPos at, boolean inBuilding) {
        if (!inBuilding) return Direction.WEST;
        for (Direction d : new Direction[]{Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH}) {
            BlockPos support = at.relative(d.getOpposite());
            if (raid.getBlockState(support).isFaceSturdy(raid, support, d)) return d;
        }
        return null;
    }

    /** Set reinforced deepslate beside the shaft unless it is already there. */
    private static void encaseShaftSide(ServerLevel raid, int x, int y, int z) {
        BlockPos p = new BlockPos(x, y, z);
        if (raid.getBlockState(p).is(Blocks.REINFORCED_DEEPSLATE)) return;
        StructureGeometry.set(raid, p, reinforced());
    }

    /** Collect the walls vetoed by "no" signs per cell and remove the signs. */
    private static Map<Integer, Set<Direction>> scanVetoes(ServerLevel raid, BlockPos c, Layout lay,
                                                           List<Integer> cells) {
        Map<Integer, Set<Direction>> out = new HashMap<>();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int cell : cells) {
            BlockPos o = boxOrigin(c, lay, cell);
            for (int dx = 0; dx < BOX; dx++)
                for (int dz = 0; dz < BOX; dz++)
                    for (int dy = 0; dy < BOX_H; dy++) {
                        p.set(o.getX() + dx, o.getY() + dy, o.getZ() + dz);
                        // Only signs reading "no" on a front line count.
                        if (!(raid.getBlockEntity(p) instanceof SignBlockEntity sign) || !signSays(sign, "no")) continue;
                        out.computeIfAbsent(cell, k -> EnumSet.noneOf(Direction.class))
                                .add(vetoedWall(raid.getBlockState(p), dx, dz));
                        // The sign is removed so it never shows in the room.
                        raid.setBlock(p.immutable(), air(), 290);
                    }
        }
        return out;
    }

    /** The wall a wall sign is attached to, else the wall nearest to the sign. */
    private static Direction vetoedWall(BlockState state, int dx, int dz) {
        if (state.getBlock() instanceof WallSignBlock && state.hasProperty(WallSignBlock.FACING))
            return state.getValue(WallSignBlock.FACING).getOpposite();
        return nearestWall(dx, dz);
    }

    private static Direction nearestWall(int dx, int dz) {
        // Distances are to interior bounds 3 and 13; ties go west, east, north, then south. E.g.
        // dx 4, dz 10 gives 1, 9, 7, 3, so WEST.
        int west = dx - 3, east = 13 - dx, north = dz - 3, south = 13 - dz, min = Math.min(Math.min(west, east), Math.min(north, south));
        return min == west ? Direction.WEST : min == east ? Direction.EAST : min == north ? Direction.NORTH : Direction.SOUTH;
    }

    /** An edge is vetoed when either cell vetoes the wall facing the other. */
    private static boolean edgeVetoed(int a, int b, Map<Integer, Set<Direction>> vetoes) {
        // Only meaningful for same-level neighbours; callers drop vertical pairs before calling.
        int dgx = gx(b) - gx(a), dgz = gz(b) - gz(a);
        Direction aDir, bDir;
        if (dgx == 1) { aDir = Direction.EAST; bDir = Direction.WEST; }
        else if (dgx == -1) { aDir = Direction.WEST; bDir = Direction.EAST; }
        else if (dgz == 1) { aDir = Direction.SOUTH; bDir = Direction.NORTH; }
        else { aDir = Direction.NORTH; bDir = Direction.SOUTH; }
        return vetoHas(vetoes, a, aDir) || vetoHas(vetoes, b, bDir);
    }

    private static boolean vetoHas(Map<Integer, Set<Direction>> v, int cell, Direction d) {
        Set<Direction> s = v.get(cell);
        return s != null && s.contains(d);
    }

    /**
     * Join disconnected groups of rooms (boss and vault excluded) by carving one connector at a time between
     * adjacent cells of different groups, preferring vertical links, then non-vetoed and finally vetoed
     * horizontal ones, until nothing is left to join.
     */
    private static void repairReachability(ServerLevel raid, BlockPos c, Layout lay, List<Long> carved,
                                            Map<Integer, Set<Direction>> vetoes) {
        Map<Integer, Integer> parent = new HashMap<>();
        for (int cell : lay.occupied) parent.put(cell, cell);
        // Groups start from the connectors actually carved, not the layout edges.
        for (long edge : carved) union(parent, (int) (edge >> 32), (int) edge);

        List<Integer> occ = new ArrayList<>(lay.occupied);
        Collections.sort(occ);
        while (true) {
            long vertical = -1, horizontal = -1, vetoedHorizontal = -1;
            // The first vertical pair found ends both loops; horizontal pairs are only kept as
            // fallbacks.
            for (int i = 0; i < occ.size() && vertical < 0; i++) {
                for (int j = i + 1; j < occ.size(); j++) {
                    int a = occ.get(i), b = occ.get(j);
                    // Boss and vault are never bridged, so their only openings stay the corridor
                    // edge and the breach.
                    if (a == lay.bossCell || b == lay.bossCell || a == lay.vaultCell || b == lay.vaultCell) continue;
                    if (find(parent, a) == find(parent, b) || !gridAdjacent(a, b)) continue;
                    if (gy(a) != gy(b)) { vertical = edgeKey(a, b); break; }
                    if (edgeVetoed(a, b, vetoes)) { if (vetoedHorizontal < 0) vetoedHorizontal = edgeKey(a, b); }
                    else if (horizontal < 0) horizontal = edgeKey(a, b);
                }
            }
            // A vetoed wall is opened only when no other link can join the groups. Each bridge
            // merges two groups, so the loop ends.
            long bridge = vertical >= 0 ? vertical : horizontal >= 0 ? horizontal : vetoedHorizontal;
            if (bridge < 0) return;
            int a = (int) (bridge >> 32), b = (int) bridge;
            carveConnector(raid, c, lay, a, b);
            union(parent, a, b);
        }
    }

    /** Two cells are neighbours along one grid axis. */
    private static boolean gridAdjacent(int a, int b) {
        return Math.abs(gx(a) - gx(b)) + Math.abs(gy(a) - gy(b)) + Math.abs(gz(a) - gz(b)) == 1;
    }

    /** Union-find root lookup with path halving. */
    private static int find(Map<Integer, Integer> p, int x) {
        // Each step points x at its grandparent, shortening later lookups.
        while (p.get(x) != x) { p.put(x, p.get(p.get(x))); x = p.get(x); }
        return x;
    }

    /** Attach {@code a}'s root under {@code b}'s root. */
    private static void union(Map<Integer, Integer> p, int a, int b) {
        int ra = find(p, a), rb = find(p, b);
        if (ra != rb) p.put(ra, rb);
    }

    /**
     * Remove a cell's crate signs, remembering the first one's position, give loot chests the room chest
     * table (all of them when overriding authored containers, else only empty ones) and make the mobs in the
     * box persistent. Returns the first crate sign position or null.
     */
    private static BlockPos resolveMarkers(ServerLevel raid, BlockPos c, Layout lay, int cell, boolean overrideAuthored, boolean populateLoot) {
        BlockPos o = boxOrigin(c, lay, cell);
        BlockPos crateSpot = null;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = 0; dx < BOX; dx++)
            for (int dz = 0; dz < BOX; dz++)
                for (int dy = 0; dy < BOX_H; dy++) {
                    p.set(o.getX() + dx, o.getY() + dy, o.getZ() + dz);
                    BlockState st = raid.getBlockState(p);
                    // Crate signs are removed even when loot is not populated.
                    if (raid.getBlockEntity(p) instanceof SignBlockEntity sign && isCrateSign(sign)) {
                        // The first crate sign in dx, dz, dy scan order is kept; others are
                        // removed.
                        if (crateSpot == null) crateSpot = p.immutable();
                        raid.setBlock(p.immutable(), air(), 290);
                    } else if (populateLoot && StructureGeometry.isLootChest(st)
                            && (overrideAuthored || StructureGeometry.isEmptyLootContainer(raid, p.immutable()))) {
                        StructureGeometry.stampLootTable(raid, p.immutable(), ROOM_CHEST_TABLE);
                    }
                }
        AABB aabb = new AABB(o.getX(), o.getY(), o.getZ(), o.getX() + BOX, o.getY() + BOX_H, o.getZ() + BOX);
        // Every mob in the box is made persistent so it is not despawned.
        for (Mob m : raid.getEntitiesOfClass(Mob.class, aabb)) m.setPersistenceRequired();
        return crateSpot;
    }

    /** A sign reading "crate" or "lootcrate" on any front line. */
    private static boolean isCrateSign(SignBlockEntity sign) {
        return signSays(sign, "crate") || signSays(sign, "lootcrate");
    }

    private static boolean signSays(SignBlockEntity sign, String word) {
        for (int line = 0; line < 4; line++)
            if (sign.getFrontText().getMessage(line, false).getString().trim().equalsIgnoreCase(word)) return true;
        return false;
    }

    // ---- grid helpers ----

    /** Standing floor Y of level {@code gy}. */
    private static int feetY(Layout lay, int gy) {
        return fy(lay, gy) + FLOOR_DEPTH;
    }

    /** Base Y of the boxes on level {@code gy}. */
    private static int fy(Layout lay, int gy) {
        // Level 0 is the top level: with topFloorY 47, level 1 bases at 31 and level 2 at 15.
        return lay.topFloorY - gy * VP;
    }

    /** World position of the centre of a cell's standing floor. */
    private static BlockPos roomFloorCentre(BlockPos c, Layout lay, int cell) {
        int ix = c.getX() + (gx(cell) - 1) * P;
        int iz = c.getZ() + (gz(cell) - 1) * P;
        return new BlockPos(ix, feetY(lay, gy(cell)), iz);
    }

    // ---- cell keys ----
    private static int cellKey(int gx, int gy, int gz) { return gx * GRID * GRID + gy * GRID + gz; }
    private static int gx(int key) { return key / (GRID * GRID); }
    private static int gy(int key) { return (key / GRID) % GRID; }
    private static int gz(int key) { return key % GRID; }
    /**
     * The smaller key goes in the high half, so (a, b) and (b, a) give the same edge. Both halves
     * are non-negative, so an edge key is never -1, the value bossEdge uses for "none".
     */
    private static long edgeKey(int a, int b) { int lo = Math.min(a, b), hi = Math.max(a, b); return (((long) lo) << 32) | (hi & 0xFFFFFFFFL); }

    /** 6-connected neighbours of {@code cell} inside the grid and the used levels. */
    private static List<Integer> neighbors(int cell, int maxLevels) {
        int gx = gx(cell), gy = gy(cell), gz = gz(cell);
        List<Integer> out = new ArrayList<>();
        int[][] d = {{1,0,0},{-1,0,0},{0,1,0},{0,-1,0},{0,0,1},{0,0,-1}};
        for (int[] o : d) {
            int nx = gx + o[0], ny = gy + o[1], nz = gz + o[2];
            if (nx < 0 || nx >= GRID || nz < 0 || nz >= GRID) continue;
            // Levels at or beyond maxLevels are outside the bunker.
            if (ny < 0 || ny >= maxLevels) continue;
            out.add(cellKey(nx, ny, nz));
        }
        return out;
    }

    private static List<Integer> freeNeighbors(int cell, Set<Integer> occupied, int maxLevels) {
        List<Integer> out = new ArrayList<>();
        for (int n : neighbors(cell, maxLevels)) if (!occupied.contains(n)) out.add(n);
        return out;
    }

    /** Pick a random cell from {@code occList}, not in {@code exclude}, that still has a free neighbour,
     *  or null if there is none. */
    private static Integer pickWithFreeNeighbor(List<Integer> occList, Set<Integer> occupied, int maxLevels,
                                                RandomSource rng, int... exclude) {
        List<Integer> candidates = new ArrayList<>();
        for (int cell : occList) {
            boolean barred = false;
            for (int x : exclude) if (cell == x) { barred = true; break; }
            if (barred) continue;
            if (!freeNeighbors(cell, occupied, maxLevels).isEmpty()) candidates.add(cell);
        }
        if (candidates.isEmpty()) return null;
        return candidates.get(rng.nextInt(candidates.size()));
    }

    private static boolean hasEdge(Layout lay, int a, int b) {
        return lay.edges.contains(edgeKey(a, b));
    }

    /** Room graph of one bunker; recomputed identically from the same anchor. */
    private static final class Layout {
        final BlockPos c;
        final int topFloorY;          // base Y of the top level's boxes
        final int maxLevels;
        final Set<Integer> occupied = new HashSet<>();
        final List<Long> edges = new ArrayList<>();
        int entryCell, bossCell, vaultCell = -1;
        Layout(BlockPos c, int topFloorY, int maxLevels) { this.c = c; this.topFloorY = topFloorY; this.maxLevels = maxLevels; }
    }

    /** Compute the room graph: level count from depth, the entry→boss corridor, the vault behind the boss,
     *  growth to fill the grid, and a few extra random links between non-corridor rooms. */
    private static Layout layout(ServerLevel raid, Bunker s, BlockPos c) {
        int floorLimit = raid.getMinY() + 6;
        int minSurf = minTerrainOverFootprint(raid, c);
        // Keep the top room buried under the lowest terrain sample, but above the floor limit.
        int buriedTop = Math.min(c.getY() - DROP, minSurf - BURY_MARGIN - (BOX_H - 1) - 1);
        // At least floorLimit + 1, so the top level is always kept above the floor limit even
        // where the terrain is low.
        int topFloorY = Math.max(buriedTop, floorLimit + 1);
        int maxLevels = 1;
        while (maxLevels < GRID && topFloorY - maxLevels * VP >= floorLimit) maxLevels++;

        Layout lay = new Layout(c, topFloorY, maxLevels);
        RandomSource rng = RaidRng.forPos(raid, 1969978447709381585L, s.centerX(), s.centerZ());

        // Entry: the centre cell of the top level.
        int entry = cellKey(1, 0, 1);
        lay.entryCell = entry;
        lay.occupied.add(entry);

        // The entry starts with four free horizontal neighbours, so the corridor always has at
        // least two cells and get(size - 2) below is valid.
        List<Integer> corridor = bossCorridor(entry, maxLevels, rng);
        Set<Integer> corridorCells = new HashSet<>(corridor);
        for (int i = 1; i < corridor.size(); i++) {
            lay.occupied.add(corridor.get(i));
            lay.edges.add(edgeKey(corridor.get(i - 1), corridor.get(i)));
        }
        lay.bossCell = corridor.get(corridor.size() - 1);
        // Vault: the cell behind the boss room, opposite the corridor's last step.
        lay.vaultCell = opposite(lay.bossCell, corridor.get(corridor.size() - 2));
        if (lay.vaultCell >= 0) lay.occupied.add(lay.vaultCell);
        else ExfilCraft.LOGGER.warn("Bunker at {} has no crystal vault: boss cell {} left no free opposite cell", c, lay.bossCell);

        // Grow the rest of the grid from rooms other than boss and vault.
        int totalCells = GRID * GRID * maxLevels;
        int target = totalCells;
        List<Integer> occList = new ArrayList<>(lay.occupied);
        int guard = 0;
        // Boss and vault are never growth sources and, being occupied, never targets, so the boss
        // keeps only its corridor edge. Cells reachable only through them stay empty; the guard
        // caps the loop at 500 rounds.
        while (lay.occupied.size() < target && guard++ < 500) {
            Integer from = pickWithFreeNeighbor(occList, lay.occupied, maxLevels, rng, lay.bossCell, lay.vaultCell);
            if (from == null) break;
            List<Integer> free = freeNeighbors(from, lay.occupied, maxLevels);
            int to = free.get(rng.nextInt(free.size()));
            lay.occupied.add(to);
            occList.add(to);
            lay.edges.add(edgeKey(from, to));
        }

        // Extra links: 30% chance between occupied neighbours outside the corridor and vault.
        List<Integer> sortedOcc = new ArrayList<>(lay.occupied);
        // A null comparator sorts by natural order; the HashSet's order is not fixed, so sorting
        // keeps the rng draws in the same sequence on every recompute.
        Collections.sort(sortedOcc, null);
        for (int a : sortedOcc) {
            if (corridorCells.contains(a) || a == lay.vaultCell) continue;
            for (int b : neighbors(a, maxLevels)) {
                // b <= a makes each unordered pair roll once; corridor cells never get extra
                // links.
                if (b <= a || corridorCells.contains(b) || b == lay.vaultCell || !lay.occupied.contains(b)) continue;
                if (hasEdge(lay, a, b)) continue;
                int roll = rng.nextInt(100);
                // A roll below 30 of 100 adds the link.
                if (roll < 30) lay.edges.add(edgeKey(a, b));
            }
        }
        return lay;
    }

    /** Lowest generator base height (ocean floor) sampled every 4 blocks across the footprint. */
    private static int minTerrainOverFootprint(ServerLevel raid, BlockPos anchor) {
        ChunkGenerator gen = raid.getChunkSource().getGenerator();
        RandomState rs = raid.getChunkSource().randomState();
        // Offsets -26..26 in steps of 4 give 14 samples per axis, 196 in all.
        int ext = 26, min = Integer.MAX_VALUE;
        for (int dx = -ext; dx <= ext; dx += 4)
            for (int dz = -ext; dz <= ext; dz += 4) {
                int h = gen.getBaseHeight(anchor.getX() + dx, anchor.getZ() + dz,
                        Heightmap.Types.OCEAN_FLOOR_WG, raid, rs);
                if (h < min) min = h;
            }
        return min == Integer.MAX_VALUE ? anchor.getY() : min;
    }
}
