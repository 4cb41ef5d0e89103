/*
 * Opens a closed fence gate that blocks a ground mob's path and closes it again once the mob is
 * through. canUse runs only while the mob is pressed against something with an unfinished path,
 * and it picks the gate position; start opens the gate and records the mob-to-gate direction. tick
 * counts down and watches for the mob crossing to the gate's far side; stop closes the gate.
 * gatePos and hasGate carry the chosen gate from canUse through to stop.
 */
package com.renrito.exfilcraft.villager;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.GoalUtils;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Lets ground mobs open closed fence gates on their path and close them again
 * once they have walked past.
 */
public class OpenFenceGateGoal extends Goal {
	private final Mob mob;
	private BlockPos gatePos = BlockPos.ZERO;
	/**
	 * Guards setOpen, so stop does nothing when canUse found no gate.
	 */
	private boolean hasGate;
	private boolean passed;
	private float openDirX;
	private float openDirZ;
	/**
	 * Ticks left before the goal ends. start sets it to 20, so the gate closes within 20 ticks
	 * even if the mob never gets past.
	 */
	private int forgetTime;

	public OpenFenceGateGoal(Mob mob) {
		this.mob = mob;
		if (!GoalUtils.hasGroundPathNavigation(mob))
			throw new IllegalArgumentException("Unsupported mob type for OpenFenceGateGoal");
	}

	private boolean isClosedGate(BlockPos pos) {
		BlockState state = mob.level().getBlockState(pos);
		return state.getBlock() instanceof FenceGateBlock && !state.getValue(FenceGateBlock.OPEN);
	}

	private void setOpen(boolean open) {
		if (!hasGate)
			return;
		BlockState state = mob.level().getBlockState(gatePos);
		if (!(state.getBlock() instanceof FenceGateBlock gate))
			return;
		// Skips the write, sound and game event when the gate is already in the wanted state, for
		// example when something else shut it before stop ran.
		if (state.getValue(FenceGateBlock.OPEN) == open)
			return;
		// flags=2 sends the change to clients without neighbour updates.
		mob.level().setBlock(gatePos, state.setValue(FenceGateBlock.OPEN, open), 2);
		mob.level().playSound(null, gatePos, open ? gate.openSound : gate.closeSound,
				SoundSource.BLOCKS, 1.0F, mob.level().getRandom().nextFloat() * 0.1F + 0.9F);
		mob.level().gameEvent(mob, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, gatePos);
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

		// Scan the upcoming path; fall back to the feet cell.
		for (int i = 0; i < Math.min(path.getNextNodeIndex() + 2, path.getNodeCount()); i++) {
			// Checks nodes from 0 up to two past the next node. With next index 3 and 10 nodes,
			// nodes 0 to 4 are tested.
			Node node = path.getNode(i);
			gatePos = new BlockPos(node.x, node.y, node.z);
			// 2.25 is 1.5 squared. The mob's own Y is used, so only horizontal distance counts.
			if (mob.distanceToSqr(gatePos.getX(), mob.getY(), gatePos.getZ()) > 2.25D)
				continue;
			if (isClosedGate(gatePos)) {
				hasGate = true;
				return true;
			}
		}

		// The loop overwrote gatePos on every pass, so it is reset to the feet cell.
		gatePos = mob.blockPosition();
		hasGate = isClosedGate(gatePos);
		return hasGate;
	}

	@Override
	public boolean canContinueToUse() {
		return forgetTime > 0 && !passed;
	}

	@Override
	public void start() {
		passed = false;
		forgetTime = 20;
		// Vector from mob to gate, cached so tick can test whether the mob has
		// since moved to the gate's far side (dot sign flips).
		openDirX = (float) (gatePos.getX() + 0.5D - mob.getX());
		openDirZ = (float) (gatePos.getZ() + 0.5D - mob.getZ());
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
		float newDirX = (float) (gatePos.getX() + 0.5D - mob.getX());
		float newDirZ = (float) (gatePos.getZ() + 0.5D - mob.getZ());
		// A negative dot product means the mob is now on the far side. With the gate centre at
		// x=10.5 and the mob starting at x=9, openDirX is 1.5. At x=11, newDirX is -0.5 and the
		// product is -0.75.
		if (openDirX * newDirX + openDirZ * newDirZ < 0.0F)
			passed = true;
	}
}
