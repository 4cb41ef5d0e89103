// Stand-in for Minecraft's interface Container: a fixed set of item slots.
package net.minecraft.world;

import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface Container extends Iterable<ItemStack> {
    int DEFAULT_DISTANCE_BUFFER = 4;

    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int amount);

    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    default int getMaxStackSize() {
        return 99;
    }

    default int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    void setChanged();

    boolean stillValid(Player player);

    default void startOpen(ContainerUser user) {
    }

    default void stopOpen(ContainerUser user) {
    }

    default boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    default boolean canTakeItem(Container target, int slot, ItemStack stack) {
        return true;
    }

    default int countItem(Item item) {
        int n = 0;
        for (ItemStack s : this) if (s.getItem().equals(item)) n += s.getCount();
        return n;
    }

    default boolean hasAnyOf(Set<Item> items) {
        return hasAnyMatching(s -> !s.isEmpty() && items.contains(s.getItem()));
    }

    default boolean hasAnyMatching(Predicate<ItemStack> predicate) {
        for (ItemStack s : this) if (predicate.test(s)) return true;
        return false;
    }

    void clearContent();

    @Override
    default java.util.Iterator<ItemStack> iterator() {
        return new java.util.Iterator<>() {
            private int i;

            @Override
            public boolean hasNext() {
                return i < getContainerSize();
            }

            @Override
            public ItemStack next() {
                return getItem(i++);
            }
        };
    }

    /**
     * Always true here, as is the overload below; Minecraft checks the block entity is still in
     * its level and the player is within the allowed distance of it.
     */
    static boolean stillValidBlockEntity(net.minecraft.world.level.block.entity.BlockEntity be, Player player) {
        return true;
    }

    static boolean stillValidBlockEntity(net.minecraft.world.level.block.entity.BlockEntity be, Player player, float distance) {
        return true;
    }
}
