package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.item.LeatherStealth;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

/**
 * Layers the "harder to see" sources onto an entity's visibility: worn trait
 * armour, leather stealth, and the configured sneak detection fraction.
 *
 * <p>Each source publishes a {@code [0, 1]} factor and is only applied when it
 * is below 1.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class SneakDetectionHandler {

    private SneakDetectionHandler() {}

    // The factor a sneaking player already carries, which the configured sneak
    // fraction is measured against
    private static final double VANILLA_SNEAK_FACTOR = 0.8;

    @SubscribeEvent
    public static void onVisibility(LivingEvent.LivingVisibilityEvent event) {
        LivingEntity entity = event.getEntity();

        // Worn-armour trait visibility
        double wornAny = TraitAttributeHandler.visibilityFactor(entity.getUUID());
        // Each factor below 1 multiplies visibility down further. Values of 1 or more are ignored,
        // so this handler never raises visibility.
        if (wornAny < 1.0) {
            event.modifyVisibility(wornAny);
        }

        // Leather stealth
        if (LeatherStealth.appliesTo(entity)) {
            double leather = LeatherStealth.factor(entity);
            if (leather < 1.0) {
                event.modifyVisibility(leather);
            }
        }

        // The configured sneak fraction, applied relative to the factor a
        // sneaking player already carries so the total lands on the fraction
        if (entity instanceof Player player) {
            // Below 1 only for a discreet player, with the rule enabled and a fraction under 1.
            if (sneakFactor(player) < 1.0) {
                double fraction = ServerRules.d(ServerRules.Rule.SNEAK_DETECTION_FRACTION);
                if (fraction < VANILLA_SNEAK_FACTOR) {
                    // Example: a fraction of 0.4 applies 0.4 / 0.8 = 0.5. Combined with the 0.8 a
                    // sneaking player already carries, the total is 0.4. Fractions of 0.8 or more
                    // are skipped, so sneaking is never made more visible than vanilla.
                    event.modifyVisibility(fraction / VANILLA_SNEAK_FACTOR);
                }
            }
        }
    }

    /** A sneaking player's full visibility factor, or {@code 1} when the feature is off. */
    public static double sneakFactor(Player player) {
        if (!player.isDiscrete()) return 1.0;
        if (!ServerRules.flag(ServerRules.Rule.SNEAK_DETECTION_ENABLED)) return 1.0;
        // Capped at 1, so a configured fraction above 1 means no reduction.
        return Math.min(1.0, ServerRules.d(ServerRules.Rule.SNEAK_DETECTION_FRACTION));
    }
}
