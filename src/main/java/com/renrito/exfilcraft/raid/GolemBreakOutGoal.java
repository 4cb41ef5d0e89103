package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Lets a raid Iron Golem break out when it is walled in.
 *
 * Detection is a flood fill of standable cells from the golem's feet (horizontal steps, up or
 * down one block). If the flood reaches ESCAPE_RADIUS from the start or grows past MAX_CELLS,
 * the golem counts as being in the open and this goal stays inactive.
 *
 * When boxed in it smashes blocks one at a time (no drops, arm swing, iron-golem attack sound,
 * a short pause per block). Candidates are smashable blocks beside the enclosed cells, ranked
 * lowest level first, then nearest to the golem. It swings in place rather than walking to
 * each block.
 *
 * Flag: MOVE.
 */
public class GolemBreakOutGoal extends Goal {

    /**
     * Counts calls to canUse, not ticks. It starts at 0, so the first poll runs the check at once,
     * and later checks run every CHECK_EVERY + 1 polls.
     */
    private static final int CHECK_EVERY = 10;   // enclosure re-check throttle, ticks
    private static final int SMASH_EVERY = 8;    // ~2.5 blocks a second

    private static final int ESCAPE_RADIUS = 8;   // flood this far from entry => out in the open
    private static final int MAX_CELLS = 160;     // flood cap; exceeding it => treat as open, not enclosed

    private final Mob golem;

    private int nextCheck;
    private int smashCooldown;
    private @Nullable BlockPos target;
    private @Nullable List<BlockPos> cachedCells;

    public GolemBreakOutGoal(Mob golem) {
        this.golem = golem;
        // MOVE is the only flag, so the golem stays in place and swings, while look control stays
        // free for the aim in tick.
        setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // A false return here does not clear target, so a stale value is harmless: canUse
        // overwrites it before it can return true.
        if (nextCheck-- > 0) return false;
        nextCheck = CHECK_EVERY;
        if (!eligible()) return false;
        if (!shutIn()) return false; // only when actually walled in
        target = nextBlock();
        return target != null;
    }

    @Override
    public boolean canContinueToUse() {
        if (!eligible() || !shutIn()) return false;
        // The target may already be gone, for example broken by a player, so pick again instead of
        // swinging at air or an unbreakable block.
        if (target == null || !smashable(golem.level().getBlockState(target))) {
            target = nextBlock();
        }
        return target != null;
    }

    @Override
    public void stop() {
        // Zeroing smashCooldown makes the first tick after the next start smash at once, because
        // the pre-decrement drops it to -1.
        target = null;
        smashCooldown = 0;
    }

    @Override
    public void tick() {
        if (--smashCooldown > 0) return;
        if (target == null) return;
        // The cooldown is reset before the level check, so even a skipped swing waits SMASH_EVERY
        // ticks.
        smashCooldown = SMASH_EVERY;

        Level raw = golem.level();
        if (!(raw instanceof ServerLevel level)) return;

        golem.getLookControl().setLookAt(target.getX() + 0.5, target.getY() + 0.5, target.getZ() + 0.5);
        level.destroyBlock(target, false); // no drops
        level.playSound(null, target, SoundEvents.IRON_GOLEM_ATTACK, SoundSource.HOSTILE, 1f, 0.8f);
        golem.swing(InteractionHand.MAIN_HAND);
        cacheAge = Integer.MAX_VALUE; // the flood just changed — re-derive it now

        target = nextBlock(); // pick the next block right away
    }

    private boolean eligible() {
        // Inactive outside raid dimensions and on the client side.
        return golem.level() instanceof ServerLevel level && ModDimensions.isRaidLevel(level.dimension());
    }

    // The flood fill is nontrivial and is queried from several methods — cache it and re-derive
    // every CHECK_EVERY queries, or immediately after a block is smashed.
    private int cacheAge = Integer.MAX_VALUE;

    /** Standable cells reachable from the golem's feet (horizontal steps, up or down one). Null = not enclosed. */
    private @Nullable List<BlockPos> enclosure() {
        // cacheAge counts enclosure() queries from shutIn and nextBlock, not ticks, and an "open"
        // result (null) is cached too. Incrementing MAX_VALUE wraps, but the comparison uses the
        // old value and the next line resets it.
        if (cacheAge++ < CHECK_EVERY) return cachedCells;
        cacheAge = 0;
        // The cached list is shared with every caller until the next re-derive, so it must not be
        // modified.
        return cachedCells = computeEnclosure();
    }

    private @Nullable List<BlockPos> computeEnclosure() {
        Level level = golem.level();
        BlockPos start = golem.blockPosition();
        List<BlockPos> visited = new ArrayList<>();
        // Positions are keyed by packed long and recorded before the standable test, so each
        // position, fitting or not, is tested at most once.
        Set<Long> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);
        seen.add(start.asLong());

        while (!queue.isEmpty()) {
            // The cap counts cells already taken from the queue, not queued ones, so at most 160
            // cells are expanded.
            if (visited.size() >= MAX_CELLS) return null; // too big to be a sealed pocket => open
            BlockPos cell = queue.poll();
            // Horizontal reach is Chebyshev distance, and vertical reach is checked separately. A
            // cell at dx=8, dz=3 ends the flood as open.
            if (Math.max(Math.abs(cell.getX() - start.getX()), Math.abs(cell.getZ() - start.getZ())) >= ESCAPE_RADIUS
                    || Math.abs(cell.getY() - start.getY()) >= ESCAPE_RADIUS) {
                return null; // reached the perimeter with an open route => not enclosed
            }
            visited.add(cell);
            // Each cell has 12 neighbours: 4 directions, each at the same level, one up and one
            // down. Straight vertical moves are never taken.
            for (Direction d : Direction.Plane.HORIZONTAL) {
                for (int dy = -1; dy <= 1; dy++) {
                    BlockPos next = cell.relative(d).above(dy);
                    if (!seen.add(next.asLong())) continue;
                    if (standable(level, next)) queue.add(next);
                }
            }
        }
        // Never empty: the start cell is always visited, and it is not itself tested for
        // standability.
        return visited;
    }

    private boolean shutIn() {
        return enclosure() != null;
    }

    /** Best smashable block beside the enclosure, ranked by level, then distance. */
    private @Nullable BlockPos nextBlock() {
        Level level = golem.level();
        List<BlockPos> cells = enclosure();
        if (cells == null) return null;
        BlockPos feet = golem.blockPosition();
        BlockPos best = null;
        long bestScore = Long.MAX_VALUE;
        for (BlockPos cell : cells) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                for (int dy = 0; dy <= 1; dy++) { // feet and head level beside the cell
                    BlockPos wall = cell.relative(d).above(dy);
                    if (!smashable(level.getBlockState(wall))) continue;
                    // High bits: level relative to the golem (lower first); low bits: Manhattan distance.
                    long score = (wall.getY() - feet.getY()) * 4096L + feet.distManhattan(wall);
                    // Strict less-than keeps the first wall found on ties, which follows the
                    // flood's breadth-first order.
                    if (score < bestScore) { bestScore = score; best = wall; }
                }
            }
        }
        return best;
    }

    private boolean standable(Level level, BlockPos pos) {
        AABB box = golem.getBoundingBox();
        // The golem's current box is moved so its bottom sits on the cell's floor and its centre
        // on the cell's centre. Only fit is tested; there is no check for ground below.
        AABB at = box.move(pos.getX() + 0.5 - (box.minX + box.maxX) / 2.0, pos.getY() - box.minY,
                pos.getZ() + 0.5 - (box.minZ + box.maxZ) / 2.0);
        return level.noCollision(golem, at);
    }

    private static boolean smashable(BlockState state) {
        if (state.isAir()) return false;
        // Only these tags and blocks are ever broken. A pocket walled purely by anything else
        // gives nextBlock null, so the goal never starts.
        return state.is(BlockTags.FENCES) || state.is(BlockTags.FENCE_GATES) || state.is(BlockTags.WALLS)
                || state.is(BlockTags.DOORS) || state.is(BlockTags.TRAPDOORS)
                || state.is(BlockTags.LOGS) || state.is(BlockTags.PLANKS)
                || state.is(BlockTags.WOODEN_SLABS) || state.is(BlockTags.WOODEN_STAIRS) || state.is(BlockTags.LEAVES)
                || state.is(Blocks.IRON_BARS) || state.is(Blocks.GLASS) || state.is(Blocks.GLASS_PANE)
                || state.is(BlockTags.IMPERMEABLE);
    }
}
