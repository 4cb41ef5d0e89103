package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.item.ArmorPiercingWeapon;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Armor-pierce: a hit from an {@link ArmorPiercingWeapon} gets back a share of
 * what the target's armor absorbed.
 *
 * <p>The share is a PERCENTAGE of the armor reduction, not a flat value, so it
 * scales with what the armor actually stopped.
 *
 * <p>It is applied in {@link LivingDamageEvent.Pre} by scaling the new damage,
 * rather than dealing the bypassed part as a separate hit afterwards.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class ArmorPierceHandler {

    private ArmorPierceHandler() {}

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Pre event) {
        if (!(event.getSource().getEntity() instanceof LivingEntity rawWielder)) return;
        if (!(rawWielder.getMainHandItem().getItem() instanceof ArmorPiercingWeapon weapon)) return;
        // No wielder resolved for this hit — skip.
        if (WeaponWielder.of(rawWielder) == null) return;

        DamageContainer container = event.getContainer();

        // What the armor absorbed from this hit.
        float armorAbsorbed = container.getReduction(DamageContainer.Reduction.ARMOR);
        // Only hits that armor actually reduced are boosted; an unarmored target takes the normal
        // damage.
        if (armorAbsorbed <= 0.0F) return;

        // The damage after armor: what got through, plus the enchantment and
        // mob-effect reductions added back.
        float afterEverythingElse = event.getNewDamage()
                + container.getReduction(DamageContainer.Reduction.ENCHANTMENTS)
                + container.getReduction(DamageContainer.Reduction.MOB_EFFECTS);
        if (afterEverythingElse <= 0.0F) return; // nothing got through to pierce

        // Scale the final damage by the pierced armor share relative to that
        // after-armor damage.
        float bypass = weapon.armorPierce() * armorAbsorbed;
        // Example: new damage 6, armor absorbed 4, pierce 0.5, no other reductions: bypass 2, so 6
        // × (1 + 2/6) = 8. With enchantment or effect reductions the added part is bypass ×
        // newDamage / afterEverythingElse, so it shrinks by the same ratio.
        event.setNewDamage(event.getNewDamage() *
                (1.0F + bypass / afterEverythingElse));
    }
}
