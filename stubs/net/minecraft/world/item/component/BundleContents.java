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

        /** Moves in as much of the stack as the bundle's weight allows; returns how many were taken. */
        public int tryInsert(ItemStack stack) {
            if (stack.isEmpty() || !stack.getItem().canFitInsideContainerItems()) return 0;
            int n = Math.min(stack.getCount(), room(stack));
            if (n <= 0) return 0;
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

        /** Takes in what fits of the slot's stack; returns how many were taken. */
        public int tryTransfer(net.minecraft.world.inventory.Slot slot, net.minecraft.world.entity.player.Player player) {
            ItemStack here = slot.getItem();
            int n = here.isEmpty() || !here.getItem().canFitInsideContainerItems() ? 0 : Math.min(here.getCount(), room(here));
            return n <= 0 ? 0 : tryInsert(slot.safeTake(here.getCount(), n, player));
        }

        // How many of the stack still fit: a bundle holds one full stack's worth, each item weighing a share of
        // its own full stack (a bundle inside weighs a sixteenth more than what it holds).
        private int room(ItemStack stack) {
            double used = 0;
            for (ItemStack held : items) used += weight(held) * held.getCount();
            return (int) Math.floor((1.0 - used) / weight(stack) + 1.0E-9);
        }

        private static double weight(ItemStack stack) {
            BundleContents inside = stack.get(net.minecraft.core.component.DataComponents.BUNDLE_CONTENTS);
            if (inside == null) return 1.0 / stack.getMaxStackSize();
            double held = 0;
            for (ItemStackTemplate t : inside.items()) held += weight(t.create()) * t.count();
            return 1.0 / 16 + held;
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
