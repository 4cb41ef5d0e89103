package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.JigsawBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.jspecify.annotations.Nullable;

/**
 * Chains template pieces into one connected structure by the jigsaw blocks they open.
 *
 * <p>Starting from the entry piece, each open jigsaw socket is offered pieces from its pool,
 * which are attached until a depth limit, a hard piece ceiling, or a distance limit from the
 * start is reached, never overlapping a piece already placed.</p>
 *
 * <p>Attachment is verified with {@link JigsawBlock#canAttach} for every candidate piece and
 * rotation before the piece is positioned on the open socket.</p>
 */
public final class JigsawAssembler {

    /** Piece ceiling: the walk stops here even if open sockets remain. */
    private static final int MAX_PIECES = 96;

    /** How many times a plan is walked when required pieces could not all be fitted. */
    private static final int PLAN_ATTEMPTS = 8;

    /**
     * How many sampled columns of a footprint may stand over water before the site is refused.
     */
    private static final int WET_COLUMNS_ALLOWED = 1;

    /**
     * A sampled column only counts toward the water and void checks when the footprint's
     * bottom is no more than this far below the ground there. See {@link #standsOverVoid}.
     */
    private static final int BURIED_CLEARANCE = 8;

    /**
     * How many sampled columns may read air below the ground before the site is refused as
     * floating.
     */
    private static final int VOID_COLUMNS_ALLOWED = 1;

    /** How far above the world's minimum height a piece's bottom must stay. */
    private static final int WORLD_FLOOR_SLAB = 5;

    private JigsawAssembler() {}

    /** A placed piece's bounds. */
    private record Placed(BoundingBox box) {}

    /**
     * The placed boxes within a fixed band around {@code near}; anything further away is
     * skipped without being handed on.
     */
    private static List<BoundingBox> placedBoxes(List<Placed> placed, BoundingBox near) {
        // Boxes beyond 72 blocks of the piece on any axis are not returned, so clearing doesn't
        // consult them.
        BoundingBox reach = new BoundingBox(
            near.minX() - 72, near.minY() - 72, near.minZ() - 72,
            near.maxX() + 72, near.maxY() + 72, near.maxZ() + 72);
        List<BoundingBox> out = new ArrayList<>(4);
        for (Placed p : placed) {
            if (p.box().intersects(reach)) out.add(p.box());
        }
        return out;
    }

    /**
     * What assembling one structure produced: its patrol region and the bounds of every piece
     * placed.
     */
    public record Result(BoundingBox patrol, List<BoundingBox> parts) {}

    /**
     * A jigsaw socket still open, and the piece it belongs to. Carrying the parent lets
     * placement allow a piece nested inside its own parent. Depth counts the hops from the
     * start: the start's own jigsaws are depth 1.
     */
    private record OpenConnector(StructureTemplate.JigsawBlockInfo jigsaw, int depth, BoundingBox parent) {}

    /**
     * Where a jigsaw sits and the state it is replaced with. Gathered while placing and written
     * once the build is complete.
     */
    private record Socket(BlockPos pos, BlockState finalState) {}

    /**
     * Assembles one structure by jigsaw and stamps its pieces against the live level.
     *
     * @param pieces       loads a layout template by its bare file name, or null when it is missing
     * @param start        the entry piece to place first
     * @param startBox     where the start piece's bounds are to land (already grounded)
     * @param rand         the structure's deterministic rng
     * @param keepOut      areas a piece may not be stamped into
     */
    public static Result assemble(ServerLevel level, JigsawLayout layout,
                                  Function<String, SchematicSupport.@Nullable Loaded> pieces,
                                  StructureTemplate start,
                                  BoundingBox startBox, Rotation rotation, RandomSource rand,
                                  boolean replaceFloor, boolean netherBand,
                                  List<PlacementPicker.Avoid> keepOut) {
        // Direct assembly stamps as it walks, reads the live level and always reports required
        // pieces left unplaced.
        return walk(level, layout, pieces, start, startBox, rotation, rand, replaceFloor, netherBand,
            keepOut, null, levelProbe(level), true);
    }

    /** One planned piece: enough to put it in the world without drawing again. */
    public record PlannedPiece(String file, BlockPos origin, Rotation rotation, BoundingBox box) {}

    /**
     * Plans a structure's jigsaw walk against the noise terrain and returns what to stamp,
     * without placing any blocks. {@link #stampPlanned} then lands the plan.
     *
     * <p>When a plan comes up short of required pieces it is walked again, up to
     * {@link #PLAN_ATTEMPTS} times. If no attempt is complete, the one missing the fewest
     * required pieces is returned.</p>
     */
    public static List<PlannedPiece> plan(ServerLevel level, JigsawLayout layout,
                                          Function<String, SchematicSupport.@Nullable Loaded> pieces,
                                          StructureTemplate start,
                                          BoundingBox startBox, Rotation rotation, RandomSource rand,
                                          boolean netherBand, List<PlacementPicker.Avoid> keepOut) {
        // The noise probe reads generator heights rather than placed blocks.
        GroundProbe probe = noiseProbe(level);
        List<PlannedPiece> best = null;
        int bestShort = Integer.MAX_VALUE;
        // The first attempt rolls on the caller's rng. Later attempts use a fresh rng seeded
        // from one number drawn after the first miss, offset by the attempt number.
        long derived = 0L;
        for (int attempt = 0; attempt < PLAN_ATTEMPTS; attempt++) {
            // Attempt 0 uses the caller's rng. Each later attempt gets its own seed: if the drawn
            // number is 1000, attempts 1 to 7 are seeded 1001 to 1007, so every retry is
            // reproducible.
            RandomSource r = attempt == 0 ? rand : RandomSource.create(derived + attempt);
            List<PlannedPiece> out = new ArrayList<>();
            // Only the last attempt reports required pieces it could not place.
            walk(level, layout, pieces, start, startBox, rotation, r, false, netherBand,
                keepOut, out, probe, attempt == PLAN_ATTEMPTS - 1);
            int missing = requiredShortfall(layout, out);
            if (missing == 0) {
                if (attempt > 0) {
                    ExfilCraft.LOGGER.info("  ...re-planned {} time(s) at {},{},{} to fit every required piece",
                        attempt, startBox.minX(), startBox.minY(), startBox.minZ());
                }
                return out;
            }
            // Keep the plan with the smallest shortfall to hand back if every attempt falls short.
            if (missing < bestShort) {
                bestShort = missing;
                best = out;
            }
            // The seed is drawn only after the first attempt falls short. When the first plan is
            // complete, the caller's rng sees no draw beyond the walk itself.
            if (attempt == 0) derived = rand.nextLong();
        }
        return best == null ? List.of() : best;
    }

    /**
     * How many required pieces this plan still lacks: the shortfall against every min a layout
     * declares.
     */
    private static int requiredShortfall(JigsawLayout layout, List<PlannedPiece> plan) {
        Map<String, Integer> drawn = new HashMap<>();
        for (PlannedPiece p : plan) drawn.merge(p.file(), 1, Integer::sum);
        int missing = 0;
        for (List<JigsawLayout.Piece> pool : layout.pools().values()) {
            for (JigsawLayout.Piece piece : pool) {
                int min = piece.effectiveMin();
                // Counts are per file, but a min is charged once per listing. A file listed in two
                // pools with min 2 each, and drawn once, adds 1 + 1 = 2.
                if (min > 0) missing += Math.max(0, min - drawn.getOrDefault(piece.file(), 0));
            }
        }
        return missing;
    }

    /**
     * The jigsaw walk shared by direct assembly and planning. With {@code planOut} null each
     * piece is stamped as it is drawn; otherwise the chosen pieces are recorded there and
     * stamping is left to {@link #stampPlanned}.
     *
     * @param layout the parsed jigsaw grammar
     * @param pieces loads a schematic by its bare file name, or null when it is missing
     * @param start the entry piece to place first
     * @param startBox where the start piece's bounds are to land (already grounded)
     * @param rand the structure's deterministic rng
     * @param keepOut areas a piece may not be stamped into
     * @param planOut when non-null, where the chosen pieces are recorded instead of stamped
     * @param reportMissing log an error when a required piece goes unplaced
     */
    private static Result walk(ServerLevel level, JigsawLayout layout,
                               Function<String, SchematicSupport.@Nullable Loaded> pieces,
                               StructureTemplate start, BoundingBox startBox, Rotation rotation,
                               RandomSource rand, boolean replaceFloor, boolean netherBand,
                               List<PlacementPicker.Avoid> keepOut, @Nullable List<PlannedPiece> planOut,
                               GroundProbe probe, boolean reportMissing) {
        // The array holds centre X, centre Z and half size, in that order, as outsidePlayArea
        // reads it.
        int[] playArea = RaidManager.playAreaBounds(level);
        List<Placed> placed = new ArrayList<>();
        List<Socket> sockets = new ArrayList<>();
        // The start box is occupied before any attachment, so no piece can overlap it except by
        // nesting inside it.
        placed.add(new Placed(startBox));
        // Tracks each file's required minimum and how many have been placed.
        PlacementQuota quota = new PlacementQuota();
        for (List<JigsawLayout.Piece> pool : layout.pools().values()) {
            for (JigsawLayout.Piece p : pool) quota.require(p.file(), p.effectiveMin());
        }

        // Distance is measured from the centre of the start piece's footprint.
        BlockPos startOrigin = originOf(start, rotation, startBox);
        // floorDiv rounds toward negative infinity: minX -5 and maxX 0 give -3, where / would give
        // -2.
        int centerX = Math.floorDiv(startBox.minX() + startBox.maxX(), 2);
        int centerZ = Math.floorDiv(startBox.minZ() + startBox.maxZ(), 2);
        int maxDistance  = layout.effectiveDistance();
        int maxDepth     = layout.effectiveDepth();
        // Pools that lead toward a required piece.
        Set<String> spine = requiredSpine(layout, pieces);
        // Open sockets waiting for a neighbour, split by whether they lead toward a required
        // piece. The spine queue is drained first, and spine steps ignore the distance limit.
        Deque<OpenConnector> openSpine = new ArrayDeque<>();
        Deque<OpenConnector> open = new ArrayDeque<>();
        // The jigsaws are copied so the shuffle can reorder them; the shuffled order decides which
        // start socket is served first.
        List<StructureTemplate.JigsawBlockInfo> startJigsaws = new ArrayList<>(start.getJigsaws(startOrigin, rotation));
        shuffle(startJigsaws, rand);
        for (StructureTemplate.JigsawBlockInfo j : startJigsaws) {
            (spine.contains(bareName(poolNameOf(j))) ? openSpine : open).add(new OpenConnector(j, 1, startBox));
            sockets.add(socketOf(j));
        }

        // The start piece counts toward MAX_PIECES.
        int pieceCount = 1;
        int deadEnds = 0;
        // Placements refused because they would overlap a keep-out.
        int[] refused = { 0 };
        // What this build drew, by jigsaw pool and by file, for the log.
        Map<String, Integer> drawn = new LinkedHashMap<>();
        Map<String, Integer> drawnByFile = new LinkedHashMap<>();

        // Sockets still open at the ceiling get no neighbour. Their jigsaw blocks were already
        // recorded and still get their final states.
        while ((!openSpine.isEmpty() || !open.isEmpty()) && pieceCount < MAX_PIECES) {
            boolean onSpine = !openSpine.isEmpty();
            OpenConnector source = onSpine ? openSpine.poll() : open.poll();
            String pool = poolNameOf(source.jigsaw());
            // Leaf pools are exempt from the depth limit.
            boolean leaf = layout.isLeafPool(pool);
            // Depth is checked when a socket is taken off the queue, not when it is queued. With a
            // max depth of 3, sockets at depth 4 are queued and then dropped here, unless their
            // pool is a leaf.
            if (!leaf && source.depth() > maxDepth) continue;
            List<JigsawLayout.Piece> candidates = new ArrayList<>(layout.filesFor(pool));
            candidates.removeIf(piece -> quota.full(piece.file(), piece.effectiveMax()));
            if (candidates.isEmpty()) continue;
            Attached attached = null;
            JigsawLayout.Piece chosen = null;
            // Try candidates until one fits, preferring files that still owe their minimum.
            while (attached == null && !candidates.isEmpty()) {
                JigsawLayout.Piece pick = drawPreferringOwed(candidates, quota, rand);
                // Each file is tried at most once per socket. A file that fails to load is skipped
                // without counting as a miss.
                candidates.remove(pick);
                SchematicSupport.Loaded loaded = pieces.apply(pick.file());
                if (loaded == null) continue;
                attached = tryAttach(level, source, loaded, placed, centerX, centerZ,
                    onSpine ? Integer.MAX_VALUE : maxDistance,
                    rand, replaceFloor, netherBand, keepOut, playArea, refused, planOut != null, probe);
                if (attached != null) chosen = pick;
            }
            // Nothing from this pool fits at this socket; the branch ends here.
            if (attached == null) {
                // Only counted when at least one candidate was tried. A socket whose pool is all
                // at max, or too deep, is dropped without counting.
                deadEnds++;
                continue;
            }
            // The quota and the placed list are updated before the new sockets are queued, so the
            // next draw and the next collision check both see this piece.
            quota.place(chosen.file());
            placed.add(new Placed(attached.box()));
            drawn.merge(shortPoolName(pool), 1, Integer::sum);
            drawnByFile.merge(chosen.file(), 1, Integer::sum);
            pieceCount++;
            if (planOut != null) {
                planOut.add(new PlannedPiece(chosen.file(), attached.origin(), attached.rotation(), attached.box()));
            } else {
                SpawnSigns.apply(level, attached.box());
                EnderWall.preFill(level, attached.box(),
                    ExfilCraftConfig.STRONGHOLD_PORTAL_MISSING_EYES.get(), level.getRandom());
            }

            // Queue this piece's other jigsaws as new open sockets.
            for (StructureTemplate.JigsawBlockInfo j : attached.template()
                    .getJigsaws(attached.origin(), attached.rotation())) {
                // Every jigsaw of the piece is recorded, including the one it joined by, so its
                // block also gets its final state. The source jigsaw was recorded when its own
                // piece was placed.
                sockets.add(socketOf(j));
                // joinedAt is the child jigsaw's world position, so it compares directly with the
                // world positions returned here.
                if (j.info().pos().equals(attached.joinedAt())) continue; // the one we used
                // Sockets on a piece from a leaf pool keep the depth of the socket that reached it.
                OpenConnector child = new OpenConnector(j, leaf ? source.depth() : source.depth() + 1,
                    attached.box());
                // Spine sockets go to the spine queue, leaf sockets to the front of the ordinary
                // queue, everything else to its back.
                if (spine.contains(bareName(poolNameOf(j)))) openSpine.addLast(child);
                else if (layout.isLeafPool(poolNameOf(j))) open.addFirst(child);
                else open.addLast(child);
            }
        }
        // The connector count is every jigsaw recorded, joined or not.
        ExfilCraft.LOGGER.info(
            "Jigsaw assembly at {},{},{}: {} piece(s) {}, {} connector(s) resolved, {} dead end(s){}{}",
            startBox.minX(), startBox.minY(), startBox.minZ(),
            pieceCount, drawn, sockets.size(), deadEnds,
            refused[0] > 0 ? ", " + refused[0] + " placement(s) refused for a keep-out (bunker)" : "",
            pieceCount >= MAX_PIECES ? " (hit the " + MAX_PIECES + "-piece ceiling)" : "");
        // Per-file counts for every piece with a min or max, and the required files still owed.
        Map<String, String> quotas = new LinkedHashMap<>();
        List<String> missed = new ArrayList<>();
        for (List<JigsawLayout.Piece> pool : layout.pools().values()) {
            for (JigsawLayout.Piece p : pool) {
                if (p.effectiveMax() <= 0 && p.effectiveMin() <= 0) continue;
                int n = drawnByFile.getOrDefault(p.file(), 0);
                String g = (p.effectiveMax() > 0 ? "/max " + p.effectiveMax() : "")
                    + (p.effectiveMin() > 0 ? " min " + p.effectiveMin() : "");
                // A file listed in several pools is logged once, with the bounds of its first
                // listing.
                quotas.putIfAbsent(p.file(), n + g);
                if (quota.owes(p.file()) && !missed.contains(p.file()))
                    missed.add(p.file());
            }
        }
        if (!quotas.isEmpty()) ExfilCraft.LOGGER.info("  ...quota pieces: {}", quotas);
        if (!missed.isEmpty()) {
            // plan() sets this only on its last attempt, so earlier misses stay silent.
            if (reportMissing) ExfilCraft.LOGGER.error(
                "  ...REQUIRED piece(s) NOT PLACED at {},{},{}: {} -- the spine was built first and still could not fit them, so this build is missing content it should always have",
                startBox.minX(), startBox.minY(), startBox.minZ(), missed);
        }

        // Only direct assembly writes final states here. A plan leaves this to resolveSockets,
        // once its pieces are stamped.
        if (planOut == null) {
            // Every piece is in; replace each jigsaw with its final state.
            for (Socket s : sockets) level.setBlock(s.pos(), s.finalState(), 2);
        }

        // The patrol region is the start piece's bounds. Parts lists the start first, then pieces
        // in placement order.
        return new Result(startBox, placed.stream().map(Placed::box).toList());
    }

    /**
     * Stamps one planned piece shifted by {@code deltaY} and grounds it. Returns the placed
     * bounds, or null when the piece no longer loads or fails to place.
     *
     * @param deltaY settled height minus the plan's intended one
     * @param siblings boxes the clearing passes must not cut into
     */
    public static @Nullable BoundingBox stampPlanned(ServerLevel level,
                                                     Function<String, SchematicSupport.@Nullable Loaded> pieces,
                                                     PlannedPiece p, int deltaY,
                                                     List<BoundingBox> siblings,
                                                     boolean replaceFloor, boolean netherBand) {
        SchematicSupport.Loaded loaded = pieces.apply(p.file());
        if (loaded == null) {
            ExfilCraft.LOGGER.warn("Planned jigsaw piece '{}' no longer loads; skipping", p.file());
            return null;
        }
        StructureTemplate candidate = loaded.template();
        int baseY = loaded.baseY();
        // Origin and box shift together. A plan at y 64 that settles at 61 has a deltaY of -3.
        BlockPos origin = p.origin().offset(0, deltaY, 0);
        BoundingBox box = p.box().moved(0, deltaY, 0);

        StructurePlaceSettings settings = new StructurePlaceSettings()
            .setRotation(p.rotation())
            .setIgnoreEntities(false)
            .setKnownShape(loaded.knownShape());
        SchematicSupport.forceLoadForStamp(level, box);
        // Clearing must not cut into sibling pieces or builds already recorded nearby.
        List<BoundingBox> protect = new ArrayList<>(siblings);
        // 72 matches the band placedBoxes uses during a direct walk.
        protect.addAll(PlacedBuilds.near(level, box, 72));
        // The rim adds one block on X and Z and one above the top, but none below.
        StructureGeometry.stripDecor(level, new BoundingBox(box.minX() - 1, box.minY(), box.minZ() - 1,
            box.maxX() + 1, box.maxY() + 1, box.maxZ() + 1), protect);
        StructureGeometry.clearTrees(level, box, 2, protect);
        if (!loaded.selfClearing())
            SchematicSupport.clearInterior(level, box, box.minY() + baseY);
        // This uses the level's rng, not the plan's, so stamping doesn't replay the planning
        // draws.
        if (!candidate.placeInWorld(level, origin, origin, settings, level.getRandom(), 290)) {
            ExfilCraft.LOGGER.warn("Planned jigsaw piece '{}' failed to place at {}", p.file(), origin);
            return null;
        }

        // Recorded only after a successful placement, so a failed piece never protects its area
        // from later clearing.
        PlacedBuilds.record(level, box);

        if (!netherBand) StructureGeometry.gradeFoundation(level, box, box.minY() + baseY);
        if (replaceFloor) StructureGeometry.matchFloorToGround(level, box, box.minY() + baseY);
        StructureGeometry.harmoniseSurfaceGround(level, box, box.minY() + baseY, replaceFloor);
        if (level.dimensionTypeRegistration().is(ModDimensions.RAID_NETHER_TYPE)) {
            if (netherBand) StructureGeometry.seatNetherStructure(level, box, protect);
            else StructureGeometry.exposeNetherPocket(level, box, protect);
        }
        StructureGeometry.clearDroppedItems(level, box);
        SpawnSigns.apply(level, box);
        EnderWall.preFill(level, box, ExfilCraftConfig.STRONGHOLD_PORTAL_MISSING_EYES.get(),
            level.getRandom());
        return box;
    }

    /**
     * Replaces a planned piece's jigsaw blocks with their final states, shifted by
     * {@code deltaY}. Does nothing when the piece no longer loads.
     */
    public static void resolveSockets(ServerLevel level, Function<String, SchematicSupport.@Nullable Loaded> pieces, PlannedPiece p, int deltaY) {
        SchematicSupport.Loaded loaded = pieces.apply(p.file());
        if (loaded == null) return;
        resolveSockets(level, loaded.template(), p.origin().offset(0, deltaY, 0), p.rotation());
    }

    /** Replaces each jigsaw of a placed template with its final state. */
    public static void resolveSockets(ServerLevel level, StructureTemplate template,
                                      BlockPos origin, Rotation rotation) {
        for (StructureTemplate.JigsawBlockInfo j : template.getJigsaws(origin, rotation)) {
            Socket s = socketOf(j);
            level.setBlock(s.pos(), s.finalState(), 2);
        }
    }

    /** The pool name with its namespace dropped, so jigsaw targets and layout pools compare. */
    private static String bareName(String pool) {
        // Only the namespace is dropped. "exfilcraft:x/room-small" becomes "x/room-small".
        int colon = pool.indexOf(':');
        return colon >= 0 ? pool.substring(colon + 1) : pool;
    }

    /**
     * Finds the pools that lead toward a required piece.
     *
     * <p>Every pool holding a piece with a min is on the spine. Then any pool whose pieces
     * carry a jigsaw targeting a spine pool joins it, repeated until nothing changes. Each
     * piece's jigsaw targets are read once up front.</p>
     */
    private static Set<String> requiredSpine(JigsawLayout layout,
            Function<String, SchematicSupport.@Nullable Loaded> pieces) {
        Set<String> spine = new HashSet<>();
        for (Map.Entry<String, List<JigsawLayout.Piece>> e : layout.pools().entrySet())
            for (JigsawLayout.Piece p : e.getValue())
                if (p.effectiveMin() > 0) spine.add(bareName(e.getKey()));
        // Without a required piece there is no spine, and every socket goes to the ordinary queue.
        if (spine.isEmpty()) return Set.of();
        // The pools each pool's pieces can reach through their jigsaws.
        Map<String, Set<String>> targets = new HashMap<>();
        for (Map.Entry<String, List<JigsawLayout.Piece>> e : layout.pools().entrySet()) {
            Set<String> out = new HashSet<>();
            for (JigsawLayout.Piece p : e.getValue()) {
                // A file that doesn't load adds no targets, so its pool can only join the spine by
                // holding a min itself.
                SchematicSupport.Loaded loaded = pieces.apply(p.file());
                if (loaded == null) continue;
                for (StructureTemplate.JigsawBlockInfo j : loaded.template()
                        .getJigsaws(BlockPos.ZERO, Rotation.NONE))
                    out.add(bareName(poolNameOf(j)));
            }
            targets.put(bareName(e.getKey()), out);
        }
        // This repeats until a pass adds nothing. It ends because the spine only grows and is
        // bounded by the layout's pools.
        boolean changed = true;
        while (changed) {
            changed = false;
            for (Map.Entry<String, Set<String>> e : targets.entrySet()) {
                if (spine.contains(e.getKey())) continue;
                for (String t : e.getValue()) {
                    if (spine.contains(t)) {
                        spine.add(e.getKey());
                        changed = true;
                        break;
                    }
                }
            }
        }
        return spine;
    }

    private static <T> void shuffle(List<T> list, RandomSource rand) {
        // This draws size - 1 numbers from the rng, so the later draws depend on the list's
        // length.
        for (int i = list.size() - 1; i > 0; i--) {
            Collections.swap(list, i, rand.nextInt(i + 1));
        }
    }

    /**
     * Draws one candidate by weight, restricted to files that still owe placements against
     * their min when any of them are candidates here.
     */
    private static JigsawLayout.Piece drawPreferringOwed(List<JigsawLayout.Piece> candidates,
            PlacementQuota quota, RandomSource rand) {
        if (!quota.anyOwed()) return drawWeighted(candidates, rand);
        List<JigsawLayout.Piece> owed = new ArrayList<>();
        for (JigsawLayout.Piece p : candidates) {
            if (quota.owes(p.file())) owed.add(p);
        }
        // If none of the owed files are listed in this pool, the draw falls back to every
        // candidate.
        return drawWeighted(owed.isEmpty() ? candidates : owed, rand);
    }

    /** Draw one candidate for an open socket, by weight. */
    private static JigsawLayout.Piece drawWeighted(List<JigsawLayout.Piece> candidates, RandomSource rand) {
        int total = 0;
        for (JigsawLayout.Piece p : candidates) total += p.effectiveWeight();
        // nextInt needs a positive bound, so the candidates' weights must sum above zero. With
        // weights 3 and 1, rolls 0 to 2 pick the first and roll 3 picks the second.
        int roll = rand.nextInt(total);
        for (JigsawLayout.Piece p : candidates) {
            roll -= p.effectiveWeight();
            if (roll < 0) return p;
        }
        return candidates.get(candidates.size() - 1);
    }

    /** A candidate piece positioned to attach a socket. */
    private record Attached(StructureTemplate template, BlockPos origin, Rotation rotation,
                            BoundingBox box, BlockPos joinedAt) {}

    /** Terrain reads used to judge whether a footprint stands on usable ground. */
    public interface GroundProbe {
        /** Ground height of the column at (x, z). */
        int groundY(int x, int z);
        /** True when the column at (x, z) holds water below {@code y}. */
        boolean wetBelow(int x, int y, int z);
        /** True when the column at (x, z) reads as air below {@code y}. */
        boolean airBelow(int x, int y, int z);
    }

    /**
     * Tries to attach {@code loaded} to {@code source}. Returns the positioned piece (stamped
     * unless {@code planOnly}), or {@code null} if no rotation and jigsaw of the piece fits.
     */
    private static @Nullable Attached tryAttach(ServerLevel level, OpenConnector source, SchematicSupport.Loaded loaded,
                                                List<Placed> placed,
                                                int centerX, int centerZ, int maxDistance,
                                                RandomSource rand, boolean replaceFloor,
                                                boolean netherBand, List<PlacementPicker.Avoid> keepOut,
                                                int[] playArea, int[] refused, boolean planOnly, GroundProbe probe) {
        StructureTemplate candidate = loaded.template();
        int baseY = loaded.baseY();
        boolean selfClearing = loaded.selfClearing();
        // The open socket is the cell one step out from the source jigsaw's front face; the
        // child's matching jigsaw is placed there.
        Direction sourceFront = JigsawBlock.getFrontFacing(source.jigsaw().info().state());
        // The child's jigsaw must occupy the cell in front of the source's face, not the source's
        // own cell.
        BlockPos socket = source.jigsaw().info().pos().relative(sourceFront);

        // Randomize the rotation tried first so attached pieces don't all line up axis-aligned.
        List<Rotation> rotations = new ArrayList<>(List.of(Rotation.values()));
        // The shuffle draws from the structure rng, so the rotation order repeats for the same
        // seed.
        shuffle(rotations, rand);

        for (Rotation rot : rotations) {
            StructurePlaceSettings settings = new StructurePlaceSettings()
                .setRotation(rot)
                .setIgnoreEntities(false)
                .setKnownShape(loaded.knownShape());
            BoundingBox zeroBox = candidate.getBoundingBox(settings, BlockPos.ZERO);
            for (StructureTemplate.JigsawBlockInfo cand : candidate.getJigsaws(BlockPos.ZERO, rot)) {
                if (!JigsawBlock.canAttach(source.jigsaw(), cand)) continue; // pool + facing match
                // The origin puts the candidate jigsaw on the socket cell. A socket at (10,64,5)
                // and a rotated jigsaw at (2,0,0) give origin (8,64,5).
                BlockPos origin = socket.subtract(cand.info().pos());
                BoundingBox box = zeroBox.moved(origin.getX(), origin.getY(), origin.getZ());

                if (outsideRange(box, centerX, centerZ, maxDistance)) continue;
                if (belowWorldFloor(level, box)) continue;
                if (collides(box, placed, source.parent())) continue;
                // The count goes up for every rotation and jigsaw refused, so one socket can add
                // several refusals.
                if (insideKeepOut(box, keepOut)) { refused[0]++; continue; }
                if (outsidePlayArea(box, playArea)) continue;
                // The level probe reads blocks, so in direct mode the area is loaded before the
                // ground checks. The noise probe used in planning reads no blocks.
                if (!planOnly) SchematicSupport.forceLoadForStamp(level, box);
                if (standsOnWater(probe, box)) continue;
                // The nether band skips the void check; only water can refuse a footprint there.
                if (!netherBand && standsOverVoid(probe, box)) continue;
                // A plan only positions the piece; nothing is cleared or stamped.
                if (planOnly) {
                    return new Attached(candidate, origin, rot, box, cand.info().pos().offset(origin));
                }

                // Clear the bounds plus a one-block rim, sparing nearby placed pieces and
                // recorded builds.
                List<BoundingBox> protect = new ArrayList<>(placedBoxes(placed, box));
                protect.addAll(PlacedBuilds.near(level, box, 72));
                StructureGeometry.stripDecor(level, new BoundingBox(
                    box.minX() - 1, box.minY(), box.minZ() - 1,
                    box.maxX() + 1, box.maxY() + 1, box.maxZ() + 1),
                    protect);
                StructureGeometry.clearTrees(level, box, 2, protect);
                if (!selfClearing)
                    SchematicSupport.clearInterior(level, box, box.minY() + baseY);

                // A failed placement moves on to the next jigsaw or rotation. The clearing above
                // has already run by then.
                if (!candidate.placeInWorld(level, origin, origin, settings, rand, 290)) {
                    continue;
                }
                PlacedBuilds.record(level, box);
                if (!netherBand) {
                    StructureGeometry.gradeFoundation(level, box, box.minY() + baseY);
                }
                if (replaceFloor) {
                    StructureGeometry.matchFloorToGround(level, box, box.minY() + baseY);
                }
                StructureGeometry.harmoniseSurfaceGround(level, box, box.minY() + baseY, replaceFloor);
                if (level.dimensionTypeRegistration().is(ModDimensions.RAID_NETHER_TYPE)) {
                    if (netherBand) {
                        StructureGeometry.seatNetherStructure(level, box, placedBoxes(placed, box));
                    } else {
                        StructureGeometry.exposeNetherPocket(level, box, placedBoxes(placed, box));
                    }
                }

                StructureGeometry.clearDroppedItems(level, box);

                return new Attached(candidate, origin, rot, box, cand.info().pos().offset(origin));
            }
        }
        return null;
    }

    /** A probe over the live level. */
    private static GroundProbe levelProbe(ServerLevel level) {
        return new GroundProbe() {
            @Override public int groundY(int x, int z) { return RaidManager.groundY(level, x, z); }
            @Override public boolean wetBelow(int x, int y, int z) {
                return !level.getFluidState(new BlockPos(x, y - 1, z)).isEmpty();
            }
            @Override public boolean airBelow(int x, int y, int z) {
                // When y - 1 is at or below the world minimum, the column counts as air without
                // reading a block.
                if (y <= level.getMinY() + 1) return true;
                return level.getBlockState(new BlockPos(x, y - 1, z)).isAir();
            }
        };
    }

    /**
     * A probe over the chunk generator's noise heights rather than the level's blocks.
     */
    public static GroundProbe noiseProbe(ServerLevel level) {
        final ChunkGenerator gen = level.getChunkSource().getGenerator();
        final RandomState rs = level.getChunkSource().randomState();
        return new GroundProbe() {
            @Override public int groundY(int x, int z) {
                return gen.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, rs);
            }
            @Override public boolean wetBelow(int x, int y, int z) {
                // This is wet when the ocean-floor height sits more than a block under y. A
                // surface of 63 over a floor of 58 counts as wet.
                return gen.getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, rs) < y - 1;
            }
            /** Only the bottom of the world counts as air below. */
            @Override public boolean airBelow(int x, int y, int z) {
                // Caves and overhangs never read as air here; only the bottom two rows do.
                return y <= level.getMinY() + 1;
            }
        };
    }

    /**
     * True when the box leaves the square play area {@code {centerX, centerZ, halfSize}};
     * a non-positive half size means no limit.
     */
    private static boolean outsidePlayArea(BoundingBox box, int[] playArea) {
        int half = playArea[2];
        if (half <= 0) return false;
        // The bounds are inclusive. With centre 0 and half 100, maxX 100 is inside and 101 is
        // outside.
        return box.minX() < playArea[0] - half || box.maxX() > playArea[0] + half
            || box.minZ() < playArea[1] - half || box.maxZ() > playArea[1] + half;
    }

    /** Does {@code candidate} intersect any placed piece, other than nesting inside its own parent? */
    private static boolean collides(BoundingBox candidate, List<Placed> placed, BoundingBox parent) {
        for (Placed p : placed) {
            // A piece wholly inside its immediate parent is allowed.
            if (p.box() == parent && contains(parent, candidate)) continue;
            // BoundingBox bounds are inclusive: pieces may touch face to face, but two pieces
            // never share a block.
            if (p.box().intersects(candidate)) {
                return true;
            }
        }
        return false;
    }

    /** True when the box overlaps any keep-out in both height and footprint. */
    private static boolean insideKeepOut(BoundingBox box, List<PlacementPicker.Avoid> keepOut) {
        if (keepOut.isEmpty()) return false;
        for (PlacementPicker.Avoid a : keepOut) {
            if (a.overlapsHeights(box.minY(), box.maxY())
                    && a.overlapsFootprint(box.minX(), box.minZ(), box.maxX(), box.maxZ())) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(BoundingBox outer, BoundingBox inner) {
        return inner.minX() >= outer.minX() && inner.maxX() <= outer.maxX()
            && inner.minY() >= outer.minY() && inner.maxY() <= outer.maxY()
            && inner.minZ() >= outer.minZ() && inner.maxZ() <= outer.maxZ();
    }

    /** The template origin that puts the rotated template's bounds at {@code box}. */
    private static BlockPos originOf(StructureTemplate template, Rotation rotation, BoundingBox box) {
        BoundingBox zeroBox = template.getBoundingBox(new StructurePlaceSettings().setRotation(rotation), BlockPos.ZERO);
        // A rotated template whose zero box starts at (-4,0,0) gets origin minX + 4 to land on the
        // box.
        return new BlockPos(box.minX() - zeroBox.minX(), box.minY() - zeroBox.minY(), box.minZ() - zeroBox.minZ());
    }

    /**
     * True when any corner of the candidate's bounds lies more than {@code maxDistance} blocks
     * from the structure's centre on the X or Z axis.
     */
    private static boolean outsideRange(BoundingBox candidate, int centerX, int centerZ, int maxDistance) {
        // The limit is a square, not a circle. With centre 0 and box X from -30 to 10, dx is 30,
        // which a limit of 24 refuses.
        int dx = Math.max(Math.abs(candidate.minX() - centerX), Math.abs(candidate.maxX() - centerX));
        int dz = Math.max(Math.abs(candidate.minZ() - centerZ), Math.abs(candidate.maxZ() - centerZ));
        return dx > maxDistance || dz > maxDistance;
    }

    /**
     * True when more than {@link #VOID_COLUMNS_ALLOWED} sampled columns of the footprint read
     * air below the ground. Columns are sampled at the corners, edge midpoints and centre.
     */
    private static boolean standsOverVoid(GroundProbe probe, BoundingBox box) {
        int floating = 0;
        // The span is halved for the step. With minX 0 and maxX 16 the columns are 0, 8 and 16;
        // with maxX 17 they are also 0, 8 and 16. A one-block span steps by 1.
        int stepX = Math.max(1, (box.maxX() - box.minX()) / 2);
        int stepZ = Math.max(1, (box.maxZ() - box.minZ()) / 2);
        for (int x = box.minX(); x <= box.maxX(); x += stepX)
            for (int z = box.minZ(); z <= box.maxZ(); z += stepZ) {
                int y = probe.groundY(x, z);
                // A column whose ground is well above the footprint's bottom does not count.
                if (box.minY() < y - BURIED_CLEARANCE) continue;
                if (!probe.airBelow(x, y, z)) continue;
                // One floating column is tolerated; the second refuses the site.
                if (++floating > VOID_COLUMNS_ALLOWED) return true;
            }
        return false;
    }

    /**
     * True when more than {@link #WET_COLUMNS_ALLOWED} sampled columns of the footprint stand
     * over water. Columns are sampled as in {@link #standsOverVoid}.
     */
    private static boolean standsOnWater(GroundProbe probe, BoundingBox box) {
        int wet = 0;
        int stepX = Math.max(1, (box.maxX() - box.minX()) / 2);
        int stepZ = Math.max(1, (box.maxZ() - box.minZ()) / 2);
        for (int x = box.minX(); x <= box.maxX(); x += stepX)
            for (int z = box.minZ(); z <= box.maxZ(); z += stepZ) {
                int y = probe.groundY(x, z);
                if (box.minY() < y - BURIED_CLEARANCE) continue;
                // wetBelow comes first, so only wet columns raise the count. As with the void
                // check, the second wet column refuses the site.
                if (probe.wetBelow(x, y, z) && ++wet > WET_COLUMNS_ALLOWED) return true;
            }
        return false;
    }

    /** True when the box's bottom edge dips into the world-floor keep-out band. */
    private static boolean belowWorldFloor(ServerLevel level, BoundingBox box) {
        // With a world minimum of -64, a piece's bottom must be at -59 or higher.
        return box.minY() < level.getMinY() + WORLD_FLOOR_SLAB;
    }

    /** The full identifier of a jigsaw's pool, as a string. */
    private static String poolNameOf(StructureTemplate.JigsawBlockInfo jigsaw) {
        return jigsaw.pool().identifier().toString();
    }

    /** {@code exfilcraft:x/room-small} to {@code room-small}, for per-pool counts. */
    private static String shortPoolName(String pool) {
        int slash = pool.lastIndexOf('/');
        // Without a slash the whole name is kept, namespace included.
        return slash >= 0 ? pool.substring(slash + 1) : pool;
    }

    /** Records a jigsaw's position together with the state it is replaced with. */
    private static Socket socketOf(StructureTemplate.JigsawBlockInfo jigsaw) {
        return new Socket(jigsaw.info().pos(), finalStateOf(jigsaw));
    }

    /**
     * The block named by the jigsaw's NBT "final_state", in its default state; any
     * {@code [...]} properties are dropped. Missing, unresolvable or structure-void values
     * become air.
     */
    private static BlockState finalStateOf(StructureTemplate.JigsawBlockInfo jigsaw) {
        CompoundTag nbt = jigsaw.info().nbt();
        // A null tag yields an empty id, and an absent key defaults to air. Both end as air.
        String raw = nbt == null ? "" : nbt.getStringOr("final_state", "minecraft:air");
        int bracket = raw.indexOf('[');
        // Properties in brackets are dropped, so "minecraft:oak_stairs[facing=east]" resolves to
        // oak stairs in their default state.
        String id = (bracket >= 0 ? raw.substring(0, bracket) : raw).trim();
        if (id.isEmpty()) return Blocks.AIR.defaultBlockState();
        if (id.equals("minecraft:structure_void") || id.equals("structure_void")) {
            return Blocks.AIR.defaultBlockState();
        }
        Identifier parsed = Identifier.tryParse(id);
        if (parsed == null) return Blocks.AIR.defaultBlockState();
        Block block = BuiltInRegistries.BLOCK.getOptional(parsed).orElse(null);
        return block == null ? Blocks.AIR.defaultBlockState() : block.defaultBlockState();
    }

}
