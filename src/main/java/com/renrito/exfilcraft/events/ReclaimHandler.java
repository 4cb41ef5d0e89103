/*
 * Gives a player whose arrow hits a living entity a chance to get one arrow back, based on the
 * Reclaim enchantment level of the weapon that fired it. The guards run in order from type checks
 * to the registry lookup and the random roll, and each one returns without side effects if it
 * fails. Only a successful roll produces a single-item refund, which goes into the inventory or
 * onto the ground.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.registry.ModEnchantments;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

@EventBusSubscriber(modid = "exfilcraft")
public final class ReclaimHandler {

    /** Chance to refund the shot arrow, per enchantment level. */
    private static final float CHANCE_PER_LEVEL = 0.1f;

    private ReclaimHandler() { }

    @SubscribeEvent
    public static void onArrowImpact(ProjectileImpactEvent event) {
        // Block hits, non-living targets, shooters that are not players and non-server levels all
        // stop here.
        if (!(event.getProjectile() instanceof AbstractArrow arrow)) return;
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) return;
        if (!(hit.getEntity() instanceof LivingEntity)) return;
        if (!(arrow.getOwner() instanceof ServerPlayer shooter)) return;
        if (!(arrow.level() instanceof ServerLevel level)) return;

        // The weapon the arrow was fired from; may be null.
        ItemStack weapon = arrow.getWeaponItem();
        if (weapon == null || weapon.isEmpty()) return;

        // getOrThrow throws if this level's registry has no entry under the RECLAIM key.
        Holder<Enchantment> reclaim = level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(ModEnchantments.RECLAIM);
        int lvl = EnchantmentHelper.getItemEnchantmentLevel(reclaim, weapon);
        if (lvl <= 0) return;

        // The chance is 0.1 per level. Level 3 refunds when the roll is below 0.3, and level 10 or
        // higher always refunds because nextFloat stays below 1.
        if (level.getRandom().nextFloat() >= CHANCE_PER_LEVEL * lvl) return;

        // The arrow's pickup stack is copied, and the refund is always one item whatever the
        // original count was.
        ItemStack refund = arrow.getPickupItemStackOrigin().copy();
        if (refund.isEmpty()) return;
        refund.setCount(1);

        // Drop at the shooter's feet if the inventory is full.
        if (!shooter.getInventory().add(refund)) {
            shooter.drop(refund, false);
        }
    }
}
