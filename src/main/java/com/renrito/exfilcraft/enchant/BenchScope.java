/*
 * Defines each bench job by the items it accepts and by its player-facing names and merchant id.
 * The accepts method checks vanilla tags and items plus the mod's own tags. The forActor method
 * reverses actorId with a linear search over the constants.
 */
package com.renrito.exfilcraft.enchant;

import com.renrito.exfilcraft.registry.ModItemTags;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The jobs an Enchantment Bench can do, one per gear family, each tied to a market merchant.
 */
public enum BenchScope {
    WEAPON, TOOL, ARMOR, BOW, ROD,
    /** Enchanted books only. */
    BOOKS;

    public boolean accepts(ItemStack item) {
        // Empty stacks are refused before any tag is checked.
        if (item.isEmpty()) {
            return false;
        }
        // The switch has no default, so adding a constant fails to compile until it has a case
        // here and in the other switches.
        return switch (this) {
            // Axes are listed under both WEAPON and TOOL, so an axe is accepted at either bench.
            case WEAPON -> item.is(ItemTags.SWORDS) || item.is(ItemTags.AXES) || item.is(ItemTags.SPEARS)
                    || item.is(Items.MACE) || item.is(ModItemTags.WEAPONS);
            case TOOL -> item.is(ItemTags.PICKAXES) || item.is(ItemTags.AXES) || item.is(ItemTags.SHOVELS)
                    || item.is(ItemTags.HOES) || item.is(Items.SHEARS) || item.is(ModItemTags.TOOLS);
            // Includes shields, elytra and pet armor.
            case ARMOR -> item.is(ItemTags.HEAD_ARMOR) || item.is(ItemTags.CHEST_ARMOR)
                    || item.is(ItemTags.LEG_ARMOR) || item.is(ItemTags.FOOT_ARMOR)
                    || item.is(ModItemTags.SHIELDS) || item.is(Items.ELYTRA)
                    || item.is(ModItemTags.PET_ARMOR);
            case BOW -> item.is(Items.BOW) || item.is(Items.CROSSBOW);
            // Tridents share the ROD job with fishing rods.
            case ROD -> item.is(Items.FISHING_ROD) || item.is(Items.TRIDENT);
            // Only enchanted books are accepted, not plain books.
            case BOOKS -> item.is(Items.ENCHANTED_BOOK);
        };
    }

    /** Player-facing job name. */
    public String label() {
        return switch (this) {
            case WEAPON -> "Weaponsmith";
            case TOOL -> "Toolsmith";
            case ARMOR -> "Armorer";
            case BOW -> "Fletcher";
            case ROD -> "Fisherman";
            case BOOKS -> "Librarian";
        };
    }

    /** What the gear is called. */
    public String gearLabel() {
        return switch (this) {
            case WEAPON -> "Weapon";
            case TOOL -> "Tool";
            case ARMOR -> "Armor";
            case BOW -> "Bow";
            case ROD -> "Rod";
            case BOOKS -> "Book";
        };
    }

    /** The merchant actor tied to this job. */
    public String actorId() {
        // These ids must stay distinct, because forActor returns the first job whose id matches.
        return switch (this) {
            case WEAPON -> "market_merchant:weaponsmith";
            case TOOL -> "market_merchant:toolsmith";
            case ARMOR -> "market_merchant:armorer";
            case BOW -> "market_merchant:fletcher";
            case ROD -> "market_merchant:fisherman";
            case BOOKS -> "market_merchant:librarian";
        };
    }

    /** Null for any actor that has no job. */
    public static BenchScope forActor(String actorId) {
        // Matching uses equals on the job's own id, so a null actorId matches nothing and ends in
        // null.
        for (BenchScope job : values()) {
            if (job.actorId().equals(actorId)) {
                return job;
            }
        }
        // No job is used as a default, so callers must handle null.
        return null;
    }
}
