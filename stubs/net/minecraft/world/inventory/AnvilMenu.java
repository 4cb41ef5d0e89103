// Stand-in for Minecraft's class AnvilMenu: the vanilla anvil menu.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class AnvilMenu extends ItemCombinerMenu {
    private final DataSlot cost = addDataSlot(DataSlot.standalone());
    public AnvilMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public AnvilMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.ANVIL, containerId, inventory, access, 2);
    }

    @Override
    public void createResult() {
    }
}
