/*
 * A bucketable fish whose skin is one synced integer: defineSynchedData registers it at 0,
 * setVariant wraps any input into range before storing it, and the save hooks write and read it
 * under "Variant" so the skin survives a reload. A bucketed fish becomes the mod's End fish bucket
 * item.
 */
package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.animal.fish.AbstractFish;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The End fish: a small glowing fish of the End's waters. Its variant picks the skin and glow:
 * 0 to 4 live in plain water, 5 to 7 in sulphur water ({@code EndWaterLife}).
 */
public class EndFishEntity extends AbstractFish {

    private static final EntityDataAccessor<Integer> DATA_VARIANT =
            SynchedEntityData.defineId(EndFishEntity.class, EntityDataSerializers.INT);

    /** How many skins there are; variants wrap into 0 to 7. */
    private static final int VARIANTS = 8;

    public EndFishEntity(EntityType<? extends EndFishEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractFish.createAttributes();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Every fish starts as variant 0 until something calls setVariant.
        builder.define(DATA_VARIANT, 0);
    }

    public int getVariant() {
        return this.entityData.get(DATA_VARIANT);
    }

    public void setVariant(int variant) {
        // floorMod keeps negatives in range as well: setVariant(9) stores 1 and setVariant(-1)
        // stores 7, where % would give -1.
        this.entityData.set(DATA_VARIANT, Math.floorMod(variant, VARIANTS));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Variant", this.getVariant());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A save without the key loads as variant 0. The value goes through setVariant, so an
        // out-of-range number is wrapped rather than kept.
        this.setVariant(input.getIntOr("Variant", 0));
    }

    @Override
    public ItemStack getBucketItemStack() {
        return new ItemStack(ModItems.END_FISH_BUCKET.get());
    }

    @Override
    protected SoundEvent getFlopSound() {
        return SoundEvents.SALMON_FLOP;
    }
}
