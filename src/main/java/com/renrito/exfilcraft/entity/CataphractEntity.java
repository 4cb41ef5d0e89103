/*
 * Turns a wither skeleton into a tougher sword-and-shield fighter whose fight has two phases. On
 * spawn it gets fixed gear and raised attributes, and the shield goal is registered along with the
 * inherited goals. After each hit that lands, hurtServer checks the health ratio and calls
 * breakArmour once. That call sets the synced flag, drops the shield, adds a speed modifier and
 * plays a break sound. The flag is written to the save under "Disarmoured" and read back from it,
 * so a reloaded mob stays broken.
 */
package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.skeleton.WitherSkeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The cataphract — a {@link WitherSkeleton} turned into an armoured duelist.
 *
 * <p>60 max health, 0.2 walk speed, 2 armor, 0.5 knockback resistance. Equipped with an iron sword and
 * {@link ModItems#IRON_SHIELD}; each has an 8.5% drop chance. {@link RaiseShieldGoal} handles blocking.
 *
 * <p>Below {@value #BREAK_HEALTH_PERCENT} of max health the shield is removed from the offhand, the synced
 * disarmoured flag is set and movement speed rises.
 */
public class CataphractEntity extends WitherSkeleton {

    /**
     * This flag is synced so clients can read isDisarmoured, and it is the only guard that stops
     * breakArmour from running twice.
     */
    private static final EntityDataAccessor<Boolean> DATA_DISARMOURED =
            SynchedEntityData.defineId(CataphractEntity.class, EntityDataSerializers.BOOLEAN);

    private static final double HEALTH = 60.0;
    private static final double SPEED = 0.2;
    private static final double ARMOR = 2.0;
    private static final double KNOCKBACK_RESISTANCE = 0.5;

    /** Health fraction at which the shield breaks and the speed boost kicks in. */
    private static final float BREAK_HEALTH_PERCENT = 0.35f;
    /** Speed bonus once disarmoured — a percentage of the total movement speed. */
    private static final int DISARMOURED_SPEED_BONUS_PCT = 35;

    /** 8.5% drop chance for held weapon & shield. */
    private static final float GEAR_DROP_CHANCE = 0.085f;

    /**
     * The value is 35 / 100.0 = 0.35, and ADD_MULTIPLIED_TOTAL scales the final speed by 1.35, so
     * base 0.2 becomes 0.27 with no other modifiers. The fixed id lets addOrReplace swap the
     * modifier instead of stacking a second copy.
     */
    private static final AttributeModifier DISARMOURED_SPEED = new AttributeModifier(
            Identifier.fromNamespaceAndPath("exfilcraft", "disarmoured"),
            DISARMOURED_SPEED_BONUS_PCT / 100.0,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    /**
     * This stays null until registerGoals runs, which is why isUsingShield checks it first.
     */
    private RaiseShieldGoal shieldGoal;

    public CataphractEntity(EntityType<? extends CataphractEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, HEALTH)
                .add(Attributes.MOVEMENT_SPEED, SPEED)
                .add(Attributes.ARMOR, ARMOR)
                .add(Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_RESISTANCE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The superclass defines its own synced fields first, and the parent's accessors would be
        // undefined without this call.
        super.defineSynchedData(builder);
        builder.define(DATA_DISARMOURED, false);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // The goal is kept in a field so isUsingShield can ask it whether the mob is blocking.
        this.shieldGoal = RaiseShieldGoal.standard(this);
        this.goalSelector.addGoal(1, this.shieldGoal);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Disarmoured", this.isDisarmoured());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // When the key is absent, the flag defaults to false and the mob starts armoured.
        this.setDisarmoured(input.getBooleanOr("Disarmoured", false));
    }

    public boolean isDisarmoured() {
        return this.entityData.get(DATA_DISARMOURED);
    }

    private void setDisarmoured(boolean disarmoured) {
        this.entityData.set(DATA_DISARMOURED, disarmoured);
    }

    /**
     * This is false before goals are registered and whenever the shield goal is not blocking.
     */
    public boolean isUsingShield() {
        return this.shieldGoal != null && this.shieldGoal.isBlocking();
    }

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        // The gear is fixed and does not depend on the random source or the difficulty.
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        this.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(ModItems.IRON_SHIELD.get()));
        this.setDropChance(EquipmentSlot.MAINHAND, GEAR_DROP_CHANCE);
        this.setDropChance(EquipmentSlot.OFFHAND, GEAR_DROP_CHANCE);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        boolean hurt = super.hurtServer(level, source, damage);
        // If the superclass reports no damage, the threshold check is skipped entirely.
        if (!hurt) return false;

        // The break shouldn't re-trigger when the cataphract is healed back over the threshold, hence the flag.
        if (!this.isDisarmoured() && this.isAlive() && this.getHealth() / this.getMaxHealth() < BREAK_HEALTH_PERCENT) {
            // At 60 max health, 20 health gives 0.333 < 0.35 and breaks the armour, while 21 gives
            // exactly 0.35 and does not. The isAlive check means a killing blow does not trigger
            // the break.
            this.breakArmour();
        }
        return true;
    }

    private void breakArmour() {
        this.setDisarmoured(true);
        // Any active shield use ends before the offhand item is removed.
        this.stopUsingItem();
        this.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
        // If the mob has no movement speed attribute, the boost is skipped.
        if (speed != null) {
            speed.addOrReplacePermanentModifier(DISARMOURED_SPEED);
        }
        // The pitch varies between 0.8 and 1.2.
        this.playSound(SoundEvents.SHIELD_BREAK.value(), 1.0F, 0.8F + this.random.nextFloat() * 0.4F);
    }
}
