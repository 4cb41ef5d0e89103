/*
 * Gives a fish floor-hugging movement. The constructor removes the water pathfinding penalty, and
 * registerGoals layers panic, player avoidance and a custom roaming goal on top of the parent's
 * goals. The nested goal keeps re-rolling random swim targets while they sit above more water.
 */
package com.renrito.exfilcraft.entity.fish;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomSwimmingGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.fish.AbstractFish;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Bottom dweller: no water pathfinding malus, panics when hurt, avoids players
 * and roams with a floor-seeking swim goal.
 */
public class FloorFishEntity extends SolitaryFishEntity {
    public FloorFishEntity(EntityType<? extends AbstractFish> type, Level level, FishCatalog.Entry row) {
        super(type, level, row);
        // A zero malus lets the pathfinder treat water cells as free, so routes through open water
        // are not avoided.
        this.setPathfindingMalus(PathType.WATER, 0.0F);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Lower priority numbers win when goals compete, so panicking at 1.25 speed pre-empts
        // avoidance (2) and roaming (4).
        this.goalSelector.addGoal(0, new PanicGoal(this, 1.25));
        // Flees players within 4 blocks at 0.8 walk and 0.7 sprint speed multipliers, ignoring
        // spectators.
        this.goalSelector.addGoal(2, new AvoidEntityGoal<>(
                this, Player.class, 4.0F, 0.8, 0.7, EntitySelector.NO_SPECTATORS::test));
        this.goalSelector.addGoal(4, new FloorSwimGoal(this));
    }

    /** Random swim that re-rolls targets lying over open water. */
    static class FloorSwimGoal extends RandomSwimmingGoal {
        FloorSwimGoal(AbstractFish fish) {
            // Passes a swim speed of 1.0 and an interval of 40 to the parent random-swimming goal.
            super(fish, 1.0, 40);
        }

        @Override
        protected @Nullable Vec3 getPosition() {
            Vec3 target = DefaultRandomPos.getPos(this.mob, 1, 1);
            int attempts = 0;
            // Re-roll up to 10 times.
            while (target != null
                    && this.mob.level().getBlockState(BlockPos.containing(target))
                            .isPathfindable(PathComputationType.WATER)
                    && this.mob.level().getBlockState(BlockPos.containing(target).below())
                            .getFluidState().is(FluidTags.WATER)
                    && attempts++ < 10) {
                // A target is rejected only while its own block is water-passable and the block
                // beneath holds water. Because attempts++ is evaluated last, it counts only
                // rejected targets. After 10 re-rolls at horizontal range 10, the last target is
                // returned even if still over water, or null if the random search failed.
                target = DefaultRandomPos.getPos(this.mob, 10, 1);
            }
            return target;
        }
    }
}
