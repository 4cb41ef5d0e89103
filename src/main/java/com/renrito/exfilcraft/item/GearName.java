package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.schematic.Schematics;
import com.renrito.exfilcraft.schematic.roll.RolledTrait;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps a piece of rolled schematic gear's display name in step with its current trait state: the trait
 * prefix is prepended to the name, and the whole name is tinted to the tier's colour (see
 * Schematics#colourOf).
 *
 * Gear with an empty prefix shows just the tier colour, no adjective. It is a no-op on an item that
 * carries no rolled trait, so vanilla gear is untouched.
 */
public final class GearName {
    private GearName() {}

    /** Rewrites {@code stack}'s custom name from its current prefix + tier colour. No-op when the stack is
     *  empty or carries no rolled trait. */
    public static void refresh(ItemStack stack) {
        // Nothing is written for an empty stack or one with no rolled trait, so other gear keeps
        // its name.
        if (stack.isEmpty()) return;
        RolledTrait trait = RolledTrait.of(stack);
        if (trait == null) return;

        Component name = stack.getItem().getName(stack);
        Component adjectives = trait.prefix();
        // The trait prefix is tested by its rendered text, so a prefix that renders empty adds
        // nothing and leaves no stray space.
        if (!adjectives.getString().isEmpty()) name = prefixed(adjectives, name);

        // The name is copied into a mutable component before the tier colour is applied, so the
        // styling goes on the copy.
        MutableComponent out = name.copy();
        // Colour the whole name with the tier's colour.
        out.withStyle(Schematics.colourOf(trait.tier()));
        // This replaces any custom name already on the stack.
        stack.set(DataComponents.CUSTOM_NAME, out);
    }

    /** "<adjectives> <base name>" as one component, via a translation key so word order can move per
     *  language. */
    private static Component prefixed(Component prefix, Component rest) {
        // The prefix and the base name are passed as arguments 1 and 2 of the translation.
        return Component.translatable("trait.exfilcraft.item_name", prefix, rest);
    }
}
