package com.renrito.exfilcraft.entity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The Orbling — a small glowing orb that floats through the Deep Dark, drifting from one open
 * spot to another a few blocks at a time. It is harmless and never falls. {@code OrblingSpawner}
 * keeps a population of them around the players in a Deep Dark raid.
 */
public class OrblingEntity extends PathfinderMob {

    private static final double HEALTH = 4.0D;
    private static final double FLYING_SPEED = 0.4D;
    private static final double SPEED = 0.2D;

    public OrblingEntity(EntityType<? extends OrblingEntity> type, Level level) {
        super(type, level);
        // 10 caps the turn per tick; true hovers in place instead of sinking when idle.
        this.moveControl = new FlyingMoveControl(this, 10, true);
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, HEALTH)
                .add(Attributes.FLYING_SPEED, FLYING_SPEED)
                .add(Attributes.MOVEMENT_SPEED, SPEED);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new DriftGoal());
        this.goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 6.0F));
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        return nav;
    }

    /** It floats, so a drop never hurts it. */
    @Override
    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
        return false;
    }

    /**
     * Picks a nearby open spot now and then and floats to it through the move control, so the
     * orbling needs no path.
     */
    private class DriftGoal extends Goal {
        /** How far a single drift may reach, horizontally and vertically. */
        private static final int REACH_XZ = 6;
        private static final int REACH_Y = 2;
        private static final int TRIES = 3;

        DriftGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Roughly one drift every 2 seconds once the last one has finished.
            return !OrblingEntity.this.getMoveControl().hasWanted()
                    && OrblingEntity.this.getRandom().nextInt(reducedTickDelay(40)) == 0;
        }

        @Override
        public boolean canContinueToUse() {
            return false;
        }

        @Override
        public void start() {
            BlockPos from = OrblingEntity.this.blockPosition();
            for (int i = 0; i < TRIES; i++) {
                BlockPos to = from.offset(
                        OrblingEntity.this.getRandom().nextInt(REACH_XZ * 2 + 1) - REACH_XZ,
                        OrblingEntity.this.getRandom().nextInt(REACH_Y * 2 + 1) - REACH_Y,
                        OrblingEntity.this.getRandom().nextInt(REACH_XZ * 2 + 1) - REACH_XZ);
                // Only open air counts, so it never drifts into a wall or a pool.
                if (OrblingEntity.this.level().isEmptyBlock(to)) {
                    OrblingEntity.this.getMoveControl().setWantedPosition(
                            to.getX() + 0.5, to.getY() + 0.5, to.getZ() + 0.5, 1.0);
                    return;
                }
            }
        }
    }
}
