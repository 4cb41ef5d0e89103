// Stand-in for Minecraft's class BrewingStandMenu: a brewing stand's three bottle slots, ingredient and fuel slots,
// and its brew time and fuel, over the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionBrewing;

public class BrewingStandMenu extends AbstractContainerMenu {
    private final Container brewingStand;
    private final ContainerData brewingStandData;

    public BrewingStandMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(5), new SimpleContainerData(2));
    }

    public BrewingStandMenu(int containerId, Inventory inventory, Container brewingStand, ContainerData data) {
        super(MenuType.BREWING_STAND, containerId);
        this.brewingStand = brewingStand;
        this.brewingStandData = data;
        PotionBrewing brewing = inventory.player.level().potionBrewing();
        for (int i = 0; i < 3; i++) addSlot(new Slot(brewingStand, i, 56 + 23 * i, i == 1 ? 58 : 51) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return isBottle(brewing, stack);
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });
        addSlot(new Slot(brewingStand, 3, 79, 17) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return brewing.isIngredient(stack);
            }
        });
        addSlot(new Slot(brewingStand, 4, 17, 17) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Items.BLAZE_POWDER);
            }
        });
        addDataSlots(data);
        addStandardInventorySlots(inventory, 8, 84);
    }

    private static boolean isBottle(PotionBrewing brewing, ItemStack stack) {
        return brewing.isContainer(stack) || stack.is(Items.GLASS_BOTTLE);
    }

    @Override
    public boolean stillValid(Player player) {
        return brewingStand.stillValid(player);
    }

    // A shift-click from the inventory goes to the fuel slot (blaze powder), then the ingredient slot, then the
    // bottle slots; one from the stand goes back to the inventory.
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack result = stack.copy();
        if (index < 5) {
            if (!moveItemStackTo(stack, 5, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!(slots.get(4).mayPlace(stack) && moveItemStackTo(stack, 4, 5, false)
                || slots.get(3).mayPlace(stack) && moveItemStackTo(stack, 3, 4, false)
                || slots.get(0).mayPlace(stack) && moveItemStackTo(stack, 0, 3, false))) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return result;
    }

    public int getFuel() {
        return brewingStandData.get(1);
    }

    public int getBrewingTicks() {
        return brewingStandData.get(0);
    }
}
