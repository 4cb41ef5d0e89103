// Stand-in for Minecraft's class ChargedProjectiles: what a crossbow is loaded with.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

public final class ChargedProjectiles {
    public static final ChargedProjectiles EMPTY = new ChargedProjectiles(List.of());
    // The game's text form: the list of loaded stacks.
    public static final com.mojang.serialization.Codec<ChargedProjectiles> CODEC = ItemStackTemplate.CODEC.listOf()
            .xmap(ChargedProjectiles::new, c -> c.items);

    private final List<ItemStackTemplate> items;

    private ChargedProjectiles(List<ItemStackTemplate> items) {
        this.items = List.copyOf(items);
    }

    public static ChargedProjectiles of(ItemStack stack) {
        return new ChargedProjectiles(List.of(ItemStackTemplate.fromNonEmptyStack(stack)));
    }

    public List<ItemStack> getItems() {
        return items.stream().map(ItemStackTemplate::create).toList();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChargedProjectiles c && items.equals(c.items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }
}
