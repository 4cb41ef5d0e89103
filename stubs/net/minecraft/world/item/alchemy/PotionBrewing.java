// Stand-in for Minecraft's class PotionBrewing: the brewing recipes (potion + ingredient -> potion).
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class PotionBrewing {
    private final List<Mix> mixes;

    PotionBrewing(List<Mix> mixes) {
        this.mixes = List.copyOf(mixes);
    }

    public List<Mix> mixes() {
        return mixes;
    }

    public boolean isIngredient(ItemStack stack) {
        for (Mix m : mixes) if (stack.is(m.ingredient())) return true;
        return false;
    }

    public record Mix(Holder<Potion> from, Item ingredient, Holder<Potion> to) {
    }

    public static class Builder {
        private final List<Mix> mixes = new ArrayList<>();

        public Builder() {
        }

        public Builder(Object enabledFeatures) {
        }

        public void addMix(Holder<Potion> from, Item ingredient, Holder<Potion> to) {
            mixes.add(new Mix(from, ingredient, to));
        }

        /**
         * This method and the two below do nothing, unlike the game, so isIngredient sees only
         * ingredients from addMix.
         */
        public void addContainer(Item container) {
        }

        public void addContainerRecipe(Item from, Item ingredient, Item to) {
        }

        public void addStartMix(Item ingredient, Holder<Potion> to) {
        }

        public PotionBrewing build() {
            return new PotionBrewing(mixes);
        }
    }
}
