/*
 * On the server, each arrow entering a level has its base damage multiplied by one plus the
 * projectile bonus of the living entity that WeaponWielder.traitHolder resolves from its owner.
 * Arrows with no such holder, or whose bonus is zero or less, keep their damage.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.mixin.AbstractArrowAccessor;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Scales a freshly spawned arrow's base damage by its shooter's projectile trait bonus
 * ({@link TraitAttributeHandler#projectileBonus}).
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class ProjectileDamageHandler {
    private ProjectileDamageHandler() {}

    @SubscribeEvent
    public static void onArrowSpawn(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof AbstractArrow arrow)) return;
        LivingEntity shooter = WeaponWielder.traitHolder(arrow.getOwner());
        if (shooter == null) return;
        double bonus = TraitAttributeHandler.projectileBonus(shooter.getUUID());
        if (bonus <= 0.0) return;
        double base = ((AbstractArrowAccessor) arrow).exfilcraft$getBaseDamage();
        // For example, a bonus of 0.25 on a base of 2.0 gives 2.0 × 1.25 = 2.5.
        arrow.setBaseDamage(base * (1.0 + bonus));
    }
}
