/*
 * When the enchanting table's item slot holds a plain book, this replaces the table's vanilla
 * enchanting. Each slot change recomputes three offers from nearby bookshelf power, and a click
 * swaps the book for a tier-specific unidentified book. The two injected handlers share the
 * shadowed arrays: slotsChanged fills costs, and clickMenuButton reads them back. A zero cost
 * marks an offer as absent. Any other item in the slot gets no offers at all, because vanilla
 * offer calculation is cancelled for the table's own container.
 */
package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EnchantingTableBlock;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EnchantmentMenu.class)
public abstract class EnchantTableBookMixin {
    // <editor-fold desc="Shadows">
    @Shadow
    @Final
    private Container enchantSlots;
    /**
     * Offers are created only inside access.execute, so they exist only where the menu has a real
     * level and position.
     */
    @Shadow
    @Final
    private ContainerLevelAccess access;
    /**
     * Re-set after each craft so the menu's synced seed follows the player's new seed.
     */
    @Shadow
    @Final
    private DataSlot enchantmentSeed;
    /**
     * Holds three per-button level costs, indexed by button id 0 to 2; 0 means the button is not
     * offered.
     */
    @Shadow
    @Final
    public int[] costs;
    /**
     * A value of -1 hides the enchantment hint for that button; 0 shows it.
     */
    @Shadow
    @Final
    public int[] enchantClue;
    /**
     * A value of -1 hides the level hint; 1 shows it.
     */
    @Shadow
    @Final
    public int[] levelClue;
    // </editor-fold>

    // <editor-fold desc="Constants">
    private static final int[] EXFILCRAFT_TIER_COSTS = {5, 17, 30};
    /**
     * Tier i is offered when bookshelf power is at least this threshold. For example, power 10
     * offers tiers 0 and 1 at 5 and 17 levels, while tier 2 gets cost 0.
     */
    private static final int[] EXFILCRAFT_TIER_BOOKSHELVES = {0, 8, 15};
    // </editor-fold>

    // <editor-fold desc="Mixin Interactions">
    @Inject(method = "slotsChanged", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$bookOffers(Container container, CallbackInfo ci) {
        // Other containers passed to slotsChanged, such as the player inventory, keep vanilla
        // handling.
        if (container != this.enchantSlots) {
            return;
        }
        // Cancelling before the book check means vanilla never computes offers for this container,
        // whatever item is inserted.
        ci.cancel();

        if (!this.enchantSlots.getItem(0).is(Items.BOOK)) {
            exfilcraft$clearOffers();
            return;
        }

        this.access.execute((level, pos) -> {
            int power = exfilcraft$bookshelfPower(level, pos);
            for (int i = 0; i < 3; i++) {
                boolean offered = power >= EXFILCRAFT_TIER_BOOKSHELVES[i];
                this.costs[i] = offered ? EXFILCRAFT_TIER_COSTS[i] : 0;
                // Offered buttons show hint 0 at level 1, and unoffered ones are hidden with -1.
                this.enchantClue[i] = offered ? 0 : -1;
                this.levelClue[i] = offered ? 1 : -1;
            }
            ((AbstractContainerMenu) (Object) this).broadcastChanges();
        });
    }

    /**
     * Zeroed costs also make clickMenuButton reject every button through its levelCost check.
     */
    private void exfilcraft$clearOffers() {
        for (int i = 0; i < 3; i++) {
            this.costs[i] = 0;
            this.enchantClue[i] = -1;
            this.levelClue[i] = -1;
        }
        ((AbstractContainerMenu) (Object) this).broadcastChanges();
    }

    @Inject(method = "clickMenuButton", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$craftBook(Player player, int buttonId, CallbackInfoReturnable<Boolean> cir) {
        // Ids outside 0 to 2 fall through to vanilla clickMenuButton.
        if (buttonId < 0 || buttonId >= this.costs.length) {
            return;
        }
        ItemStack book = this.enchantSlots.getItem(0);
        ItemStack currency = this.enchantSlots.getItem(1);
        // The tier is 1-based and doubles as the number of currency items spent. For example,
        // button 2 gives tier 3, which costs 3 currency items and costs[2] = 30 levels.
        int tier = buttonId + 1;
        int levelCost = this.costs[buttonId];

        // Players with infinite materials skip both the currency and level checks. Returning false
        // here also stops vanilla from handling the click.
        if (!book.is(Items.BOOK) || levelCost <= 0 || (!player.hasInfiniteMaterials()
                && (currency.getCount() < tier || player.experienceLevel < levelCost))) {
            cir.setReturnValue(false);
            return;
        }

        this.access.execute((level, pos) -> {
            ItemStack output = new ItemStack(exfilcraft$bookForTier(tier));
            this.enchantSlots.setItem(0, output);
            // A stack reduced to nothing is set to EMPTY explicitly on the next lines.
            currency.consume(tier, player);
            if (currency.isEmpty()) {
                this.enchantSlots.setItem(1, ItemStack.EMPTY);
            }
            player.onEnchantmentPerformed(output, levelCost);
            player.awardStat(Stats.ENCHANT_ITEM);
            this.enchantmentSeed.set(player.getEnchantmentSeed());
            level.playSound(null, pos, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 1.0F,
                    level.getRandom().nextFloat() * 0.1F + 0.9F);
            // Triggers slotsChanged again. The slot now holds an unidentified book rather than
            // Items.BOOK, so all offers are cleared.
            this.enchantSlots.setChanged();
        });

        cir.setReturnValue(true);
    }

    /**
     * Adds the enchant power bonus of each bookshelf offset that
     * EnchantingTableBlock.isValidBookShelf accepts, then truncates the total. For example, a sum
     * of 14.5 yields 14.
     */
    private static int exfilcraft$bookshelfPower(Level level, BlockPos pos) {
        float power = 0.0F;
        for (BlockPos offset : EnchantingTableBlock.BOOKSHELF_OFFSETS) {
            if (EnchantingTableBlock.isValidBookShelf(level, pos, offset)) {
                BlockPos shelf = pos.offset(offset);
                power += level.getBlockState(shelf).getEnchantPowerBonus(level, shelf);
            }
        }
        return (int) power;
    }

    /**
     * Any tier other than 1 or 2 yields the tier-3 book.
     */
    private static Item exfilcraft$bookForTier(int tier) {
        return switch (tier) {
            case 1 -> ModItems.UNIDENTIFIED_BOOK_1.get();
            case 2 -> ModItems.UNIDENTIFIED_BOOK_2.get();
            default -> ModItems.UNIDENTIFIED_BOOK_3.get();
        };
    }
    // </editor-fold>
}
