/*
 * Carves a half-ellipsoid crater around a centre column of a raid level. It then dresses the
 * crater with a spiral plank ramp, rim cranes and cobwebs, places a portal template on the pit
 * floor, and spawns the boss and its spider guards. The rim height comes from the chunk
 * generator's ocean-floor base height at the centre rather than the current terrain, so later
 * calls find the same rim after the ground has been dug out. prepare builds the heavy block work
 * as an ordered list of Runnables and hands it to DeferredWork, with carving ahead of the portal,
 * ramp, cranes and webbing that sit inside the carved space. The portal, chest, spider and boss
 * methods are public entry points of their own, and each recomputes the same rim and floor
 * heights.
 */
package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.block.DeepDarkPortalBlock;
import com.renrito.exfilcraft.entity.MotherEntity;
import com.renrito.exfilcraft.rebirth.BossKills;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModEntities;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.entity.monster.spider.CaveSpider;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;

public final class CenterArena {
    private CenterArena() {}

    /**
     * Horizontal radius of the crater in blocks. It is also the half-width of the square column
     * searched for existing spiders and the boss, and the radius passed to the boss and to pinned
     * spiders.
     */
    public static final int RADIUS = 32;

    /**
     * Depth of the bowl below the rim at the centre; the pit floor where the portal sits is rimY
     * minus this.
     */
    public static final int DEPTH = 64;

    /**
     * Carving clears each column up to at least this many blocks above the rim, or higher where
     * the current surface is taller.
     */
    private static final int HEIGHT = 20;

    /**
     * Used as the number of rim guards spawned with the boss, not as a distance; the guards stand
     * at RADIUS from the centre.
     */
    private static final int GUARD_RING = 20;

    /**
     * webBowl only webs columns whose bowl depth is at most this fraction of DEPTH, i.e. 32 or
     * less. By the carving formula that is an outer ring from about 27.6 blocks out to the rim.
     */
    private static final double WEB_MAX_DEPTH_FRACTION = 0.50;
    private static final double WEB_CHANCE = 0.30;

    // {distance from centre, spider count} per ring
    private static final int[][] NEST_RINGS = {
            { 22, 6 },
            { 31, 7 },
    };

    /**
     * Width in x of each carving step; from -32 to 32 this yields 17 bands, the last being the
     * single column at dx 32.
     */
    private static final int CARVE_DX_PER_STEP = 4;

    private static final int RAMP_MAX_DEPTH = DEPTH - 6;
    /**
     * One block of drop per this many blocks of arc walked along the spiral.
     */
    private static final int RAMP_RUN_PER_RISE = 6;
    /**
     * Only the last 65% of the 348-block arc is laid, so the ramp starts at arc length 121.8,
     * already about 20 blocks below the rim.
     */
    private static final double RAMP_CLIMB_FRACTION = 0.65;
    private static final int RAMP_WIDTH = 2;
    /**
     * Arc-length step between samples of the spiral; several samples usually round to the same
     * block and are merged into one tread.
     */
    private static final double RAMP_SAMPLE = 0.25;

    /**
     * Angle of the first laid tread; theta grows from here as the ramp descends.
     */
    private static final double RAMP_START_DEG = 30.0;
    private static final int RAMP_BREAKS = 3;
    /**
     * Length of each break measured in arc length, not in a count of treads.
     */
    private static final int RAMP_BREAK_TREADS = 4;

    private static final double RAMP_RAIL_GAP_CHANCE = 0.12;
    private static final double RAMP_DECK_GAP_CHANCE = 0.06;

    /**
     * Decay is zero until a tread lies in the upper 40% of the laid arc, then grows linearly to 1
     * at the ramp's top end. The three values below scale how much decay raises the rail, deck and
     * middle gap chances.
     */
    private static final double RAMP_DECAY_START = 0.60;
    private static final double RAMP_DECAY_RAIL = 0.45;
    private static final double RAMP_DECAY_DECK = 0.30;

    private static final double RAMP_DECAY_MID = 0.25;

    private static final double RAMP_WEB_CHANCE = 0.05;
    private static final double RAMP_WEB_DECAY = 0.12;
    private static final double RAMP_LANTERN_CHANCE = 0.07;

    private static final double BOWL_WEB_WALL_CHANCE = 0.10;
    private static final double BOWL_WEB_FLOOR_CHANCE = 0.05;
    /**
     * Columns whose bowl depth is at least 75% of DEPTH (48 blocks) count as floor for ambient
     * webbing, which is roughly within 21 blocks of the centre.
     */
    private static final double BOWL_FLOOR_FRACTION = 0.75;

    /**
     * Number of deferred steps the ramp treads are split across.
     */
    private static final int RAMP_TASKS = 6;
    /**
     * Every fourth tread, by its index in the whole ramp, gets a support; RAMP_POST_MAX caps how
     * far down a fence post may reach.
     */
    private static final int RAMP_POST_EVERY = 4;
    private static final int RAMP_POST_MAX = 6;

    private static final int RAMP_APRON = 2;

    private static final int CRANE_COUNT = 6;

    /**
     * Cranes stand on a circle two blocks outside the crater radius, so they sit beyond the carved
     * bowl.
     */
    private static final int CRANE_RING = 34;

    /**
     * Maximum number of cells filled under each crane footprint column.
     */
    private static final int CRANE_PAD_GRADE = 4;

    /**
     * Crane templates are chosen by crane index modulo this length, so with two entries the cranes
     * alternate between them.
     */
    private static final Identifier[] CRANE_SCHEMS = {
            Identifier.fromNamespaceAndPath("exfilcraft", "seed_structures/world/templates/crane1.schem"),
            Identifier.fromNamespaceAndPath("exfilcraft", "seed_structures/world/templates/crane2.schem"),
    };

    /**
     * Template cell placed at the chosen crane position; rotation turns the template around this
     * cell.
     */
    private static final BlockPos CRANE_ANCHOR = new BlockPos(1, 0, 3);

    private static final Identifier PORTAL_SCHEM =
            Identifier.fromNamespaceAndPath("exfilcraft", "schem/deep_dark_portal_small.schem");
    /**
     * Portal template footprint as used by portalBox; with the anchor at local (4, 0, 1) it spans
     * cx-4..cx+4 and cz-1..cz+1.
     */
    private static final int SCHEM_X = 9, SCHEM_Y = 8, SCHEM_Z = 3;
    /**
     * Local height of the portal platform's top layer, used to put the chest spot on it.
     */
    private static final int PLATFORM_TOP = 2;

    /**
     * Loads the centre chunk, recomputes the rim from the generator, and runs prepare only when
     * the block just below the rim at the centre is still solid. Carving clears that centre column
     * from 64 below the rim upward, so an air block there is taken as a crater already carved, and
     * a repeat call does nothing.
     */
    public static void prepareIfNeeded(ServerLevel raid, int cx, int cz) {
        raid.getChunk(cx >> 4, cz >> 4);
        int rimY = raid.getChunkSource().getGenerator().getBaseHeight(cx, cz,
                Heightmap.Types.OCEAN_FLOOR_WG, raid, raid.getChunkSource().randomState());
        // Already carved: the block just under the rim is air
        if (raid.getBlockState(new BlockPos(cx, rimY - 1, cz)).isAir()) return;
        prepare(raid, cx, cz);
    }

    /**
     * Builds the whole job list and queues it in one call: 17 carving bands, one portal step, six
     * ramp slices, six crane placements, a webbing pass and a closing log. rimY is computed once
     * and captured by every step, so all steps share the same reference height.
     */
    public static void prepare(ServerLevel raid, int cx, int cz) {
        ChunkGenerator gen = raid.getChunkSource().getGenerator();
        RandomState rs = raid.getChunkSource().randomState();
        final int rimY = gen.getBaseHeight(cx, cz, Heightmap.Types.OCEAN_FLOOR_WG, raid, rs);
        List<Runnable> steps = new ArrayList<>();
        for (int dxFrom = -RADIUS; dxFrom <= RADIUS; dxFrom += CARVE_DX_PER_STEP) {
            final int from = dxFrom;
            // Clamps the final band to RADIUS so no band runs past the crater edge.
            final int to = Math.min(RADIUS, dxFrom + CARVE_DX_PER_STEP - 1);
            steps.add(() -> carveBand(raid, cx, cz, rimY, from, to));
        }
        steps.add(() -> {
            placePortalSchem(raid, cx, rimY - DEPTH, cz);
            ExfilCraft.LOGGER.info("Center crater carved at ({}, {}) rim y={} r={} depth={}; portal placed at pit floor",
                    cx, cz, rimY, RADIUS, DEPTH);
        });
        buildMineWorks(raid, cx, cz, rimY, steps);
        DeferredWork.submitNext(raid, steps);
    }

    /**
     * First strips decorations from a box one block wider than the band, spanning from just under
     * the deepest floor to the top of the clearing. It then clears each column inside the circle.
     * Example: at dx 16, dz 0, sqrt(1024 - 256) is about 27.71, and times 64 / 32 that gives 55.4,
     * so that column is cleared from rimY - 55 upward. At the rim the depth rounds to 0 and only
     * the part from rimY up is removed.
     */
    private static void carveBand(ServerLevel raid, int cx, int cz, int rimY, int dxFrom, int dxTo) {
        StructureGeometry.stripDecor(raid, new net.minecraft.world.level.levelgen.structure.BoundingBox(
                cx + dxFrom - 1, rimY - DEPTH - 1, cz - RADIUS - 1,
                cx + dxTo + 1, rimY + HEIGHT, cz + RADIUS + 1));
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int r2 = RADIUS * RADIUS;
        for (int dx = dxFrom; dx <= dxTo; dx++)
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                int d2 = dx * dx + dz * dz;
                if (d2 > r2) continue;
                int x = cx + dx, z = cz + dz;
                // Half-ellipsoid bowl: full depth at the centre, zero at the rim
                int depth = (int) Math.round(Math.sqrt(r2 - d2) * DEPTH / RADIUS);
                int bottomY = rimY - depth;
                // Clears to whichever is higher, the fixed headroom or the current surface, so
                // tall terrain or trees above the rim are removed too.
                int top = Math.max(rimY + HEIGHT, raid.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z));
                for (int y = bottomY; y <= top; y++) {
                    m.set(x, y, z);
                    // Only non-air cells are written. immutable hands over a fixed copy because
                    // the mutable position is reused on the next step.
                    if (!raid.getBlockState(m).isAir()) StructureGeometry.set(raid, m.immutable(), air);
                }
            }
    }

    /**
     * Fills or clears a 5 by 2 plane of portal blocks on the X axis at z equal to cz, covering
     * cx-2..cx+2 and 4 to 5 blocks above the pit floor. The floor comes from pitFloorY, the same
     * height prepare used for the portal template.
     */
    public static void setPortal(ServerLevel raid, int cx, int cz, boolean active) {
        int floorY = pitFloorY(raid, cx, cz);
        BlockState plane = active
                ? ModBlocks.DEEP_DARK_PORTAL.get().defaultBlockState().setValue(DeepDarkPortalBlock.AXIS, Direction.Axis.X)
                : Blocks.AIR.defaultBlockState();
        for (int x = cx - 2; x <= cx + 2; x++)
            for (int y = floorY + 4; y <= floorY + 5; y++) {
                StructureGeometry.set(raid, new BlockPos(x, y, cz), plane);
            }
    }

    /**
     * Derives the floor from the generator's base height, not the current world height, because
     * the real surface at the centre has been dug away.
     */
    private static int pitFloorY(ServerLevel raid, int cx, int cz) {
        return raid.getChunkSource().getGenerator().getBaseHeight(cx, cz,
                Heightmap.Types.OCEAN_FLOOR_WG, raid, raid.getChunkSource().randomState()) - DEPTH;
    }

    /**
     * Anchors template cell (4, 0, 1) at the given position, which centres the 9-wide, 3-deep
     * footprint on cx and cz.
     */
    private static void placePortalSchem(ServerLevel raid, int cx, int baseY, int cz) {
        placeSchem(raid, PORTAL_SCHEM, new BlockPos(4, 0, 1), new BlockPos(cx, baseY, cz), Rotation.NONE);
    }

    /**
     * Reads the resource as compressed NBT with no size limit and converts it from the Sponge
     * schematic layout to a structure tag. It then runs the structure data fixers from the
     * recorded data version, or 500 if none is recorded, and loads the result against the block
     * registry. It returns null and logs a warning when the resource is missing or any step
     * throws. Each call reads and parses the file again.
     */
    private static StructureTemplate loadSchem(ServerLevel raid, Identifier id) {
        Optional<Resource> res = raid.getServer().getResourceManager().getResource(id);
        if (res.isEmpty()) {
            ExfilCraft.LOGGER.warn("Center crater: schem {} not found in resources", id);
            return null;
        }
        try (InputStream in = res.get().open()) {
            CompoundTag raw = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
            CompoundTag structTag = SpongeSchematic.toStructureTag(raw);
            CompoundTag fixed = DataFixTypes.STRUCTURE.updateToCurrentVersion(
                    raid.getServer().getFixerUpper(), structTag, NbtUtils.getDataVersion(structTag, 500));
            StructureTemplate t = new StructureTemplate();
            t.load(raid.registryAccess().lookupOrThrow(Registries.BLOCK), fixed);
            return t;
        } catch (Exception e) {
            ExfilCraft.LOGGER.warn("Center crater: failed to load schem {} ({})", id, e.toString());
            return null;
        }
    }

    /**
     * Places a template so that its anchor cell, after rotation, lands on at. It returns the
     * placed bounding box, or null if loading fails, the size is zero or placement reports
     * failure. Every chunk under the box is loaded first. Decorations are then stripped from the
     * box widened by one block sideways and on top, so plants there don't clip into the structure.
     */
    private static net.minecraft.world.level.levelgen.structure.BoundingBox
    placeSchem(ServerLevel raid, Identifier id, BlockPos anchor, BlockPos at, Rotation rot) {
        StructureTemplate t = loadSchem(raid, id);
        if (t == null) return null;
        Vec3i size = t.getSize();
        if (size.getX() <= 0 || size.getY() <= 0 || size.getZ() <= 0) return null;
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .setRotation(rot).setIgnoreEntities(false);
        // Subtracting the rotated anchor offset gives the template origin that puts the anchor on
        // at.
        BlockPos origin = at.subtract(StructureTemplate.calculateRelativePosition(settings, anchor));
        net.minecraft.world.level.levelgen.structure.BoundingBox box = t.getBoundingBox(settings, origin);
        for (int chx = box.minX() >> 4; chx <= box.maxX() >> 4; chx++)
            for (int chz = box.minZ() >> 4; chz <= box.maxZ() >> 4; chz++) raid.getChunk(chx, chz);
        StructureGeometry.stripDecor(raid, new net.minecraft.world.level.levelgen.structure.BoundingBox(
                box.minX() - 1, box.minY(), box.minZ() - 1,
                box.maxX() + 1, box.maxY() + 1, box.maxZ() + 1));
        return t.placeInWorld(raid, origin, origin, settings, raid.getRandom(), 290) ? box : null;
    }

    /**
     * Box around the portal template with one block of padding on every side. For example, x runs
     * from cx-5 to cx+6, since the template covers block columns cx-4 through cx+4.
     */
    public static AABB portalBox(ServerLevel raid, int cx, int cz) {
        int baseY = pitFloorY(raid, cx, cz);
        int minX = cx - 4, minZ = cz - 1;
        return new AABB(
                minX - 1, baseY - 1, minZ - 1,
                minX + SCHEM_X + 1, baseY + SCHEM_Y + 1, minZ + SCHEM_Z + 1);
    }

    /**
     * With the portal anchor this is local template cell (7, 3, 0), one block above the platform's
     * top layer.
     */
    public static BlockPos chestSpot(ServerLevel raid, int cx, int cz) {
        return new BlockPos(cx + 3, pitFloorY(raid, cx, cz) + PLATFORM_TOP + 1, cz - 1);
    }

    /**
     * Places two offset rings of cave spiders built by makePinnedSpider with the rim centre and
     * RADIUS: 6 at 22 blocks and 7 at 31 blocks from the centre. Each stands at the top non-leaf
     * surface of its column. Any cave spider tagged exfilcraft_mother_brood inside the crater's
     * square column stops the whole call before anything spawns.
     */
    public static void spawnNestSpiders(ServerLevel raid, int cx, int cz) {
        AABB arena = new AABB(cx - RADIUS, raid.getMinY(), cz - RADIUS,
                cx + RADIUS, raid.getMaxY(), cz + RADIUS);
        for (CaveSpider s : raid.getEntitiesOfClass(CaveSpider.class, arena)) {
            if (s.entityTags().contains("exfilcraft_mother_brood")) return;
        }
        raid.getChunk(cx >> 4, cz >> 4);
        int rimY = raid.getChunkSource().getGenerator().getBaseHeight(cx, cz,
                Heightmap.Types.OCEAN_FLOOR_WG, raid, raid.getChunkSource().randomState());
        BlockPos homeCenter = new BlockPos(cx, rimY, cz);
        int placed = 0;
        for (int ring = 0; ring < NEST_RINGS.length; ring++) {
            int dist = NEST_RINGS[ring][0], count = NEST_RINGS[ring][1];
            // Offset alternate rings by half a slot so spiders don't line up radially
            double phase = ring * (Math.PI / count);
            for (int i = 0; i < count; i++) {
                double ang = phase + i * (2 * Math.PI / count);
                int sx = cx + (int) Math.round(Math.cos(ang) * dist);
                int sz = cz + (int) Math.round(Math.sin(ang) * dist);
                raid.getChunk(sx >> 4, sz >> 4);
                int sy = raid.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sx, sz);
                var spider = MotherEntity.makePinnedSpider(raid, homeCenter, RADIUS);
                // makePinnedSpider may return null; placed counts only the spiders actually added.
                if (spider != null) {
                    spider.snapTo(sx + 0.5, sy, sz + 0.5, raid.getRandom().nextFloat() * 360f, 0f);
                    raid.addFreshEntity(spider);
                    placed++;
                }
            }
        }
        ExfilCraft.LOGGER.info("Center spider nest: placed {} cave spiders around the crater mouth at ({}, {})",
                placed, cx, cz);
    }

    /**
     * Returns at once if a Mother already exists in the square column, so at most one is spawned
     * per call. The boss stands 10 blocks east of the centre with its top level with the floor.
     * applyDifficulty receives the count of players present, and the entity is added before it is
     * marked as a boss and its belly is populated. The call then spawns 20 rim guards at RADIUS
     * and queues the upper-bowl webbing.
     */
    public static void spawnMother(ServerLevel raid, int cx, int cz) {
        AABB arena = new AABB(cx - RADIUS, raid.getMinY(), cz - RADIUS,
                cx + RADIUS, raid.getMaxY(), cz + RADIUS);
        if (!raid.getEntitiesOfClass(MotherEntity.class, arena).isEmpty()) return;
        raid.getChunk(cx >> 4, cz >> 4);
        int rimY = raid.getChunkSource().getGenerator().getBaseHeight(cx, cz,
                Heightmap.Types.OCEAN_FLOOR_WG, raid, raid.getChunkSource().randomState());
        BlockPos homeCenter = new BlockPos(cx, rimY, cz);
        int msx = cx + 10, msz = cz;
        raid.getChunk(msx >> 4, msz >> 4);
        int mFloor = raid.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, msx, msz);
        var mother = ModEntities.MOTHER.get().create(raid, net.minecraft.world.entity.EntitySpawnReason.EVENT);
        if (mother == null) return;
        // Starts buried below the floor and emerges upward
        mother.snapTo(msx + 0.5, mFloor - mother.getBbHeight(), msz + 0.5, raid.getRandom().nextFloat() * 360f, 0f);
        mother.setArena(homeCenter, RADIUS);
        mother.setPersistenceRequired();
        mother.applyDifficulty(playersInArena(raid, arena));
        mother.beginEmerge(mFloor);
        raid.addFreshEntity(mother);
        BossKills.markBoss(mother, "mother");
        mother.populateBelly();
        ringGuards(raid, cx, cz, homeCenter, GUARD_RING, RADIUS);
        webBowl(raid, cx, cz);
        ExfilCraft.LOGGER.info("Mother erupted at pit floor near ({}, {}) with belly reservoir + {} rim guards",
                msx, msz, GUARD_RING);
    }

    /**
     * Counts players whose position lies in the box, with a floor of 1 so difficulty scaling never
     * sees zero players.
     */
    private static int playersInArena(ServerLevel raid, AABB arena) {
        int n = 0;
        for (var p : raid.players()) if (arena.contains(p.getX(), p.getY(), p.getZ())) n++;
        return Math.max(1, n);
    }

    /**
     * Spaces count spiders evenly around a circle of radius dist. With 20 guards at 32 they stand
     * 18 degrees apart, the first at cx+32, cz. Unlike the nest spiders, all of them face yaw 0.
     */
    private static void ringGuards(ServerLevel raid, int cx, int cz, BlockPos homeCenter, int count, int dist) {
        for (int i = 0; i < count; i++) {
            double ang = i * (2 * Math.PI / count);
            int sx = cx + (int) Math.round(Math.cos(ang) * dist);
            int sz = cz + (int) Math.round(Math.sin(ang) * dist);
            raid.getChunk(sx >> 4, sz >> 4);
            int sy = raid.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sx, sz);
            var guard = MotherEntity.makePinnedSpider(raid, homeCenter, RADIUS);
            if (guard != null) {
                guard.snapTo(sx + 0.5, sy, sz + 0.5, 0f, 0f);
                raid.addFreshEntity(guard);
            }
        }
    }

    /**
     * Submits a separate deferred job over the outer ring of the bowl. In each column there, a
     * cobweb goes on the carved bottom cell with 30% chance, if that cell is air and the cell
     * below is not. It draws from the level's own random source, so the pattern differs on every
     * run, unlike webDressing.
     */
    private static void webBowl(ServerLevel raid, int cx, int cz) {
        DeferredWork.submit(raid, () -> {
            int rimY = raid.getChunkSource().getGenerator().getBaseHeight(cx, cz,
                    Heightmap.Types.OCEAN_FLOOR_WG, raid, raid.getChunkSource().randomState());
            int r2 = RADIUS * RADIUS;
            int maxDepth = (int) (DEPTH * WEB_MAX_DEPTH_FRACTION);
            BlockState web = Blocks.COBWEB.defaultBlockState();
            int placed = 0;
            for (int dx = -RADIUS; dx <= RADIUS; dx++)
                for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                    int d2 = dx * dx + dz * dz;
                    if (d2 > r2) continue;
                    int depth = (int) Math.round(Math.sqrt(r2 - d2) * DEPTH / RADIUS);
                    if (depth > maxDepth) continue;
                    if (raid.getRandom().nextDouble() > WEB_CHANCE) continue;
                    BlockPos p = new BlockPos(cx + dx, rimY - depth, cz + dz);
                    if (raid.getBlockState(p).isAir() && !raid.getBlockState(p.below()).isAir()) {
                        StructureGeometry.set(raid, p, web);
                        placed++;
                    }
                }
            ExfilCraft.LOGGER.info("Center crater: webbed the upper bowl at ({}, {}) — {} strands", cx, cz, placed);
        });
    }

    /**
     * Plots the whole ramp up front with a random source keyed on the centre. It then appends
     * steps that lay the ramp in six contiguous slices, six cranes, the ambient webbing and a
     * summary log. Slices use integer division, so with 300 treads each slice covers 50 and the
     * last ends exactly at the list size; every tread falls in exactly one slice.
     */
    private static void buildMineWorks(ServerLevel raid, int cx, int cz, int rimY, List<Runnable> steps) {
        List<RampTread> ramp = plotRamp(RaidRng.forPos(raid, 4357703544722667091L, cx, cz));
        for (int i = 0; i < RAMP_TASKS; i++) {
            int from = (ramp.size() * i) / RAMP_TASKS;
            int to = (ramp.size() * (i + 1)) / RAMP_TASKS;
            steps.add(() -> layRamp(raid, cx, cz, rimY, ramp, from, to));
        }
        for (int i = 0; i < CRANE_COUNT; i++) {
            final int index = i;
            steps.add(() -> placeCrane(raid, cx, cz, index));
        }
        steps.add(() -> webDressing(raid, cx, cz, rimY));
        steps.add(() -> ExfilCraft.LOGGER.info(
                "Center crater: mine works at ({}, {}) — {} ramp treads, {} cranes",
                cx, cz, ramp.size(), CRANE_COUNT));
    }

    /**
     * One block column of the ramp: theta and radius locate its wall-side cell, and drop is the
     * number of blocks below the rim. stair and stub are set by plotRamp's second pass, which
     * finishes before any layRamp slice is queued.
     */
    private static final class RampTread {
        final double theta;
        final double radius;
        final int drop;
        final boolean broken;
        final boolean railGap;
        final boolean deckGap;
        final boolean midGap;
        final boolean web;
        final boolean lantern;
        boolean stair;
        boolean stub;

        RampTread(double theta, double radius, int drop, boolean broken,
                  boolean railGap, boolean deckGap, boolean midGap,
                  boolean web, boolean lantern) {
            this.theta = theta;
            this.radius = radius;
            this.drop = drop;
            this.broken = broken;
            this.railGap = railGap;
            this.deckGap = deckGap;
            this.midGap = midGap;
            this.web = web;
            this.lantern = lantern;
        }
    }

    /** Spirals a ramp down the crater wall, one tread per distinct block column or drop. */
    private static List<RampTread> plotRamp(RandomSource rng) {
        // Walks the spiral in 0.25-block steps from arc length 121.8 to 348, dropping one block
        // per six walked. theta turns by step over radius, and the radius follows the bowl wall at
        // the current depth. Each tread draws five random values in argument order, after the
        // three break positions, so changing the draws shifts every later tread for a given seed.
        // Example at the top end: climb 1 gives decay 1, so rail gap 0.57, deck gap 0.36, middle
        // gap 0.25, web 0.17, lantern 0. From arc length 212.3 onward decay is 0.
        double arcTotal = 348.0;
        double arcStart = arcTotal * (1.0 - RAMP_CLIMB_FRACTION);
        double[] breaks = new double[RAMP_BREAKS];
        // Each break falls at a random point in the middle 30% of its third of the laid arc; for
        // the first break that is arc length 148.2 to 170.8.
        for (int i = 0; i < RAMP_BREAKS; i++)
            breaks[i] = arcStart + (arcTotal - arcStart) * (i + 0.35 + rng.nextDouble() * 0.30) / RAMP_BREAKS;

        List<RampTread> out = new ArrayList<>();
        double theta = Math.toRadians(RAMP_START_DEG);
        int lastX = Integer.MIN_VALUE, lastZ = Integer.MIN_VALUE, lastDrop = -1;
        for (double s = arcStart; s <= arcTotal; s += RAMP_SAMPLE) {
            double h = s / RAMP_RUN_PER_RISE;
            double r = wallRadius(h);
            if (r < RAMP_WIDTH + 2.0) break;
            int x = (int) Math.round(Math.cos(theta) * r);
            int z = (int) Math.round(Math.sin(theta) * r);
            int drop = (int) Math.floor(h);
            // A sample becomes a tread only when its rounded column or whole drop differs from the
            // last tread.
            if (x != lastX || z != lastZ || drop != lastDrop) {
                boolean broken = false;
                for (double b : breaks)
                    if (s >= b && s < b + RAMP_BREAK_TREADS) { broken = true; break; }
                // Treads nearer the rim are more decayed
                double climb = (arcTotal - s) / (arcTotal - arcStart);
                double decay = Math.max(0, (climb - RAMP_DECAY_START) / (1.0 - RAMP_DECAY_START));
                out.add(new RampTread(theta, r, drop, broken,
                        rng.nextDouble() < RAMP_RAIL_GAP_CHANCE + decay * RAMP_DECAY_RAIL,
                        rng.nextDouble() < RAMP_DECK_GAP_CHANCE + decay * RAMP_DECAY_DECK,
                        rng.nextDouble() < decay * RAMP_DECAY_MID,
                        rng.nextDouble() < RAMP_WEB_CHANCE + decay * RAMP_WEB_DECAY,
                        rng.nextDouble() < RAMP_LANTERN_CHANCE * (1.0 - decay)));
                lastX = x; lastZ = z; lastDrop = drop;
            }
            theta += RAMP_SAMPLE / Math.max(1.0, r);
        }
        // Second pass: a tread followed by a lower one becomes a stair, and the intact tread on
        // either side of a break becomes a stub.
        for (int i = 1; i < out.size(); i++) {
            if (out.get(i).drop > out.get(i - 1).drop) out.get(i - 1).stair = true;
            if (out.get(i).broken != out.get(i - 1).broken) {
                if (out.get(i).broken) out.get(i - 1).stub = true;
                else out.get(i).stub = true;
            }
        }
        // The top tread is also a stub, so the ramp's upper end gets a trapdoor instead of a rail.
        if (!out.isEmpty()) out.get(0).stub = true;
        return out;
    }

    /**
     * Inverts the carving formula to give the distance from the centre at which the bowl is h
     * blocks deep, reaching 0 at DEPTH or below. For example, h 20.3 gives about 30.35 and h 58
     * gives about 13.5.
     */
    private static double wallRadius(double h) {
        double u = Math.min(1.0, h / DEPTH);
        return RADIUS * Math.sqrt(1.0 - u * u);
    }

    /**
     * Picks the horizontal direction closest to the tangent of increasing theta, the way the ramp
     * runs downward; ties go to the x axis. At 30 degrees the tangent is (-0.5, 0.866), so the
     * result is SOUTH.
     */
    private static Direction travelDir(double theta) {
        double tx = -Math.sin(theta), tz = Math.cos(theta);
        if (Math.abs(tx) >= Math.abs(tz)) return tx > 0 ? Direction.EAST : Direction.WEST;
        return tz > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /**
     * Lays treads from index from up to but not including to, skipping broken ones. Each deck
     * spans RAMP_WIDTH + 1 cells inward from the wall side. A deck gap leaves out the inner edge
     * cell and a middle gap the cells between, while the wall-side cell is always laid. The edge
     * then gets a stub trapdoor and chain, or a fence rail with an optional lantern.
     */
    private static void layRamp(ServerLevel raid, int cx, int cz, int rimY, List<RampTread> ramp, int from, int to) {
        BlockState planks = Blocks.OAK_PLANKS.defaultBlockState();
        BlockState fence = Blocks.OAK_FENCE.defaultBlockState();
        BlockState chain = Blocks.IRON_CHAIN.defaultBlockState();
        for (int i = from; i < to; i++) {
            RampTread t = ramp.get(i);
            if (t.broken) continue;
            int y = rimY - t.drop;
            Direction travel = travelDir(t.theta);
            // Stair treads face opposite to travel, back up the climb.
            BlockState deck = t.stair
                    ? Blocks.OAK_STAIRS.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, travel.getOpposite())
                    : planks;
            double cos = Math.cos(t.theta), sin = Math.sin(t.theta);
            BlockPos edge = null, wallSide = null;
            for (int k = 0; k <= RAMP_WIDTH; k++) {
                double rr = t.radius - k;
                BlockPos p = new BlockPos(cx + (int) Math.round(cos * rr), y, cz + (int) Math.round(sin * rr));
                raid.getChunk(p.getX() >> 4, p.getZ() >> 4);
                if (k == 0) wallSide = p;
                if (k == RAMP_WIDTH) {
                    edge = p;
                    if (t.deckGap) continue;
                }
                if (k > 0 && k < RAMP_WIDTH && t.midGap) continue;
                StructureGeometry.set(raid, p, deck);
            }
            if (t.web && wallSide != null && !t.stub
                    && raid.getBlockState(wallSide.above()).isAir())
                StructureGeometry.set(raid, wallSide.above(), Blocks.COBWEB.defaultBlockState());
            if (edge == null) continue;
            if (t.stub) {
                // Ends next to a break get an open trapdoor and dangling chain instead of a rail
                StructureGeometry.set(raid, edge.above(),
                        Blocks.OAK_TRAPDOOR.defaultBlockState()
                                .setValue(BlockStateProperties.HORIZONTAL_FACING, travel)
                                .setValue(BlockStateProperties.OPEN, true));
                // Chains hang at most three cells and stop at the first non-air cell.
                for (int d = 1; d <= 3; d++) {
                    BlockPos p = edge.below(d);
                    if (!raid.getBlockState(p).isAir()) break;
                    StructureGeometry.set(raid, p, chain);
                }
                continue;
            }
            if (!t.railGap) {
                StructureGeometry.set(raid, edge.above(), fence);
                if (t.lantern && raid.getBlockState(edge.above(2)).isAir())
                    StructureGeometry.set(raid, edge.above(2), Blocks.LANTERN.defaultBlockState());
            }
            // Posts go in by tread index even where the rail has a gap.
            if (i % RAMP_POST_EVERY == 0) underpin(raid, edge, t.theta, fence);
            // Treads at rim level are extended outward onto the surrounding ground.
            if (t.drop == 0) layApron(raid, cx, cz, t, y, deck);
        }
    }

    /** Props the ramp edge with a fence post down to the ground, or an upside-down stair bracket if too high. */
    private static void underpin(ServerLevel raid, BlockPos edge, double theta, BlockState fence) {
        // Counts up to six air cells below the edge. Example: air at 1 to 3 below and solid at 4
        // gives three fence posts, and a solid block directly below places nothing. With six air
        // cells a single upside-down stair, facing away from the centre, goes under the edge.
        int reach = 0;
        while (reach < RAMP_POST_MAX && raid.getBlockState(edge.below(reach + 1)).isAir()) reach++;
        if (reach < RAMP_POST_MAX) {
            for (int d = 1; d <= reach; d++) StructureGeometry.set(raid, edge.below(d), fence);
            return;
        }
        double cos = Math.cos(theta), sin = Math.sin(theta);
        Direction out = Math.abs(cos) >= Math.abs(sin) ? (cos > 0 ? Direction.EAST : Direction.WEST)
                : (sin > 0 ? Direction.SOUTH : Direction.NORTH);
        StructureGeometry.set(raid, edge.below(), Blocks.OAK_STAIRS.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, out)
                .setValue(BlockStateProperties.HALF, Half.TOP));
    }

    /**
     * Extends a tread RAMP_APRON cells outward past the wall at the same height. Around each new
     * cell it strips decorations and clears three cells of headroom.
     */
    private static void layApron(ServerLevel raid, int cx, int cz, RampTread t, int y, BlockState deck) {
        BlockState air = Blocks.AIR.defaultBlockState();
        double cos = Math.cos(t.theta), sin = Math.sin(t.theta);
        for (int k = 1; k <= RAMP_APRON; k++) {
            double rr = t.radius + k;
            BlockPos p = new BlockPos(cx + (int) Math.round(cos * rr), y, cz + (int) Math.round(sin * rr));
            raid.getChunk(p.getX() >> 4, p.getZ() >> 4);
            StructureGeometry.stripDecor(raid, new net.minecraft.world.level.levelgen.structure.BoundingBox(
                    p.getX() - 1, y, p.getZ() - 1, p.getX() + 1, y + 4, p.getZ() + 1));
            StructureGeometry.set(raid, p, deck);
            for (int up = 1; up <= 3; up++)
                if (!raid.getBlockState(p.above(up)).isAir())
                    StructureGeometry.set(raid, p.above(up), air);
        }
    }

    /**
     * Places crane index at 60-degree steps on the 34-block ring, one block below the surface
     * position from RaidManager. Example: index 0 sits at cx+34, cz, where inward is WEST, and the
     * loop picks COUNTERCLOCKWISE_90. The pad is seated only when placement returned a box.
     */
    private static void placeCrane(ServerLevel raid, int cx, int cz, int index) {
        double ang = index * (2 * Math.PI / CRANE_COUNT);
        int mx = cx + (int) Math.round(Math.cos(ang) * CRANE_RING);
        int mz = cz + (int) Math.round(Math.sin(ang) * CRANE_RING);
        raid.getChunk(mx >> 4, mz >> 4);
        Direction inward = Math.abs(Math.cos(ang)) >= Math.abs(Math.sin(ang))
                ? (Math.cos(ang) > 0 ? Direction.WEST : Direction.EAST)
                : (Math.sin(ang) > 0 ? Direction.NORTH : Direction.SOUTH);
        // Pick the rotation that turns the template's north face toward the crater
        Rotation rot = Rotation.NONE;
        for (Rotation r : Rotation.values()) {
            if (r.rotate(Direction.NORTH) == inward) { rot = r; break; }
        }
        int baseY = RaidManager.stampSurfacePos(raid, mx, mz).getY() - 1;
        net.minecraft.world.level.levelgen.structure.BoundingBox box = placeSchem(raid,
                CRANE_SCHEMS[index % CRANE_SCHEMS.length], CRANE_ANCHOR, new BlockPos(mx, baseY, mz), rot);
        if (box != null) seatCranePad(raid, box, cx, cz, baseY);
        CraneLantern.dress(raid, box, raid.getRandom());
    }

    private static void webDressing(ServerLevel raid, int cx, int cz, int rimY) {
        // Draws once per column in the disc from a random source keyed on the centre. A cobweb
        // goes on the carved bottom if that cell is air and the cell below is not, with 5% chance
        // on the floor and 10% on the walls. The draw comes before the portal check, so skipping
        // cells inside the padded portal box does not shift the sequence.
        RandomSource rng = RaidRng.forPos(raid, -7723592293110705685L, cx, cz);
        AABB portal = portalBox(raid, cx, cz);
        BlockState web = Blocks.COBWEB.defaultBlockState();
        int r2 = RADIUS * RADIUS;
        int placed = 0;
        for (int dx = -RADIUS; dx <= RADIUS; dx++)
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                int d2 = dx * dx + dz * dz;
                if (d2 > r2) continue;
                int depth = (int) Math.round(Math.sqrt(r2 - d2) * DEPTH / RADIUS);
                double chance = (depth >= DEPTH * BOWL_FLOOR_FRACTION) ? BOWL_WEB_FLOOR_CHANCE : BOWL_WEB_WALL_CHANCE;
                if (rng.nextDouble() > chance) continue;
                BlockPos p = new BlockPos(cx + dx, rimY - depth, cz + dz);
                if (portal.contains(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5)) continue;
                if (raid.getBlockState(p).isAir() && !raid.getBlockState(p.below()).isAir()) {
                    StructureGeometry.set(raid, p, web);
                    placed++;
                }
            }
        ExfilCraft.LOGGER.info("Center crater: ambient webbing at ({}, {}) — {} strands", cx, cz, placed);
    }

    /** Fills air or fluid under crane footprint columns outside the crater so the pad doesn't float. */
    private static void seatCranePad(ServerLevel raid, net.minecraft.world.level.levelgen.structure.BoundingBox box,
                                     int cx, int cz, int baseY) {
        // Columns whose base cell is air are skipped. Below the base, filling runs at most four
        // cells and stops at the first cell that is non-air and holds no fluid, so waterlogged or
        // liquid cells are replaced too.
        BlockState fill = Blocks.COBBLESTONE.defaultBlockState();
        int r2 = RADIUS * RADIUS;
        for (int x = box.minX(); x <= box.maxX(); x++)
            for (int z = box.minZ(); z <= box.maxZ(); z++) {
                int dx = x - cx, dz = z - cz;
                if (dx * dx + dz * dz <= r2) continue;
                if (raid.getBlockState(new BlockPos(x, baseY, z)).isAir()) continue;
                for (int d = 1; d <= CRANE_PAD_GRADE; d++) {
                    BlockPos p = new BlockPos(x, baseY - d, z);
                    if (!raid.getBlockState(p).isAir() && raid.getFluidState(p).isEmpty()) break;
                    StructureGeometry.set(raid, p, fill);
                }
            }
    }
}
