// Stand-in for Minecraft's class CustomRecipe: a crafting recipe with code-defined matching.
package net.minecraft.world.item.crafting;

public abstract class CustomRecipe implements CraftingRecipe {
    public CustomRecipe() {
    }

    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public abstract RecipeSerializer<? extends CustomRecipe> getSerializer();

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.NOT_PLACEABLE;
    }
}
