package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingGetProjectileEvent;

/**
 * Static subscriber methods are registered on the event bus for the exfilcraft mod id, so no
 * instance is ever needed.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class PillagerBoltAmmoHandler {
    private PillagerBoltAmmoHandler() {}

    public static boolean usesBolts(Pillager pillager) {
        // Deterministic 50/50 for this specific pillager, derived from its
        // UUID so the choice is stable across ticks and save/reload.
        return (pillager.getUUID().getLeastSignificantBits() & 1L) == 0L;
    }

    // Pillagers with a crossbow ask for `Items.ARROW` ammo when they fire.
    // Swap the requested ammo before the projectile entity is constructed,
    // so the crossbow is loaded with a bolt rather than converting an
    // already spawned arrow.
    @SubscribeEvent
    public static void onGetProjectile(LivingGetProjectileEvent event) {
        if (!(event.getEntity() instanceof Pillager pillager)) return;
        // Only crossbow shots are changed; a pillager firing from any other weapon keeps arrow
        // ammo.
        if (!(event.getProjectileWeaponItemStack().getItem() instanceof CrossbowItem)) return;
        // Any other requested ammo is left as it is.
        if (!event.getProjectileItemStack().is(Items.ARROW)) return;
        if (!usesBolts(pillager)) return;

        event.setProjectileItemStack(new net.minecraft.world.item.ItemStack(ModItems.BOLT.get()));
    }

    // A bolt-using pillager dying with a crossbow in hand shouldn't drop
    // arrows — swap any arrow drops for the same number of bolts.
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof Pillager pillager)) return;
        if (!usesBolts(pillager)) return;
        // Checked at death: a bolt-using pillager no longer holding a crossbow drops its arrows
        // unchanged.
        if (!(pillager.getMainHandItem().getItem() instanceof CrossbowItem)) return;

        for (ItemEntity drop : event.getDrops()) {
            net.minecraft.world.item.ItemStack stack = drop.getItem();
            if (stack.is(Items.ARROW)) {
                // Swapping the item in place keeps the existing drop entity and the count, so 3
                // arrows become 3 bolts.
                drop.setItem(new net.minecraft.world.item.ItemStack(ModItems.BOLT.get(), stack.getCount()));
            }
        }
    }
}
