package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.mixin.ThrownTridentAccessor;
import com.renrito.exfilcraft.registry.ModEnchantments;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;

/**
 * Reads the mod's throw enchantments off a weapon stack and turns them into throw values.
 */
public final class ThrowEnchants {
    /** Throw-speed gain per level of exfilcraft:propel (+20% per level). */
    public static final float PROPEL_PER_LEVEL = 0.2f;
    /** Flat bonus damage per level of exfilcraft:razors_edge. */
    public static final float RAZORS_EDGE_PER_LEVEL = 1.0f;
    /** Lucky Throw gain per level. */
    public static final float LUCKY_THROW_PER_LEVEL = 0.25f;
    /** Fraction of the wind-up shaved off per level of exfilcraft:supercharge. */
    public static final float SUPERCHARGE_PER_LEVEL = 0.2f;
    /** Extra collect radius in blocks per level of exfilcraft:collectorang. */
    public static final double COLLECTORANG_PER_LEVEL = 1.5;

    private ThrowEnchants() {}

    /** Level of an enchantment on the stack, or 0 - the shared lookup every read below resolves through. */
    public static int level(Level level, ResourceKey<Enchantment> key, ItemStack stack) {
        // A null level or stack, or an empty stack, reads as level 0, so every value below falls
        // back to its no-enchant result.
        if (level == null || stack == null || stack.isEmpty()) return 0;
        // getOrThrow throws when the key is not in this level's enchantment registry.
        Holder<Enchantment> ench = level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key);
        return EnchantmentHelper.getItemEnchantmentLevel(ench, stack);
    }

    /** Throw-speed multiplier off exfilcraft:propel: x1+0.2*level (1.0 when absent). */
    public static float propelMultiplier(Level level, ItemStack stack) {
        // Example: level 3 gives 1 + 0.2 * 3 = 1.6.
        return 1.0f + PROPEL_PER_LEVEL * level(level, ModEnchantments.PROPEL, stack);
    }

    /** Flat bonus damage off exfilcraft:razors_edge (0 when absent). */
    public static float razorsEdgeBonus(Level level, ItemStack stack) {
        // Example: level 2 adds 2.0 damage.
        return RAZORS_EDGE_PER_LEVEL * level(level, ModEnchantments.RAZORS_EDGE, stack);
    }

    /**
     * Wind-up ticks for a weapon's base wind-up shortened by exfilcraft:supercharge, floored at
     * 10% of the base and at least one tick. Unchanged when the enchant is absent.
     */
    public static int windUpTicks(Level level, ItemStack stack, int base) {
        // Example: base 20 at level 2 gives scale 0.6 and 12 ticks. Level 5 or more drives scale
        // to 0 or below, so the 0.1 floor applies: base 20 gives 2 ticks.
        float scale = 1.0f - SUPERCHARGE_PER_LEVEL * level(level, ModEnchantments.SUPERCHARGE, stack);
        // The outer max keeps at least one tick, even for a base of 0 or a small base at the
        // floor.
        return Math.max(1, Math.round(base * Math.max(0.1f, scale)));
    }

    /**
     * Collect radius off exfilcraft:collectorang, added to the weapon's base radius.
     */
    public static double collectRadius(Level level, ItemStack stack, double base) {
        // Example: base 2.0 at level 2 gives 2.0 + 3.0 = 5.0 blocks.
        return base + COLLECTORANG_PER_LEVEL * level(level, ModEnchantments.COLLECTORANG, stack);
    }

    /**
     * Seeds the thrown trident's synced loyalty byte from the stack's return-to-owner
     * acceleration, clamped to 0-127. Does nothing off the server.
     */
    public static void armLoyalty(ThrownTrident thrown, ItemStack weapon) {
        // Client copies are left alone; only the server sets the synced value.
        if (!(thrown.level() instanceof ServerLevel server)) return;
        int accel = EnchantmentHelper.getTridentReturnToOwnerAcceleration(server, weapon, thrown);
        // Clamping before the byte cast keeps values above 127 from wrapping negative.
        thrown.getEntityData().set(ThrownTridentAccessor.exfilcraft$loyaltyKey(),
                (byte) Mth.clamp(accel, 0, 127));
    }
}
