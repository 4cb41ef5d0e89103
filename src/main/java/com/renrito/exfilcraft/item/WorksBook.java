/*
 * Builds a fixed lore book as a vanilla written-book ItemStack. The page text is held as constants
 * and turned into book content by create(), so every stack made this way carries the same title
 * and pages. A book-content component holds the pages. A gold item name shows the title, and the
 * tooltip hides the book-content lines.
 */
package com.renrito.exfilcraft.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.WrittenBookContent;

/**
 * A lore book that reads like a company ledger.
 *
 * Just a Written Book wearing its title, with no author, never editable.
 * Every copy is identical.
 */
public final class WorksBook {
    private WorksBook() {}

    /**
     * Used twice: as the book's own title and as the stack's display name.
     */
    public static final String TITLE = "Works and Consignments";
    public static final String AUTHOR = "";

    /**
     * Each string is one page. Text blocks drop the shared leading indentation, and because each
     * closing quotes sit on the last text line, no page ends with a newline. Blank lines inside a
     * block become paragraph gaps on the page.
     */
    private static final List<String> PAGES = List.of(
        """
        Third season. Works continue.

        Frame stands at seven sockets set of the eight. The stone came in short again and the wagon master is to be spoken to.""",

        """
        For the record: the men are not to be told what the frame is for. They work better not knowing, and they talk.""",

        """
        Consigned inward this season.

        Obsidian, forty blocks. Short by six.

        Blaze powder, nine crates. Complete.""",

        """
        Eyes, eleven. Two spoiled in transit. The spoilage is not acceptable and will be paid for out of the escort's share.

        Pale stone, eight crates and part of a ninth.""",

        """
        Nothing goes back out. Anything found moving outward is theft and will be punished with death.""",

        """
        On the opening.

        Theirs is already made and it was not made by us. It is deep under the old cut stone, at the bottom of the stair, set into a wall at the end of the last hall.""",

        """
        Eight sockets in the face of it and nothing else. Put an eye in each of the eight and the wall gives and the road opens and a man walks through into the far country.

        This is a fact. It has been done.""",

        """
        What is asked of us is the reverse. Not a wall we walk through. A wall that stays open on this side and holds and does not shut when we stop looking at it.""",

        """
        The far country comes to us and does not go home. The ground takes the change first. Then everything standing on it.

        This is not a raid. It is not to be written of as a raid.""",

        """
        On the beast.

        There is a thing in the sky over there. It is not to be killed. It is to be brought.""",

        """
        We have taken bigger. Iron walks into our wagons every week of the year because we learned what it comes running for. This is the same trade at a larger size.""",

        """
        At the head of the opening it does the work of an army. It eats nothing and it does not desert.""",

        """
        Standing problem.

        It will not die and it will not be held. Both.

        Eleven lost at the pillars this season and not one of them for anything.""",

        """
        We take it down to nothing and it stands back up whole in front of us. Something on that island is doing it and it is not the beast.

        Find that and we have it. Until then the frame waits."""
    );

    /**
     * Returns a new stack on every call, so changing one copy never touches another.
     */
    public static ItemStack create() {
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        // passThrough gives each page the same text in its raw and filtered forms, so chat
        // filtering shows the same words.
        List<Filterable<Component>> pages = PAGES.stream()
                .map(p -> Filterable.passThrough(Component.literal(p)))
                .toList();
        // Generation 0 is the lowest copy generation. The final true marks the content as
        // resolved, since the pages are plain literal text with nothing to resolve.
        book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
                Filterable.passThrough(TITLE), AUTHOR, 0, pages, true));
        // ITEM_NAME sets the name shown for the stack, drawn in gold.
        book.set(DataComponents.ITEM_NAME, Component.literal(TITLE).withStyle(ChatFormatting.GOLD));
        // keep the title and hide the book-content lines from the tooltip
        book.set(DataComponents.TOOLTIP_DISPLAY,
                TooltipDisplay.DEFAULT.withHidden(DataComponents.WRITTEN_BOOK_CONTENT, true));
        // The stack holds a single book, the ItemStack default when no count is given.
        return book;
    }
}
