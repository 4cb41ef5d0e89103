package com.renrito.exfilcraft.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The cast end of a rod. It does not simulate physics, carries no state beyond the synced
 * {@linkplain #DATA_OWNER_ID owner id} and is never saved with the world.
 */
public class CastBobberEntity extends Entity {

    /** The id of the entity that cast this bobber. */
    private static final EntityDataAccessor<Integer> DATA_OWNER_ID = SynchedEntityData.defineId(CastBobberEntity.class,
            EntityDataSerializers.INT);

    /** The server game time after which this bobber is discarded. */
    private long keepUntil;

    /**
     * Sets noPhysics so the bobber is not moved or collided by the physics step and stays where it
     * is placed.
     */
    public CastBobberEntity(EntityType<? extends CastBobberEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Reads 0 until setOwnerId is called.
        builder.define(DATA_OWNER_ID, 0);
    }

    /** Records which entity this bobber belongs to. */
    public void setOwnerId(int ownerId) {
        this.entityData.set(DATA_OWNER_ID, ownerId);
    }

    /** The id of the entity that cast this bobber. */
    public int getOwnerId() {
        return this.entityData.get(DATA_OWNER_ID);
    }

    /** Sets the game time until which this bobber is kept alive. */
    public void keep(long untilGameTime) {
        this.keepUntil = untilGameTime;
    }

    @Override
    public void tick() {
        super.tick();
        // keepUntil starts at 0, so a bobber that never gets keep() is discarded on its first
        // server tick. Only the server discards it; clients see the removal.
        if (this.level() instanceof ServerLevel serverLevel && serverLevel.getGameTime() > this.keepUntil) {
            this.discard();
        }
    }

    @Override
    public boolean shouldBeSaved() {
        return false; // a cast line never outlives the session
    }

    @Override
    public boolean isPickable() {
        // Not pickable, so it cannot be targeted or hit by players.
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Ignores all damage, so the bobber is never killed early.
        return false;
    }

    /**
     * Nothing is saved because shouldBeSaved is false; keepUntil is not persisted either.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
