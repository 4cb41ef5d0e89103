package com.renrito.exfilcraft.faction;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

/**
 * Builds and reads Faction Banner stacks:
 * <ul>
 *   <li><b>Tier 0</b> — a banner in the faction's base color with the
 *       faction's {@code <faction>} pattern in its accent color.</li>
 *   <li><b>Tier N</b> — a white banner with the faction's
 *       {@code <faction>_<N>} pattern in white, named with the tier's
 *       roman numeral.</li>
 * </ul>
 */
public final class FactionBanners {

    private FactionBanners() {}

    /** Tier 0 banner stamped to {@code faction}. */
    public static ItemStack create(Faction faction, HolderLookup.Provider registries) {
        return create(faction, 0, registries);
    }

    /** Banner stamped to {@code faction} + tier. Null if the pattern is
     *  missing from the registry. */
    public static ItemStack create(Faction faction, int tier, HolderLookup.Provider registries) {
        HolderLookup.RegistryLookup<BannerPattern> lookup = registries.lookupOrThrow(Registries.BANNER_PATTERN);
        ResourceKey<BannerPattern> key = ResourceKey.create(Registries.BANNER_PATTERN,
                Identifier.fromNamespaceAndPath("exfilcraft", patternId(faction, tier)));
        // A missing pattern returns null instead of throwing. lookupOrThrow above throws only when
        // the banner pattern registry itself is absent.
        Holder.Reference<BannerPattern> pattern = lookup.get(key).orElse(null);
        if (pattern == null) return null;

        // A tier of 0 or below gets tier 0 colors, pattern and name throughout.
        ItemStack stack = new ItemStack(bannerItem(tier > 0 ? DyeColor.WHITE : faction.baseColor()));
        BannerPatternLayers layers = new BannerPatternLayers.Builder()
                .add(pattern, tier > 0 ? DyeColor.WHITE : faction.accentColor())
                .build();
        stack.set(DataComponents.BANNER_PATTERNS, layers);
        stack.set(DataComponents.CUSTOM_NAME,
                Component.literal(itemName(faction, tier)).withStyle(ChatFormatting.GOLD));
        // Hide the pattern list from the tooltip; the name identifies the banner.
        stack.set(DataComponents.TOOLTIP_DISPLAY,
                TooltipDisplay.DEFAULT.withHidden(DataComponents.BANNER_PATTERNS, true));
        return stack;
    }

    /** Banner pattern resource path for a faction + tier. */
    public static String patternId(Faction faction, int tier) {
        // WOLF with tier 4 gives "wolf_4"; WOLF with tier 0 or a negative tier gives "wolf".
        return tier > 0 ? faction.id() + "_" + tier : faction.id();
    }

    /** Display name for a faction banner + tier. */
    public static String itemName(Faction faction, int tier) {
        return faction.displayName() + " Faction Banner" + (tier > 0 ? " " + CapeTiers.roman(tier) : "");
    }

    /** Faction a banner block entity has been stamped to, or null. */
    public static Faction factionOf(BannerBlockEntity be) {
        return factionFromLayers(be.getPatterns());
    }

    /** Tier carried by a banner block entity's faction pattern: 0 for the
     *  base pattern or when none is found, N for {@code <faction>_<N>}. */
    public static int tierOf(BannerBlockEntity be) {
        return tierFromLayers(be.getPatterns());
    }

    /**
     * Walks the layers in the same order and with the same filters as factionFromLayers, so tier
     * and faction are read from the same layer.
     */
    private static int tierFromLayers(BannerPatternLayers layers) {
        if (layers == null) return 0;
        for (BannerPatternLayers.Layer layer : layers.layers()) {
            Identifier id = layer.pattern().unwrapKey().map(ResourceKey::identifier).orElse(null);
            if (id == null || !"exfilcraft".equals(id.getNamespace())) continue;
            String path = id.getPath();
            if (factionFromPatternPath(path) == null) continue;
            // This is the base pattern. Otherwise factionFromPatternPath has already accepted the
            // suffix as an integer in 1..CapeTiers.count().
            if (Faction.byId(path) != null) return 0;
            int cut = path.lastIndexOf('_');
            try { return Integer.parseInt(path.substring(cut + 1)); }
            catch (NumberFormatException e) { return 0; }
        }
        return 0;
    }

    /** Faction of a banner item stack, or null if not a stamped faction banner. */
    public static Faction factionOfItem(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        return factionFromLayers(stack.get(DataComponents.BANNER_PATTERNS));
    }

    private static Faction factionFromLayers(BannerPatternLayers layers) {
        if (layers == null) return null;
        for (BannerPatternLayers.Layer layer : layers.layers()) {
            Identifier id = layer.pattern().unwrapKey().map(ResourceKey::identifier).orElse(null);
            if (id != null && "exfilcraft".equals(id.getNamespace())) {
                Faction f = factionFromPatternPath(id.getPath());
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Maps a pattern path to its faction — both the bare base pattern
     *  ("wolf") and a tiered one ("wolf_4") whose tier is within
     *  1..{@link CapeTiers#count()}. */
    private static Faction factionFromPatternPath(String path) {
        Faction exact = Faction.byId(path);
        if (exact != null) return exact;
        int cut = path.lastIndexOf('_');
        // -1 means there is no underscore and 0 means a leading one; both return null, e.g. "_4".
        if (cut <= 0) return null;
        int tier;
        try { tier = Integer.parseInt(path.substring(cut + 1)); }
        catch (NumberFormatException e) { return null; }
        // Rejects "wolf_0" and tiers above CapeTiers.count(); a non-numeric suffix like "wolf_x"
        // was rejected above.
        if (tier < 1 || tier > CapeTiers.count()) return null;
        // The prefix must itself be a faction id, so "cat_2" returns null.
        return Faction.byId(path.substring(0, cut));
    }

    private static Item bannerItem(DyeColor color) {
        // There is no default branch, so this switch compiles only while every DyeColor constant
        // is listed.
        return switch (color) {
            case WHITE -> Items.BANNER.pick(DyeColor.WHITE);
            case ORANGE -> Items.BANNER.pick(DyeColor.ORANGE);
            case MAGENTA -> Items.BANNER.pick(DyeColor.MAGENTA);
            case LIGHT_BLUE -> Items.BANNER.pick(DyeColor.LIGHT_BLUE);
            case YELLOW -> Items.BANNER.pick(DyeColor.YELLOW);
            case LIME -> Items.BANNER.pick(DyeColor.LIME);
            case PINK -> Items.BANNER.pick(DyeColor.PINK);
            case GRAY -> Items.BANNER.pick(DyeColor.GRAY);
            case LIGHT_GRAY -> Items.BANNER.pick(DyeColor.LIGHT_GRAY);
            case CYAN -> Items.BANNER.pick(DyeColor.CYAN);
            case PURPLE -> Items.BANNER.pick(DyeColor.PURPLE);
            case BLUE -> Items.BANNER.pick(DyeColor.BLUE);
            case BROWN -> Items.BANNER.pick(DyeColor.BROWN);
            case GREEN -> Items.BANNER.pick(DyeColor.GREEN);
            case RED -> Items.BANNER.pick(DyeColor.RED);
            case BLACK -> Items.BANNER.pick(DyeColor.BLACK);
        };
    }
}
