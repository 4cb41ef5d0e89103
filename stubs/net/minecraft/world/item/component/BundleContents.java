// Stand-in for Minecraft's class BundleContents: the stacks stored in a bundle-like item.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

public final class BundleContents {
    public static final BundleContents EMPTY = new BundleContents(List.of());
    // The game's text form: the list of stored stacks.
    public static final com.mojang.serialization.Codec<BundleContents> CODEC = ItemStackTemplate.CODEC.listOf()
            .xmap(BundleContents::new, BundleContents::items);

    private final List<ItemStackTemplate> items;

    public BundleContents(List<ItemStackTemplate> items) {
        this.items = List.copyOf(items);
    }

    public List<ItemStackTemplate> items() {
        return items;
    }

    public Stream<ItemStack> itemCopyStream() {
        return items.stream().map(ItemStackTemplate::create);
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BundleContents b && items.equals(b.items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    /** A changeable copy of the contents. */
    public static class Mutable {
        private final List<ItemStack> items = new ArrayList<>();

        public Mutable(BundleContents contents) {
            contents.itemCopyStream().forEach(items::add);
        }

        /** Moves all of the stack in; returns how many were taken. */
        public int tryInsert(ItemStack stack) {
            if (stack.isEmpty()) return 0;
            int n = stack.getCount();
            for (ItemStack held : items) {
                if (ItemStack.isSameItemSameComponents(held, stack)) {
                    held.grow(n);
                    stack.shrink(n);
                    return n;
                }
            }
            items.add(0, stack.split(n));
            return n;
        }

        public ItemStack removeOne() {
            return items.isEmpty() ? null : items.remove(0);
        }

        public Mutable clearItems() {
            items.clear();
            return this;
        }

        public BundleContents toImmutable() {
            List<ItemStackTemplate> out = new ArrayList<>();
            for (ItemStack s : items) if (!s.isEmpty()) out.add(ItemStackTemplate.fromNonEmptyStack(s));
            return new BundleContents(out);
        }
    }
}
