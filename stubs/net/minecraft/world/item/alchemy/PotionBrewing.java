// Stand-in for Minecraft's class PotionBrewing: the brewing recipes (potion + ingredient -> potion, and the
// bottle kinds an ingredient turns a potion into).
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class PotionBrewing {
    /** No recipes (a level without a server). */
    public static final PotionBrewing EMPTY = new PotionBrewing(List.of(), List.of(), List.of());

    private final List<Mix> mixes;
    private final List<Item> containers;
    private final List<ContainerMix> containerMixes;

    PotionBrewing(List<Mix> mixes, List<Item> containers, List<ContainerMix> containerMixes) {
        this.mixes = List.copyOf(mixes);
        this.containers = List.copyOf(containers);
        this.containerMixes = List.copyOf(containerMixes);
    }

    public List<Mix> mixes() {
        return mixes;
    }

    public boolean isIngredient(ItemStack stack) {
        for (Mix m : mixes) if (stack.is(m.ingredient())) return true;
        for (ContainerMix m : containerMixes) if (stack.is(m.ingredient())) return true;
        return false;
    }

    /** Whether the stack is a bottle kind the stand brews (a potion, splash or lingering potion). */
    public boolean isContainer(ItemStack stack) {
        for (Item c : containers) if (stack.is(c)) return true;
        return false;
    }

    public boolean hasMix(ItemStack potion, ItemStack ingredient) {
        return !mix(ingredient, potion).isEmpty();
    }

    /** What the ingredient turns the potion into: its bottle kind changed, else its potion; empty when neither. */
    public ItemStack mix(ItemStack ingredient, ItemStack potion) {
        if (potion.isEmpty() || ingredient.isEmpty() || !isContainer(potion)) return ItemStack.EMPTY;
        PotionContents contents = potion.get(DataComponents.POTION_CONTENTS);
        if (contents == null || contents.potion().isEmpty()) return ItemStack.EMPTY;
        for (ContainerMix m : containerMixes) {
            if (potion.is(m.from()) && ingredient.is(m.ingredient())) return potion.transmuteCopy(m.to(), 1);
        }
        for (Mix m : mixes) {
            if (ingredient.is(m.ingredient()) && contents.potion().get().is(m.from())) {
                ItemStack out = potion.copyWithCount(1);
                out.set(DataComponents.POTION_CONTENTS, contents.withPotion(m.to()));
                return out;
            }
        }
        return ItemStack.EMPTY;
    }

    public record Mix(Holder<Potion> from, Item ingredient, Holder<Potion> to) {
    }

    public record ContainerMix(Item from, Item ingredient, Item to) {
    }

    // The game's own mixes for the potions the stand-in has.
    public static void addVanillaMixes(Builder b) {
        b.addContainer(Items.POTION);
        b.addContainer(Items.SPLASH_POTION);
        b.addContainer(Items.LINGERING_POTION);
        b.addContainerRecipe(Items.POTION, Items.GUNPOWDER, Items.SPLASH_POTION);
        b.addContainerRecipe(Items.SPLASH_POTION, Items.DRAGON_BREATH, Items.LINGERING_POTION);
        b.addMix(Potions.WATER, Items.GLOWSTONE_DUST, Potions.THICK);
        b.addMix(Potions.WATER, Items.REDSTONE, Potions.MUNDANE);
        b.addMix(Potions.WATER, Items.NETHER_WART, Potions.AWKWARD);
        b.addMix(Potions.WATER, Items.FERMENTED_SPIDER_EYE, Potions.WEAKNESS);
        b.addStartMix(Items.GOLDEN_CARROT, Potions.NIGHT_VISION);
        b.addMix(Potions.NIGHT_VISION, Items.REDSTONE, Potions.LONG_NIGHT_VISION);
        b.addMix(Potions.NIGHT_VISION, Items.FERMENTED_SPIDER_EYE, Potions.INVISIBILITY);
        b.addMix(Potions.LONG_NIGHT_VISION, Items.FERMENTED_SPIDER_EYE, Potions.LONG_INVISIBILITY);
        b.addMix(Potions.INVISIBILITY, Items.REDSTONE, Potions.LONG_INVISIBILITY);
        b.addStartMix(Items.MAGMA_CREAM, Potions.FIRE_RESISTANCE);
        b.addMix(Potions.FIRE_RESISTANCE, Items.REDSTONE, Potions.LONG_FIRE_RESISTANCE);
        b.addStartMix(Items.RABBIT_FOOT, Potions.LEAPING);
        b.addMix(Potions.LEAPING, Items.REDSTONE, Potions.LONG_LEAPING);
        b.addMix(Potions.LEAPING, Items.GLOWSTONE_DUST, Potions.STRONG_LEAPING);
        b.addMix(Potions.LEAPING, Items.FERMENTED_SPIDER_EYE, Potions.SLOWNESS);
        b.addMix(Potions.LONG_LEAPING, Items.FERMENTED_SPIDER_EYE, Potions.LONG_SLOWNESS);
        b.addMix(Potions.SLOWNESS, Items.REDSTONE, Potions.LONG_SLOWNESS);
        b.addMix(Potions.SLOWNESS, Items.GLOWSTONE_DUST, Potions.STRONG_SLOWNESS);
        b.addMix(Potions.SWIFTNESS, Items.FERMENTED_SPIDER_EYE, Potions.SLOWNESS);
        b.addMix(Potions.LONG_SWIFTNESS, Items.FERMENTED_SPIDER_EYE, Potions.LONG_SLOWNESS);
        b.addStartMix(Items.SUGAR, Potions.SWIFTNESS);
        b.addMix(Potions.SWIFTNESS, Items.REDSTONE, Potions.LONG_SWIFTNESS);
        b.addMix(Potions.SWIFTNESS, Items.GLOWSTONE_DUST, Potions.STRONG_SWIFTNESS);
        b.addStartMix(Items.PUFFERFISH, Potions.WATER_BREATHING);
        b.addMix(Potions.WATER_BREATHING, Items.REDSTONE, Potions.LONG_WATER_BREATHING);
        b.addStartMix(Items.GLISTERING_MELON_SLICE, Potions.HEALING);
        b.addMix(Potions.HEALING, Items.GLOWSTONE_DUST, Potions.STRONG_HEALING);
        b.addMix(Potions.HEALING, Items.FERMENTED_SPIDER_EYE, Potions.HARMING);
        b.addMix(Potions.STRONG_HEALING, Items.FERMENTED_SPIDER_EYE, Potions.STRONG_HARMING);
        b.addMix(Potions.HARMING, Items.GLOWSTONE_DUST, Potions.STRONG_HARMING);
        b.addMix(Potions.POISON, Items.FERMENTED_SPIDER_EYE, Potions.HARMING);
        b.addMix(Potions.LONG_POISON, Items.FERMENTED_SPIDER_EYE, Potions.HARMING);
        b.addMix(Potions.STRONG_POISON, Items.FERMENTED_SPIDER_EYE, Potions.STRONG_HARMING);
        b.addStartMix(Items.SPIDER_EYE, Potions.POISON);
        b.addMix(Potions.POISON, Items.REDSTONE, Potions.LONG_POISON);
        b.addMix(Potions.POISON, Items.GLOWSTONE_DUST, Potions.STRONG_POISON);
        b.addStartMix(Items.GHAST_TEAR, Potions.REGENERATION);
        b.addMix(Potions.REGENERATION, Items.REDSTONE, Potions.LONG_REGENERATION);
        b.addMix(Potions.REGENERATION, Items.GLOWSTONE_DUST, Potions.STRONG_REGENERATION);
        b.addStartMix(Items.BLAZE_POWDER, Potions.STRENGTH);
        b.addMix(Potions.STRENGTH, Items.REDSTONE, Potions.LONG_STRENGTH);
        b.addMix(Potions.STRENGTH, Items.GLOWSTONE_DUST, Potions.STRONG_STRENGTH);
        b.addMix(Potions.WEAKNESS, Items.REDSTONE, Potions.LONG_WEAKNESS);
        b.addStartMix(Items.PHANTOM_MEMBRANE, Potions.SLOW_FALLING);
        b.addMix(Potions.SLOW_FALLING, Items.REDSTONE, Potions.LONG_SLOW_FALLING);
    }

    public static class Builder {
        private final List<Mix> mixes = new ArrayList<>();
        private final List<Item> containers = new ArrayList<>();
        private final List<ContainerMix> containerMixes = new ArrayList<>();

        public Builder() {
        }

        public Builder(Object enabledFeatures) {
        }

        public void addMix(Holder<Potion> from, Item ingredient, Holder<Potion> to) {
            mixes.add(new Mix(from, ingredient, to));
        }

        public void addContainer(Item container) {
            containers.add(container);
        }

        public void addContainerRecipe(Item from, Item ingredient, Item to) {
            containerMixes.add(new ContainerMix(from, ingredient, to));
        }

        // The ingredient makes a mundane potion from water and its own potion from an awkward one.
        public void addStartMix(Item ingredient, Holder<Potion> to) {
            addMix(Potions.WATER, ingredient, Potions.MUNDANE);
            addMix(Potions.AWKWARD, ingredient, to);
        }

        public PotionBrewing build() {
            return new PotionBrewing(mixes, containers, containerMixes);
        }
    }
}
