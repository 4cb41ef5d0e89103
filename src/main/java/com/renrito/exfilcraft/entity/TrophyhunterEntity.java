package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * The Trophyhunter — a piglin-based hunter with retuned combat stats and a chance to
 * spawn carrying a shield that it raises to block hits.
 */
public class TrophyhunterEntity extends GoalPiglin {

    // Base combat stats, kept together for tuning.
    private static final double HEALTH = 22.0D;
    private static final double SPEED = 0.35D;
    private static final double ATTACK_DAMAGE = 6.0D;
    private static final double SIGHT = 24.0D;

    /** Base shield chance, rolled at spawn and boosted by local difficulty. */
    private static final float SHIELD_BASE_CHANCE = 0.35F;

    /** 0.0 = the shield never drops on death. */
    private static final float SHIELD_DROP_CHANCE = 0f;

    private RaiseShieldGoal shieldGoal;

    public TrophyhunterEntity(EntityType<? extends AbstractPiglin> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, HEALTH)
                .add(Attributes.MOVEMENT_SPEED, SPEED)
                .add(Attributes.ATTACK_DAMAGE, ATTACK_DAMAGE)
                .add(Attributes.FOLLOW_RANGE, SIGHT);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Keep this field without an initializer: if registerGoals runs from a superclass
        // constructor, an initializer would overwrite the goal afterwards.
        this.shieldGoal = RaiseShieldGoal.standard(this);
        // Shield blocking runs at priority 2.
        this.goalSelector.addGoal(2, this.shieldGoal);
    }

    /** True while the shield goal is actively blocking. */
    public boolean isUsingShield() {
        // The goal is null until registerGoals has run, so this reads false rather than throwing.
        return shieldGoal != null && shieldGoal.isBlocking();
    }

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        super.populateDefaultEquipmentSlots(random, difficulty);

        // Only hunters holding a weapon may get a shield; higher local difficulty raises the chance.
        float chance = SHIELD_BASE_CHANCE + SHIELD_BASE_CHANCE * difficulty.getSpecialMultiplier();
        // The main hand is filled by super first, so this check depends on that order. Chance
        // example: multiplier 0 gives 0.35; multiplier 0.5 gives 0.35 + 0.175 = 0.525.
        if (getMainHandItem().has(DataComponents.WEAPON) && random.nextFloat() < chance) {
            setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(ModItems.IRON_SHIELD.get()));
            // A zero drop chance means the shield is never dropped on death.
            setDropChance(EquipmentSlot.OFFHAND, SHIELD_DROP_CHANCE);
        }
    }

    /** While blocking, play the shield-block sound and take no knockback. */
    @Override
    public void knockback(double power, double xd, double zd, DamageSource source, float damage) {
        if (isUsingShield()) {
            // All knockback is cancelled while blocking, not reduced. Pitch varies between 0.8 and
            // 1.2.
            playSound(SoundEvents.SHIELD_BLOCK.value(), 1.0F, 0.8F + this.level().getRandom().nextFloat() * 0.4F);
        } else {
            super.knockback(power, xd, zd, source, damage);
        }
    }

}
