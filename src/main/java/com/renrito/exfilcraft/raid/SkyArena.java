package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.loot.GearRoll;
import com.renrito.exfilcraft.loot.GearTier;
import com.renrito.exfilcraft.mixin.WitherBossAccessor;
import com.renrito.exfilcraft.rebirth.BossKills;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The tier-3 sky arena: a round keep of blackstone and deepslate with a
 * reinforced deepslate shell and an open pit inside, where a Wither wakes.
 *
 * <p>The Wither wakes when the arena door is unlocked or when a player steps
 * into the pit. Once it is out, the reinforced shell turns to obsidian.
 *
 * The Wither gets a base health of 600, and its bar is hidden.
 * On death it leaves a reward chest in the pit.
 */
public final class SkyArena {
    /** Entity tag marking the arena's Wither. */
    public static final String WITHER_TAG = "exfilcraft_sky_wither";
    /** Base max health given to the arena Wither. */
    public static final double WITHER_HEALTH = 600.0;

    /** Height of the interior above the floor. */
    public static final int INTERIOR_HEIGHT = 11;

    private static final long SALT = 4354685564930610769L;
    /** Half-width of the straight front section around the door. */
    private static final int GATE_HALF = 5;

    /**
     * This class holds static helpers only.
     */
    private SkyArena() {}

    // ---------------------------------------------------------------------- build

    /**
     * Builds the arena walls, roof and pit. {@code centre.y} is the floor level.
     */
    public static void build(ServerLevel raid, BlockPos centre, int inner) {
        int cx = centre.getX(), cz = centre.getZ(), padY = centre.getY();
        int rOut = inner + 3; // wall rings around the pit
        int h = INTERIOR_HEIGHT;
        // This one seed drives every hash01 pattern in the floor and walls.
        long seed = RaidRng.forPos(raid, SALT, cx, cz).nextLong();

        // Reinforced deepslate forms the layer under the floor, the shell ring and the middle roof
        // layer. softenShell converts every such cell inside its box, including any placed here
        // later.
        BlockState core = Blocks.REINFORCED_DEEPSLATE.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();

        // Round floor slab, its underside extended down through air for up to six
        // more blocks, then the wall rings and the roof.
        for (int dx = -rOut; dx <= rOut; dx++) {
            for (int dz = -rOut; dz <= rOut; dz++) {
                // The rounded distance picks the ring. With inner 9 (rOut 12), dx 3 and dz 11 give
                // 11.40, which rounds to 11, the shell. The pit is ri ≤ 9, the inner face 10, the
                // shell 11 and the outer face 12.
                int ri = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
                if (ri > rOut) continue;
                int x = cx + dx, z = cz + dz;
                set(raid, x, padY, z, floorBlock(x, z, seed));
                set(raid, x, padY - 1, z, core);
                set(raid, x, padY - 2, z, Blocks.DEEPSLATE_TILES.defaultBlockState());
                // The extension stops at the first non-air block, so it adds at most six blocks
                // and never replaces terrain.
                for (int y = padY - 3; y >= padY - 8 && raid.getBlockState(new BlockPos(x, y, z)).isAir(); y--) {
                    set(raid, x, y, z, Blocks.DEEPSLATE_BRICKS.defaultBlockState());
                }
                // Rings from the centre out: pit / inner face / reinforced
                // deepslate shell / outer face.
                for (int dy = 1; dy <= h; dy++) {
                    BlockState s;
                    if (ri <= inner) {
                        s = air; // pit void
                    } else if (ri == inner + 1) {
                        s = innerFace(x, padY + dy, z, seed);
                    } else if (ri == inner + 2) {
                        s = core; // the blast-proof shell
                    } else {
                        s = outerFace(x, padY + dy, z, seed);
                    }
                    set(raid, x, padY + dy, z, s);
                }
                set(raid, x, padY + h + 1, z, Blocks.BLACKSTONE.defaultBlockState());     // roof
                set(raid, x, padY + h + 2, z, core);
                set(raid, x, padY + h + 3, z, Blocks.DEEPSLATE_TILES.defaultBlockState());
                // On the outermost ring, the cells with even x+z form the crenellations.
                if (ri == rOut && ((x + z) & 1) == 0) {
                    set(raid, x, padY + h + 4, z, Blocks.DEEPSLATE_TILES.defaultBlockState()); // crenellated rim
                }
            }
        }

        // Front wall: a straight three-row section across the door, then the
        // curved wall behind it is cleared up to the pit.
        int front = cz - rOut;
        for (int dx = -GATE_HALF; dx <= GATE_HALF; dx++) {
            int x = cx + dx;
            for (int row = 0; row < 3; row++) { // outer face, shell, inner face
                // Rows run from the outside in, matching the ring order. floorBlock depends only
                // on x, z and seed, so redrawing the floor here gives the same blocks the ring
                // pass placed.
                int z = front + row;
                set(raid, x, padY, z, floorBlock(x, z, seed));
                set(raid, x, padY - 1, z, core);
                set(raid, x, padY - 2, z, Blocks.DEEPSLATE_TILES.defaultBlockState());
                for (int dy = 1; dy <= h; dy++) {
                    set(raid, x, padY + dy, z,
                            row == 0 ? outerFace(x, padY + dy, z, seed)
                            : row == 1 ? core : innerFace(x, padY + dy, z, seed));
                }
                set(raid, x, padY + h + 1, z, Blocks.BLACKSTONE.defaultBlockState());
                set(raid, x, padY + h + 2, z, core); // keeps the shell continuous over the front
                set(raid, x, padY + h + 3, z, Blocks.DEEPSLATE_TILES.defaultBlockState());
            }
            // Clear the wall cells between the front section and the pit.
            for (int dz = front - cz + 3; dz < 0; dz++) {
                int ri = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
                // Once the rounded distance reaches the pit, the rest of the column toward the
                // centre is already air. With inner 9, dz starts at -9. At dx 5, dz -9 (distance
                // 10.3) is cleared and dz -8 (9.4) ends the loop.
                if (ri <= inner) break;
                for (int dy = 1; dy <= h; dy++) set(raid, x, padY + dy, cz + dz, air);
            }
        }

        // The entry door, with a passage cleared behind it.
        set(raid, cx, padY + 1, front + 1, air);
        set(raid, cx, padY + 2, front + 1, air);
        set(raid, cx, padY + 1, front + 2, air);
        set(raid, cx, padY + 2, front + 2, air);
        BlockState doorLower = ModBlocks.RUSTY_DOOR.get().defaultBlockState()
                .setValue(DoorBlock.FACING, Direction.NORTH).setValue(DoorBlock.HINGE, DoorHingeSide.LEFT);
        set(raid, cx, padY + 1, front, doorLower.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
        set(raid, cx, padY + 2, front, doorLower.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
        set(raid, cx, padY + 3, front, Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState()); // gate keystone

        // Purple banners hung on the front wall over the door.
        BlockState banner = Blocks.WALL_BANNER.pick(DyeColor.PURPLE)
                .defaultBlockState().setValue(WallBannerBlock.FACING, Direction.NORTH);
        for (int off : new int[] {-4, -2, 2, 4}) set(raid, cx + off, padY + 4, front - 1, banner);
        // Polished deepslate pillars flanking the door, under a slab canopy.
        for (int side : new int[] {-3, 3}) {
            for (int dy = 1; dy <= 4; dy++) {
                set(raid, cx + side, padY + dy, front - 2, Blocks.POLISHED_DEEPSLATE.defaultBlockState());
            }
            set(raid, cx + side, padY + 5, front - 2, Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState());
        }
        // The pillar caps already fill (±3, front-2) at this height, and the air check keeps slabs
        // from replacing them.
        for (int dx = -3; dx <= 3; dx++) {
            for (int z = front - 2; z <= front - 1; z++) {
                // Only fill cells that are still empty.
                if (raid.getBlockState(new BlockPos(cx + dx, padY + 5, z)).isAir()) {
                    set(raid, cx + dx, padY + 5, z, Blocks.POLISHED_BLACKSTONE_BRICK_SLAB.defaultBlockState());
                }
            }
        }
        set(raid, cx, padY + 4, front - 2, Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));

        // This runs after the walls and front, so the dais and pit decor overwrite floor blocks
        // from the ring pass.
        buildInterior(raid, cx, cz, padY, inner, seed);

        // A short deepslate post on the roof centre topped by a purple banner.
        for (int dy = 4; dy <= 6; dy++) {
            set(raid, cx, padY + h + dy, cz, Blocks.POLISHED_DEEPSLATE.defaultBlockState());
        }
        set(raid, cx, padY + h + 7, cz, Blocks.BANNER.pick(DyeColor.PURPLE)
                .defaultBlockState());
    }

    private static void buildInterior(ServerLevel raid, int cx, int cz, int padY, int inner, long seed) {
        // Interior draws use their own salt, apart from the wall seed.
        RandomSource rng = RaidRng.forPos(raid, 4354685564942489231L, cx, cz);
        int h = INTERIOR_HEIGHT;

        // Dais at the centre of the pit: 5x5 polished blackstone.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                set(raid, cx + dx, padY, cz + dz, Blocks.POLISHED_BLACKSTONE.defaultBlockState());
            }
        }
        // Ring of soul blocks under the Wither's spot.
        for (int[] o : new int[][] {{0, -1}, {0, 1}, {-1, 0}, {1, 0}}) {
            set(raid, cx + o[0], padY, cz + o[1], Blocks.SOUL_SOIL.defaultBlockState());
        }
        for (int[] o : new int[][] {{-1, -1}, {1, -1}, {-1, 1}, {1, 1}}) {
            set(raid, cx + o[0], padY, cz + o[1], Blocks.SOUL_SAND.defaultBlockState());
        }
        set(raid, cx, padY, cz, Blocks.CRYING_OBSIDIAN.defaultBlockState());          // summon plate

        // Two wither skulls and a wither rose on the dais.
        set(raid, cx - 1, padY + 1, cz - 1, Blocks.WITHER_SKELETON_SKULL.defaultBlockState());
        set(raid, cx + 1, padY + 1, cz + 1, Blocks.WITHER_SKELETON_SKULL.defaultBlockState());
        set(raid, cx + 1, padY + 1, cz - 1, Blocks.WITHER_ROSE.defaultBlockState());

        // Four obsidian pillars on the diagonals, randomly banded with crying
        // obsidian and capped, each with a lantern hung beside its cap.
        int pd = Math.max(4, inner - 3);
        // Pillar bands draw from rng in loop order, so reordering the quadrants or the dy loop
        // changes which blocks are crying obsidian.
        for (int[] q : new int[][] {{1, 1}, {1, -1}, {-1, 1}, {-1, -1}}) {
            int px = cx + (int) Math.round(pd * 0.7071) * q[0];
            int pz = cz + (int) Math.round(pd * 0.7071) * q[1];
            set(raid, px, padY + 1, pz, Blocks.GILDED_BLACKSTONE.defaultBlockState());
            for (int dy = 2; dy < h; dy++) {
                // About one block in four is crying obsidian.
                set(raid, px, padY + dy, pz,
                        rng.nextFloat() < 0.25F ? Blocks.CRYING_OBSIDIAN.defaultBlockState()
                        : Blocks.OBSIDIAN.defaultBlockState());
            }
            set(raid, px, padY + h, pz, Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState());
            // Lantern on a chain next to the pillar.
            int lx = px + q[0], lz = pz;
            set(raid, lx, padY + h, lz, Blocks.IRON_CHAIN.defaultBlockState());
            set(raid, lx, padY + h - 1, lz, Blocks.IRON_CHAIN.defaultBlockState());
            set(raid, lx, padY + h - 2, lz, Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        }

        // Soul wall torches on three sides of the pit wall.
        set(raid, cx, padY + 4, cz + inner,
                Blocks.SOUL_WALL_TORCH.defaultBlockState().setValue(WallTorchBlock.FACING, Direction.NORTH));
        set(raid, cx + inner, padY + 4, cz,
                Blocks.SOUL_WALL_TORCH.defaultBlockState().setValue(WallTorchBlock.FACING, Direction.WEST));
        set(raid, cx - inner, padY + 4, cz,
                Blocks.SOUL_WALL_TORCH.defaultBlockState().setValue(WallTorchBlock.FACING, Direction.EAST));

        // The pit's central lantern: one lantern on a short chain, high over the dais.
        set(raid, cx, padY + h, cz, Blocks.IRON_CHAIN.defaultBlockState());
        set(raid, cx, padY + h - 1, cz, Blocks.IRON_CHAIN.defaultBlockState());
        set(raid, cx, padY + h - 2, cz, Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));

        // Scattered soul soil, basalt, bone blocks and the odd skull across the
        // pit floor, picked by hash noise.
        for (int dx = -(inner - 1); dx <= inner - 1; dx++) {
            for (int dz = -(inner - 1); dz <= inner - 1; dz++) {
                // This uses the exact squared distance, not the rounded ring index, so the
                // outermost pit cells keep their plain floor.
                if (dx * dx + dz * dz > (inner - 1) * (inner - 1)) continue; // clear walking rim
                if (Math.abs(dx) <= 2 && Math.abs(dz) <= 2) continue;        // leave the dais intact
                int x = cx + dx, z = cz + dz;
                float r = hash01(x, padY, z, seed ^ 0xB0E5L);
                // The thresholds are cumulative: 5% soul soil, 4% basalt, 2% bone and 0.5% skull.
                // Skulls sit on top at padY+1 instead of replacing the floor.
                if (r < 0.05F) set(raid, x, padY, z, Blocks.SOUL_SOIL.defaultBlockState());
                else if (r < 0.09F) set(raid, x, padY, z, Blocks.POLISHED_BASALT.defaultBlockState());
                else if (r < 0.11F) set(raid, x, padY, z, Blocks.BONE_BLOCK.defaultBlockState());
                else if (r < 0.115F) set(raid, x, padY + 1, z, Blocks.SKELETON_SKULL.defaultBlockState());
            }
        }
    }

    // ----------------------------------------------------------------------- wake

    /**
     * Wakes the Wither when a door belonging to the arena is unlocked.
     */
    public static void onDoorUnlocked(ServerLevel raid, BlockPos lower) {
        if (!isArenaDoor(raid, lower)) return;
        wake(raid);
    }

    /**
     * Also wakes the Wither when a player is inside the arena: near its centre
     * and between the pit floor and the roof.
     */
    public static void onPlayerTick(ServerLevel raid, ServerPlayer player) {
        if (!ModDimensions.isRaidLevel(raid.dimension())) return;
        WorldStructure arena = arenaRecord(raid);
        if (arena == null) return;
        // The 0.5 measures from the centre of the arena's block.
        double dx = player.getX() - (arena.x() + 0.5), dz = player.getZ() - (arena.z() + 0.5);
        if (dx * dx + dz * dz > 132.25) return; // within 11.5 blocks of the centre only
        RaidData data = RaidData.get(raid);
        long key = RaidData.bunkerKey(arena.x(), arena.z());
        // This is checked before interiorFloor so a staged arena costs no column scan on each
        // tick. The scan reads up to 136 blocks.
        if (data.isBunkerBossStaged(key)) return;
        BlockPos floor = interiorFloor(raid, arena.x(), arena.z());
        if (floor == null) return;
        // A player standing on the pit floor has above 1, and -1 allows one block below it.
        int above = player.getBlockY() - floor.getY();
        if (above < -1 || above > 10) return; // must be between pit and roof
        wake(raid);
    }

    private static void wake(ServerLevel raid) {
        WorldStructure arena = arenaRecord(raid);
        if (arena == null) return;
        RaidData data = RaidData.get(raid);
        long key = RaidData.bunkerKey(arena.x(), arena.z());
        if (data.isBunkerBossStaged(key)) return;
        // The key is staged only after a successful spawn, so a missing floor or a null entity
        // lets the next unlock or tick try again. Staging also stops a second Wither.
        if (spawnWither(raid, arena)) data.addBossStagedBunker(key);
    }

    /** @return true if the Wither was spawned. */
    private static boolean spawnWither(ServerLevel raid, WorldStructure arena) {
        BlockPos floor = interiorFloor(raid, arena.x(), arena.z());
        if (floor == null) {
            ExfilCraft.LOGGER.warn("Sky arena at ({}, {}) has no interior floor to wake its wither on",
                    arena.x(), arena.z());
            return false;
        }
        // A null entity returns false, so the arena stays unstaged.
        WitherBoss w = EntityTypes.WITHER.create(raid, EntitySpawnReason.EVENT);
        if (w == null) return false;
        // isArenaWither recognises the boss only by this tag.
        w.addTag(WITHER_TAG);
        AttributeInstance hp = w.getAttribute(Attributes.MAX_HEALTH);
        if (hp != null) hp.setBaseValue(WITHER_HEALTH);
        w.snapTo(arena.x() + 0.5, floor.getY() + 1, arena.z() + 0.5,
                raid.getRandom().nextFloat() * 360f, 0f);
        w.makeInvulnerable(); // starts the Wither's spawn-in phase
        // Health is set after the base max is raised to 600. Set before, it would be capped at the
        // Wither's default maximum.
        w.setHealth(w.getMaxHealth());
        BossKills.markBoss(w, "sky_wither");
        raid.addFreshEntity(w);
        // Turn the shell to obsidian now that the fight has started.
        softenShell(raid, arena, floor.getY());
        raid.playSound(null, floor, SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 1f, 0.8f);
        ExfilCraft.LOGGER.info("Sky arena wither woken at ({}, {}, {})",
                arena.x(), floor.getY() + 1, arena.z());
        return true;
    }

    /**
     * Once the Wither is out, every reinforced deepslate block within 17 blocks
     * of the arena centre, from three below the floor to three above the
     * interior height, becomes obsidian.
     */
    private static void softenShell(ServerLevel raid, WorldStructure arena, int padY) {
        // The 17-block box covers arenas up to rOut 17 (inner 14). Larger rings would keep
        // reinforced cells outside it. The Y range takes in the underlayer at padY-1 and the roof
        // core at padY+h+2. Each wake reads 35×35×17 = 20,825 blocks.
        int reach = 17;
        int swapped = 0;
        for (int x = arena.x() - reach; x <= arena.x() + reach; x++) {
            for (int z = arena.z() - reach; z <= arena.z() + reach; z++) {
                for (int y = padY - 3; y <= padY + INTERIOR_HEIGHT + 3; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (raid.getBlockState(p).is(Blocks.REINFORCED_DEEPSLATE)) {
                        StructureGeometry.set(raid, p, Blocks.OBSIDIAN.defaultBlockState());
                        swapped++;
                    }
                }
            }
        }
        ExfilCraft.LOGGER.info("Sky arena shell softened: {} reinforced cells now obsidian", swapped);
    }

    // ---------------------------------------------------------------------- death

    /**
     * Wither died: a reward chest (center loot plus a guaranteed gear piece) on
     * the pit floor, or where the Wither stood if the floor can't be found.
     */
    public static void onWitherSlain(ServerLevel raid, LivingEntity wither) {
        WorldStructure arena = arenaRecord(raid);
        BlockPos at;
        if (arena != null) {
            BlockPos floor = interiorFloor(raid, arena.x(), arena.z());
            // The chest goes one above the pit floor, on the dais centre. Without a record or a
            // floor, it goes where the Wither died.
            at = floor != null ? floor.above() : wither.blockPosition();
        } else {
            at = wither.blockPosition();
        }
        fillRewardChest(raid, at);
        ExfilCraft.LOGGER.info("Sky arena wither slain -> reward chest at {}", at);
    }

    private static void fillRewardChest(ServerLevel raid, BlockPos at) {
        StructureGeometry.set(raid, at, Blocks.CHEST.defaultBlockState());
        // If no chest block entity is found, nothing is filled.
        if (!(raid.getBlockEntity(at) instanceof ChestBlockEntity chest)) return;
        RandomSource rng = raid.getRandom();
        List<ItemStack> items = new ArrayList<>();
        LootParams params = new LootParams.Builder(raid)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(at))
                .create(LootContextParamSets.CHEST);
        items.addAll(raid.getServer().reloadableRegistries()
                .getLootTable(ZoneStructures.centerTable(3)).getRandomItems(params, rng));
        // Plus one guaranteed rank-6 gear piece.
        items.add(GearRoll.rollGuaranteed(raid, rng, GearTier.RANK6, GearRoll.Kind.ANY));
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < chest.getContainerSize(); i++) slots.add(i);
        // A Random seeded from the level's random spreads the items over shuffled slots.
        Collections.shuffle(slots, new Random(rng.nextLong()));
        int s = 0;
        for (ItemStack stack : items) {
            // Empty stacks are skipped, and stacks beyond the chest's size are not placed.
            if (stack.isEmpty() || s >= slots.size()) continue;
            chest.setItem(slots.get(s++), stack);
        }
        chest.setChanged();
    }

    // --------------------------------------------------------------------- lookup

    private static @Nullable WorldStructure arenaRecord(ServerLevel raid) {
        // The first sky-isles record of tier 3 wins, and any later one is ignored.
        for (WorldStructure ws : RaidData.get(raid).worldStructures()) {
            if (WorldStructures.isSkyIsles(ws) && ws.tier() == 3) return ws;
        }
        return null;
    }

    /**
     * The pit's floor: scanning the column down from Y 290 to 155, the first
     * solid block found after a gap of at least four non-solid blocks below an
     * earlier solid block (the roof). Falls back to the topmost solid block, or
     * null if the column has none in that range.
     */
    private static @Nullable BlockPos interiorFloor(ServerLevel raid, int x, int z) {
        BlockPos first = null;
        int airRun = 0;
        boolean seenSolid = false;
        for (int y = 290; y >= 155; y--) {
            BlockPos p = new BlockPos(x, y, z);
            BlockState st = raid.getBlockState(p);
            // Fluids count as non-solid here, so water or lava in the pit lengthens the gap
            // instead of ending it.
            boolean solid = !st.isAir() && st.getFluidState().isEmpty();
            if (solid) {
                // The hanging chain and lantern over the dais count as solid, so on the centre
                // column the gap is only eight blocks (padY+1 to padY+h-3), not eleven. The gap
                // equals the lantern's height above padY minus one, so a lantern below padY+5
                // would leave under four and the scan would miss the pit floor.
                if (seenSolid && airRun >= 4) return p;
                if (first == null) first = p;
                seenSolid = true;
                airRun = 0;
            } else if (seenSolid) {
                airRun++;
            }
        }
        return first;
    }

    /**
     * True when {@code pos}, in a raid level and at or above Y 150, lies within
     * 96 blocks horizontally of the arena centre.
     */
    public static boolean isArenaDoor(ServerLevel raid, BlockPos pos) {
        if (!ModDimensions.isRaidLevel(raid.dimension())) return false;
        if (pos.getY() < 150) return false;
        WorldStructure arena = arenaRecord(raid);
        if (arena == null) return false;
        // Longs keep the squared distance from overflowing int for far-off positions.
        long dx = pos.getX() - arena.x(), dz = pos.getZ() - arena.z();
        long reach = 96L;
        return dx * dx + dz * dz <= reach * reach;
    }

    /** True for the arena's tagged Wither. */
    public static boolean isArenaWither(Entity e) {
        return e instanceof WitherBoss && e.entityTags().contains(WITHER_TAG);
    }

    /** Hides this Wither's boss bar. */
    public static void hideBossBar(WitherBoss wither) {
        ((WitherBossAccessor) wither).getBossEvent().setVisible(false);
    }

    private static BlockState floorBlock(int x, int z, long seed) {
        // y is fixed at 0, so the floor pattern is per column: about 15% blackstone, 15% cracked
        // bricks, 3% gilded and the rest polished bricks.
        float r = hash01(x, 0, z, seed);
        if (r < 0.15F) return Blocks.BLACKSTONE.defaultBlockState();
        if (r < 0.30F) return Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        if (r < 0.33F) return Blocks.GILDED_BLACKSTONE.defaultBlockState(); // rare gold seam
        return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    }

    private static BlockState innerFace(int x, int y, int z, long seed) {
        // The XOR gives the inner face a pattern apart from the outer face: about 12% cracked, 5%
        // chiselled and 83% polished bricks.
        float r = hash01(x, y, z, seed ^ 0x1FACEL);
        if (r < 0.12F) return Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        if (r < 0.17F) return Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState();
        return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    }

    private static BlockState outerFace(int x, int y, int z, long seed) {
        // The outer face is about 25% deepslate bricks, 7% cracked tiles and 68% tiles.
        float r = hash01(x, y, z, seed ^ 0xFACEL);
        if (r < 0.25F) return Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        if (r < 0.32F) return Blocks.CRACKED_DEEPSLATE_TILES.defaultBlockState();
        return Blocks.DEEPSLATE_TILES.defaultBlockState();
    }

    private static void set(ServerLevel raid, int x, int y, int z, BlockState state) {
        StructureGeometry.set(raid, new BlockPos(x, y, z), state);
    }

    private static float hash01(int x, int y, int z, long seed) {
        // This mixes the coordinates with the seed, then applies one 64-bit linear congruential
        // step. The result depends only on the inputs, so a given seed always gives the same
        // layout.
        long v = seed ^ ((long) x * 341873128712L) ^ ((long) y * 132897987541L) ^ ((long) z * 914494133L);
        v = v * 6364136223846793005L + 1442695040888963407L;
        // This keeps bits 40 to 63 and divides by 2^24, giving a value in [0, 1). Top bits
        // 0x400000 give 0.25.
        return (((v >>> 40) & 0xFFFFFFL)) / 16777216f;
    }
}
