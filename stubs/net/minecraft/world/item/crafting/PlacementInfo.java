// Stand-in for Minecraft's class PlacementInfo: which ingredient goes in which slot for recipe-book placement.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class PlacementInfo {
    public static final PlacementInfo NOT_PLACEABLE = new PlacementInfo(List.of(), true);

    private final List<Ingredient> ingredients;
    private final boolean impossibleToPlace;

    private PlacementInfo(List<Ingredient> ingredients, boolean impossibleToPlace) {
        this.ingredients = ingredients;
        this.impossibleToPlace = impossibleToPlace;
    }

    public static PlacementInfo create(Ingredient ingredient) {
        return new PlacementInfo(List.of(ingredient), false);
    }

    public static PlacementInfo create(List<Ingredient> ingredients) {
        return new PlacementInfo(List.copyOf(ingredients), false);
    }

    public static PlacementInfo createFromOptionals(List<Optional<Ingredient>> ingredients) {
        List<Ingredient> out = new ArrayList<>();
        for (Optional<Ingredient> o : ingredients) {
            // An empty optional makes the whole result not placeable here, unlike Minecraft, which
            // marks that slot as empty and keeps the other ingredients.
            if (o.isEmpty()) return NOT_PLACEABLE;
            out.add(o.get());
        }
        return new PlacementInfo(List.copyOf(out), false);
    }

    public List<Ingredient> ingredients() {
        return ingredients;
    }

    public boolean isImpossibleToPlace() {
        return impossibleToPlace;
    }
}
