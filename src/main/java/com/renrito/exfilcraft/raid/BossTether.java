package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.config.ExfilCraftConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;

/**
 * Keeps a boss mob near where it spawned.
 *
 * A held boss may roam no further than {@link #HOLD_RADIUS} blocks from its
 * home. Releasing it keeps the home anchor but widens the radius to the
 * structure-guard leash radius.
 */
public final class BossTether {

    /** Home radius (blocks) while a boss is held. */
    public static final int HOLD_RADIUS = 5;

    /**
     * Stored in persistent data, so the held state survives a save and reload.
     */
    private static final String TETHER_TAG = "exfilcraft:bossTethered";

    private BossTether() {}

    /** Anchors the boss at its current position. */
    public static void hold(Mob mob) {
        // Keeps a held boss from despawning.
        mob.setPersistenceRequired();
        // Calling hold again moves the anchor to the mob's current block.
        mob.setHomeTo(mob.blockPosition(), HOLD_RADIUS);
        mob.getPersistentData().putBoolean(TETHER_TAG, true);
    }

    /** True if {@code mob} is currently held by the tether. */
    public static boolean isHeld(Mob mob) {
        return mob.getPersistentData().getBooleanOr(TETHER_TAG, false);
    }

    /** Ends the hold: the home stays where it was (or the current position if
     *  none), with the radius widened to the guard leash radius. */
    public static void release(Mob mob) {
        // Release does nothing for a mob that was never held, so its home is unchanged.
        if (!isHeld(mob)) return;
        mob.getPersistentData().putBoolean(TETHER_TAG, false);
        BlockPos anchor = mob.hasHome() ? mob.getHomePosition() : mob.blockPosition();
        mob.setHomeTo(anchor, ExfilCraftConfig.STRUCTURE_GUARD_LEASH_RADIUS.get());
    }
}
