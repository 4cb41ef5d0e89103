package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.schematic.Schematics;
import com.renrito.exfilcraft.schematic.roll.RolledTrait;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The universal schematic item, carrying a tier component and, once rolled, a {@link RolledTrait}.
 *
 * <p>A blank carries only its tier and rarity and no {@link RolledTrait}. Uses are tracked
 * through {@link PermitUses} and shown on the item's durability bar.</p>
 */
public class SchematicTemplateItem extends Item {
    /** Number of uses a schematic carries. */
    public static final int MAX_USES = 16;

    public SchematicTemplateItem(Properties props) {
        super(props);
    }

    /**
     * Name by rolled trait, tinted by tier, so an unrolled schematic reads plain and a rolled
     * one shows its trait prefix.
     */
    @Override
    public Component getName(ItemStack stack) {
        // of returns null for a blank, so a blank takes the plain name.
        RolledTrait rolled = RolledTrait.of(stack);
        // A rolled trait that is not valid also falls back to the plain, untinted name.
        if (rolled != null && rolled.valid()) {
            return Component.translatable("item.exfilcraft.schematic.rolled", rolled.prefix())
                    .withStyle(Schematics.colourOf(Schematics.tierOf(stack)));
        }
        // No tier colour on the plain name.
        return Component.translatable(this.getDescriptionId());
    }

    /** A stamped schematic: tier, rolled trait, and the tier's rarity. */
    public static ItemStack of(RolledTrait rolled, int tier) {
        // A stamped stack carries the trait, tier and rarity together. A blank carries all but the
        // trait.
        ItemStack out = new ItemStack(ModItems.SCHEMATIC.get());
        out.set(ModDataComponents.ROLLED_TRAIT.get(), rolled);
        out.set(ModDataComponents.SCHEMATIC_TIER.get(), tier);
        // Rarity is derived from tier, so a blank and a stamped schematic of one tier share it.
        out.set(DataComponents.RARITY, Schematics.rarityOf(tier));
        return out;
    }

    /** A blank schematic: tier + rarity, no {@link RolledTrait}. */
    public static ItemStack blank(int tier) {
        ItemStack out = new ItemStack(ModItems.SCHEMATIC.get());
        out.set(ModDataComponents.SCHEMATIC_TIER.get(), tier);
        out.set(DataComponents.RARITY, Schematics.rarityOf(tier));
        return out;
    }

    /** True for a schematic with no rolled trait yet. */
    public static boolean isBlank(ItemStack stack) {
        // The item-type check comes first, so stacks of other items never count as blank.
        return stack.getItem() instanceof SchematicTemplateItem && RolledTrait.of(stack) == null;
    }

    /** Uses already spent. */
    public static int usesSpent(ItemStack stack) { return PermitUses.spent(stack); }

    /** Uses remaining. */
    public static int usesLeft(ItemStack stack) { return PermitUses.left(stack); }

    /** Spend one use; returns whether a use was spent. */
    public static boolean spend(ItemStack stack) { return PermitUses.spendOne(stack); }

    /** Hidden until the first use is spent, so a fresh schematic shows no bar. */
    @Override
    public boolean isBarVisible(ItemStack stack) { return usesSpent(stack) > 0; }

    /**
     * Bar width and colour come from PermitUses, like the use counts above.
     */
    @Override
    public int getBarWidth(ItemStack stack) { return PermitUses.barWidth(stack); }

    @Override
    public int getBarColor(ItemStack stack) { return PermitUses.barColor(stack); }
}
