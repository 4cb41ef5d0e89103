package com.renrito.exfilcraft.auction;

import com.renrito.exfilcraft.enchant.BenchScope;
import com.renrito.exfilcraft.item.CosmeticBanners;
import com.renrito.exfilcraft.registry.ModItemTags;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MobBucketItem;

/**
 * What shelf a posting goes on, worked out from the item stack alone.
 */
public enum MarketCategory {
    /**
     * Icons are suppliers, so mod items are looked up only when icon() runs, not when the enum
     * loads.
     */
    ALL("Everything", () -> Items.COMPASS),
    WEAPONS("Weapons", () -> Items.IRON_SWORD),
    ARMOUR("Armor", () -> Items.IRON_CHESTPLATE),
    TOOLS("Tools", () -> Items.IRON_PICKAXE),
    RANGED("Ranged", () -> Items.BOW),
    ARCANE("Books & Schematics", () -> Items.ENCHANTED_BOOK),
    COSMETICS("Cosmetics & Minis", () -> ModItems.MINI_BABY_DRAGON.get()),
    BLOCKS("Blocks", () -> Items.STONE),
    SUPPLIES("Food & Supplies", () -> Items.BREAD),
    MATERIALS("Materials", () -> Items.IRON_INGOT);

    private final String label;
    private final Supplier<Item> icon;

    MarketCategory(String label, Supplier<Item> icon) {
        this.label = label;
        this.icon = icon;
    }

    public String label() {
        return label;
    }

    public ItemStack icon() {
        return new ItemStack(icon.get());
    }

    /** {@code ALL} matches everything; others match by the item's best shelf. */
    public boolean matches(ItemStack stack) {
        // of() never returns ALL, so this check is the only way ALL matches.
        return this == ALL || of(stack) == this;
    }

    /**
     * The shelf an item files under. Order matters: gear scopes first, then
     * ranged, books and schematics, cosmetics, blocks, supplies, and plain
     * materials take everything else.
     */
    public static MarketCategory of(ItemStack stack) {
        // An empty stack files under MATERIALS, the same as an unrecognised item; no stack ever
        // lands on ALL.
        if (stack.isEmpty()) return MATERIALS;
        // The bench scopes are checked before any tag-based shelf.
        if (BenchScope.WEAPON.accepts(stack)) return WEAPONS;
        if (BenchScope.ARMOR.accepts(stack)) return ARMOUR;
        if (BenchScope.TOOL.accepts(stack)) return TOOLS;
        if (BenchScope.BOW.accepts(stack)
                || BenchScope.ROD.accepts(stack)
                || isEchoRanged(stack)) return RANGED;
        if (isArcane(stack)) return ARCANE;
        if (isCosmetic(stack)) return COSMETICS;
        // Blocks come after arcane and cosmetics, so a block item tagged as a mini or cape files
        // under COSMETICS.
        if (stack.getItem() instanceof BlockItem) return BLOCKS;
        Item item = stack.getItem();
        // Bucketed mobs file under supplies.
        if (item instanceof MobBucketItem) return SUPPLIES;
        // Any item carrying a food component counts as supplies, whatever else it is.
        if (stack.has(DataComponents.FOOD)) return SUPPLIES;
        return MATERIALS;
    }

    private static boolean isEchoRanged(ItemStack stack) {
        return stack.is(ModItemTags.ECHO_LAUNCHERS) || stack.is(ModItems.ECHO_STAFF.get());
    }

    /**
     * Cosmetics: the tagged capes and minis, and banners wearing a cape.
     */
    private static boolean isCosmetic(ItemStack stack) {
        return stack.is(ModItemTags.MINIS)
                || stack.is(ModItemTags.COSMETIC_CAPES)
                || CosmeticBanners.capeOfItem(stack) != null;
    }

    private static boolean isArcane(ItemStack stack) {
        return stack.is(Items.ENCHANTED_BOOK)
                || stack.is(Items.BOOK)
                || stack.is(Items.WRITTEN_BOOK)
                || stack.is(ModItems.CRYPTIC_SCHEMATIC.get())
                || stack.is(ModItems.SCHEMATIC.get())
                || stack.is(ModItems.UNIDENTIFIED_BOOK_1.get())
                || stack.is(ModItems.UNIDENTIFIED_BOOK_2.get())
                || stack.is(ModItems.UNIDENTIFIED_BOOK_3.get());
    }

    public static MarketCategory byId(int id) {
        MarketCategory[] all = values();
        // Ids are enum ordinals, so reordering the constants changes what saved or sent ids mean.
        // Negative or too-large ids fall back to ALL.
        return id >= 0 && id < all.length ? all[id] : ALL;
    }

    /**
     * The shelves worth showing: {@code ALL} plus every category that holds
     * at least one item from the auction selling tag.
     */
    public static List<MarketCategory> sellableShelves() {
        EnumSet<MarketCategory> found = EnumSet.noneOf(MarketCategory.class);
        // An empty or unbound tag yields no items, leaving ALL as the only shelf.
        for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(ModItemTags.AUCTION_ALLOWED_SELLING)) {
            found.add(of(new ItemStack(holder.value())));
        }
        List<MarketCategory> out = new ArrayList<>();
        out.add(ALL);
        // Shelves come out in declaration order, not the order the tag listed them.
        for (MarketCategory c : values()) {
            if (c != ALL && found.contains(c)) out.add(c);
        }
        return out;
    }
}
