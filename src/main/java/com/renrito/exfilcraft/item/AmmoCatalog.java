package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.registry.ModItems;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * Registration helpers for the generated ammo items.
 */
public final class AmmoCatalog {
    private AmmoCatalog() {}

    /**
     * The variants registered as fresh items -- the ones without an {@link AmmoVariant#existingId()}.
     */
    public static final List<AmmoVariant> GENERATED = AmmoVariant.all().stream()
            .filter(v -> v.existingId() == null)
            .toList();

    /** Tipped ammo item -> its untipped twin, built lazily on first lookup. */
    private static @Nullable Map<Item, Item> untipped;

    /**
     * The untipped twin (same form, material and flight) of a tipped ammo item, or null for an
     * item that is not tipped ammo. Vanilla's tipped arrow is not mapped.
     */
    public static @Nullable Item untippedTwin(Item tipped) {
        // The map is built on the first call and the same map is reused after that. The field is
        // read once into a local.
        Map<Item, Item> map = untipped;
        if (map == null) {
            map = new HashMap<>();
            for (AmmoVariant variant : AmmoVariant.all()) {
                if (!variant.tipped()) continue;
                // The twin matches the tipped variant in everything except tipped being false.
                AmmoVariant plain = new AmmoVariant(variant.form(), variant.material(),
                        variant.flight(), false);
                Item from = ModItems.ammo(variant);
                Item to = ModItems.ammo(plain);
                // skip vanilla's own tipped arrow
                if (from != null && to != null && from != Items.TIPPED_ARROW) map.put(from, to);
            }
            untipped = map;
        }
        // Returns null for untipped ammo and for anything not in the map.
        return map.get(tipped);
    }
}
