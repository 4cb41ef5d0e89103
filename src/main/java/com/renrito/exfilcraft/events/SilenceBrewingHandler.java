package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.registry.ModPotions;

import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.Potions;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;

/**
 * The path to the Silence potions: a {@link ModItems#WARDEN_HEART} turns an
 * Awkward Potion into ({@link ModPotions#SILENCE}), brewing that with Redstone
 * stretches it to ({@link ModPotions#LONG_SILENCE}); the same Warden Heart also
 * brews from a Mundane Potion into ({@link ModPotions#DEEP_SILENCE})
 * and, with Redstone, ({@link ModPotions#LONG_DEEP_SILENCE}).
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class SilenceBrewingHandler {

    private SilenceBrewingHandler() {}

    @SubscribeEvent
    public static void onRegisterBrewing(RegisterBrewingRecipesEvent event) {
        PotionBrewing.Builder b = event.getBuilder();

        b.addMix(Potions.AWKWARD, ModItems.WARDEN_HEART.get(), ModPotions.SILENCE);
        // The Redstone step takes SILENCE as its input, so it only lengthens a potion brewed by
        // the line above. The two chains never cross.
        b.addMix(ModPotions.SILENCE, Items.REDSTONE, ModPotions.LONG_SILENCE);

        // Same ingredient as the first mix, but on Mundane instead of Awkward. The base potion
        // alone decides which chain the Warden Heart starts.
        b.addMix(Potions.MUNDANE, ModItems.WARDEN_HEART.get(), ModPotions.DEEP_SILENCE);
        b.addMix(ModPotions.DEEP_SILENCE, Items.REDSTONE, ModPotions.LONG_DEEP_SILENCE);
    }
}
