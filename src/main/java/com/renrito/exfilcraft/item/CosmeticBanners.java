package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.registry.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

import org.jspecify.annotations.Nullable;

/**
 * Banners that carry a cape's pattern, mirroring the cape's design. Built over
 * {@link CosmeticCapes}.
 */
public final class CosmeticBanners {

    /** The sigil cost of a banner. */
    public static final int SIGIL_COST = 1;

    private CosmeticBanners() {}

    /** The sigil cost of a banner of this cape: one sigil, or free for a free cape. */
    public static int costFor(CosmeticCapes.Cape cape) {
        // Only an exact cost of 0 makes the banner free. Paid capes, NOT_SOLD (-1) capes and a
        // null cape all cost SIGIL_COST.
        return cape != null && cape.sigilCost() == CosmeticCapes.SIGIL_COST_FREE ? 0 : SIGIL_COST;
    }

    /** The registry id of a cape's banner pattern. */
    public static String patternId(CosmeticCapes.Cape cape) {
        // This must stay in step with capeOfItem, which strips the same "cosmetic_" prefix: cape
        // "souls" maps to pattern path "cosmetic_souls".
        return "cosmetic_" + cape.id();
    }

    /**
     * Which cape, if any, a banner mirrors, read back from its patterns' registry ids.
     * Safe to call with any stack.
     */
    public static CosmeticCapes.@Nullable Cape capeOfItem(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        BannerPatternLayers layers = stack.get(DataComponents.BANNER_PATTERNS);
        if (layers == null) return null;
        for (BannerPatternLayers.Layer layer : layers.layers()) {
            // A layer whose pattern holder has no registry key is skipped rather than failing.
            Identifier id = layer.pattern().unwrapKey().map(ResourceKey::identifier).orElse(null);
            // Only patterns in the "exfilcraft" namespace count, so vanilla or other mods' layers
            // on the same banner are passed over.
            if (id == null || !"exfilcraft".equals(id.getNamespace())) continue;
            String path = id.getPath();
            if (!path.startsWith("cosmetic_")) continue;
            CosmeticCapes.Cape cape = CosmeticCapes.get(path.substring("cosmetic_".length()));
            // The first matching layer wins. A "cosmetic_" path with no registered cape falls
            // through to the next layer.
            if (cape != null) return cape;
        }
        return null;
    }

    /** The display name of a cape's banner. */
    public static String itemName(CosmeticCapes.Cape cape) {
        return cape.displayName() + " Banner";
    }

    /** The capes with a sellable banner. */
    public static List<CosmeticCapes.Cape> sold() {
        return CosmeticCapes.sold();
    }

    /**
     * Build the banner stack mirroring a cape, looking up the cape's pattern by id.
     * Returns null when the pattern isn't registered.
     */
    public static ItemStack create(CosmeticCapes.Cape cape, HolderLookup.Provider registries) {
        HolderLookup.RegistryLookup<BannerPattern> patterns =
                registries.lookupOrThrow(Registries.BANNER_PATTERN);
        ResourceKey<BannerPattern> pk = ResourceKey.create(Registries.BANNER_PATTERN,
                Identifier.fromNamespaceAndPath("exfilcraft", patternId(cape)));
        // An unregistered pattern yields null rather than a banner without the cape's layer.
        Holder.Reference<BannerPattern> pattern = patterns.get(pk).orElse(null);
        if (pattern == null) return null;

        // The base is always a white banner carrying the single cape pattern in white.
        ItemStack stack = new ItemStack((ItemLike) Items.BANNER.pick(DyeColor.WHITE));
        stack.set(DataComponents.BANNER_PATTERNS,
                new BannerPatternLayers.Builder().add(pattern, DyeColor.WHITE).build());
        stack.set(DataComponents.RARITY, ModItems.PREMIUM);
        stack.set(DataComponents.CUSTOM_NAME,
                Component.literal(itemName(cape)).withStyle(ChatFormatting.LIGHT_PURPLE));
        // This hides the vanilla pattern list, so the tooltip shows the custom name without a
        // layer listing.
        stack.set(DataComponents.TOOLTIP_DISPLAY,
                TooltipDisplay.DEFAULT.withHidden(DataComponents.BANNER_PATTERNS, true));
        return stack;
    }
}
