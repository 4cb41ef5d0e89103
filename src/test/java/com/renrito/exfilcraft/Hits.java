package com.renrito.exfilcraft;

import com.renrito.exfilcraft.config.ExfilCraftConfig;

import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * Hits and deaths as the stand-in runs them (the damage events, LivingDeathEvent, the drops). A test's idle
 * wall-clock time between ticks arms the mod's lag-spike immunity for players, so it is set aside for each hit.
 */
public final class Hits {
    private static final EquipmentSlot[] WORN = {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.HEAD,
            EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private Hits() {
    }

    /** Whether the hit landed. */
    public static boolean lands(LivingEntity victim, DamageSource source, float amount) {
        return withoutLagImmunity(() -> victim.hurtServer((ServerLevel) victim.level(), source, amount));
    }

    /** The health the hit took, the victim first healed to full and out of the last hit's hurt cooldown. */
    public static float taken(LivingEntity victim, DamageSource source, float amount) {
        victim.setHealth(victim.getMaxHealth());
        victim.invulnerableTime = 0;
        lands(victim, source, amount);
        return victim.getMaxHealth() - victim.getHealth();
    }

    /** What a hit of damage leaves after the game's armour of armour points (no toughness). */
    public static double afterArmour(double damage, double armour) {
        return damage * (1 - Math.max(armour * 0.2, Math.min(armour - damage / 2, 20)) / 25);
    }

    /** Kills the victim with the source. */
    public static void kill(LivingEntity victim, DamageSource source) {
        lands(victim, source, Float.MAX_VALUE);
    }

    /**
     * Gives the entity the stacks to drop (a mob wears them in free slots, each sure to drop; a player carries
     * them), kills it with the source and returns the item entities its death added to the level, taken away again.
     */
    public static List<ItemEntity> drops(LivingEntity dead, DamageSource source, ItemStack... stacks) {
        int slot = 0;
        for (ItemStack stack : stacks) {
            if (dead instanceof Player player) {
                player.getInventory().add(stack);
                continue;
            }
            while (!dead.getItemBySlot(WORN[slot]).isEmpty()) slot++; // what it already holds stays
            dead.setItemSlot(WORN[slot], stack);
            if (dead instanceof Mob mob) mob.setGuaranteedDrop(WORN[slot]);
        }
        ServerLevel level = (ServerLevel) dead.level();
        AABB around = dead.getBoundingBox().inflate(3);
        Set<ItemEntity> before = Set.copyOf(level.getEntitiesOfClass(ItemEntity.class, around, e -> true));
        kill(dead, source);
        List<ItemEntity> dropped = level.getEntitiesOfClass(ItemEntity.class, around, e -> !before.contains(e));
        dropped.forEach(Entity::discard);
        return dropped;
    }

    /** Kills the entity with the source and returns the experience its death dropped (the orbs taken away again). */
    public static int experience(LivingEntity dead, DamageSource source) {
        ServerLevel level = (ServerLevel) dead.level();
        AABB around = dead.getBoundingBox().inflate(3);
        Set<ExperienceOrb> before = Set.copyOf(level.getEntitiesOfClass(ExperienceOrb.class, around, e -> true));
        kill(dead, source);
        int xp = 0;
        for (ExperienceOrb orb : level.getEntitiesOfClass(ExperienceOrb.class, around, e -> !before.contains(e))) {
            xp += orb.getValue();
            orb.discard();
        }
        return xp;
    }

    /** Runs a step with the mod's lag-spike immunity off: idle test time between ticks would arm it and cancel hits. */
    public static void withoutLagImmunity(Runnable step) {
        withoutLagImmunity(() -> {
            step.run();
            return true;
        });
    }

    private static boolean withoutLagImmunity(BooleanSupplier hit) {
        boolean guarded = ExfilCraftConfig.LAG_SPIKE_PROTECTION_ENABLED.get();
        ExfilCraftConfig.LAG_SPIKE_PROTECTION_ENABLED.set(false);
        try {
            return hit.getAsBoolean();
        } finally {
            ExfilCraftConfig.LAG_SPIKE_PROTECTION_ENABLED.set(guarded);
        }
    }
}
