package com.renrito.exfilcraft.client;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Resolves a key item id into its display name, its item texture and an item stack.
 */
public final class RaidKeyIcons {

    private RaidKeyIcons() {}

    /** The key's display name, or the id as-is when it isn't (yet) a registered item. */
    public static String keyName(String keyItemId) {
        ItemStack stack = keyStack(keyItemId);
        // An empty stack means the id is missing, malformed or unregistered, so the raw id is
        // shown.
        return stack.isEmpty() ? keyItemId : stack.getHoverName().getString();
    }

    /** The item texture for the key, or null when the id is missing or malformed. */
    public static Identifier keyTexture(String keyItemId) {
        if (keyItemId == null || keyItemId.isEmpty()) return null;
        Identifier id = Identifier.tryParse(keyItemId);
        if (id == null) return null;                                  // malformed id
        // The path is built by convention, e.g. "ns:foo_key" becomes
        // "ns:textures/item/foo_key.png", and is not checked against loaded resources.
        return Identifier.fromNamespaceAndPath(
                id.getNamespace(), "textures/item/" + id.getPath() + ".png");
    }

    /**
     * The key as an item stack, or {@link ItemStack#EMPTY} when the id is missing,
     * malformed or not a registered item.
     */
    public static ItemStack keyStack(String keyItemId) {
        if (keyItemId == null || keyItemId.isEmpty()) return ItemStack.EMPTY;
        Identifier id = Identifier.tryParse(keyItemId);
        if (id == null) return ItemStack.EMPTY;                        // malformed id
        // Unregistered ids give EMPTY rather than a stack of some default item.
        return BuiltInRegistries.ITEM.getOptional(id)
                .map(ItemStack::new)
                .orElse(ItemStack.EMPTY);
    }
}
