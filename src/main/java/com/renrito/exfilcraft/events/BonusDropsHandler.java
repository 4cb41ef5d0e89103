package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.schematic.roll.RolledTrait;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.enchanting.EnchantedBlockLootEvent;
import net.neoforged.neoforge.event.enchanting.EnchantedEntityLootEvent;

/**
 * Global reader for rolled bonus-drop traits. When loot checks the Fortune or
 * Looting level, the rolled trait on the tool/weapon is resolved and its extra
 * levels are added to the enchantment level the loot is generated with.
 * Rolled levels only ever ADD.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class BonusDropsHandler {

    private BonusDropsHandler() {}

    @SubscribeEvent // Fortune
    public static void onBlockLoot(EnchantedBlockLootEvent event) {
        // Only the Fortune query is changed; other enchantment lookups on the same loot pass
        // through.
        if (!is(event.getEnchantment(), Enchantments.FORTUNE)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        // Block loot passes no entity, only the tool and the block centre; entity loot below
        // passes the killer.
        int extra = RolledTrait.bonusDropLevels(event.getTool(), level,
                Vec3.atCenterOf(event.getPos()), null);
        // A roll of zero or less is ignored, so rolled levels never lower the level. Example:
        // Fortune 2 with 1 extra generates loot as Fortune 3.
        if (extra > 0) event.setEnchantmentLevel(event.getEnchantmentLevel() + extra);
    }

    @SubscribeEvent // Looting
    public static void onEntityLoot(EnchantedEntityLootEvent event) {
        if (!is(event.getEnchantment(), Enchantments.LOOTING)) return;
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        // Deaths without a living causing entity, such as falls, get no bonus.
        if (!(event.getDamageSource().getEntity() instanceof LivingEntity killer)) return;

        ItemStack weapon = killer.getItemBySlot(EquipmentSlot.MAINHAND);
        int extra = RolledTrait.bonusDropLevels(weapon, level, killer.position(), killer);
        if (extra > 0) event.setEnchantmentLevel(event.getEnchantmentLevel() + extra);
    }

    private static boolean is(Holder<Enchantment> holder, ResourceKey<Enchantment> key) {
        return holder != null && holder.is(key);
    }
}
