/*
 * Takes away the rewards and block damage of hostile mobs in home dimensions on the server:
 * enemies killed there drop neither loot nor experience, cannot grief, and blasts they cause
 * destroy no blocks. The public combatWearSpared helpers report whether an entity is server-side
 * in a home dimension. Their weapon and armor variants ignore the second argument.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

@EventBusSubscriber(modid = "exfilcraft")
public final class HomeHostileHandler {

    private HomeHostileHandler() {
    }

    /**
     * A client-side level always counts as not home, so the handlers below act only on the server.
     */
    private static boolean atHome(Level level) {
        return !level.isClientSide() && ModDimensions.isHomeLevel(level.dimension());
    }

    /**
     * True when the holder is server-side in a home dimension, where combat doesn't wear gear.
     * A null holder is never spared.
     */
    public static boolean combatWearSpared(Entity holder) {
        // level() is read only after the null check, so a null holder returns false instead of
        // throwing.
        return holder != null && !holder.level().isClientSide()
                && ModDimensions.isHomeLevel(holder.level().dimension());
    }

    /** Weapon side of {@link #combatWearSpared}; the target doesn't matter. */
    public static boolean gearSparedAgainst(Entity weaponHolder, Entity target) {
        return combatWearSpared(weaponHolder);
    }

    /** Armor side of {@link #combatWearSpared}; the damage source doesn't matter. */
    public static boolean gearSparedFrom(Entity defender, DamageSource source) {
        return combatWearSpared(defender);
    }

    /** Hostile mobs killed at home drop no loot. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDrops(LivingDropsEvent event) {
        // Only non-player entities implementing Enemy are affected; passive animals keep their
        // drops.
        if (event.getEntity() instanceof Player || !(event.getEntity() instanceof Enemy)) {
            return;
        }
        if (!atHome(event.getEntity().level())) {
            return;
        }
        event.setCanceled(true);
    }

    /** Hostile mobs killed at home drop no experience. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onExperience(LivingExperienceDropEvent event) {
        if (event.getEntity() instanceof Player || !(event.getEntity() instanceof Enemy)) {
            return;
        }
        if (!atHome(event.getEntity().level())) {
            return;
        }
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onGrief(EntityMobGriefingEvent event) {
        Entity entity = event.getEntity();
        // Only enemies lose griefing; setting false refuses the grief for this one check.
        if (!(entity instanceof Enemy)) {
            return;
        }
        if (!atHome(entity.level())) {
            return;
        }
        event.setCanGrief(false);
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!atHome(event.getLevel())) {
            return;
        }
        // The direct source is tried first, then the indirect one. For a ghast fireball the direct
        // source is the fireball, which is not an Enemy, and the indirect source is the ghast, so
        // the blast is still caught.
        Entity source = event.getExplosion().getDirectSourceEntity();
        if (!(source instanceof Enemy)) {
            source = event.getExplosion().getIndirectSourceEntity();
        }
        if (source instanceof Enemy) {
            // Emptying the affected block list keeps terrain intact; damage the blast does to
            // entities is untouched here.
            event.getAffectedBlocks().clear();
        }
    }
}
