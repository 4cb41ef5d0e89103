/*
 * Builds the Residents Guide as a ready-to-give written book: seventeen pages of plot-resident
 * instructions, a fixed title and author, and a tooltip with the book content lines hidden. Each
 * page is formatted by Guidebook.page from a title and a body, so layout follows that helper.
 * Every call to create builds a new, independent stack. The page text is player-facing prose only;
 * nothing here reads it back or ties its numbers to game rules.
 */
package com.renrito.exfilcraft.item;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.WrittenBookContent;

/**
 * Authors the Residents Guide: a handbook for running your plot.
 *
 * <p>Built the same way as {@link Guidebook}, as a real {@code minecraft:written_book}.</p>
 */
public final class ResidentsGuide {
    /**
     * Used both as the book's title inside the written content and as the stack's display name, so
     * one edit renames both.
     */
    public static final String TITLE = "Residents Guide";
    /**
     * Appears only inside the book content, whose tooltip lines are hidden in create.
     */
    public static final String AUTHOR = "Plot Steward";

    /**
     * Holds only static members, so it is not meant to be instantiated.
     */
    private ResidentsGuide() {}

    /**
     * The page list, content and stack are all created anew on each call, so a caller may change
     * the returned stack without affecting later guides.
     */
    public static ItemStack create() {
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        // List order is the reading order in the book; the two Jobs pages give one tool-to-job
        // pairing per line, split across two pages.
        List<Filterable<Component>> pages = List.of(
                Guidebook.page("Plot Residents",
                        "Villagers you rescue out of a raid come home and live on your plot. They eat, sleep, take up a trade, level up, and can be armed and taken back out with you."),
                Guidebook.page("Population",
                        "How many you can house grows with the WIDTH of your plot, one per 8 blocks. The Plot Trader shows it as Population. Expand your plot to make room for more."),
                Guidebook.page("Gear",
                        "Their Inventory screen holds armor down the left, and a job tool, a weapon, an offhand and field food down the right. Gear traits work on them exactly as on you, and their armor wears out the same way."),
                Guidebook.page("The Offhand",
                        "The offhand is their ammo slot: a shield to block with, arrows to feed a bow in the weapon slot, Fishing Bait for a fisherman's rod, or splash potions for a cleric to throw."),
                Guidebook.page("Hunger",
                        "Well fed, a resident heals. Neglected, one starves to death. The food number on their card changes color as they go without sleep, since a tired resident burns through it faster."),
                Guidebook.page("Sleep",
                        "Put beds on your plot. Residents turn in at dusk and rise at dawn. Missed nights make them hungrier, then slower, and after seven they stop working and start losing health."),
                Guidebook.page("Jobs 1 of 2",
                        "The tool in the job slot sets their job.\nHoe: Farmer\nShears: Shepherd\nFishing Rod: Fisherman\nPickaxe: Mason\nAxe: Lumberjack\nShovel: Toolsmith\nSword: Weaponsmith"),
                Guidebook.page("Jobs 2 of 2",
                        "Arrow: Fletcher\nButcher's Knife: Butcher\nRaid Map: Cartographer\nBook: Librarian\nLeather: Leatherworker\nIron Ingot: Armorer\nRedstone: Cleric"),
                Guidebook.page("The Farmer",
                        "When a composter is placed next to a chest they sow whatever crop is in the chest into tilled dirt, harvest what grows and carry it back. Grown pumpkins and melons are picked too. A full chest sends the surplus to the composter."),
                Guidebook.page("The Butcher",
                        "When a smoker is placed next to a chest they cull adult cows, pigs and chickens, never below four of a species. Anything you named, leashed or just bred is spared."),
                Guidebook.page("The Shepherd",
                        "When a loom is placed next to a chest they will shear every grown coat. When the chest contains Love Potion they will breed each species up to 8 adults. When it contains Regrowth Kibble they will feed it to the ones just sheared."),
                Guidebook.page("The Fisherman",
                        "Sink a fish trap with 3 of its sides in water, and put a chest holding Fishing Bait within 4 blocks. They will keep the trap baited and empty it when it has a catch."),
                Guidebook.page("The Toolsmith",
                        "When a smithing table is placed next to a chest they will gather random natural blocks from the overworld that can be dug with a shovel. Placing an example block next to the workstation produces that block."),
                Guidebook.page("The Lumberjack",
                        "When a table saw is placed next to a chest they will gather random logs from the overworld. Placing an example log next to the workstation produces that log."),
                Guidebook.page("The Mason",
                        "When a stonecutter is placed next to a chest they will gather random natural blocks from the overworld that can be mined with a pickaxe. Placing an example block next to the workstation produces that block."),
                Guidebook.page("The Cartographer",
                        "Place a cartography table within 16 blocks of a hanging raid atlas and they will draw the current overworld raid boundary on the atlas."),
                Guidebook.page("Job Perks",
                        "Armorers and leatherworkers have increased defense, weaponsmiths hit harder, toolsmiths and lumberjacks are tougher, shepherds are quicker, fletchers draw faster, farmers and butchers eat less, and clerics shrug off magic."));
        // Generation 0 marks the book as an original, and passThrough wraps the title with no
        // filtered variant.
        WrittenBookContent content = new WrittenBookContent(
                Filterable.passThrough(TITLE), AUTHOR, 0, pages, true);
        // This component is what makes the plain written_book item open as the guide.
        book.set(DataComponents.WRITTEN_BOOK_CONTENT, content);
        // ITEM_NAME sets the stack's display name from TITLE as a literal, untranslated string.
        book.set(DataComponents.ITEM_NAME, Component.literal(TITLE));
        // Hide the book content tooltip (author and generation lines).
        book.set(DataComponents.TOOLTIP_DISPLAY, TooltipDisplay.DEFAULT
                .withHidden(DataComponents.WRITTEN_BOOK_CONTENT, true));
        return book;
    }
}
