/*
 * Registers four brewing mixes on the builder from RegisterBrewingRecipesEvent. The dragon heart
 * turns two vanilla base potions into the two flying variants, and redstone then lengthens each.
 * The dragon heart item is resolved through get() when the event fires.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.registry.ModPotions;

import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.Potions;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;

/** The flying and deep-flying potion recipes. */
@EventBusSubscriber(modid = "exfilcraft")
public final class FlyingBrewingHandler {

    private FlyingBrewingHandler() {
    }

    @SubscribeEvent
    public static void onRegisterBrewing(RegisterBrewingRecipesEvent event) {
        PotionBrewing.Builder b = event.getBuilder();
        // Flying: Awkward + dragon heart, extendable with redstone.
        b.addMix(Potions.AWKWARD, ModItems.DRAGON_HEART.get(), ModPotions.FLYING);
        // Chains on the output of the mix above, so long flying takes two brews from an awkward
        // potion: dragon heart first, then redstone.
        b.addMix(ModPotions.FLYING, Items.REDSTONE, ModPotions.LONG_FLYING);
        // Deep flying: Mundane + dragon heart, also extendable.
        b.addMix(Potions.MUNDANE, ModItems.DRAGON_HEART.get(), ModPotions.DEEP_FLYING);
        b.addMix(ModPotions.DEEP_FLYING, Items.REDSTONE, ModPotions.LONG_DEEP_FLYING);
    }
}
