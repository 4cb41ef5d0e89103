// Stand-in for Minecraft's class AnvilMenu: the anvil; its output and cost are what AnvilUpdateEvent answers.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

public class AnvilMenu extends ItemCombinerMenu {
    private final DataSlot cost = addDataSlot(DataSlot.standalone());
    private int repairItemCountCost;

    public AnvilMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public AnvilMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.ANVIL, containerId, inventory, access, 2);
    }

    // The handlers of AnvilUpdateEvent name the output, its level cost and the right-hand items used up;
    // the game's own repairing and combining is not rebuilt.
    @Override
    public void createResult() {
        ItemStack left = inputSlots.getItem(0);
        ItemStack output = ItemStack.EMPTY;
        int levels = 0;
        repairItemCountCost = 0;
        if (!left.isEmpty()) {
            AnvilUpdateEvent event = NeoForge.EVENT_BUS.post(
                    new AnvilUpdateEvent(left, inputSlots.getItem(1), "", 0, player));
            if (!event.isCanceled() && !event.getOutput().isEmpty()) {
                output = event.getOutput();
                levels = (int) event.getXpCost();
                repairItemCountCost = event.getMaterialCost();
            }
        }
        resultSlots.setItem(0, output);
        cost.set(levels);
    }

    @Override
    protected boolean mayPickup(Player player, boolean hasStack) {
        return hasStack && cost.get() > 0 && (player.hasInfiniteMaterials() || player.experienceLevel >= cost.get());
    }

    // Taking the output costs its levels, empties the left input and uses up the right one.
    @Override
    protected void onTake(Player player, ItemStack stack) {
        if (!player.hasInfiniteMaterials()) player.giveExperienceLevels(-cost.get());
        ItemStack right = inputSlots.getItem(1);
        if (repairItemCountCost > 0 && right.getCount() > repairItemCountCost) {
            right.shrink(repairItemCountCost);
            inputSlots.setItem(1, right);
        } else {
            inputSlots.setItem(1, ItemStack.EMPTY);
        }
        cost.set(0);
        inputSlots.setItem(0, ItemStack.EMPTY);
    }

    public int getCost() {
        return cost.get();
    }
}
