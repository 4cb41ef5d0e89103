package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.schematic.trait.NoiseKind;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.gameevent.GameEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.VanillaGameEvent;

/**
 * Cancels a vanilla game event when its cause's trait holder has that kind of
 * noise silenced.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class NoiseSuppressionHandler {

    private NoiseSuppressionHandler() {}

    @SubscribeEvent
    public static void onVanillaGameEvent(VanillaGameEvent event) {
        // No trait holder for the cause means the event passes untouched, including events with no
        // cause.
        LivingEntity player = WeaponWielder.traitHolder(event.getCause());
        if (player == null) return;

        NoiseKind kind = kindOf(event, player);
        if (kind == null) return; // not a kind that can be silenced

        if (TraitAttributeHandler.silenced(player.getUUID()).contains(kind)) {
            event.setCanceled(true);
        }
    }

    /** The NoiseKind this GameEvent carries. Null for anything silence doesn't touch */
    private static NoiseKind kindOf(VanillaGameEvent event, LivingEntity player) {
        Holder<GameEvent> e = event.getVanillaEvent();
        // Sprinting at the moment of the step decides RUN over WALK; every other step counts as
        // WALK.
        if (e.is(GameEvent.STEP.key())) return player.isSprinting() ? NoiseKind.RUN : NoiseKind.WALK;
        if (e.is(GameEvent.ENTITY_DAMAGE.key())) return NoiseKind.HURT;
        if (e.is(GameEvent.EAT.key()) || e.is(GameEvent.DRINK.key())) return NoiseKind.CONSUME;
        if (e.is(GameEvent.PROJECTILE_SHOOT.key())) return NoiseKind.SHOOT;
        // Game events not listed here are never cancelled by silence.
        return null;
    }
}
