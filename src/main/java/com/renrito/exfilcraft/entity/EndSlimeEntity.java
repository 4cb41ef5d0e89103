package com.renrito.exfilcraft.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ConversionParams;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The End slime: a slime of the End in one of four glowing skins — 0 base, 1 amber, 2 lake,
 * 3 mossy. The skin is rolled at spawn and handed down to the slimes it splits into.
 */
public class EndSlimeEntity extends Slime {

    private static final EntityDataAccessor<Integer> DATA_VARIANT =
            SynchedEntityData.defineId(EndSlimeEntity.class, EntityDataSerializers.INT);

    /** How many skins there are. */
    private static final int VARIANTS = 4;

    public EndSlimeEntity(EntityType<? extends EndSlimeEntity> type, Level level) {
        super(type, level);
    }

    /** A slime's stats scale with its size, so only the monster defaults are set here. */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes();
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
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, SpawnGroupData spawnGroupData) {
        this.setVariant(level.getRandom().nextInt(VARIANTS));
        return super.finalizeSpawn(level, difficulty, reason, spawnGroupData);
    }

    /** Splitting converts the slime into smaller ones; they keep its skin. */
    @Override
    public <T extends Mob> T convertTo(EntityType<T> type, ConversionParams params, EntitySpawnReason reason,
            ConversionParams.AfterConversion<T> afterConversion) {
        int variant = this.getVariant();
        return super.convertTo(type, params, reason, converted -> {
            if (converted instanceof EndSlimeEntity child) child.setVariant(variant);
            if (afterConversion != null) afterConversion.finalizeConversion(converted);
        });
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
}
