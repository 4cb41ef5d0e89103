// Stand-in for Minecraft's class SmithingMenu: the smithing table; its result comes from the loaded smithing recipes.
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmithingRecipeInput;

public class SmithingMenu extends ItemCombinerMenu {

    public SmithingMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public SmithingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.SMITHING, containerId, inventory, access, 3);
    }

    // Template, base and addition ask the server's recipes; the client's result comes from the server.
    @Override
    public void createResult() {
        if (!(player.level() instanceof ServerLevel level)) return;
        SmithingRecipeInput input = new SmithingRecipeInput(inputSlots.getItem(0), inputSlots.getItem(1),
                inputSlots.getItem(2));
        resultSlots.setItem(0, level.recipeAccess().getRecipeFor(RecipeType.SMITHING, input, level)
                .map(recipe -> recipe.value().assemble(input)).orElse(ItemStack.EMPTY));
    }

    @Override
    protected boolean mayPickup(Player player, boolean hasStack) {
        return hasStack;
    }

    // Taking the result uses up one of each input.
    @Override
    protected void onTake(Player player, ItemStack stack) {
        for (int i = 0; i < 3; i++) {
            ItemStack here = inputSlots.getItem(i);
            if (!here.isEmpty()) inputSlots.setItem(i, here.getCount() > 1 ? here.copyWithCount(here.getCount() - 1)
                    : ItemStack.EMPTY);
        }
    }
}
