/*
 * Holds a gear slot and two pay slots in one three-slot container whose setChanged reruns
 * recompute on every edit. recompute prices the gear through RepairsmithEconomy with the synced
 * discount. It fills the single output slot with a repaired copy only when the pay slots cover
 * that price. Taking the output runs onResultTaken, which charges pay slot A and then B, gives
 * change when blocks overpay, clears the gear and recomputes. The server sets the discount through
 * setDiscountPct, and closing the menu returns the inputs to the player.
 */
package com.renrito.exfilcraft.repair;

import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.enchant.EmeraldBlocks;
import com.renrito.exfilcraft.registry.ModMenus;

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
import net.minecraft.world.item.Items;

/**
 * The Repairsmith's window. In: a worn item, plus two payment slots for emeralds or
 * emerald blocks. Out: the mended item, which takes the priced emeralds as it leaves —
 * less any discount in effect. The discount is a synced value, so the client prices
 * the preview the same way as the server.
 */
public class RepairsmithMenu extends AbstractContainerMenu {

    public static final int GEAR_SLOT = 0;
    public static final int PAY_A_SLOT = 1;
    public static final int PAY_B_SLOT = 2;
    public static final int RESULT_SLOT = 3;
    private static final int MENU_SLOTS = 4;

    /**
     * Overriding setChanged makes every edit to these inputs rerun the price preview, including
     * edits made by slots and by onResultTaken.
     */
    private final Container inputs = new SimpleContainer(3) {
        @Override
        public void setChanged() {
            super.setChanged();
            RepairsmithMenu.this.slotsChanged(this);
        }
    };
    private final Container output = new SimpleContainer(1);
    private final Player owner;

    private int previewCost;        // the emeralds for this repair
    private boolean previewValid;   // repairable and enough emeralds in the pay slots
    private final DataSlot discountPct = DataSlot.standalone();   // server-set, synced

    public RepairsmithMenu(int containerId, Inventory playerInv) {
        super(ModMenus.REPAIRSMITH.get(), containerId);
        this.owner = playerInv.player;

        addSlot(new Slot(inputs, GEAR_SLOT, 16, 35) {
            @Override
            public boolean mayPlace(ItemStack s) {
                return RepairsmithEconomy.isServiceable(s);
            }
        });
        addSlot(new Slot(inputs, PAY_A_SLOT, 65, 35) {
            @Override
            public boolean mayPlace(ItemStack s) {
                return EmeraldBlocks.isCurrency(s);
            }
        });
        addSlot(new Slot(inputs, PAY_B_SLOT, 83, 35) {
            @Override
            public boolean mayPlace(ItemStack s) {
                return EmeraldBlocks.isCurrency(s);
            }
        });
        addSlot(new Slot(output, 0, 143, 35) {
            @Override
            public boolean mayPlace(ItemStack s) {
                return false;
            }

            @Override
            public boolean mayPickup(Player p) {
                // Both checks come from the last recompute, which empties the output whenever the
                // preview is not valid.
                return previewValid && !getItem().isEmpty();
            }

            @Override
            public void onTake(Player p, ItemStack taken) {
                RepairsmithMenu.this.onResultTaken();
            }
        });

        // Menu slots 4-30 map the 27 main-inventory slots (inventory indices 9-35) in three rows,
        // and slots 31-39 map the hotbar (indices 0-8); quickMoveStack relies on all of them
        // coming after MENU_SLOTS.
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                addSlot(new Slot(playerInv, c + r * 9 + 9, 8 + c * 18, 84 + r * 18));
            }
        }
        for (int c = 0; c < 9; c++) {
            addSlot(new Slot(playerInv, c, 8 + c * 18, 142));
        }

        // Sync the discount so the client computes the same preview.
        addDataSlot(discountPct);
    }

    /** Emerald value across the pay slots (only emerald/block reach them). */
    private int emeraldsHeld() {
        return EmeraldBlocks.valueOf(inputs.getItem(PAY_A_SLOT)) + EmeraldBlocks.valueOf(inputs.getItem(PAY_B_SLOT));
    }

    private void recompute() {
        var gear = inputs.getItem(GEAR_SLOT);
        // The discounted price: a cost of 6 at 25% off is round(4.5) = 5 emeralds.
        previewCost = RepairsmithEconomy.cost(gear, discountPct.get());
        // canRepair screens against MAX_COST using the undiscounted cost, while the emerald check
        // uses the discounted price.
        previewValid = RepairsmithEconomy.canRepair(gear) && emeraldsHeld() >= previewCost;
        // The preview is a fresh repaired copy; the gear in slot 0 is left untouched until the
        // result is taken.
        output.setItem(0, previewValid ? RepairsmithEconomy.repaired(gear) : ItemStack.EMPTY);
    }

    @Override
    public void slotsChanged(Container c) {
        super.slotsChanged(c);
        if (c == inputs) {
            recompute();
        }
    }

    private void onResultTaken() {
        if (owner instanceof ServerPlayer sp) {
            Achievements.grant(sp, "market/second_opinion");
        }
        // Charges the previewCost computed before taking, starting with pay slot A and carrying
        // what is still owed to B.
        int remaining = previewCost;
        remaining = takeEmeralds(PAY_A_SLOT, remaining);
        remaining = takeEmeralds(PAY_B_SLOT, remaining);
        // Emptying the gear slot fires setChanged, so the preview is recomputed here as well as at
        // the end.
        inputs.setItem(GEAR_SLOT, ItemStack.EMPTY);
        // Play the anvil sound on the server.
        if (owner != null && !owner.level().isClientSide()) {
            owner.level().playSound(null, owner.getX(), owner.getY(), owner.getZ(),
                    SoundEvents.ANVIL_USE, SoundSource.NEUTRAL, 1f, 1f);
        }
        recompute();
    }

    /** Deduct up to {@code amount} emeralds worth from one slot; returns what is still owed. */
    private int takeEmeralds(int slot, int amount) {
        if (amount <= 0) return 0;
        ItemStack s = inputs.getItem(slot);
        if (s.isEmpty()) return amount;
        if (s.is(Items.EMERALD_BLOCK)) {
            // Each block counts as 9 emeralds below: if 2 blocks are taken toward 10 owed, 18 is
            // paid and 8 goes back as change.
            int blocks = Math.min(s.getCount(), EmeraldBlocks.blocksFor(amount));
            s.shrink(blocks);
            inputs.setItem(slot, s.isEmpty() ? ItemStack.EMPTY : s);
            int paid = blocks * 9;
            if (paid > amount) refund(paid - amount);
            // Any shortfall is returned for the next slot to cover.
            return Math.max(0, amount - paid);
        }
        // Plain emeralds pay one each, so no change is ever due from them.
        int take = Math.min(amount, s.getCount());
        s.shrink(take);
        inputs.setItem(slot, s.isEmpty() ? ItemStack.EMPTY : s);
        return amount - take;
    }

    private void refund(int emeralds) {
        // Change is created only on the server side; emeralds that don't fit in the inventory are
        // dropped at the player.
        if (emeralds <= 0 || owner == null || owner.level().isClientSide()) return;
        ItemStack change = new ItemStack(Items.EMERALD, emeralds);
        if (!owner.getInventory().add(change)) {
            owner.drop(change, false);
        }
    }

    /** Server-side: set the discount (0-100) and reprice. Syncs to the client. */
    public void setDiscountPct(int pct) {
        // Clamped to 0-100, then repriced at once so that the preview and the synced value agree.
        this.discountPct.set(Math.max(0, Math.min(100, pct)));
        recompute();
    }

    /** Percent knocked off the repair cost, for the screen. */
    public int discountPct() {
        return discountPct.get();
    }

    /** Emeralds needed for the current preview (0 = nothing to repair). */
    public int previewCost() {
        return previewCost;
    }

    /** True when the result can be taken. */
    public boolean previewValid() {
        return previewValid;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack ret = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) return ret;
        ItemStack stack = slot.getItem();
        ret = stack.copy();
        final int invStart = MENU_SLOTS;
        final int invEnd = slots.size();

        // Shift-clicking a menu slot sends its stack to the player inventory, filling from the
        // hotbar end; for the result slot, the onTake call below is what charges the payment.
        if (index < invStart) {
            if (!moveItemStackTo(stack, invStart, invEnd, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(stack, ret);
        } else if (EmeraldBlocks.isCurrency(stack)) {
            if (!moveItemStackTo(stack, PAY_A_SLOT, PAY_B_SLOT + 1, false)) return ItemStack.EMPTY;
        } else if (RepairsmithEconomy.isServiceable(stack)) {
            if (!moveItemStackTo(stack, GEAR_SLOT, GEAR_SLOT + 1, false)) return ItemStack.EMPTY;
        } else {
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returning empty tells the caller that nothing moved.
        if (stack.getCount() == ret.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return ret;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Hands back the gear and payment left in the inputs; the output holds only a preview copy
        // and is not returned.
        this.clearContainer(player, this.inputs);
    }
}
