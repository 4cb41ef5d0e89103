package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.registry.ModItemTags;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Reduces fire damage by a configured percent per worn netherite armour piece,
 * plus netherite barding in the body slot. At 100% or more the damage is
 * cancelled outright.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class NetheriteFireHandler {

    private NetheriteFireHandler() {
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Only damage in the fire tag is reduced; everything else passes untouched.
        if (!event.getSource().is(DamageTypeTags.IS_FIRE)) return;

        double percent = fireResistOf(event.getEntity());
        // A zero or negative total leaves the damage as it is, so a negative rule never raises it.
        if (percent <= 0.0) return;

        // Cancel instead of scaling to zero or a negative amount.
        if (percent >= 100.0) {
            event.setCanceled(true);
            return;
        }

        // Example: three pieces at 10% give 30%, so 7.0 fire damage becomes 4.9.
        event.setAmount((float) (event.getAmount() * (1.0 - percent / 100.0)));
    }

    /**
     * Summed fire resistance percent from the wearer's netherite armour pieces
     * and netherite barding in the body slot.
     */
    private static double fireResistOf(LivingEntity wearer) {
        double percent = 0.0;
        // Only the four humanoid armour slots count per piece; the body slot is checked separately
        // below.
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (wearer.getItemBySlot(slot).is(ModItemTags.NETHERITE_ARMOR)) {
                // Per-piece values add up: four pieces at 25% reach 100% and cancel fire damage
                // outright.
                percent += ServerRules.d(ServerRules.Rule.NETHERITE_FIRE_RESIST_PER_PIECE);
            }
        }
        ItemStack body = wearer.getItemBySlot(EquipmentSlot.BODY);
        if (body.is(ModItemTags.NETHERITE_BARDING)) {
            percent += ServerRules.d(ServerRules.Rule.NETHERITE_BARDING_FIRE_RESIST);
        }
        return percent;
    }
}
