/*
 * Registers brewing mixes that turn vanilla potions into other vanilla potions, with the mod's
 * glaring eye as ingredient. Each mix goes through the mix helper, which fixes the ingredient, so
 * each call names only an input and an output. Several inputs, including their long and strong
 * forms, lead to the same output.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.core.Holder;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.Potions;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;

/**
 * Brewing recipes that use the glaring eye as their ingredient.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class GlaringEyeBrewingHandler {

    private GlaringEyeBrewingHandler() {
    }

    @SubscribeEvent
    public static void onRegisterBrewing(RegisterBrewingRecipesEvent event) {
        PotionBrewing.Builder b = event.getBuilder();
        // Night vision → long invisibility
        mix(b, Potions.NIGHT_VISION, Potions.LONG_INVISIBILITY);
        // Both durations of night vision brew to the same long invisibility, so the extended input
        // gives nothing extra.
        mix(b, Potions.LONG_NIGHT_VISION, Potions.LONG_INVISIBILITY);
        // Leaping/Swiftness → strong slowness
        mix(b, Potions.LEAPING, Potions.STRONG_SLOWNESS);
        mix(b, Potions.LONG_LEAPING, Potions.STRONG_SLOWNESS);
        mix(b, Potions.SWIFTNESS, Potions.STRONG_SLOWNESS);
        mix(b, Potions.LONG_SWIFTNESS, Potions.STRONG_SLOWNESS);
        // Healing/Poison → strong harming
        mix(b, Potions.HEALING, Potions.STRONG_HARMING);
        mix(b, Potions.STRONG_HEALING, Potions.STRONG_HARMING);
        mix(b, Potions.POISON, Potions.STRONG_HARMING);
        mix(b, Potions.LONG_POISON, Potions.STRONG_HARMING);
        mix(b, Potions.STRONG_POISON, Potions.STRONG_HARMING);
        // Water → long weakness
        mix(b, Potions.WATER, Potions.LONG_WEAKNESS);
    }

    /**
     * Wraps addMix with the glaring eye as ingredient. The item is fetched through get() on each
     * call, during the event rather than at class load.
     */
    private static void mix(PotionBrewing.Builder b,
                            Holder<Potion> from,
                            Holder<Potion> to) {
        b.addMix(from, ModItems.GLARING_EYE.get(), to);
    }
}
