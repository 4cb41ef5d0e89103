package com.renrito.exfilcraft.events;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.GameEventTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.VanillaGameEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * Server-side sculk hearing memory.
 * <p>
 * Observes {@link VanillaGameEvent}s that count as vibrations and keeps a short,
 * per-dimension log of where they landed, so callers can ask whether anything was
 * heard near a position recently. Client-side events are skipped, and vibrations
 * that sneaking silences are ignored when the cause is stepping carefully. A
 * dimension's log is cleared when its level unloads.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class SculkHearing {
    /**
     * Lifetime of a remembered vibration, in ticks (2 seconds).
     */
    private static final int MEMORY_TICKS = 40;

    /**
     * Bound on remembered vibrations per dimension.
     */
    private static final int MAX_REMEMBERED = 256;

    private SculkHearing() {
    }

    /**
     * Stores block coordinates floored from the event position, and the game tick when the
     * vibration was heard.
     */
    private record Ping(long tick, int x, int y, int z) {
    }

    /**
     * Pings per dimension.
     */
    private static final Map<ResourceKey<Level>, Deque<Ping>> HEARD = new HashMap<>();

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onVanillaGameEvent(VanillaGameEvent event) {
        var level = event.getLevel();
        if (level.isClientSide())
            return;
        // Only events a sculk sensor can hear.
        if (!event.getVanillaEvent().is(GameEventTags.VIBRATIONS))
            return;

        // Stepping carefully silences only the vibrations tagged as ignorable
        // while sneaking.
        Entity cause = event.getCause();
        if (cause != null && cause.isSteppingCarefully()
                && event.getVanillaEvent().is(GameEventTags.IGNORE_VIBRATIONS_SNEAKING))
            return;

        Vec3 at = event.getEventPosition();
        long now = level.getGameTime();
        Deque<Ping> heard = HEARD.computeIfAbsent(level.dimension(), k -> new ArrayDeque<>());
        // Pings arrive in game-time order, so the stale ones are always at the front.
        prune(heard, now);
        // The cap is applied after pruning, so a live ping is dropped only while 256 pings are all
        // within the memory window.
        if (heard.size() >= MAX_REMEMBERED)
            heard.pollFirst();
        // Floor before the cast so negative coordinates round down: -0.5 becomes -1, not 0.
        heard.addLast(new Ping(now, (int) Math.floor(at.x), (int) Math.floor(at.y), (int) Math.floor(at.z)));
    }

    /**
     * Whether anything audible was heard (recently) within {@code radius} blocks of
     * {@code pos} in this dimension.
     */
    public static boolean heardNear(Level level, BlockPos pos, int radius) {
        Deque<Ping> heard = HEARD.get(level.dimension());
        if (heard == null || heard.isEmpty())
            return false;
        long now = level.getGameTime();
        // Drop stale pings from the front so the log holds only current ones.
        prune(heard, now);
        // Squared distances avoid a square root. Long keeps large radii from overflowing: 50000²
        // is 2.5e9, past int range. For radius 8 the reach is 64, so a ping offset (4,4,4), with a
        // squared distance of 48, is heard.
        long reachSqr = (long) radius * radius;
        for (Ping ping : heard) {
            long dx = ping.x() - pos.getX();
            long dy = ping.y() - pos.getY();
            long dz = ping.z() - pos.getZ();
            if (dx * dx + dy * dy + dz * dz <= reachSqr)
                return true;
        }
        return false;
    }

    private static void prune(Deque<Ping> heard, long now) {
        // Strictly greater: a ping exactly 40 ticks old still counts, and at 41 ticks it is
        // dropped.
        while (!heard.isEmpty() && now - heard.peekFirst().tick() > MEMORY_TICKS)
            heard.pollFirst();
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Only a Level has a dimension key, so other level accessors leave the map untouched.
        if (event.getLevel() instanceof Level level)
            HEARD.remove(level.dimension());
    }
}
