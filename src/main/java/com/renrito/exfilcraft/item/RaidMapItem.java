/*
 * Raid map item whose only behaviour is its tooltip. It reads the pending survey stored on the
 * stack and reports how many chunks it holds against the unmapped chunks still left, or shows a
 * hint when nothing is pending.
 */
package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.data.RaidSurvey;
import com.renrito.exfilcraft.registry.ModDataComponents;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/** The raid map; its tooltip shows the pending survey stored on the item. */
public class RaidMapItem extends Item {

    public RaidMapItem(Item.Properties props) {
        super(props);
    }

    /**
     * Only a slot change replays the equip animation, so a component change on the held stack in
     * the same slot does not.
     */
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return slotChanged;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> adder, TooltipFlag flag) {
        RaidSurvey survey = stack.get(ModDataComponents.PENDING_SURVEY.get());
        // A missing survey counts as zero pending chunks and falls through to the empty hint.
        int pending = survey == null ? 0 : survey.chunks().size();
        if (pending > 0) {
            // Pending chunks as a share of the unmapped chunks remaining (at least 1 to avoid dividing by zero).
            int remaining = Math.max(1, survey.unmappedRemaining());
            // For example, 30 pending against 120 remaining shows 25.00; with 0 remaining the
            // divisor is clamped to 1, so the same 30 shows 3000.00.
            double pct = 100.0 * pending / remaining;
            adder.accept(Component.translatable("item.exfilcraft.raid_map.pending", pending, String.format("%.2f", pct))
                    .withStyle(ChatFormatting.AQUA));
            adder.accept(Component.translatable("item.exfilcraft.raid_map.pending_hint")
                    .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        } else {
            adder.accept(Component.translatable("item.exfilcraft.raid_map.empty_hint")
                    .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
    }

}
