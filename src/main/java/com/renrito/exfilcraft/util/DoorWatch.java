/*
 * Logs door closes inside raid dimensions for diagnosis. closed filters by dimension, spends one
 * slot of a shared budget of LIMIT entries, then writes one info line built by describe, doorGoals
 * and callers: the closing entity, block key, position, dimension, the mob's door-related goals
 * and the call chain. The counter only rises, so after sixty logged closes nothing more is
 * written.
 */
package com.renrito.exfilcraft.util;

import com.renrito.exfilcraft.registry.ModDimensions;
import com.mojang.logging.LogUtils;

import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Diagnostic watch: when a door in a raid dimension is closed, log who did it and which
 * frames called the close. Capped at the first {@link #LIMIT} events to bound log spam.
 */
public final class DoorWatch {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int LIMIT = 60;

    /**
     * Static count of lines written; only closed changes it, and nothing here lowers it.
     */
    private static int logged;

    private DoorWatch() {
    }

    public static void closed(ServerLevel level, BlockPos pos, BlockState state, @Nullable Entity source) {
        // Checked before the cap, so closes in other dimensions don't use up the sixty slots.
        if (!ModDimensions.isRaidLevel(level.dimension())) {
            return;
        }
        if (logged >= LIMIT) {
            return;
        }
        // Incremented before logging, so with logged at 59 the close is still written and becomes
        // the sixtieth; the next one returns early.
        logged++;
        LOGGER.info("[doorwatch] {} closed {} at {} in {} | goals: {} | called from: {}",
                describe(source),
                BuiltInRegistries.BLOCK.getKey(state.getBlock()),
                pos,
                level.dimension().identifier(),
                doorGoals(source),
                callers());
    }

    private static String describe(@Nullable Entity source) {
        if (source == null) {
            return "<no entity>";
        }
        return EntityType.getKey(source.getType()) + " \"" + source.getName().getString() + "\""
                + " at " + source.blockPosition()
                + " " + source.getUUID();
    }

    /** Class names of the mob's registered goals that contain "door". */
    private static String doorGoals(@Nullable Entity source) {
        if (!(source instanceof Mob mob)) {
            return "n/a";
        }
        String goals = mob.goalSelector.getAvailableGoals().stream()
                .map(WrappedGoal::getGoal)
                .map(g -> g.getClass().getName())
                .filter(n -> n.toLowerCase().contains("door"))
                .collect(Collectors.joining(", "));
        return goals.isEmpty() ? "<none>" : goals;
    }

    /** Up to ten stack frames, skipping the leading DoorWatch, DoorBlock and Level frames. */
    private static String callers() {
        // dropWhile removes only the leading run of matching frames; the Level prefix also matches
        // any class whose name starts with Level, and the ten-frame limit counts from the first
        // kept frame.
        return StackWalker.getInstance().walk(frames -> frames
                .map(f -> f.getClassName() + "#" + f.getMethodName())
                .dropWhile(n -> n.startsWith("com.renrito.exfilcraft.util.DoorWatch")
                        || n.startsWith("net.minecraft.world.level.block.DoorBlock")
                        || n.startsWith("net.minecraft.world.level.Level"))
                .limit(10)
                .collect(Collectors.joining(" <- ")));
    }
}
