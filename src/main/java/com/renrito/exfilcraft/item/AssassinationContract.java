/*
 * Builds a written-book stack for a named target. The page holds the order and a signature, the
 * title is "Assassination Contract", and the author is the supplier. A gold item name replaces the
 * default book name, and the book's own title and author lines are hidden from the tooltip.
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
 * The Assassination Contract: a written book naming the target to eliminate.
 */
public final class AssassinationContract {

    public static final String TITLE = "Assassination Contract";

    public static final String AUTHOR = "The Supplier";

    private AssassinationContract() {
    }

    public static ItemStack create(String targetName) {
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);

        MutableComponent page = Component.empty()
                .append(Component.literal("Locate and eliminate " + targetName + "."))
                .append(Component.literal("\n\nThey freed what was mine. Settle it."))
                .append(Component.literal("\n\n- The Supplier"));
        // Generation 0 marks an original rather than a copy. The final true flags the content as
        // resolved, so the page text is used as written.
        WrittenBookContent content = new WrittenBookContent(
                Filterable.passThrough(TITLE), AUTHOR, 0, List.of(Filterable.passThrough(page)), true);
        book.set(DataComponents.WRITTEN_BOOK_CONTENT, content);
        // ITEM_NAME sets the shown name in gold, so the stack does not show the plain written-book
        // name.
        book.set(DataComponents.ITEM_NAME, Component.literal(TITLE).withStyle(ChatFormatting.GOLD));

        // Hide the book's own title/author tooltip lines.
        book.set(DataComponents.TOOLTIP_DISPLAY, TooltipDisplay.DEFAULT.withHidden(DataComponents.WRITTEN_BOOK_CONTENT, true));
        return book;
    }
}
