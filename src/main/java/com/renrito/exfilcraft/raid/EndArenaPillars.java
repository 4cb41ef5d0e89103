package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.mojang.datafixers.DataFixer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.EndSpikeFeature;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Re-dresses the vanilla End spikes: the vanilla column is cleared and replaced with a base plinth,
 * an obsidian shaft and a crown, all loaded as templates from the config directory.
 *
 * <p>The spike layout (position, height, radius, guarded) is read from vanilla's
 * {@link EndSpikeFeature}. The crown is chosen deterministically per spike, preferring one whose seat
 * fits the exposed shaft; guarded spikes get a caged crown.
 */
public final class EndArenaPillars {
    private EndArenaPillars() {
    }

    /** The base plinth templates. */
    private static final String[] BASES = {
            "be_pillar_base_1", "be_pillar_base_2", "be_pillar_base_3", "be_pillar_base_4"};
    /** The open crowns, for unguarded spikes. */
    private static final String[] TOPS = {
            "be_pillar_top_1", "be_pillar_top_2", "be_pillar_top_3", "be_pillar_top_4"};
    /** The caged crowns, for guarded spikes. */
    private static final String[] CAGES = {
            "be_pillar_cage_1", "be_pillar_cage_2", "be_pillar_cage_3", "be_pillar_cage_4"};

    /** Lowest Y the surface probe descends to, and the lowest floor a plinth is seated on. */
    private static final int MIN_SHAFT_Y = 32;
    /** Fallback floor when no surface block can be found, this far below the spike top. */
    private static final int VOID_SPIKE_DROP = 12;

    /** Half-span and height of the vanilla cage above the spike top. */
    private static final int CAGE_HALF = 2;
    private static final int CAGE_HEIGHT = 4;

    /**
     * Re-dresses every arena spike of the End level, then logs how many were done and how many were
     * left vanilla.
     */
    public static void redress(ServerLevel end) {
        // Any runtime failure while reading the layout leaves the whole arena vanilla instead of
        // aborting the level setup.
        List<EndSpikeFeature.EndSpike> spikes;
        try {
            spikes = EndSpikeFeature.getSpikesForLevel(end);
        } catch (RuntimeException ex) {
            ExfilCraft.LOGGER.warn("EndArenaPillars: could not read the spike layout ({}); leaving the arena vanilla",
                    ex.toString());
            return;
        }
        if (spikes.isEmpty()) {
            return;
        }
        DataFixer fixer = end.getServer().getFixerUpper();
        HolderGetter<Block> blocks = end.registryAccess().lookupOrThrow(Registries.BLOCK);
        Path templates = FMLPaths.CONFIGDIR.get().resolve("exfilcraft").resolve("structures")
                .resolve("world").resolve("templates");

        // Each template is loaded once per call. A missing file leaves a null slot, which
        // redressOne treats as "leave vanilla".
        StructureTemplate[] bases = loadAll(templates, BASES, fixer, blocks);
        StructureTemplate[] tops = loadAll(templates, TOPS, fixer, blocks);
        StructureTemplate[] cages = loadAll(templates, CAGES, fixer, blocks);

        int done = 0;
        int skipped = 0;
        for (EndSpikeFeature.EndSpike spike : spikes) {
            if (redressOne(end, spike, bases, spike.isGuarded() ? cages : tops)) {
                done++;
            } else {
                skipped++;
            }
        }
        ExfilCraft.LOGGER
                .info("EndArenaPillars: re-dressed {} of {} arena spike(s){}", done, spikes.size(),
                        skipped > 0 ? " (" + skipped + " left vanilla)" : "");
    }

    /**
     * Re-dress one spike: clear the vanilla column, stamp the base on the floor, stamp the crown so its
     * seat lands on the spike top, fill the shaft between them, then seat the crystal fire.
     * Returns false (leaving vanilla) if a template is missing or the crown has no seat marker.
     */
    private static boolean redressOne(ServerLevel end, EndSpikeFeature.EndSpike spike,
            StructureTemplate[] bases, StructureTemplate[] crowns) {
        int cx = spike.getCenterX();
        int cz = spike.getCenterZ();
        int height = spike.getHeight();
        int radius = spike.getRadius();

        // Probe a ring just outside the spike for the island surface; fall back to a fixed drop below
        // the spike top when the ring finds no ground.
        int ground = islandSurface(end, cx, cz, radius, height - 1);
        if (ground == Integer.MIN_VALUE) {
            ground = height - VOID_SPIKE_DROP;
        }
        // Clamps the floor. For example, a spike of height 40 with no ground found falls back to
        // 28, then is raised to 32.
        ground = Math.max(ground, MIN_SHAFT_Y);

        // Headroom is the shaft above the floor. The preferred index is a stable hash of the
        // centre, and floorMod keeps it non-negative for negative coordinates: cx=-3, cz=5 gives
        // -88, then 0.
        int pick = chooseCrown(crowns, height - ground, Math.floorMod(cx * 31 + cz, crowns.length));
        StructureTemplate crown = crowns[pick];
        // The base follows the crown's index, so crown N pairs with base N.
        StructureTemplate base = bases[pick % bases.length];
        // chooseCrown falls back to 0 when no crown is usable, so the choice must be checked again
        // here.
        if (crown == null || base == null) {
            return false;
        }
        int seatLocal = seatLocalY(crown);
        if (seatLocal < 0) {
            return false;
        }

        Vec3i baseSize = base.getSize();
        Vec3i crownSize = crown.getSize();
        // Places the crown so its seat course sits at the spike top. For example, height 90 with
        // seat 3 puts the crown's bottom at 87.
        int crownMinY = height - seatLocal;

        // A spike too short for a plinth gets only the crown.
        boolean withBase = crownMinY - ground >= baseSize.getY();

        // Clearing happens before stamping, and reaches up to the crown's top so no vanilla cage
        // blocks poke through it.
        clearVanillaSpike(end, cx, cz, radius, ground, height, crownMinY + crownSize.getY());
        if (withBase) {
            stamp(end, base, new BlockPos(cx - baseSize.getX() / 2, ground, cz - baseSize.getZ() / 2));
        }
        stamp(end, crown, new BlockPos(cx - crownSize.getX() / 2, crownMinY, cz - crownSize.getZ() / 2));
        int shaftFrom = withBase ? ground + baseSize.getY() : ground;
        // The shaft is one block narrower than the vanilla radius but at least 1. It stops just
        // under the crown and fills only air, so stamped blocks stay.
        fillShaft(end, cx, cz, Math.max(1, radius - 1), shaftFrom, crownMinY - 1);

        // This runs after the crown is stamped, so the bedrock and fire replace whatever the crown
        // placed at the seat.
        seatCrystalFire(end, cx, cz, height);
        return true;
    }

    /**
     * Puts bedrock at the spike top and fire on it, where the spot above is air, fire or a chest
     * marker; a chest is removed first.
     */
    private static void seatCrystalFire(ServerLevel end, int cx, int cz, int height) {
        BlockPos seat = new BlockPos(cx, height, cz);
        // Flag 2 sends the change to clients without neighbour updates, and every placement in
        // this class uses it.
        end.setBlock(seat, Blocks.BEDROCK.defaultBlockState(), 2);
        BlockPos flame = seat.above();
        BlockState at = end.getBlockState(flame);
        if (at.isAir() || at.is(Blocks.FIRE) || at.is(Blocks.CHEST)) {
            if (at.is(Blocks.CHEST)) {
                end.removeBlock(flame, false);
            }
            end.setBlock(flame, BaseFireBlock.getState(end, flame), 2);
        }
    }

    /** Local Y, in a crown, of the course the crystal seats on: one below the highest fire or chest
     * marker at the template's XZ centre. -1 if the template has none. */
    private static int seatLocalY(StructureTemplate crown) {
        Vec3i size = crown.getSize();
        int best = -1;
        // Both marker kinds are scanned; the highest one in the centre column decides, whichever
        // block it is.
        for (Block marker : new Block[] { Blocks.FIRE, Blocks.CHEST }) {
            for (StructureTemplate.StructureBlockInfo info : crown.filterBlocks(
                    BlockPos.ZERO, new StructurePlaceSettings(), marker)) {
                BlockPos p = info.pos();
                // Centre column is size/2. For example, width 5 gives 2 and width 6 gives 3.
                if (p.getX() == size.getX() / 2 && p.getZ() == size.getZ() / 2
                        && p.getY() - 1 > best) {
                    best = p.getY() - 1;
                }
            }
        }
        return best;
    }

    /** Deterministically pick a crown: one whose seat fits the headroom, else the shallowest seat. */
    private static int chooseCrown(StructureTemplate[] crowns, int headroom, int preferred) {
        List<Integer> fits = new ArrayList<>();
        int shallowest = -1;
        int shallowestSeat = Integer.MAX_VALUE;
        for (int i = 0; i < crowns.length; i++) {
            if (crowns[i] == null) {
                continue;
            }
            int seat = seatLocalY(crowns[i]);
            if (seat < 0) {
                continue; // no seat marker; never chosen
            }
            if (seat < shallowestSeat) {
                shallowestSeat = seat;
                shallowest = i;
            }
            if (seat <= headroom) {
                fits.add(i);
            }
        }
        if (fits.isEmpty()) {
            // Returns 0 even when crown 0 is null or has no seat; redressOne then rejects it.
            return shallowest < 0 ? 0 : shallowest;
        }
        // For example, with fits [1, 3] and preferred 3, it picks fits[1] = 3.
        return fits.get(Math.floorMod(preferred, fits.size()));
    }

    private static StructureTemplate[] loadAll(Path dir, String[] names, DataFixer fixer,
            HolderGetter<Block> blocks) {
        StructureTemplate[] out = new StructureTemplate[names.length];
        for (int i = 0; i < names.length; i++) {
            out[i] = load(dir, names[i], fixer, blocks);
        }
        return out;
    }

    /** Remove the vanilla spike: obsidian and bedrock within the footprint from {@code from} up to
     * the spike top, then iron bars, fire and bedrock from it up to the crown top. */
    private static void clearVanillaSpike(ServerLevel end, int cx, int cz, int radius, int from,
            int height, int crownTop) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        BlockState air = Blocks.AIR.defaultBlockState();
        int r = radius + 1;
        for (int y = from; y <= height; y++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // The +1 widens the disc slightly. For example, with r=4 the offset (4,1) at
                    // 17 is kept.
                    if (dx * dx + dz * dz > r * r + 1) {
                        continue;
                    }
                    p.set(cx + dx, y, cz + dz);
                    BlockState s = end.getBlockState(p);
                    if (s.is(Blocks.OBSIDIAN) || s.is(Blocks.BEDROCK)) {
                        end.setBlock(p, air, 2);
                    }
                }
            }
        }
        // From the spike top: the vanilla cage, cleared up to whichever is higher, the cage or the crown.
        int top = Math.max(height + 4, crownTop);
        for (int y = height; y <= top; y++) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    p.set(cx + dx, y, cz + dz);
                    BlockState s = end.getBlockState(p);
                    if (s.is(Blocks.IRON_BARS) || s.is(Blocks.FIRE) || s.is(Blocks.BEDROCK)) {
                        end.setBlock(p, air, 2);
                    }
                }
            }
        }
    }

    /** Fill obsidian shaft from {@code from} up to {@code to} inclusive, out to {@code radius}.
     * Only air is filled. */
    private static void fillShaft(ServerLevel end, int cx, int cz, int radius, int from, int to) {
        if (to < from) {
            return; // no room below the crown
        }
        BlockState obsidian = Blocks.OBSIDIAN.defaultBlockState();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = from; y <= to; y++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dz * dz > radius * radius + 1) {
                        continue;
                    }
                    p.set(cx + dx, y, cz + dz);
                    if (end.getBlockState(p).isAir()) {
                        end.setBlock(p, obsidian, 2);
                    }
                }
            }
        }
    }

    /**
     * Probe a ring around the spike, just outside its column, downward from {@code startY} to
     * {@link #MIN_SHAFT_Y}, for the island's surface. Returns one above the highest solid block found,
     * or {@link Integer#MIN_VALUE} if the ring is all air. Obsidian doesn't count as ground, so a
     * vanilla column can't be mistaken for one.
     */
    private static int islandSurface(ServerLevel end, int cx, int cz, int radius, int startY) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int d = radius + 2;
        // Eight probes, on the axes and diagonals, two blocks beyond the spike radius.
        int[][] ring = {{d, 0}, {-d, 0}, {0, d}, {0, -d}, {d, d}, {-d, -d}, {d, -d}, {-d, d}};
        int best = Integer.MIN_VALUE; // highest surface found
        for (int[] o : ring) {
            for (int y = startY; y >= MIN_SHAFT_Y; y--) {
                p.set(cx + o[0], y, cz + o[1]);
                BlockState s = end.getBlockState(p);
                // Obsidian is skipped as well as air, so leftover spike obsidian is not taken for
                // ground.
                if (s.isAir() || s.is(Blocks.OBSIDIAN)) {
                    continue;
                }
                best = Math.max(best, y + 1); // seat above the first solid block found going down
                break;
            }
        }
        return best;
    }

    private static void stamp(ServerLevel end, StructureTemplate template, BlockPos origin) {
        // Seeding from the origin makes any random template processing repeat for the same spike.
        // Template entities are not placed.
        template.placeInWorld(end, origin, origin,
                new StructurePlaceSettings().setRotation(Rotation.NONE).setIgnoreEntities(true),
                RandomSource.create(origin.asLong()), 2);
    }

    private static StructureTemplate load(Path templates, String name, DataFixer fixer,
            HolderGetter<Block> blocks) {
        Path file = SchematicSupport.resolveTemplate(templates, name);
        // A null return from here or from loadTemplate leaves that slot empty, so any spike that
        // picks it stays vanilla.
        if (file == null) {
            ExfilCraft.LOGGER.warn("EndArenaPillars: template '{}' not found in {}", name, templates);
            return null;
        }
        SchematicSupport.Loaded loaded = SchematicSupport.loadTemplate(file, fixer, blocks);
        return loaded == null ? null : loaded.template();
    }
}
