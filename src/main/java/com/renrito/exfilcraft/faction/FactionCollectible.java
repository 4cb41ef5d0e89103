package com.renrito.exfilcraft.faction;

import com.renrito.exfilcraft.registry.ModItemTags;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.function.Supplier;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * The faction collectibles: each pairs a plain vanilla base item with the mod item it is turned into,
 * plus an optional item tag whose members also count as that collectible.
 *
 * <p>Suppliers keep the registry items unbound until {@code ModItems} registers them.
 */
public enum FactionCollectible {

    /**
     * Ids are looked up by byId and must stay unique. Declaration order decides which constant
     * byItem returns first and which one heldTurnIn picks on a tied count.
     */
    CHARGED_GUNPOWDER("charged_gunpowder", Items.GUNPOWDER, ModItems.CHARGED_GUNPOWDER),
    STURDY_BONES("sturdy_bones", Items.BONE, ModItems.STURDY_BONES),
    GLARING_EYE("glaring_eye", Items.SPIDER_EYE, ModItems.GLARING_EYE),
    RANCID_FLESH("rancid_flesh", Items.ROTTEN_FLESH, ModItems.RANCID_FLESH),
    /**
     * The only constant with a family tag, so members of REINFORCED_AMMO also resolve to
     * REINFORCED_ARROWS in byItem.
     */
    REINFORCED_ARROWS("reinforced_arrows", Items.ARROW, ModItems.REINFORCED_ARROWS, ModItemTags.REINFORCED_AMMO),
    GLOWING_PEARL("glowing_pearl", Items.ENDER_PEARL, ModItems.GLOWING_PEARL),
    STRENGTHENED_STRING("strengthened_string", Items.STRING, ModItems.STRENGTHENED_STRING),
    SHARPENED_FLINT("sharpened_flint", Items.FLINT, ModItems.SHARPENED_FLINT);

    private final String id;
    private final Item base;
    private final Supplier<? extends Item> item;
    /**
     * Item tag whose members also resolve to this collectible in {@link #byItem}.
     * Null = no substitutes; only the collectible item ({@link #item()}) counts.
     */
    private final @Nullable TagKey<Item> family;

    FactionCollectible(String id, Item base, Supplier<? extends Item> item) {
        this(id, base, item, null);
    }

    FactionCollectible(String id, Item base, Supplier<? extends Item> item, @Nullable TagKey<Item> family) {
        this.id = id;
        this.base = base;
        this.item = item;
        this.family = family;
    }

    public String id() {
        return id;
    }

    /** The plain vanilla item this collectible is made from. */
    public Item base() {
        return base;
    }

    /** The registered collectible item. */
    public Item item() {
        return item.get();
    }

    /** The item's display name, read off the registered item. */
    public String displayName() {
        return item().getName(item().getDefaultInstance()).getString();
    }

    /** Resolve a stable id back to its collectible, or null for an unknown id. */
    public static FactionCollectible byId(String id) {
        // A null id matches no constant, because equals(null) is false, so the result is null.
        for (FactionCollectible c : values()) if (c.id.equals(id)) return c;
        return null;
    }

    /** Resolve a plain base vanilla item to its collectible, or null. */
    public static FactionCollectible byBase(Item base) {
        // Items are compared by identity. Each constant has a different base, so at most one can
        // match.
        for (FactionCollectible c : values()) if (c.base == base) return c;
        return null;
    }

    /**
     * Resolve an item to its collectible, or null. Two shapes match: the exact collectible item, or a
     * member of its family tag. The first match in declaration order wins.
     */
    public static FactionCollectible byItem(Item item) {
        for (FactionCollectible c : values()) {
            if (c.item() == item) return c;
            // Each constant's exact item is checked before its tag, but constants are scanned in
            // order. An item in an earlier constant's family therefore resolves to that earlier
            // constant, even if it is a later constant's own item.
            if (c.family != null && item.builtInRegistryHolder().is(c.family)) return c;
        }
        return null;
    }
}
