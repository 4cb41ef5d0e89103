package com.renrito.exfilcraft.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.skeleton.WitherSkeleton;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The Vessel — a wither-skeleton husk that a spirit takes over in a fight. While it has a target
 * it is possessed: its eyes glow and it moves faster. Once it has had no target for
 * {@value #RELEASE_TICKS} ticks the spirit leaves and it slows back down.
 */
public class VesselEntity extends WitherSkeleton {

    private static final EntityDataAccessor<Boolean> DATA_POSSESSED =
            SynchedEntityData.defineId(VesselEntity.class, EntityDataSerializers.BOOLEAN);

    private static final double HEALTH = 30.0;
    private static final double SPEED = 0.22;
    private static final double ATTACK_DAMAGE = 5.0;

    /** Ticks without a target before possession ends (5 s). */
    private static final int RELEASE_TICKS = 100;

    /**
     * The fixed identifier lets the modifier be replaced and removed rather than stacked.
     * ADD_MULTIPLIED_TOTAL with 0.4 scales the final speed by 1.4.
     */
    private static final AttributeModifier POSSESSED_SPEED = new AttributeModifier(
            Identifier.fromNamespaceAndPath("exfilcraft", "possessed"),
            0.4, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    /** Ticks since the Vessel last had a target. */
    private int idleTicks;

    public VesselEntity(EntityType<? extends VesselEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, HEALTH)
                .add(Attributes.MOVEMENT_SPEED, SPEED)
                .add(Attributes.ATTACK_DAMAGE, ATTACK_DAMAGE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_POSSESSED, false);
    }

    public boolean isPossessed() {
        return this.entityData.get(DATA_POSSESSED);
    }

    private void setPossessed(boolean possessed) {
        this.entityData.set(DATA_POSSESSED, possessed);
        AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) return;
        if (possessed) {
            speed.addOrReplacePermanentModifier(POSSESSED_SPEED);
        } else {
            speed.removeModifier(POSSESSED_SPEED.id());
        }
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        boolean hunting = this.getTarget() != null && this.getTarget().isAlive();
        this.idleTicks = hunting ? 0 : this.idleTicks + 1;
        if (hunting && !this.isPossessed()) {
            this.setPossessed(true);
        } else if (this.isPossessed() && this.idleTicks >= RELEASE_TICKS) {
            this.setPossessed(false);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Possessed", this.isPossessed());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // The speed modifier is saved with the attributes, so only the flag is restored here.
        this.entityData.set(DATA_POSSESSED, input.getBooleanOr("Possessed", false));
    }
}
