// Stand-in for Minecraft's class AbstractContainerMenu: an open menu with its slots, data slots and carried stack.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Holds slots, data slots, the carried stack and a state id, and applies clicks as the server
 * would; every remote-sync method has an empty body here, unlike Minecraft, which sends changes to
 * slots, to the carried stack and to data slots on to the listening client.
 */
public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;
    public static final int CARRIED_SLOT_SIZE = Integer.MAX_VALUE;

    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    private int stateId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) addDataSlot(DataSlot.forContainer(data, i));
    }

    /** The player's 27 main slots at (left, top) and the hotbar 58 pixels lower. */
    protected void addStandardInventorySlots(Container inventory, int left, int top) {
        addInventoryExtendedSlots(inventory, left, top);
        addInventoryHotbarSlots(inventory, left, top + 58);
    }

    protected void addInventoryExtendedSlots(Container inventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, left + col * 18, top + row * 18));
            }
        }
    }

    protected void addInventoryHotbarSlots(Container inventory, int left, int top) {
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, left + col * 18, top));
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public boolean isValidSlotIndex(int index) {
        return index == -1 || index == SLOT_CLICKED_OUTSIDE || index >= 0 && index < slots.size();
    }

    public NonNullList<ItemStack> getItems() {
        NonNullList<ItemStack> out = NonNullList.create();
        for (Slot s : slots) out.add(s.getItem());
        return out;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /**
     * Always true here, where Minecraft checks that the block at the position is still the given
     * one and that the player is within reach.
     */
    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return true;
    }

    public void broadcastChanges() {
    }

    public void broadcastFullState() {
    }

    public void sendAllDataToRemote() {
    }

    public void setRemoteSlot(int slot, ItemStack stack) {
    }

    public void setRemoteCarried(ItemStack stack) {
    }

    public void suppressRemoteUpdates() {
    }

    public void resumeRemoteUpdates() {
    }

    // The carried stack goes back to the player as the menu closes.
    public void removed(Player player) {
        if (!carried.isEmpty()) giveBack(player, carried);
        carried = ItemStack.EMPTY;
    }

    // What is left in the container goes back to the player as the menu closes.
    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.removeItemNoUpdate(i);
            if (!stack.isEmpty()) giveBack(player, stack);
        }
    }

    // Into the inventory (what does not fit drops at the player's feet); a dead player drops it.
    private static void giveBack(Player player, ItemStack stack) {
        if (player.isAlive()) {
            player.getInventory().placeItemBackInInventory(stack);
        } else {
            player.drop(stack, false);
        }
    }

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    public void setItem(int slot, int stateId, ItemStack stack) {
        getSlot(slot).set(stack);
        this.stateId = stateId;
    }

    public void initializeContents(int stateId, List<ItemStack> items, ItemStack carried) {
        for (int i = 0; i < items.size(); i++) getSlot(i).set(items.get(i));
        this.carried = carried;
        this.stateId = stateId;
    }

    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }

    /** The data slots' values in order, as the container sync sends them to the client (for the host). */
    public int[] getDataValues() {
        return dataSlots.stream().mapToInt(DataSlot::get).toArray();
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    // A slot click as the server applies it. Dragging across slots (QUICK_CRAFT) is left to the client.
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId != SLOT_CLICKED_OUTSIDE && (slotId < 0 || slotId >= slots.size())) return;
        switch (clickType) {
            case PICKUP -> pickup(slotId, button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY, player);
            case QUICK_MOVE -> {
                if (slotId < 0) return;
                // Moves again while the slot still holds what just moved, as a shift-click does.
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slots.get(slotId).getItem(), moved)) {
                    moved = quickMoveStack(player, slotId);
                }
            }
            case SWAP -> {
                // button is the hotbar slot (0-8) or the offhand (40) the slot trades places with.
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                ItemStack here = slot.getItem();
                ItemStack other = player.getInventory().getItem(button);
                if (here.isEmpty() && other.isEmpty() || !here.isEmpty() && !slot.mayPickup(player)
                        || !other.isEmpty() && !slot.mayPlace(other)) return;
                slot.set(other);
                player.getInventory().setItem(button, here);
                if (!here.isEmpty()) slot.onTake(player, here);
            }
            case CLONE -> {
                if (slotId >= 0 && player.hasInfiniteMaterials() && carried.isEmpty() && slots.get(slotId).hasItem()) {
                    ItemStack here = slots.get(slotId).getItem();
                    carried = here.copyWithCount(here.getMaxStackSize());
                }
            }
            case THROW -> {
                if (slotId < 0 || !carried.isEmpty()) return;
                Slot slot = slots.get(slotId);
                ItemStack thrown = slot.safeTake(button == 0 ? 1 : slot.getItem().getCount(), Integer.MAX_VALUE, player);
                if (!thrown.isEmpty()) player.drop(thrown, true);
            }
            case PICKUP_ALL -> {
                // A double click gathers the same item from every slot onto the carried stack.
                if (slotId < 0 || carried.isEmpty()) return;
                // One forward pass here, where Minecraft makes two passes, taking from partial
                // stacks before full ones, and walks backwards when button is not 0.
                for (Slot slot : slots) {
                    int room = carried.getMaxStackSize() - carried.getCount();
                    ItemStack here = slot.getItem();
                    if (room <= 0) break;
                    if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, carried) && slot.mayPickup(player)
                            && canTakeItemForPickAll(carried, slot)) {
                        carried.grow(slot.safeTake(here.getCount(), room, player).getCount());
                    }
                }
            }
            // Ignored here, whereas Minecraft's menu tracks the drag over several clicks and
            // spreads the carried stack over the dragged slots.
            case QUICK_CRAFT -> {
            }
        }
    }

    // Left (PRIMARY) or right click on a slot, or outside the menu (drops the carried stack, or one of it).
    private void pickup(int slotId, ClickAction action, Player player) {
        boolean all = action == ClickAction.PRIMARY;
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (!carried.isEmpty()) player.drop(all ? carried : carried.split(1), true);
            if (all) carried = ItemStack.EMPTY;
            return;
        }
        Slot slot = slots.get(slotId);
        ItemStack here = slot.getItem();
        // Bundle-like items take the click first, carried or clicked on.
        if (!carried.isEmpty() && carried.getItem().overrideStackedOnOther(carried, slot, action, player)) return;
        SlotAccess carriedAccess = new SlotAccess() {
            @Override
            public ItemStack get() {
                return carried;
            }

            @Override
            public boolean set(ItemStack stack) {
                carried = stack;
                return true;
            }
        };
        if (!here.isEmpty() && here.getItem().overrideOtherStackedOnMe(here, carried, slot, action, player, carriedAccess)) {
            return;
        }
        if (here.isEmpty()) {
            if (!carried.isEmpty()) slot.safeInsert(carried, all ? carried.getCount() : 1);
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                carried = slot.safeTake(all ? here.getCount() : (here.getCount() + 1) / 2, Integer.MAX_VALUE, player);
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(here, carried)) {
                    slot.safeInsert(carried, all ? carried.getCount() : 1);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    slot.set(carried);
                    slot.onTake(player, here);
                    carried = here;
                }
            } else if (ItemStack.isSameItemSameComponents(here, carried)) {
                // An output slot: what it holds joins the carried stack while there is room.
                int room = carried.getMaxStackSize() - carried.getCount();
                if (room > 0) carried.grow(slot.safeTake(here.getCount(), room, player).getCount());
            }
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
        slot.setChanged();
    }

    public boolean canTakeItemForPickAll(ItemStack carried, Slot slot) {
        return true;
    }

    public boolean canDragTo(Slot slot) {
        return true;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    public int getStateId() {
        return stateId;
    }

    public int incrementStateId() {
        stateId = (stateId + 1) & 32767;
        return stateId;
    }

    /** Moves the stack into slots [start, end) (backwards when reverse): merges first, then empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack here = slot.getItem();
                if (!here.isEmpty() && ItemStack.isSameItemSameComponents(stack, here)) {
                    int max = slot.getMaxStackSize(here);
                    int total = here.getCount() + stack.getCount();
                    if (total <= max) {
                        stack.setCount(0);
                        here.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (here.getCount() < max) {
                        stack.shrink(max - here.getCount());
                        here.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        if (!stack.isEmpty()) {
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }

    public static void checkContainerSize(Container container, int min) {
        int size = container.getContainerSize();
        if (size < min) throw new IllegalArgumentException("Container size " + size + " is smaller than expected " + min);
    }

    public static void checkContainerDataCount(ContainerData data, int min) {
        if (data.getCount() < min) {
            throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + min);
        }
    }

    /**
     * Always 0 here, where Minecraft scales how full the container is to a comparator signal from
     * 0 to 15.
     */
    public static int getRedstoneSignalFromContainer(Container container) {
        return 0;
    }
}
