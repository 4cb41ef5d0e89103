package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.fish.AbstractFish;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The cubozoa: a glowing box jellyfish that drifts through the End's waters. Variant 0 lives in
 * plain water, 1 in sulphur water ({@code EndWaterLife}). It swims and buckets like a fish, so it
 * builds on {@link AbstractFish}.
 */
public class CubozoaEntity extends AbstractFish {

    private static final EntityDataAccessor<Integer> DATA_VARIANT =
            SynchedEntityData.defineId(CubozoaEntity.class, EntityDataSerializers.INT);

    /** How many skins there are: plain and sulphur. */
    private static final int VARIANTS = 2;

    private static final double HEALTH = 6.0;

    public CubozoaEntity(EntityType<? extends CubozoaEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractFish.createAttributes().add(Attributes.MAX_HEALTH, HEALTH);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_VARIANT, 0);
    }

    public int getVariant() {
        return this.entityData.get(DATA_VARIANT);
    }

    public void setVariant(int variant) {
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
        this.setVariant(input.getIntOr("Variant", 0));
    }

    @Override
    public ItemStack getBucketItemStack() {
        return new ItemStack(ModItems.CUBOZOA_BUCKET.get());
    }

    /** A soft slap rather than a fish's flop when stranded. */
    @Override
    protected SoundEvent getFlopSound() {
        return SoundEvents.SLIME_SQUISH_SMALL;
    }
}
