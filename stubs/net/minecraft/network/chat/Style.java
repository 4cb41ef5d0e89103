// Stand-in for Minecraft's class Style: colour, formats, click/hover events of a piece of text.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null, null, null, null, null, null);

    @Nullable final TextColor color;
    @Nullable final Integer shadowColor;
    @Nullable final Boolean bold;
    @Nullable final Boolean italic;
    @Nullable final Boolean underlined;
    @Nullable final Boolean strikethrough;
    @Nullable final Boolean obfuscated;
    @Nullable final ClickEvent clickEvent;
    @Nullable final HoverEvent hoverEvent;
    @Nullable final String insertion;
    @Nullable final FontDescription font;

    private Style(@Nullable TextColor color, @Nullable Integer shadowColor, @Nullable Boolean bold, @Nullable Boolean italic,
            @Nullable Boolean underlined, @Nullable Boolean strikethrough, @Nullable Boolean obfuscated,
            @Nullable ClickEvent clickEvent, @Nullable HoverEvent hoverEvent, @Nullable String insertion,
            @Nullable FontDescription font) {
        this.color = color;
        this.shadowColor = shadowColor;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.insertion = insertion;
        this.font = font;
    }

    @Nullable
    public TextColor getColor() {
        return color;
    }

    @Nullable
    public Integer getShadowColor() {
        return shadowColor;
    }

    public boolean isBold() {
        return bold == Boolean.TRUE;
    }

    public boolean isItalic() {
        return italic == Boolean.TRUE;
    }

    public boolean isStrikethrough() {
        return strikethrough == Boolean.TRUE;
    }

    public boolean isUnderlined() {
        return underlined == Boolean.TRUE;
    }

    public boolean isObfuscated() {
        return obfuscated == Boolean.TRUE;
    }

    public boolean isEmpty() {
        return this.equals(EMPTY);
    }

    @Nullable
    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    @Nullable
    public HoverEvent getHoverEvent() {
        return hoverEvent;
    }

    @Nullable
    public String getInsertion() {
        return insertion;
    }

    public FontDescription getFont() {
        return font != null ? font : FontDescription.DEFAULT;
    }

    /**
     * Unlike Minecraft, which returns this when the value is unchanged and the shared EMPTY when
     * the result equals it, every with-method here builds a new Style.
     */
    public Style withColor(@Nullable TextColor c) {
        return new Style(c, shadowColor, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
    }

    public Style withColor(@Nullable ChatFormatting f) {
        return withColor(f != null ? TextColor.fromLegacyFormat(f) : null);
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withShadowColor(int argb) {
        return new Style(color, argb, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
    }

    public Style withoutShadow() {
        return withShadowColor(0);
    }

    public Style withBold(@Nullable Boolean v) {
        return new Style(color, shadowColor, v, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
    }

    public Style withItalic(@Nullable Boolean v) {
        return new Style(color, shadowColor, bold, v, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
    }

    public Style withUnderlined(@Nullable Boolean v) {
        return new Style(color, shadowColor, bold, italic, v, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
    }

    public Style withStrikethrough(@Nullable Boolean v) {
        return new Style(color, shadowColor, bold, italic, underlined, v, obfuscated, clickEvent, hoverEvent, insertion, font);
    }

    public Style withObfuscated(@Nullable Boolean v) {
        return new Style(color, shadowColor, bold, italic, underlined, strikethrough, v, clickEvent, hoverEvent, insertion, font);
    }

    public Style withClickEvent(@Nullable ClickEvent e) {
        return new Style(color, shadowColor, bold, italic, underlined, strikethrough, obfuscated, e, hoverEvent, insertion, font);
    }

    public Style withHoverEvent(@Nullable HoverEvent e) {
        return new Style(color, shadowColor, bold, italic, underlined, strikethrough, obfuscated, clickEvent, e, insertion, font);
    }

    public Style withInsertion(@Nullable String s) {
        return new Style(color, shadowColor, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, s, font);
    }

    public Style withFont(@Nullable FontDescription f) {
        return new Style(color, shadowColor, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, f);
    }

    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case OBFUSCATED -> withObfuscated(true);
            case BOLD -> withBold(true);
            case STRIKETHROUGH -> withStrikethrough(true);
            case UNDERLINE -> withUnderlined(true);
            case ITALIC -> withItalic(true);
            case RESET -> EMPTY;
            default -> withColor(f);
        };
    }

    /**
     * For a colour, this stub starts over from EMPTY and so drops click, hover, insertion, font
     * and shadow; Minecraft keeps those, sets the colour and clears the five format flags to
     * false.
     */
    public Style applyLegacyFormat(ChatFormatting f) {
        return f.isColor() ? EMPTY.withColor(f) : applyFormat(f);
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) s = s.applyFormat(f);
        return s;
    }

    // Fills what this style leaves unset from the parent.
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        return new Style(color != null ? color : parent.color, shadowColor != null ? shadowColor : parent.shadowColor,
                bold != null ? bold : parent.bold, italic != null ? italic : parent.italic,
                underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated, clickEvent != null ? clickEvent : parent.clickEvent,
                hoverEvent != null ? hoverEvent : parent.hoverEvent, insertion != null ? insertion : parent.insertion,
                font != null ? font : parent.font);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(shadowColor, s.shadowColor)
                && Objects.equals(bold, s.bold) && Objects.equals(italic, s.italic)
                && Objects.equals(underlined, s.underlined) && Objects.equals(strikethrough, s.strikethrough)
                && Objects.equals(obfuscated, s.obfuscated) && Objects.equals(clickEvent, s.clickEvent)
                && Objects.equals(hoverEvent, s.hoverEvent) && Objects.equals(insertion, s.insertion)
                && Objects.equals(font, s.font));
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, shadowColor, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent,
                insertion, font);
    }

    /**
     * Shows only colour, bold and italic, unlike Minecraft, which lists every field that is set.
     */
    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + "}";
    }
}
