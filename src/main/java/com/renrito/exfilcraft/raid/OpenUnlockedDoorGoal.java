package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.events.BunkerDoorLockHandler;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.level.block.state.BlockState;

/**
 * {@link OpenDoorGoal}, except a mob never opens a locked bunker door: when the door found by
 * the base goal is locked, the goal drops it and does not run.
 */
public final class OpenUnlockedDoorGoal extends OpenDoorGoal {

    public OpenUnlockedDoorGoal(Mob mob) {
        super(mob, false); // closeDoor = false
    }

    @Override
    public boolean canUse() {
        if (!super.canUse()) return false;
        // Off the server, the lock is not checked and the base goal's answer stands.
        if (mob.level() instanceof ServerLevel level) {
            // doorPos was set by super.canUse() just above.
            BlockState state = level.getBlockState(doorPos);
            if (BunkerDoorLockHandler.isLockedBunkerDoor(level, doorPos, state)) {
                hasDoor = false; // forget the locked door
                return false;
            }
        }
        return true;
    }

    /** Leaves the door as it is when the goal stops. */
    @Override
    public void stop() {}
}
