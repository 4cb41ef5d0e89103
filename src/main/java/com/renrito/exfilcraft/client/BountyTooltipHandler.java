/*
 * Adds a bounty deadline line to item tooltips on the client. onTooltip drops display-only stacks,
 * non-collectibles and the state where no bounty window has arrived yet. It then compares the
 * collectible's id with the current and previous bounty ids, which are held as static fields of
 * ClientBountyState. fmt turns the chosen second count into short text.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.faction.FactionCollectible;
import com.renrito.exfilcraft.faction.FactionCollectibles;
import com.renrito.exfilcraft.item.DisplayOnly;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * "Active bounty" tooltip line: appends a deadline line to the collectible that is
 * the current bounty item (or the previous one while its grace period runs), read
 * from {@link ClientBountyState}.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class BountyTooltipHandler {
    private BountyTooltipHandler() {}

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        if (DisplayOnly.suppressed(event.getItemStack())) return;
        ItemStack stack = event.getItemStack();
        if (!FactionCollectibles.isCollectible(stack)) return;
        if (ClientBountyState.windowId == Integer.MIN_VALUE) return; // no bounty known yet
        FactionCollectible c = FactionCollectible.byItem(stack.getItem());
        if (c == null) return;
        if (c.id().equals(ClientBountyState.bountyItemId)) {
            int secs = ClientBountyState.secondsUntilReset;
            // A negative secondsUntilReset gives the reset-bound message with no countdown.
            // Otherwise the grace period is added: 90 seconds left plus 30 grace is 120, which
            // shows "~2m".
            event.getToolTip().add(secs < 0
                    ? Component.literal("Active bounty \u00b7 turn in before the Overworld resets")
                    .withStyle(ChatFormatting.GOLD)
                    : Component.literal("Active bounty \u00b7 ends in ~" + fmt(secs + ClientBountyState.graceSeconds))
                    .withStyle(ChatFormatting.GOLD));
        } else if (c.id().equals(ClientBountyState.previousBountyItemId)
                && ClientBountyState.graceRemainingSeconds > 0) {
            // The previous bounty item keeps a red countdown only while grace is above zero. At
            // zero or below, nothing is appended.
            event.getToolTip().add(Component.literal("Active bounty \u00b7 ends in "
                    + fmt(ClientBountyState.graceRemainingSeconds)).withStyle(ChatFormatting.RED));
        }
    }
    private static String fmt(int seconds) {
        // Examples: 45 gives "45s", 125 gives "2m 5s" and 120 gives "2m". Any value under 60,
        // including a negative one, prints as bare seconds.
        if (seconds < 60) return seconds + "s";
        int m = seconds / 60, s = seconds % 60;
        return s == 0 ? m + "m" : m + "m " + s + "s";
    }
}
