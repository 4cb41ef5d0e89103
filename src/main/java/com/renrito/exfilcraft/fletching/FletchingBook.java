package com.renrito.exfilcraft.fletching;

import com.renrito.exfilcraft.registry.ModRecipeBookCategories;
import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.function.IntFunction;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ByIdMap;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.crafting.RecipeBookCategory;

/**
 * The two sub-categories of the Fletching recipe book:
 *
 * <ul>
 *   <li>{@link #ARROWS} – arrow recipes;</li>
 *   <li>{@link #BOLTS}  – bolt recipes.</li>
 * </ul>
 *
 * <p>Each entry serialises by name and networks by id.
 */
public enum FletchingBook implements StringRepresentable {
    /** Arrows. Id {@code 0}. */
    ARROWS("arrows", 0),
    /** Bolts. Id {@code 1}. */
    BOLTS("bolts", 1);

    /** Name-based codec. */
    public static final Codec<FletchingBook> CODEC = StringRepresentable.fromEnum(FletchingBook::values);

    /**
     * Id-based stream codec, independent of enum ordinals.
     * Out-of-range ids fall back to {@link #ARROWS} rather than throwing.
     */
    public static final IntFunction<FletchingBook> BY_ID =
            ByIdMap.continuous(FletchingBook::id, values(), ByIdMap.OutOfBoundsStrategy.ZERO);
    /**
     * The wire format carries each constant's explicit id, not its ordinal, so constants can be
     * reordered freely. Ids must run from 0 with no gaps for ByIdMap.continuous, and changing an
     * id changes what the other side decodes.
     */
    public static final StreamCodec<ByteBuf, FletchingBook> STREAM_CODEC = ByteBufCodecs.idMapper(BY_ID, FletchingBook::id);

    private final String name;
    private final int id;

    FletchingBook(final String name, final int id) {
        this.name = name;
        this.id = id;
    }

    /**
     * The recipe-book category for this sub-category. Bolts get their own tab; everything else files
     * under the Arrows tab.
     */
    public RecipeBookCategory category() {
        // Only BOLTS is tested. Any constant added later lands in the Arrows tab unless it is
        // handled here.
        return this == BOLTS
                ? ModRecipeBookCategories.FLETCHING_BOLTS.get()
                : ModRecipeBookCategories.FLETCHING_ARROWS.get();
    }

    @Override
    public String getSerializedName() {
        return this.name;
    }

    /**
     * Private, and read only through the method references in BY_ID and STREAM_CODEC.
     */
    private int id() {
        return this.id;
    }
}
