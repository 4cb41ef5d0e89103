/*
 * Deployed mini entity whose movement, goals, returned item and put-away sound all come from one
 * catalog row kept for its lifetime. The parent constructor builds navigation and goals before
 * that row is assigned, so both overrides fall back when the row is null, and the constructor then
 * rebuilds them. The static spawn method looks up the registered type for a row, creates the
 * entity, sets its owner and facing, and adds it to the level.
 */
package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.entity.mini.MiniCatalog;
import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * A deployed mini of the generic monster family. Dispatches every per-type
 * decision through its {@link MiniCatalog.Entry}.
 *
 * <p>Flying rows get a flying move control, no gravity and flying navigation;
 * the rest use the regular ground navigation.
 */
public class MiniMobEntity extends AbstractMiniEntity {

    /**
     * Assigned once in the constructor; it is null only while the super constructor runs, which is
     * why registerGoals and createNavigation test it.
     */
    private final MiniCatalog.Entry row;

    public MiniMobEntity(EntityType<? extends MiniMobEntity> type, Level level,
                         MiniCatalog.Entry row) {
        super(type, level);
        this.row = row;
        if (row.move().flies()) {
            // Vanilla flying control with a turn limit of 20 per tick that hovers in place when
            // idle; disabling gravity keeps the flyer from sinking between move ticks.
            this.moveControl = new FlyingMoveControl(this, 20, true);
            this.setNoGravity(true);
        }
        // The super constructor built navigation and goals while row was null; rebuild them now.
        this.navigation = this.createNavigation(level);
        // Goals run only on the server; clearing first drops the hover 0.0 set registered during
        // super construction, so the follow goal is not added twice.
        if (!level.isClientSide()) {
            this.goalSelector.removeAllGoals(goal -> true);
            this.registerGoals();
        }
    }

    public MiniCatalog.Entry row() {
        return row;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 8.0)
                .add(Attributes.FLYING_SPEED, 0.6)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    @Override
    protected void registerGoals() {
        // row is still null when this runs from the super constructor
        double hover = switch (row == null ? MiniCatalog.Move.GROUND : row.move()) {
            case GROUND -> 0.0;
            case FLYER -> 1.2;
            case DRIFTER -> 1.0;
        };
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new MiniFollowGoal(this, 1.3, 6.0f, 3.0f, 20.0f, hover));
        this.goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(3, new RandomLookAroundGoal(this));
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // A null row yields flying navigation during super construction; the constructor later
        // replaces it, so a ground row ends up with the parent's navigation.
        if (row == null || row.move().flies()) {
            FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
            nav.setCanOpenDoors(false);
            nav.setCanFloat(true);
            return nav;
        }
        return super.createNavigation(level);
    }

    @Override
    protected ItemStack toItemStack() {
        // The item is looked up by the same row id that spawn uses to find the entity type.
        return new ItemStack(ModItems.miniItem(row.id()));
    }

    @Override
    protected SoundEvent putAwaySound() {
        return row.putAwaySound().get();
    }

    @Override
    protected float putAwayPitch() {
        return row.putAwayPitch();
    }

    /** Spawn a deployed mini of {@code row} at ({@code x, y, z}). */
    public static @Nullable MiniMobEntity spawn(ServerLevel level, MiniCatalog.Entry row,
                                                double x, double y, double z,
                                                float yaw, @Nullable UUID owner) {
        // Returns null when no entity type is registered for this row id or when create fails, so
        // callers must handle null.
        EntityType<MiniMobEntity> type = ModEntities.miniType(row.id());
        if (type == null) return null;
        MiniMobEntity mini = type.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        if (mini == null) return null;
        // Owner, position and rotations are set before addFreshEntity, so the entity joins the
        // level already owned, placed and facing yaw.
        mini.setOwnerUuid(owner);
        mini.snapTo(x, y, z, yaw, 0.0f);
        mini.setYHeadRot(yaw);
        mini.setYBodyRot(yaw);
        level.addFreshEntity(mini);
        return mini;
    }
}
