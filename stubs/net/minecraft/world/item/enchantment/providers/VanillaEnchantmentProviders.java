// Stand-in for Minecraft's interface VanillaEnchantmentProviders: keys of the vanilla enchantment providers.
package net.minecraft.world.item.enchantment.providers;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Holds only two provider keys, while the game's interface also has raid and other provider keys.
 */
public interface VanillaEnchantmentProviders {
    ResourceKey<net.minecraft.core.Registry<EnchantmentProvider>> REGISTRY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("enchantment_provider"));
    ResourceKey<EnchantmentProvider> MOB_SPAWN_EQUIPMENT = ResourceKey.create(REGISTRY,
            Identifier.withDefaultNamespace("mob_spawn_equipment"));
    ResourceKey<EnchantmentProvider> PILLAGER_SPAWN_CROSSBOW = ResourceKey.create(REGISTRY,
            Identifier.withDefaultNamespace("pillager_spawn_crossbow"));
}
