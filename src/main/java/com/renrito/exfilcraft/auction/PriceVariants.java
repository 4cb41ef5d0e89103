package com.renrito.exfilcraft.auction;

import com.renrito.exfilcraft.item.CosmeticBanners;
import com.renrito.exfilcraft.item.CosmeticCapes;
import com.renrito.exfilcraft.network.AuctionActionPayload;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.schematic.roll.RolledTrait;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;

/**
 * Turns a held stack into the {@link AuctionActionPayload.Extras} a price
 * template can name. Whether that variant still exists is checked in
 * {@link PriceTemplates#problem}.
 */
public final class PriceVariants {
    private PriceVariants() {}

    /** The variant shape a stack names: a banner, a sealed schematic, or a trait. */
    public static AuctionActionPayload.Extras of(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return AuctionActionPayload.Extras.NONE;
        CosmeticCapes.Cape cape = CosmeticBanners.capeOfItem(stack);
        // Banner data takes priority over any schematic or trait components on the same stack.
        if (cape != null) return AuctionActionPayload.Extras.banner(cape.id());
        // A schematic category means a sealed schematic (tier defaults to 1);
        // otherwise a trait with a tier means a schematic template.
        String category = stack.get(ModDataComponents.SCHEMATIC_CATEGORY.get());
        Integer tier = stack.get(ModDataComponents.SCHEMATIC_TIER.get());
        // A category wins even when a trait is also present. A missing tier becomes 1.
        if (category != null && !category.isEmpty()) {
            return AuctionActionPayload.Extras.sealedSchematic(category, tier == null ? 1 : tier);
        }
        RolledTrait trait = stack.get(ModDataComponents.ROLLED_TRAIT.get());
        // A trait without a schematic tier names no variant, so engraved gear keys by item id
        // alone.
        if (trait != null && tier != null) {
            return AuctionActionPayload.Extras.schematicTemplate(
                    trait.statId(), trait.conditionId(), tier);
        }
        return AuctionActionPayload.Extras.NONE;
    }

    /**
     * A lookup key for a held stack: plain items are keyed by id alone; a
     * stack with a variant appends that variant to the id.
     */
    public static String key(ItemStack stack, String itemId) {
        AuctionActionPayload.Extras extras = of(stack);
        if (extras.isEmpty()) return itemId;
        // Each variant kind has its own prefix, so a banner, sealed and trait key for one item
        // never collide.
        if (extras.hasBanner()) return itemId + "|banner=" + extras.banner();
        if (extras.hasSealedSchematic()) {
            return itemId + "|sealed=" + extras.schematicCategory() + "/" + extras.schematicTier();
        }
        return itemId + "|trait=" + extras.traitStat() + "/" + extras.traitCondition()
                + "/" + extras.traitTier();
    }

    /**
     * Does this stack name any variant beyond its plain shape?
     */
    public static boolean hasVariant(ItemStack stack) {
        return !of(stack).isEmpty();
    }
}
