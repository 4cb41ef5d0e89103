/*
 * Builds a written-book item stack that holds the new-player guide. create turns a fixed list of
 * heading and body pairs into pages through page, wraps them in a WrittenBookContent, and sets the
 * name and tooltip components on the stack. Each call returns a new stack, so every book handed
 * out is separate.
 */
package com.renrito.exfilcraft.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.WrittenBookContent;

/**
 * The in-game guidebook for new players, built as a written book. The book content is hidden from the
 * tooltip so only the item name shows.
 */
public final class Guidebook {

    /**
     * Used both as the book's title and as the item name.
     */
    public static final String TITLE = "ExfilCraft Guide";
    /**
     * Written into the book content as its author.
     */
    public static final String AUTHOR = "Raven Quill";

    private Guidebook() {}

    /**
     * Returns a new stack on every call; nothing is cached between calls.
     */
    public static ItemStack create() {
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);

        // Pages appear in the order listed, sixteen in all, from the welcome page to the Plot
        // Trader reset. The text is literal English, not translation keys, so it reads the same in
        // every language. List.of gives a fixed list that can't be changed later.
        List<Filterable<Component>> pages = List.of(
                page("Welcome to ExfilCraft",
                        "You own a private, safe home plot. Deploy from here into dangerous raids in pursuit of riches, building materials, or whatever else you may desire. Extract to bring your loot home alive."),
                page("Your Home",
                        "No monsters, no PvP, just a personal sanctuary. The Plot Trader sells gear, deploys you into raids, expands your plot, and is where you manage friends and squads."),
                page("Deploying",
                        "Talk to the Plot Trader, select DEPLOYMENT, then hit the DEPLOY button on the map you want. Some maps need a key, found as raid loot. After a short countdown you will be teleported into the raid."),
                page("Extraction",
                        "Find a glowing portal in the raid. Right-click its activator block to power it up, then stand in the portal to channel. Step out and it cancels. Finish to warp home with your loot."),
                page("Death",
                        "Die in a raid and you drop your kit into a backpack. Everything in the backpack vanishes after a short while. Die at home or in The Market and you keep everything."),
                page("Pets",
                        "You take out only what you ride or lead. Up to two at a time may deploy with you. A pet that merely follows stays home, so a lead is how you choose. A shoulder parrot always comes."),
                page("Pets Coming Home",
                        "Every pet of yours in the raid comes back with you when you extract, sitting or not, however many. Pets are safe at home but can die in a raid."),
                page("Pets Left Behind",
                        "When you die while in a raid, your pets will be stranded. Deploy again, find them and walk them out through a portal while there is time. A pet still out there when the window ends is lost to the toxic gas."),
                page("Logging Off",
                        "Dropping out mid-raid suspends you inside it with your kit intact. Come back before the window ends and you're put back where you dropped."),
                page("Friends",
                        "Talk to the Plot Trader to add a friend. Visit each other's home plots any time, even while your friend is offline. It's all in the Plot Trader's Friends tab."),
                page("Friend Access",
                        "Each friend's row has two buttons. Visit sends you to their plot. The other shows what they may do on yours, and clicking it cycles Visit only, Build when online, Build anytime."),
                page("Squads",
                        "A squad is four raiders by default, you included. You share map markers and the locator bar. Talk to the Plot Trader to squad up with a friend, see the roster, kick, and leave or disband."),
                page("Squad Deploys",
                        "Once all players in a squad have readied up you deploy together. On a keyed map it is the caller's key that is spent, everyone else readies up without one."),
                page("Factions",
                        "Join a faction at the Faction Officer in The Market. Participate in faction objectives and compete to be the best faction. Faction seasons run for one month, then the scores reset."),
                page("Stuck?",
                        "Walled in, down a hole, or dropped somewhere you can't climb out of? Run /exfilcraft unstuck and you'll be put down somewhere random on your own plot."),

                page("Trader Stuck?",
                        "If your Plot Trader ever gets stuck you can reset their position back to the spawn location by using the command /exfilcraft trader reset.")
        );

        // Generation 0 makes this an original, not a copy. resolved set to true means the literal
        // components are shown as they are, without being resolved again. passThrough gives the
        // title the same text in filtered and unfiltered form.
        WrittenBookContent content = new WrittenBookContent(
                Filterable.passThrough(TITLE), AUTHOR, 0, pages, /* resolved */ true);

        book.set(DataComponents.WRITTEN_BOOK_CONTENT, content);
        // ITEM_NAME sets the base name, so it shows without the italic a custom name gets.
        book.set(DataComponents.ITEM_NAME, Component.literal(TITLE)); // item name shown in the inventory
        // TooltipDisplay.DEFAULT leaves every other component visible; only the book content lines
        // are hidden.
        book.set(DataComponents.TOOLTIP_DISPLAY,
                TooltipDisplay.DEFAULT.withHidden(DataComponents.WRITTEN_BOOK_CONTENT, true));
        return book;
    }

    /** A page: a bold heading, a blank line, then the body. */
    static Filterable<Component> page(String header, String body) {
        // The heading and body are appended as separate children of an empty root, so only the
        // heading is bold. "\n\n" ends the heading line and leaves one blank line, so
        // page("Stuck?", body) gives a bold "Stuck?", a blank line, then the plain body.
        MutableComponent p = Component.empty()
                .append(Component.literal(header).withStyle(ChatFormatting.BOLD))
                .append(Component.literal("\n\n" + body));
        // passThrough gives the page the same component in filtered and unfiltered form.
        return Filterable.passThrough(p);
    }
}
