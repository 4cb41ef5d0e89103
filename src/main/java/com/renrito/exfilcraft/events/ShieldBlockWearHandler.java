package com.renrito.exfilcraft.events;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;

/**
 * Shield wear on a successful block:
 *   - none where combat wear is spared, or in the lobby;
 *   - players keep the event's own shield damage;
 *   - other blockers take the wear directly on the shield, and plot villagers'
 *     shields are never broken by it.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class ShieldBlockWearHandler {

    private ShieldBlockWearHandler() {}

    @SubscribeEvent
    public static void onShieldBlock(LivingShieldBlockEvent event) {
        // Only successful blocks are adjusted.
        if (!event.getBlocked()) {
            return;
        }
        var user = event.getEntity();
        if (HomeHostileHandler.combatWearSpared(user)) {
            // Combat wear is spared here: no shield damage.
            event.setShieldDamage(0);
            return;
        }
        if (com.renrito.exfilcraft.registry.ModDimensions
                .isLobbyLevel(user.level().dimension())) {
            // Shields take no wear in the lobby.
            event.setShieldDamage(0);
            return;
        }
        if (user instanceof Player) {
            // Players keep the event's shield damage.
            return;
        }
        // The shield is worn only on the server side.
        if (!(user.level() instanceof net.minecraft.server.level.ServerLevel)) {
            return;
        }

        ItemStack shield = user.getItemBlockingWith();
        if (shield == null || shield.isEmpty()) {
            return;
        }
        net.minecraft.world.item.component.BlocksAttacks blocks =
                shield.get(net.minecraft.core.component.DataComponents.BLOCKS_ATTACKS);
        if (blocks == null) {
            return;
        }

        // A negative event value means no damage was set, so the shield's BLOCKS_ATTACKS rule is
        // applied to the blocked damage.
        int amount = event.shieldDamage() < 0
                ? blocks.itemDamage().apply(event.getBlockedDamage())
                : event.shieldDamage();
        if (amount <= 0) {
            return;
        }

        // Plot villagers' shields take wear but are clamped so they never break.
        if (user instanceof com.renrito.exfilcraft.entity.PlotVillagerEntity) {
            // For example, max 336 and damage 330 gives remaining 6, so the cap is 5 and 1 point
            // is left. At the last point the cap is 0 and nothing is applied.
            int remaining = shield.getMaxDamage() - shield.getDamageValue();
            amount = Math.min(amount, remaining - 1);
            if (amount <= 0) {
                return;
            }
        }

        // Apply the wear directly to the shield.
        InteractionHand hand = user.getUsedItemHand();
        // Uses the hand the entity is actually using, so wear lands on the blocking stack.
        shield.hurtAndBreak(amount, user, hand);
    }
}
