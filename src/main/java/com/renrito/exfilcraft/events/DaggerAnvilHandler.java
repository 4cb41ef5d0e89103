package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.item.DaggerItem;
import com.renrito.exfilcraft.registry.ModDataComponents;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

// Merges two dagger bundles of the same kind at the anvil, adding up the blades left on
// each (capped at 16).
@EventBusSubscriber(modid = "exfilcraft")
public final class DaggerAnvilHandler
{
    // XP cost for a bundling operation.
    private static final int XP_COST = 2;

    private DaggerAnvilHandler() {}

    @SubscribeEvent
    public static void onAnvilUpdate(AnvilUpdateEvent event)
    {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();

        // Only a DaggerItem paired with the very same item reaches the merge; any other pair is
        // left to the anvil's usual handling.
        if (!(left.getItem() instanceof DaggerItem) || !right.is(left.getItem())) return;
        // Bundles that differ in anything but spent blades and damage can't merge.
        if (!sameBundle(left, right)) return;

        // Example: 10 blades left plus 9 left is 19, capped to 16, so the output holds 16 and the
        // other three do not carry over.
        int total = Math.min(16, DaggerItem.bladesLeft(left) + DaggerItem.bladesLeft(right));
        ItemStack merged = DaggerItem.combine(left, right, total);
        // An empty combine result cancels the event, so the anvil offers no output for this pair.
        if (merged.isEmpty()) { event.setCanceled(true); return; }

        event.setOutput(merged);
        event.setMaterialCost(1);
        event.setXpCost(XP_COST);
    }

    private static boolean sameBundle(ItemStack a, ItemStack b)
    {
        return ItemStack.isSameItemSameComponents(comparable(a), comparable(b));
    }

    // A single copy of the stack without the spent-blade count and damage, so bundles with
    // different numbers of blades left still compare equal.
    private static ItemStack comparable(ItemStack stack)
    {
        // The comparison runs on copies, so the stacks in the anvil slots are never altered.
        ItemStack copy = stack.copyWithCount(1);
        copy.remove(ModDataComponents.BLADES_SPENT.get());
        copy.remove(DataComponents.DAMAGE);
        return copy;
    }

}
