package com.renrito.exfilcraft.disenchant;

import com.renrito.exfilcraft.registry.ModMenus;

import java.util.List;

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
 * Enchant extraction: an enchanted item, emeralds and a book in this menu's
 * own slots yield ONE enchantment extracted into a stored enchanted book.
 *
 * <p>Builds on {@link MerchantMenu} (player inventory at slots 3-38) but owns
 * its own input container and result slot instead of the merchant trade
 * result.</p>
 */
public class DisenchantMenu extends MerchantMenu {

    /** Enchanted item sacrifice slot. */
    public static final int WEAPON_SLOT = 39;

    /** Emerald slot. */
    public static final int EMERALD_SLOT = 40;
    /** Book slot. */
    public static final int BOOK_SLOT = 41;

    /** Read-only result slot. */
    public static final int RESULT_SLOT = 42;

    /**
     * Player inventory occupies menu slots 3 to 38. INV_END is exclusive and is also the first
     * slot this menu adds itself.
     */
    private static final int INV_START = 3;

    private static final int INV_END = 39;

    /**
     * These are indices into disenchantInputs, not menu slot numbers. They line up with
     * WEAPON_SLOT through BOOK_SLOT only because the slots are added in this order after
     * MerchantMenu's.
     */
    private static final int D_WEAPON = 0;
    private static final int D_EMERALD = 1;
    private static final int D_BOOK = 2;

    /** Weapon/emerald/book inputs; any change rebuilds the preview. */
    private final Container disenchantInputs = new SimpleContainer(3) {
        @Override
        public void setChanged() {
            super.setChanged();
            // Any put or take in the inputs reaches slotsChanged and rebuilds the preview.
            DisenchantMenu.this.slotsChanged(this);
        }
    };

    private final Container disenchantOutput = new SimpleContainer(1);

    private final DisenchantScope scope;

    /* preview state */

    /** Which enchant of the current weapon the result slot shows (paging). */
    private int selection = 0;

    /** Last-seen weapon presence, for page-on-entry. */
    private boolean weaponPresent = false;

    /** Last-seen weapon, to distinguish re-place of the *same* vs a new weapon. */
    private ItemStack lastWeapon = ItemStack.EMPTY;

    /** Cached preview cost, consumed on take. */
    private int previewCost = 0;

    /*
     * Preview cost published to the client. -1 = no quote.
     */
    private final DataSlot syncedCost = DataSlot.standalone();

    private static final int NO_QUOTE = -1;

    public DisenchantMenu(int containerId, Inventory playerInv) {
        this(containerId, playerInv, DisenchantScope.ANY);
    }

    public DisenchantMenu(int containerId, Inventory playerInv, DisenchantScope scope) {
        super(containerId, playerInv);
        this.scope = scope;
        // Every constructor must set owner, because playerLevelIsClient reads it to choose the
        // client or server path.
        this.owner = playerInv.player;
        addDisenchantSlots();
    }

    public DisenchantMenu(int containerId, Inventory playerInv, Merchant merchant) {
        this(containerId, playerInv, merchant, DisenchantScope.ANY);
    }

    public DisenchantMenu(int containerId, Inventory playerInv, Merchant merchant, DisenchantScope scope) {
        super(containerId, playerInv, merchant);
        this.scope = scope;
        this.owner = playerInv.player;
        addDisenchantSlots();
    }

    private void addDisenchantSlots() {
        // sacrifice weapon/armor
        this.addSlot(new Slot(disenchantInputs, D_WEAPON, 74, 178) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // The item must be disenchantable, and the scope can narrow it further to rods or
                // bows.
                return DisenchantEconomy.canDisenchant(stack) && scope.accepts(stack);
            }
        });

        this.addSlot(new Slot(disenchantInputs, D_EMERALD, 120, 178) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Items.EMERALD);
            }
        });

        this.addSlot(new Slot(disenchantInputs, D_BOOK, 138, 178) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Items.BOOK);
            }
        });

        // Output slot
        this.addSlot(new Slot(disenchantOutput, 0, 184, 178) {
            @Override
            public boolean mayPlace(ItemStack stack) {

                return false;
            }

            // The book is always visible but can only be picked up once the book, weapon and
            // emerald checks pass.
            public boolean mayPickup(Player player) {
                return DisenchantMenu.this.previewValid() && !this.getItem().isEmpty();
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                // Taking the book is what pays for it; the inputs are consumed here.
                DisenchantMenu.this.onResultTaken();
            }

        });

        // DataSlot-synced so the client can read the quoted cost.
        this.syncedCost.set(NO_QUOTE);
        // The value is NO_QUOTE before registration, so a client that has received no update
        // reports no quote.
        this.addDataSlot(this.syncedCost);
    }

    @Override
    public MenuType<?> getType() {
        // The scope decides which registered menu type the client opens. ANY falls to the default.
        return switch (scope) {
            case ROD -> ModMenus.DISENCHANT_ROD.get();

            case BOW -> ModMenus.DISENCHANT_BOW.get();

            default -> ModMenus.DISENCHANT.get();
        };
    }

    private int emeraldsHeld() {
        return this.disenchantInputs.getItem(D_EMERALD).getCount();
    }

    /* Pipeline */

    /**
     * Rebuilds the output preview on input change: reads the live weapon,
     * handles page-on-entry via the {@code weaponPresent} edge, and rebuilds
     * the single read-only book for {@link #selection}.
     */
    private void recompute() {
        ItemStack weapon = this.disenchantInputs.getItem(D_WEAPON);
        List<DisenchantEconomy.Ench> enchants = weapon.isEmpty()
                ? List.of()
                : DisenchantEconomy.enchantments(weapon);
        boolean present = !enchants.isEmpty();

        // page-on-entry: when a weapon is placed, re-placing the same weapon
        // advances to its next enchant
        if (present && (!weaponPresent
                || !ItemStack.isSameItemSameComponents(weapon, this.lastWeapon))) {
            // Only the absent-to-present edge pages. Removing and re-placing an identical stack
            // pages to its next enchantment; a direct swap to a different item starts over.
            if (ItemStack.isSameItemSameComponents(weapon, this.lastWeapon)) {
                this.selection++;
                // a different weapon starts at its first enchant
            } else {
                this.selection = 0;
            }
            // This copy keeps later changes to the slot's stack from altering the comparison
            // reference.
            this.lastWeapon = weapon.copy();
        }

        this.weaponPresent = present;

        if (!present) {
            this.previewCost = 0;
            this.publishCost(NO_QUOTE);
            this.disenchantOutput.setItem(0, ItemStack.EMPTY);
            return;
        }

        // This wraps paging, and also covers a shorter list. With 3 enchantments, selection 3
        // becomes 0.
        this.selection = Math.floorMod(this.selection, enchants.size());
        DisenchantEconomy.Ench chosen = enchants.get(this.selection);
        this.previewCost = DisenchantEconomy.cost(chosen.level());
        this.disenchantOutput.setItem(0, DisenchantEconomy.bookFor(chosen));
        this.publishCost(this.previewCost);
    }

    /** Server-only cost publish. */
    private void publishCost(int cost) {
        // The client gets syncedCost from the server's sync, so it never writes it.
        if (playerLevelIsClient()) {
            return;
        }

        // Capped at 32767, the largest short. Real costs here never exceed 64.
        this.syncedCost.set(cost < 0 ? NO_QUOTE : Math.min(cost, 32767));

    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (container == this.disenchantInputs) {
            this.recompute();
        }
    }

    /* Take */

    /**
     * On taking the book: consume the sacrifice weapon, one book and the
     * quoted emerald cost, then reset the paging state and rebuild the preview.
     */
    private void onResultTaken() {
        // The cost must be read first. Clearing the weapon below triggers recompute, which resets
        // previewCost to 0.
        int cost = this.previewCost();

        // consume the weapon
        this.disenchantInputs.setItem(D_WEAPON, ItemStack.EMPTY);

        // pay the emerald cost
        ItemStack em = this.disenchantInputs.getItem(D_EMERALD);
        // previewValid allowed the pickup only with at least this many emeralds, so the count
        // cannot go negative.
        em.shrink(cost);
        this.disenchantInputs.setItem(D_EMERALD, em.isEmpty() ? ItemStack.EMPTY : em);

        // consume one book
        ItemStack book = this.disenchantInputs.getItem(D_BOOK);
        book.shrink(1);
        this.disenchantInputs.setItem(D_BOOK, book.isEmpty() ? ItemStack.EMPTY : book);

        // reset paging
        this.selection = 0;
        this.lastWeapon = ItemStack.EMPTY;
        this.weaponPresent = false;

        // rebuild the preview
        this.recompute();

    }

    /**
     * Current quoted cost. Client reads the server-published
     * {@link #syncedCost}; server reads its own computed value.
     */
    public int previewCost() {
        // The server uses its own computed cost. The client turns NO_QUOTE into 0.
        if (!playerLevelIsClient()) {
            return this.previewCost;
        }
        return Math.max(0, this.syncedCost.get());
    }

    /** Whether a preview quote exists (client-side probe via the synced DataSlot). */
    private boolean quoted() {
        // The server always counts as quoted. The client needs a value the server has published.
        return !playerLevelIsClient() || this.syncedCost.get() >= 0;
    }

    private final net.minecraft.world.entity.player.Player owner;

    private boolean playerLevelIsClient() {

        return this.owner.level().isClientSide();
    }

    /**
     * Whether the result can be taken: a weapon is present, a cost is quoted,
     * a book is present and enough emeralds are held.
     */
    public boolean previewValid() {
        // Using previewCost() lets the same check run on both client and server.
        return this.weaponPresent && this.quoted()
                && !this.disenchantInputs.getItem(D_BOOK).isEmpty()
                && this.emeraldsHeld() >= this.previewCost();
    }

    /* Handling */

    /** Whether the weapon slot holds an item with enchantments. */
    public boolean hasWeapon() {
        return this.weaponPresent;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Our slots 39-42 move into the player inventory; the result only when
        // it can be taken. Other slots follow MerchantMenu.
        if (index >= INV_END) {
            // Shift-clicking the result does nothing until it could also be taken by hand.
            if (index == RESULT_SLOT && !this.previewValid()) {
                return ItemStack.EMPTY;
            }

            Slot slot = this.slots.get(index);
            if (slot != null && slot.hasItem()) {
                ItemStack stack = slot.getItem();
                ItemStack ret = stack.copy();

                // Fills the player inventory from its end.
                if (!this.moveItemStackTo(stack, INV_START, INV_END, true)) {
                    return ItemStack.EMPTY;
                }

                if (stack.isEmpty()) {
                    slot.set(ItemStack.EMPTY);
                } else {
                    slot.setChanged();
                }

                // If nothing moved, returning EMPTY stops the shift-click loop.
                if (stack.getCount() == ret.getCount()) {
                    return ItemStack.EMPTY;
                }

                // For the result slot this consumes the inputs, just like a normal take.
                slot.onTake(player, stack);
                return ret;
            }

            return ItemStack.EMPTY;
        }

        return super.quickMoveStack(player, index);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Inputs go back to the player on close. The output is only a preview and is not returned.
        this.clearContainer(player, this.disenchantInputs);
    }
}
