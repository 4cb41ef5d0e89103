/*
 * Opens an unlocked, shut rusty door ahead of a ground mob and closes it after the mob walks past.
 * It uses the same canUse, start, tick and stop cycle as the fence gate goal, but it looks one
 * block above each path node or above the feet. Opening and closing go through the door block's
 * own setOpen. doorPos and hasDoor carry the chosen door from canUse through to stop.
 */
package com.renrito.exfilcraft.villager;

import com.renrito.exfilcraft.block.RustyDoorBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.GoalUtils;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Lets ground mobs open unlocked, shut Rusty Doors on their path and close
 * them again once they have walked past. Same shape as
 * {@link OpenFenceGateGoal}.
 */
public class OpenRustyDoorGoal extends Goal {
	private final Mob mob;
	private BlockPos doorPos = BlockPos.ZERO;
	/**
	 * When this is false, setOpen is skipped, so stop leaves blocks untouched.
	 */
	private boolean hasDoor;
	private boolean passed;
	private float openDirX;
	private float openDirZ;
	private int forgetTime;

	public OpenRustyDoorGoal(Mob mob) {
		this.mob = mob;
		if (!GoalUtils.hasGroundPathNavigation(mob))
			throw new IllegalArgumentException("Unsupported mob type for OpenRustyDoorGoal");
	}

	private boolean isShutRustyDoor(BlockPos pos) {
		BlockState state = mob.level().getBlockState(pos);
		return state.getBlock() instanceof RustyDoorBlock
				&& RustyDoorBlock.isUnlocked(state)
				&& !state.getValue(DoorBlock.OPEN);
	}

	private void setOpen(boolean open) {
		if (!hasDoor)
			return;
		BlockState state = mob.level().getBlockState(doorPos);
		if (!(state.getBlock() instanceof RustyDoorBlock door))
			return;
		// A door locked after it was opened is left as it is.
		if (!RustyDoorBlock.isUnlocked(state))
			return;
		if (state.getValue(DoorBlock.OPEN) == open)
			return;
		door.setOpen(mob, mob.level(), state, doorPos, open);
	}

	@Override
	public boolean canUse() {
		if (!GoalUtils.hasGroundPathNavigation(mob))
			return false;
		if (!mob.horizontalCollision)
			return false;

		Path path = mob.getNavigation().getPath();
		if (path == null || path.isDone())
			return false;

		// Check the cell one above each upcoming path node.
		for (int i = 0; i < Math.min(path.getNextNodeIndex() + 2, path.getNodeCount()); i++) {
			Node node = path.getNode(i);
			// The position one block above each path node is tested, within 1.5 blocks
			// horizontally of the mob.
			doorPos = new BlockPos(node.x, node.y + 1, node.z);
			if (mob.distanceToSqr(doorPos.getX(), mob.getY(), doorPos.getZ()) > 2.25D)
				continue;
			if (isShutRustyDoor(doorPos)) {
				hasDoor = true;
				return true;
			}
		}

		// The loop overwrote doorPos, so the fallback recomputes it from the mob's own position.
		doorPos = mob.blockPosition().above();
		hasDoor = isShutRustyDoor(doorPos);
		return hasDoor;
	}

	@Override
	public boolean canContinueToUse() {
		return forgetTime > 0 && !passed;
	}

	@Override
	public void start() {
		passed = false;
		// After 20 ticks canContinueToUse fails, and stop closes the door even if the mob has not
		// passed.
		forgetTime = 20;
		openDirX = (float) (doorPos.getX() + 0.5D - mob.getX());
		openDirZ = (float) (doorPos.getZ() + 0.5D - mob.getZ());
		setOpen(true);
	}

	@Override
	public void stop() {
		setOpen(false);
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		return true;
	}

	@Override
	public void tick() {
		forgetTime--;
		float newDirX = (float) (doorPos.getX() + 0.5D - mob.getX());
		float newDirZ = (float) (doorPos.getZ() + 0.5D - mob.getZ());
		// The sign test is the same as in the fence gate goal: once the mob crosses the door's
		// centre line, the goal ends and the door shuts.
		if (openDirX * newDirX + openDirZ * newDirZ < 0.0F)
			passed = true;
	}
}
