// Stand-in for Minecraft's class ItemCombinerMenu: a two-or-three input, one result menu (anvil, smithing).
package net.minecraft.world.inventory;

import com.renrito.exfilcraft.mixin.ItemCombinerMenuAccessor;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class ItemCombinerMenu extends AbstractContainerMenu
        // the mod's accessor mixin, applied by hand: the stand-in host applies no mixins
        implements ItemCombinerMenuAccessor {
    protected final ContainerLevelAccess access;
    protected final Player player;
    protected final Container inputSlots;
    protected final ResultContainer resultSlots = new ResultContainer();

    protected ItemCombinerMenu(MenuType<?> type, int containerId, Inventory inventory, ContainerLevelAccess access,
            int inputCount) {
        super(type, containerId);
        this.access = access;
        this.player = inventory.player;
        this.inputSlots = new SimpleContainer(inputCount);
        for (int i = 0; i < inputCount; i++) addSlot(new Slot(inputSlots, i, 27 + i * 49, 47));
        addSlot(new Slot(resultSlots, 0, 134, 47) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        addStandardInventorySlots(inventory, 8, 84);
    }

    public abstract void createResult();

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public Container exfilcraft$inputSlots() {
        return inputSlots;
    }

    @Override
    public Player exfilcraft$player() {
        return player;
    }

    @Override
    public ResultContainer exfilcraft$resultSlots() {
        return resultSlots;
    }
}
