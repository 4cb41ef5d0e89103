package com.renrito.exfilcraft.enchant;

import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.item.SchematicTemplateItem;
import com.renrito.exfilcraft.item.UnidentifiedBookItem;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.registry.ModMenus;
import com.renrito.exfilcraft.schematic.Decipher;
import com.renrito.exfilcraft.schematic.Schematics;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.Merchant;

/**
 * The enchantment bench menu: a merchant menu with three bench inputs (left item, right item,
 * emerald payment) and one result slot. The result is computed server-side by
 * {@link EnchantBench} in {@link #recompute()} and synced to the client through data slots.
 */
public class EnchantBenchMenu extends MerchantMenu {

    /**
     * Bench slots are added after the merchant menu's own slots, so they sit at 39 to 42 in the
     * order addBenchSlots adds them.
     */
    public static final int LEFT_SLOT = 39;
    public static final int RIGHT_SLOT = 40;
    /** Emerald payment slot. */
    public static final int EMERALD_SLOT = 41;
    public static final int RESULT_SLOT = 42;

    /**
     * Indices 0 to 2 are the merchant trade slots and 3 to 38 the 36 player inventory slots.
     */
    private static final int INV_START = 3;
    /** Exclusive end of the player inventory range. */
    private static final int INV_END = 39;

    /**
     * Indices into the inputs container, not menu slot numbers.
     */
    private static final int I_LEFT = 0;
    private static final int I_RIGHT = 1;
    private static final int I_EMERALD = 2;

    /** One emerald block pays for as much work as nine emeralds. */
    public static final int EMERALDS_PER_BLOCK = 9;

    /** Most emeralds the payment slot can hold: a full stack of emerald blocks. */
    public static int maxPayable() {
        // With a stack size of 64 this is 64 * 9 = 576.
        return Items.EMERALD_BLOCK.getDefaultMaxStackSize() * EMERALDS_PER_BLOCK;
    }

    /**
     * Every input change goes through setChanged, so this keeps the preview current when any input
     * slot is written.
     */
    private final Container inputs = new SimpleContainer(3) {
        @Override
        public void setChanged() {
            super.setChanged();
            EnchantBenchMenu.this.slotsChanged(this);
        }
    };
    /**
     * A separate container, so writing the result does not trigger a recompute.
     */
    private final Container output = new SimpleContainer(1);

    private final BenchScope scope;
    private final Player owner;

    /** The current preview, computed on the server. */
    private EnchantBench.Outcome preview =
            EnchantBench.Outcome.fail(EnchantBench.Result.INCOMPLETE);

    private final DataSlot syncedCost = DataSlot.standalone();
    private final DataSlot syncedResult = DataSlot.standalone();

    /** Looked up once: {@code values()} hands out a fresh array on every call. */
    private static final EnchantBench.Result[] RESULTS = EnchantBench.Result.values();

    /** Client constructor. */
    public EnchantBenchMenu(int containerId, Inventory playerInv, BenchScope scope) {
        super(containerId, playerInv);
        this.scope = scope;
        this.owner = playerInv.player;
        addBenchSlots();
    }

    /** Server constructor, backed by the given merchant. */
    public EnchantBenchMenu(int containerId, Inventory playerInv, Merchant merchant,
                            BenchScope scope) {
        super(containerId, playerInv, merchant);
        this.scope = scope;
        this.owner = playerInv.player;
        addBenchSlots();
    }

    /**
     * The order of addSlot calls must match LEFT_SLOT, RIGHT_SLOT, EMERALD_SLOT and RESULT_SLOT.
     */
    private void addBenchSlots() {
        // Left: only items the scope accepts.
        addSlot(new Slot(inputs, I_LEFT, 62, 187) {
            @Override
            public boolean mayPlace(ItemStack s) {
                return scope.accepts(s);
            }
        });
        // Right: enchanted or unidentified books, or another item the scope accepts.
        addSlot(new Slot(inputs, I_RIGHT, 98, 187) {
            @Override
            public boolean mayPlace(ItemStack s) {
                return s.is(Items.ENCHANTED_BOOK)
                        || s.getItem() instanceof UnidentifiedBookItem
                        || scope.accepts(s);
            }
        });
        // Accepts only emeralds and emerald blocks, the items valueOf prices above zero.
        addSlot(new Slot(inputs, I_EMERALD, 134, 187) {
            @Override
            public boolean mayPlace(ItemStack s) {
                return valueOf(s, 1) > 0;
            }
        });
        addSlot(new Slot(output, 0, 198, 187) {
            @Override
            public boolean mayPlace(ItemStack s) {
                return false;
            }

            /** Only once paid and holding a result. */
            @Override
            public boolean mayPickup(Player p) {
                return paid() && !getItem().isEmpty();
            }

            @Override
            public void onTake(Player p, ItemStack taken) {
                // Roll a blank schematic before the inputs are consumed.
                revealIfBlank(p, taken);
                onResultTaken(p);
            }
        });
        // Initial value before the data slots are registered.
        syncedResult.set(EnchantBench.Result.INCOMPLETE.ordinal());
        addDataSlot(syncedCost);
        addDataSlot(syncedResult);
    }

    @Override
    public MenuType<?> getType() {
        return ModMenus.ENCHANT_BENCH.get();
    }

    /** Emeralds an item is worth toward the fee; zero means it is not payment. */
    public static int valueOf(ItemStack stack, int count) {
        // The count is in items, so 3 emerald blocks are worth 27.
        if (stack.is(Items.EMERALD)) return count;
        if (stack.is(Items.EMERALD_BLOCK)) return count * EMERALDS_PER_BLOCK;
        return 0;
    }

    public int emeraldsHeld() {
        ItemStack held = inputs.getItem(I_EMERALD);
        return valueOf(held, held.getCount());
    }

    /** Recomputes the preview from the input slots. */
    private void recompute() {
        // Server-side only; clients read the synced data slots.
        if (!(owner.level() instanceof ServerLevel level)) return;
        // The owner's UUID hash is passed, which stays the same for this player across recomputes.
        preview = EnchantBench.preview(scope, inputs.getItem(I_LEFT), inputs.getItem(I_RIGHT),
                level, owner.getUUID().hashCode());
        // A copy, so changes made to the taken result do not reach the preview's stack.
        output.setItem(0, preview.ok() ? preview.stack().copy() : ItemStack.EMPTY);
        syncedResult.set(preview.result().ordinal());
        // Keeps the synced cost within 0..32767: a negative cost shows as 0 and a larger one as
        // 32767.
        syncedCost.set(Math.max(0, Math.min(preview.cost(), Short.MAX_VALUE)));
    }

    /** Recompute whenever the inputs change. */
    @Override
    public void slotsChanged(Container c) {
        super.slotsChanged(c);
        // Changes to the merchant's own containers are left to the superclass.
        if (c == inputs) recompute();
    }

    /** A blank schematic gets its real contents rolled when it is taken. */
    private void revealIfBlank(Player player, ItemStack taken) {
        if (!(player.level() instanceof ServerLevel level)) return;
        if (!SchematicTemplateItem.isBlank(taken)) return;
        int tier = Schematics.tierOf(taken);
        ItemStack real = Decipher.roll(scope, tier, level.getRandom());
        // No candidate: leave the copy blank.
        if (real.isEmpty()) return;
        // This edits the stack the player is taking. The output slot holds a copy, so the preview
        // is not affected.
        taken.applyComponents(real.getComponentsPatch());
    }

    private void onResultTaken(Player player) {
        // Read first: each setItem below triggers a recompute that replaces the preview and its
        // cost.
        int cost = previewCost();
        // Checked before the left slot empties.
        if (inputs.getItem(I_LEFT).is(ModItems.CRYPTIC_SCHEMATIC.get())
                && player instanceof ServerPlayer sp) {
            Achievements.grant(sp, "arsenal/deciphered");
        }
        // The left item is consumed whole, the right stack loses one item.
        inputs.setItem(I_LEFT, ItemStack.EMPTY);
        ItemStack right = inputs.getItem(I_RIGHT);
        right.shrink(1);
        inputs.setItem(I_RIGHT, right.isEmpty() ? ItemStack.EMPTY : right);
        // Paid with the cost read before the inputs changed.
        takePayment(player, cost);
        if (!player.level().isClientSide()) {
            player.level().levelEvent(1044, player.blockPosition(), 0);
        }
        recompute(); // the right stack may still hold more
    }

    /**
     * Pays in whole units of the held item (emeralds or blocks); any overpayment comes back as
     * loose emeralds.
     */
    private void takePayment(Player player, int cost) {
        // Callers rely on paid() having checked that the held payment covers the cost.
        ItemStack held = inputs.getItem(I_EMERALD);
        int perUnit = held.is(Items.EMERALD_BLOCK) ? EMERALDS_PER_BLOCK : 1;
        // Cost 20 paid in blocks takes 3 blocks (27 emeralds) and returns 7 as change. Cost 0
        // takes nothing.
        int units = Mth.positiveCeilDiv(cost, perUnit);
        held.shrink(units);
        inputs.setItem(I_EMERALD, held.isEmpty() ? ItemStack.EMPTY : held);
        int change = units * perUnit - cost;
        if (change > 0 && !player.level().isClientSide()) {
            while (change > 0) {
                // Change is handed back in stacks no larger than one emerald stack.
                int n = Math.min(change, Items.EMERALD.getDefaultMaxStackSize());
                player.getInventory().placeItemBackInInventory(new ItemStack(Items.EMERALD, n));
                change -= n;
            }
        }
    }

    public BenchScope scope() {
        return scope;
    }

    /** True on the client. */
    private boolean remote() {
        return owner.level().isClientSide();
    }

    /** The preview verdict: remotely, what the synced slots report (the server holds truth). */
    public EnchantBench.Result result() {
        // The server reads its own preview. The client reads the synced ordinal.
        if (!remote()) return preview.result();
        int ordinal = syncedResult.get();
        // An ordinal out of range reads as INCOMPLETE.
        return ordinal >= 0 && ordinal < RESULTS.length ? RESULTS[ordinal]
                : EnchantBench.Result.INCOMPLETE;
    }

    public int previewCost() {
        return remote() ? syncedCost.get() : preview.cost();
    }

    /** True when the preview is a valid result. */
    public boolean previewValid() {
        return result() == EnchantBench.Result.OK;
    }

    /** The result slot can't be taken until this holds. */
    public boolean paid() {
        // 2 emerald blocks (18) cover a cost of 15.
        return previewValid() && emeraldsHeld() >= previewCost();
    }

    /** Returns the bench inputs to the player on close. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        // Only the inputs come back. The output is a preview copy of work not yet paid for, so
        // returning it would duplicate items.
        clearContainer(player, inputs);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Bench slots 39 to 42 go to the player inventory, filled from the end.
        if (index >= LEFT_SLOT) {
            // An unpaid result can't be shift-clicked out.
            if (index == RESULT_SLOT && !paid()) return ItemStack.EMPTY;
            Slot slot = slots.get(index);
            if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
            ItemStack stack = slot.getItem();
            ItemStack ret = stack.copy();
            // Roll a blank schematic while it is still the stack being moved.
            if (index == RESULT_SLOT) revealIfBlank(player, stack);
            if (!moveItemStackTo(stack, INV_START, INV_END, true)) {
                // Nowhere to go: the unpaid result goes back unrolled, so no roll is seen unbought.
                if (index == RESULT_SLOT) slot.set(ret);
                return ItemStack.EMPTY;
            }
            if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
            else slot.setChanged();
            // Nothing moved: the result is not taken.
            if (stack.getCount() == ret.getCount()) return ItemStack.EMPTY;
            // Shift-clicking the result consumes the inputs and the payment, just as taking it
            // directly does.
            slot.onTake(player, stack);
            return ret;
        }
        // The merchant and inventory slots keep the merchant menu's handling.
        return super.quickMoveStack(player, index);
    }
}
