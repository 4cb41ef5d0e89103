package com.renrito.exfilcraft.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.component.WrittenBookContent;

/**
 * Authors the strange book: a written book with a blank title and author.
 *
 * <p>Built as a real {@code minecraft:written_book} (via {@link WrittenBookContent}), like
 * {@link Guidebook}.</p>
 */
public final class StrangeBook {
    /** Deliberately blank. */
    public static final String TITLE = "";
    /**
     * Author is blank too. Title and author are both empty strings.
     */
    public static final String AUTHOR = "";

    private StrangeBook() {}

    /** Index in {@link #PAGES} of the first page written in the strange script. */
    public static final int FIRST_STRANGE_PAGE = 10;

    /**
     * Index 0 and 9 are plain English, 1 to 8 are empty pages, and 10 onward are in the script.
     * FIRST_STRANGE_PAGE must move if pages are inserted before 10.
     */
    private static final List<String> PAGES = List.of(
            "They promised that we would be safe.",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "we were not",
            "ith. ith. ith noruun\nse-vaal ith noruun\n\nKE THA LUM\nke tha lum ve\n\nnoruun. noruun. ith",
            "ve-thaal se ith noruun ke\nlum ve-thaal se noruun\n\n(here the hand changes)\n\nit will not hold\nith noruun ve-thaal ke lum",
            "se se se se se\nTHA LUM VE THAAL\n\neight and eight and eight\nnoruun ke ith ve\n\nse-vaal se-vaal se-vaal",
            "ke thaal noruun ve lum ith\nse noruun ke\n\nthey are going to open it again\n\nith ve lum se-vaal noruun ke thaal",
            "noruun ve\nke lum\n\nhaft of ash, two hands, the bind\nreversed at the third turn\n\nse ith thaal ve-noruun ke lum",
            "ith ke se noruun ve lum thaal\nse-vaal ith ke noruun\n\ndo not read this aloud\n\nve lum ith se noruun ke thaal ith");

    /**
     * Builds a new list per call. Each page passes through with no filtered variant.
     */
    public static WrittenBookContent content() {
        List<Filterable<Component>> pages = PAGES.stream()
                .map(page -> Filterable.passThrough(Component.literal(page)))
                .toList();
        // Generation 0 and resolved true, since every page is a plain literal.
        return new WrittenBookContent(Filterable.passThrough(TITLE), AUTHOR, 0, pages, true);
    }
}
