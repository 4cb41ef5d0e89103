// Stand-in for Minecraft's enum Rarity: an item's name colour tier.
package net.minecraft.world.item;

import java.util.Locale;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Style;
import net.minecraft.util.StringRepresentable;

public enum Rarity implements StringRepresentable {
    COMMON(ChatFormatting.WHITE), UNCOMMON(ChatFormatting.YELLOW), RARE(ChatFormatting.AQUA),
    EPIC(ChatFormatting.LIGHT_PURPLE);

    // The game's text form: the lower-case name, e.g. "epic".
    public static final com.mojang.serialization.Codec<Rarity> CODEC = StringRepresentable.fromEnum(Rarity::values);

    private final ChatFormatting color;

    Rarity(ChatFormatting color) {
        this.color = color;
    }

    public ChatFormatting color() {
        return color;
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public UnaryOperator<Style> getStyleModifier() {
        return style -> style;
    }
}
