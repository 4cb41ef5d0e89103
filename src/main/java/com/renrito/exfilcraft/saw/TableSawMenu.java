package com.renrito.exfilcraft.saw;

import com.renrito.exfilcraft.network.SawRecipeListPayload;
import com.renrito.exfilcraft.registry.ModItemTags;
import com.renrito.exfilcraft.registry.ModMenus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The table saw's window, a stonecutter for wood: one input, the cuts its {@link SawRecipe}s
 * offer, and the chosen cut's result, over the player inventory.
 *
 * <p>The server works out the cuts whenever a different item goes in and sends them to the
 * client as a {@link SawRecipeListPayload} (recipes are not on the client); the client shows
 * them and picks one with {@code clickMenuButton}, whose index is synced back as a data slot.
 */
public class TableSawMenu extends AbstractContainerMenu {

    public static final int INPUT_SLOT = 0;
    public static final int RESULT_SLOT = 1;
    private static final int INV_START = 2;
    private static final int INV_END = INV_START + 36;
    /** How far the player may walk from where they opened the saw: 8 blocks, squared. */
    private static final double REACH_SQR = 64.0;

    private final Container input = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            super.setChanged();
            TableSawMenu.this.slotsChanged(this);
        }
    };
    private final Container result = new SimpleContainer(1);
    private final Player owner;
    // The saw block gives the menu no position; the opening spot stands in for it.
    private final Vec3 openedAt;
    /** The chosen cut, an index into {@link #options}, or -1. */
    private final DataSlot selected = DataSlot.standalone();
    private List<ItemStack> options = List.of();
    private ItemStack lastInput = ItemStack.EMPTY;

    public TableSawMenu(int containerId, Inventory inventory) {
        super(ModMenus.TABLE_SAW.get(), containerId);
        this.owner = inventory.player;
        this.openedAt = owner.position();
        this.selected.set(-1);

        // Same places as the stonecutter's slots, to fit its panel.
        addSlot(new Slot(input, 0, 20, 33) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(ModItemTags.TABLE_SAW_INPUTS);
            }
        });
        addSlot(new Slot(result, 0, 143, 33) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack taken) {
                TableSawMenu.this.cutTaken(player);
            }
        });
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                // Player slots 9-35 are the main rows, and 0-8 below them are the hotbar.
                addSlot(new Slot(inventory, c + r * 9 + 9, 8 + c * 18, 84 + r * 18));
            }
        }
        for (int c = 0; c < 9; c++) {
            addSlot(new Slot(inventory, c, 8 + c * 18, 142));
        }
        addDataSlot(selected);
    }

    /** The cuts on offer for the current input, in the order the screen lists them. */
    public List<ItemStack> options() {
        return options;
    }

    /** The chosen cut, or -1 while none is chosen. */
    public int selectedIndex() {
        return selected.get();
    }

    public boolean hasInput() {
        return !input.getItem(0).isEmpty();
    }

    /** Client side: the cuts the server sent for this window. */
    public void acceptOptions(List<ItemStack> cuts) {
        this.options = List.copyOf(cuts);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < 0 || id >= options.size()) return false;
        selected.set(id);
        refreshResult();
        return true;
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (container != input) return;
        ItemStack now = input.getItem(0);
        // A new kind of wood brings new cuts; only a count change keeps the chosen one.
        if (!ItemStack.isSameItemSameComponents(now, lastInput)) {
            lastInput = now.copy();
            selected.set(-1);
            findOptions(now);
        }
        refreshResult();
    }

    /** Server side: every saw recipe the input fits, and the list sent to the client. */
    private void findOptions(ItemStack stack) {
        if (!(owner.level() instanceof ServerLevel level)) return;
        List<ItemStack> cuts = new ArrayList<>();
        if (!stack.isEmpty()) {
            SingleRecipeInput in = new SingleRecipeInput(stack);
            for (RecipeHolder<?> holder : level.recipeAccess().getRecipes()) {
                if (holder.value() instanceof SawRecipe saw && saw.matches(in, level)) {
                    cuts.add(saw.assemble(in));
                }
            }
        }
        options = List.copyOf(cuts);
        if (owner instanceof ServerPlayer sp) {
            PacketDistributor.sendToPlayer(sp, new SawRecipeListPayload(containerId, options));
        }
    }

    private void refreshResult() {
        int i = selected.get();
        boolean ready = hasInput() && i >= 0 && i < options.size();
        result.setItem(0, ready ? options.get(i).copy() : ItemStack.EMPTY);
    }

    /** One cut was taken: one input item is used and the same cut is offered again. */
    private void cutTaken(Player player) {
        ItemStack wood = input.getItem(0);
        if (!wood.isEmpty()) {
            wood.shrink(1);
            input.setItem(0, wood.isEmpty() ? ItemStack.EMPTY : wood);
        }
        if (!player.level().isClientSide()) {
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.UI_STONECUTTER_TAKE_RESULT, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        refreshResult();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        if (index == RESULT_SLOT) {
            // One cut per shift-click: into the inventory, hotbar first.
            if (!moveItemStackTo(stack, INV_START, INV_END, true)) return ItemStack.EMPTY;
            slot.onTake(player, before);
            return ItemStack.EMPTY;
        }
        if (index == INPUT_SLOT) {
            if (!moveItemStackTo(stack, INV_START, INV_END, true)) return ItemStack.EMPTY;
        } else if (!slots.get(INPUT_SLOT).mayPlace(stack)
                || !moveItemStackTo(stack, INPUT_SLOT, INPUT_SLOT + 1, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        if (stack.getCount() == before.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return before;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // The wood goes back to the player; the result was only ever a preview.
        result.removeItemNoUpdate(0);
        if (!player.level().isClientSide()) clearContainer(player, input);
    }

    @Override
    public boolean stillValid(Player player) {
        return player.distanceToSqr(openedAt) <= REACH_SQR;
    }
}
