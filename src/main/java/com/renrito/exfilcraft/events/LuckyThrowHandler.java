package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.item.ThrowEnchants;
import com.renrito.exfilcraft.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * LUCKY THROW: when a projectile whose weapon carries the enchantment makes the kill, each drop
 * has a chance to be duplicated.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class LuckyThrowHandler {

    private LuckyThrowHandler() {}

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        // Only when the killing blow came from a projectile; the enchantment is read from the
        // weapon it was fired or thrown from.
        if (!(event.getSource().getDirectEntity() instanceof Projectile projectile)) return;
        ItemStack weapon = projectile.getWeaponItem();
        if (weapon == null || weapon.isEmpty()) return;
        int lvl = ThrowEnchants.level(level, ModEnchantments.LUCKY_THROW, weapon);
        if (lvl <= 0) return;

        // Level 1 gives 0.25 and level 2 gives 0.5. At level 4 or above the chance is at least
        // 1.0, and since nextFloat() is below 1.0, every drop is duplicated.
        float chance = 0.25f * lvl; // 25% per level
        // Copies are gathered separately so the drop list isn't changed while it is being
        // iterated, and copies never get a roll of their own.
        List<ItemEntity> extra = new ArrayList<>();
        for (ItemEntity drop : event.getDrops()) {
            if (level.getRandom().nextFloat() >= chance) continue; // this drop missed its chance
            // copy() gives the duplicate its own stack, so it doesn't share a count with the
            // original. It spawns where the original drop is.
            extra.add(new ItemEntity(level, drop.getX(), drop.getY(), drop.getZ(), drop.getItem().copy()));
        }
        event.getDrops().addAll(extra);
    }
}
