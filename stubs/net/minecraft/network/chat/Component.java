// Stand-in for Minecraft's interface Component: a piece of chat text (contents, style, siblings).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import org.jetbrains.annotations.Nullable;

public interface Component extends com.mojang.brigadier.Message {
    Style getStyle();

    ComponentContents getContents();

    List<Component> getSiblings();

    // The plain text: contents then siblings, depth first.
    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder();
        appendPlain(this, sb);
        return sb.toString();
    }

    private static void appendPlain(Component c, StringBuilder sb) {
        sb.append(c.getContents().text());
        for (Component s : c.getSiblings()) appendPlain(s, sb);
    }

    default String getString(int maxLength) {
        String s = getString();
        return s.length() <= maxLength ? s : s.substring(0, maxLength);
    }

    default Optional<String> tryCollapseToString() {
        return getSiblings().isEmpty() ? Optional.of(getContents().text()) : Optional.empty();
    }

    default MutableComponent plainCopy() {
        return MutableComponent.create(getContents());
    }

    default MutableComponent copy() {
        MutableComponent c = new MutableComponent(getContents(), new ArrayList<>(getSiblings()), getStyle());
        return c;
    }

    /**
     * Applies only the top-level style to the whole flattened text, so sibling styles are lost,
     * unlike Minecraft, which keeps each part's own style.
     */
    default FormattedCharSequence getVisualOrderText() {
        return FormattedCharSequence.forward(getString(), getStyle());
    }

    default List<Component> toFlatList() {
        List<Component> out = new ArrayList<>();
        out.add(plainCopy().setStyle(getStyle()));
        for (Component s : getSiblings()) out.addAll(s.toFlatList());
        return out;
    }

    /**
     * The style argument is ignored here, unlike Minecraft, which uses it as the base style of
     * every part.
     */
    default List<Component> toFlatList(Style style) {
        return toFlatList();
    }

    default boolean contains(Component other) {
        return equals(other) || getSiblings().stream().anyMatch(s -> s.contains(other));
    }

    static Component nullToEmpty(@Nullable String s) {
        return s != null ? literal(s) : CommonComponents.EMPTY;
    }

    static MutableComponent literal(String text) {
        return MutableComponent.create(PlainTextContents.create(text));
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.create(new TranslatableContents(key, null, new Object[0]));
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, null, args));
    }

    static MutableComponent translatableEscape(String key, Object... args) {
        return translatable(key, args);
    }

    static MutableComponent translatableWithFallback(String key, @Nullable String fallback) {
        return MutableComponent.create(new TranslatableContents(key, fallback, new Object[0]));
    }

    static MutableComponent translatableWithFallback(String key, @Nullable String fallback, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, fallback, args));
    }

    static MutableComponent empty() {
        return MutableComponent.create(PlainTextContents.EMPTY);
    }

    /**
     * Gives a literal of the key name, unlike Minecraft, which shows the key currently bound to
     * it.
     */
    static MutableComponent keybind(String name) {
        return literal(name);
    }

    static Object translationArg(Object o) {
        return o instanceof Component ? o : String.valueOf(o);
    }

    static Component translationArg(Identifier id) {
        return literal(id.toString());
    }

    static Component translationArg(java.util.UUID id) {
        return literal(id.toString());
    }
}
