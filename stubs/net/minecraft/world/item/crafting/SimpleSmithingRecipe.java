// Stand-in for Minecraft's class SimpleSmithingRecipe: a smithing recipe built from the common settings.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.crafting.display.RecipeDisplay;

public abstract class SimpleSmithingRecipe implements SmithingRecipe {
    protected final Recipe.CommonInfo commonInfo;
    private PlacementInfo placementInfo;

    public SimpleSmithingRecipe(Recipe.CommonInfo commonInfo) {
        this.commonInfo = commonInfo;
    }

    @Override
    public abstract RecipeSerializer<? extends SimpleSmithingRecipe> getSerializer();

    @Override
    public boolean showNotification() {
        return commonInfo == null || commonInfo.showNotification();
    }

    @Override
    public Optional<Ingredient> templateIngredient() {
        return Optional.empty();
    }

    @Override
    public Ingredient baseIngredient() {
        return Ingredient.of();
    }

    @Override
    public Optional<Ingredient> additionIngredient() {
        return Optional.empty();
    }

    @Override
    public PlacementInfo placementInfo() {
        if (placementInfo == null) placementInfo = createPlacementInfo();
        return placementInfo;
    }

    protected PlacementInfo createPlacementInfo() {
        return PlacementInfo.createFromOptionals(List.of(templateIngredient(), Optional.of(baseIngredient()),
                additionIngredient()));
    }

    @Override
    public List<RecipeDisplay> display() {
        return List.of();
    }
}
