// Stand-in for Minecraft's class ItemContainerContents: the slots of a container block kept on its item (a shulker
// box broken with its contents).
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

    private record Entry(int slot, ItemStack item) {
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(0, 255).fieldOf("slot").forGetter(Entry::slot),
                ItemStack.CODEC.fieldOf("item").forGetter(Entry::item)
        ).apply(i, Entry::new));
    }

    // The game's text form: a list of {slot, item}, empty slots left out.
    public static final Codec<ItemContainerContents> CODEC = Entry.CODEC.listOf().xmap(ItemContainerContents::of,
            ItemContainerContents::entries);

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    private static ItemContainerContents of(List<Entry> entries) {
        int size = 0;
        for (Entry e : entries) size = Math.max(size, e.slot() + 1);
        List<ItemStack> items = new ArrayList<>(java.util.Collections.nCopies(size, ItemStack.EMPTY));
        for (Entry e : entries) items.set(e.slot(), e.item().copy());
        return new ItemContainerContents(items);
    }

    private List<Entry> entries() {
        List<Entry> out = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) if (!items.get(i).isEmpty()) out.add(new Entry(i, items.get(i)));
        return out;
    }

    public static ItemContainerContents fromItems(List<ItemStack> stacks) {
        List<ItemStack> items = new ArrayList<>();
        for (ItemStack s : stacks) items.add(s.copy());
        while (!items.isEmpty() && items.getLast().isEmpty()) items.removeLast();
        return items.isEmpty() ? EMPTY : new ItemContainerContents(items);
    }

    /** Copies the kept stacks into the list, slot by slot. */
    public void copyInto(NonNullList<ItemStack> list) {
        for (int i = 0; i < list.size(); i++) list.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
    }

    public java.util.stream.Stream<ItemStack> nonEmptyItemCopyStream() {
        return items.stream().filter(s -> !s.isEmpty()).map(ItemStack::copy);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemContainerContents other) || other.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) if (!ItemStack.matches(items.get(i), other.items.get(i))) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int h = 1;
        for (ItemStack s : items) h = 31 * h + (s.isEmpty() ? 0 : s.getItem().hashCode() * 31 + s.getCount());
        return h;
    }
}
