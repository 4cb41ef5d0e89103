package com.renrito.exfilcraft.entity.fish;

import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.FollowPlayerRiddenEntityGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomSwimmingGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.fish.AbstractFish;
import net.minecraft.world.entity.animal.nautilus.AbstractNautilus;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.level.Level;

/**
 * Aggressive predator fish: attacks players outside the home dimension and
 * follows player-ridden boats and nautiluses.
 */
public class PiranhaEntity extends SolitaryFishEntity {
    public PiranhaEntity(EntityType<? extends AbstractFish> type, Level level, FishCatalog.Entry row) {
        super(type, level, row);
    }

    /**
     * Without super, this fish gets none of the inherited fish goals, including any panic or avoid
     * behavior.
     */
    @Override
    protected void registerGoals() {
        // No super call: the default fish goals are replaced entirely.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2F, true));
        // Boats and nautiluses share priority 3, so whichever goal starts first keeps running
        // until it stops.
        this.goalSelector.addGoal(3, new FollowPlayerRiddenEntityGoal(this, AbstractBoat.class));
        this.goalSelector.addGoal(3, new FollowPlayerRiddenEntityGoal(this, AbstractNautilus.class));
        this.goalSelector.addGoal(4, new RandomSwimmingGoal(this, 1.0, 40));
        // Hunts players anywhere except the home dimension.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, 10,
                true, false, (target, level) -> !ModDimensions.isHomeLevel(level.dimension())));
    }
}
