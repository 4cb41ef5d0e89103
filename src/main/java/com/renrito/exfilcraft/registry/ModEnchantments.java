/*
 * Holds resource keys for six enchantments in the "exfilcraft" namespace. A key only names a
 * registry entry, so getting the Enchantment itself requires a lookup in the enchantment registry.
 */
package com.renrito.exfilcraft.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Custom enchantment keys.
 */
public final class ModEnchantments {

    private ModEnchantments() {}

    /**
     * Built inline with the same two calls that key() makes, so it is equivalent to
     * key("reclaim").
     */
    public static final ResourceKey<Enchantment> RECLAIM =
            ResourceKey.create(Registries.ENCHANTMENT,
                    Identifier.fromNamespaceAndPath("exfilcraft", "reclaim"));

    /**
     * Calling key() here is fine even though it is declared further down, because static methods,
     * unlike static fields, do not depend on declaration order.
     */
    public static final ResourceKey<Enchantment> PROPEL = key("propel");

    public static final ResourceKey<Enchantment> RAZORS_EDGE = key("razors_edge");

    public static final ResourceKey<Enchantment> LUCKY_THROW = key("lucky_throw");

    public static final ResourceKey<Enchantment> SUPERCHARGE = key("supercharge");

    public static final ResourceKey<Enchantment> COLLECTORANG = key("collectorang");

    private static ResourceKey<Enchantment> key(String path) {
        return ResourceKey.create(Registries.ENCHANTMENT,
                Identifier.fromNamespaceAndPath("exfilcraft", path));
    }
}
